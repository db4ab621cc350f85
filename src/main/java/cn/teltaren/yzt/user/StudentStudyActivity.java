/*
 * Shows a student study screen whose centre is a WebView for a lesson page, with buttons that open
 * other screens or web pages. On creation it binds the views, configures the WebView and a
 * JavaScript bridge, and has a background thread probe the lesson URL with an HTTP HEAD request.
 * The result reaches the main-thread handler, which either shows the error panel or loads the
 * page. Pages call openUrl through the bridge to open links in StudentWebDetailActivity. On
 * Android 2.3 the bridge is emulated with injected script and a marker URL instead of
 * addJavascriptInterface.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.homework.StudentPractise;
import cn.teltaren.yzt.homework.StudentTourCity;
import cn.teltaren.yzt.homework.StudentWordKingActivity;
import cn.teltaren.yzt.homework.StudentWrongWordList;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance adds itself to PublicUtils.activityList in onCreate and removes itself in
 * onDestroy.
 */
public class StudentStudyActivity extends Activity {
	private RelativeLayout btn_wordfarm;
	private RelativeLayout btn_wordspractice;
	private RelativeLayout btn_studyWrongWord;
	private RelativeLayout btn_ad_wordking;
	private TextView btn_more;
	private TextView score_num_txt;
	private RelativeLayout study_error_div;
	private RelativeLayout unit_frame;
	private RelativeLayout btn_wrong;
	private RelativeLayout btn_ad_studytour;
	private RelativeLayout btn_weike;
	private RelativeLayout btn_xvwei;
	private WebView wv;
	private PreferencesUtils preference;
	private RelativeLayout other;
	private String url;
	
	private UserBean userBean = null;
	private List<ChildBean> childList = null;
	private Context mContext;
	private Context context;
	
	/**
	 * Runs the bridge's openUrl work on the main thread, since JavaScript interface methods are
	 * not called on it.
	 */
	private Handler mHandler = new Handler();
	
	int screenWidth = 0;
	
	MyJavascriptInterface JSInterface;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_study);
		// Registration here is paired with the removal in onDestroy.
		PublicUtils.activityList.add(this);
		context = this;
		// findView must run before initWebView, because init() builds the JavaScript interface
		// from mContext, which findView assigns.
		findView();
		initWebView();
		
		System.out.println("");
		
		setListener();
	}
	
	private void findView() {
		btn_wordfarm = (RelativeLayout) findViewById(R.id.btn_wordfarm);
		btn_wordspractice = (RelativeLayout) findViewById(R.id.btn_wordspractice);
		btn_studyWrongWord = (RelativeLayout) findViewById(R.id.btn_studyWrongWord);
		btn_ad_wordking = (RelativeLayout) findViewById(R.id.btn_ad_wordking);
		btn_more = (TextView) findViewById(R.id.btn_more);
		study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
		btn_wrong = (RelativeLayout) findViewById(R.id.btn_wrong);
		btn_ad_studytour = (RelativeLayout) findViewById(R.id.btn_ad_studytour);
		btn_weike = (RelativeLayout) findViewById(R.id.btn_weike);
		btn_xvwei = (RelativeLayout) findViewById(R.id.btn_xvwei);
		wv = (WebView) findViewById(R.id.wv);
		mContext = getApplicationContext();
		
		// Index 0 of the returned array is taken as the screen width.
		int[] desplay = PublicUtils.getDisplay(this);
		screenWidth = desplay[0];
		
		// The error panel starts hidden and is shown only when the probe started in initWebView
		// reports a failure.
		study_error_div.setVisibility(View.GONE);
		wv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created on the main thread with no explicit Looper, so it runs on that thread and may touch
	 * views that the probe thread cannot. Code 404 means the probe failed; any other code loads
	 * the lesson URL.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 404) {
				study_error_div.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
			} else {
				loadurl(wv, url);
			}
		}
	};
	
	/**
	 * Also called when the error panel is tapped, so each retry reconfigures the WebView, rebuilds
	 * the URL from the stored token and probes again.
	 */
	private void initWebView() {
		init();
		preference = PreferencesUtils.getnewInstance(this.getApplicationContext());
		preference.getPrvString("childid", "");
		preference.getPrvString("mobile", "");
		preference.getPrvString("password", "");
		String yztongtoken = preference.getPrvString("yzttoken", "");
		url = ServerUrl.WAPLESSON_URL + "&from=android";
		// Only '+' and '/' in the token are percent-escaped, so "a+b/c" becomes "a%2Bb%2Fc". Other
		// characters are appended as they are.
		String enCodeParam = yztongtoken.replace("+", "%2B").replace("/", "%2F");
		url = url + "&yzttoken=" + enCodeParam;
		// Probe the page first; show the error view if it is missing or unreachable
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				int stat = getRespStatus(url);
				// A 404 or -1 (any IOException in getRespStatus) shows the error panel. Every
				// other status, including 500, still loads the page.
				if(stat == HttpStatus.SC_NOT_FOUND || -1 == stat){
					msg.what = 404;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void setListener() {
		btn_studyWrongWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentPractise.class);
				startActivity(intent);
			}
		});
		
		btn_wordspractice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtils preference = PreferencesUtils.getnewInstance(getApplicationContext());
				
				String yztongtoken = preference.getPrvString("yzttoken", "");
				// The token is escaped the same way as in initWebView.
				String enCodeParam = yztongtoken.replace("+", "%2B").replace("/", "%2F");
				String url = ServerUrl.READWORD_URL + "&yzttoken=" + enCodeParam;
				
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWebDetailActivity.class);
				intent.putExtra("title", "单词训练");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWebDetailActivity.class);
				String url = ServerUrl.WAPLESSON_URL;
				intent.putExtra("title", "英语微课");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		// Tapping the error panel hides it and retries the whole probe-and-load sequence.
		study_error_div.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				study_error_div.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				initWebView();
			}
		});
		btn_wrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWrongWordList.class);
				startActivity(intent);
			}
		});
		btn_ad_wordking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWordKingActivity.class);
				startActivity(intent);
			}
		});
		btn_ad_studytour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentTourCity.class);
				startActivity(intent);
			}
		});
		btn_weike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWebDetailActivity.class);
				
				PreferencesUtils preference = PreferencesUtils.getnewInstance(getApplicationContext());
				String yztongtoken = preference.getPrvString("yzttoken", "");
				String contacts_id = preference.getPrvString("childid", "");
				preference.getPrvString("mobile", "");
				preference.getPrvString("password", "");
				
				String url = ServerUrl.WAPLESSON_URL;
				String enCodeParam = yztongtoken.replace("+", "%2B").replace("/", "%2F");
				// With no stored childid the page opens as bare WAPLESSON_URL, without
				// contacts_id, from or token parameters.
				if(!contacts_id.equals("")){
					url = ServerUrl.WAPLESSON_URL + "&contacts_id=" + contacts_id + "&from=android&yzttoken=" + enCodeParam;
				}
				
				intent.putExtra("title", "英语微课");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		btn_xvwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWebDetailActivity.class);
				
				PreferencesUtils preference = PreferencesUtils.getnewInstance(getApplicationContext());
				String yztongtoken = preference.getPrvString("yzttoken", "");
				String contacts_id = preference.getPrvString("childid", "");
				preference.getPrvString("mobile", "");
				preference.getPrvString("password", "");
				
				String url = ServerUrl.WAPLESSON_URL;
				String enCodeParam = yztongtoken.replace("+", "%2B").replace("/", "%2F");
				// With no stored childid this button also falls back to WAPLESSON_URL, not
				// XVWEI_URL.
				if(!contacts_id.equals("")){
					url = ServerUrl.XVWEI_URL + "&contacts_id=" + contacts_id + "&from=android&yzttoken=" + enCodeParam;
				}
				
				intent.putExtra("title", "徐薇英语");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		btn_wordfarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentStudyActivity.this,
						StudentWebDetailActivity.class);
				
				// Reads the client key from the static MainTabActivity.childBean, so that field
				// must be set before this button is tapped.
				String url = ServerUrl.URL_WORDFARM + "?" + "clientkey=" + MainTabActivity.childBean.getClientKey() + "&from=android&qksource=1";
				
				intent.putExtra("title", "单词农场");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Static, so once set to true it stays true for the whole process, across every instance of
	 * this activity.
	 */
	private static boolean javascriptInterfaceBroken = false;
	
	public void init() {
		String androidOSVersion = Build.VERSION.RELEASE;
		// The release string must contain "2.3." with the trailing dot: "2.3.6" sets the flag,
		// while "4.4.2" and a bare "2.3" do not.
		if (androidOSVersion.contains("2.3.")) {
			javascriptInterfaceBroken = true;
		}
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		// Web SQL database and app cache files go to app-private directories named "database" and
		// "cache".
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(dbPath);
		wv.getSettings().setAppCacheEnabled(true);
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		wv.getSettings().setAppCachePath(appCaceDir);
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView paramWebView, int progress) {
				// Reports a finished load to wvhandler as code 1, which pairs with code 0 sent by
				// loadurl when a load starts.
				if (progress == 100) {
					wvhandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(paramWebView, progress);
			}

			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants a quota of 1024 * 200 + 1 = 204801 bytes whenever a page exceeds its
				// database quota.
				quotaUpdater.updateQuota(1024 * 200 + 1);
				super.onExceededDatabaseQuota(url, databaseIdentifier,
						currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}
		});

		// This instance is the one invoked by reflection in the 2.3 path. The normal path
		// registers a separate new instance.
		JSInterface = new MyJavascriptInterface(mContext);
		if (!javascriptInterfaceBroken) {
			// Pages reach the bridge as urlLisener.openUrl(...), the same name the 2.3 script
			// defines.
			wv.addJavascriptInterface(new MyJavascriptInterface(mContext),
					"urlLisener");
			wv.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView paramWebView,
						String paramString) {
					// Returning true stops the WebView from navigating on its own, so every link
					// goes through loadurl instead.
					loadurl(paramWebView, paramString);
					return true;
				}
			});
		} else {
			// Android 2.3 JS bridge is broken: emulate it by redirecting to a marker URL
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Defines a global urlLisener object whose openUrl sets window.location to a
					// marker URL, so page code written for the real bridge works unchanged. The
					// script is injected again after each page finishes loading.
					String handleGingerbreadStupidity = "javascript:"
							+ "function openUrl(title) {"
							+ " window.location='http://urlLisener:openUrl:'+(title);"
							+ " }; "
							+ "javascript: function handler() {"
							+ " this.openUrl=openUrl"
							+ " }; "
							+ "javascript: var urlLisener = new handler();";
					view.loadUrl(handleGingerbreadStupidity);

				}

				public boolean shouldOverrideUrlLoading(WebView paramWebView,
						String paramString) {
					// do404Error probes the activity's url field, not paramString. If that probe
					// returns 404, the 404 asset page is loaded and the marker is ignored.
					boolean status = do404Error(paramWebView);
					if (!status) {
						if (paramString.contains("urlLisener:openUrl")) {
							String nUrl = "";
							try {
								// Treats the URL's characters as ISO-8859-1 bytes and re-reads
								// them as UTF-8.
								nUrl = new String(paramString
										.getBytes("ISO-8859-1"), "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							String params = nUrl.substring(nUrl
									.indexOf(":openUrl:")
									+ ":openUrl:".length(), nUrl.length());
							try {
								// The method is looked up by name and a single String parameter,
								// so renaming or changing openUrl's signature makes this fail with
								// NoSuchMethodException. That exception is only printed.
								Method sMethod = JSInterface.getClass()
										.getMethod("openUrl", String.class);
								sMethod.invoke(JSInterface, params);
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
					// Always returns true, so in this path no link, marker or not, is loaded by
					// the WebView itself.
					return true;
				}
			});
		}
	}

	/**
	 * Can be called from any thread. The load itself is posted to the view's UI thread, which
	 * WebView.loadUrl requires.
	 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				// Code 0 marks the start of a load, matching code 1 sent at progress 100.
				wvhandler.sendEmptyMessage(0);

				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});

			}
		}.start();
	}
	
	
	/**
	 * Receives 0 from loadurl and 1 from onProgressChanged. Messages on an interrupted thread skip
	 * the switch.
	 */
	Handler wvhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {

			} else {
				switch (msg.what) {
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * 用户行为分析SDK
	 */
	@Override
	protected void onPause() {
		// The analytics pause call is paired with StatService.onResume in onResume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses skip the Activity's default onKeyDown handling. Every other key goes to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 用户行为分析SDK
	 */
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	private boolean do404Error(WebView wv) {
		boolean flag = false;
		if (url.startsWith("http://")) {
			int respStatus = getRespStatus(url);
			if (respStatus == HttpStatus.SC_NOT_FOUND) {
				flag = true;
				wv.stopLoading();
				// Replaces the current load with a bundled 404.html asset page.
				wv.loadUrl("file:///android_asset/404.html");
			}
		}
		return flag;
	}

	/**
	 * Returns the status code of a HEAD request, or -1 if execute throws an IOException.
	 */
	private int getRespStatus(String string) {
		int respCode = -1;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpHead httpHead = new HttpHead(string);
			HttpResponse response = client.execute(httpHead);
			respCode = response.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down in finally, so a new client is used and released
			// on every call.
			client.getConnectionManager().shutdown();
		}
		return respCode;
	}

	/**
	 * An inner class, so openUrl can start activities from the enclosing StudentStudyActivity.
	 */
	public class MyJavascriptInterface {

		private Context context;

		public MyJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openUrl(final String url) {
			mHandler.post(new Runnable() {
				public void run() {
					System.out.println(url);
					Intent intent = new Intent();
					intent.setClass(StudentStudyActivity.this,
							StudentWebDetailActivity.class);
					intent.putExtra("title", "英语微课");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			
		}
	}
	
	/**
	 * ShareSDK.initSDK is called before the OnekeyShare dialog is built. The title, text, link and
	 * comment are fixed strings.
	 */
	private void showShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		 oks.setTitle("标题");
		 oks.setText("我是分享文本");
		 oks.setUrl("http://sharesdk.cn");
		 oks.setComment("我是测试评论文本");
		 oks.setSite(getString(R.string.app_name));

		// 启动分享GUI
		 oks.show(this);
	}

	@Override
	protected void onDestroy() {
		// Removal keeps PublicUtils.activityList from holding onto this destroyed activity.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
