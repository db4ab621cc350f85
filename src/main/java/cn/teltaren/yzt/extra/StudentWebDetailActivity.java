/*
 * Shows in a WebView the page named by the launching intent's "title" and "url" extras, first
 * fetching a client key on a pool thread and appending it when the url already mentions one. Pages
 * call back through four JavaScript bridge objects that close the screen, open a video in
 * VideoActivity, or switch between landscape full screen and portrait. The isFull flag those
 * bridges set decides what rotation, the Back key and pausing do. init builds the WebView setup
 * and the progress dialog, so wv and pd are only usable after it has run on the UI thread.
 */
package cn.teltaren.yzt.extra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.HomeWorkService;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class StudentWebDetailActivity extends Activity {
	/**
	 * Assigned only in init, so it is null until then; doClose and the non-full-screen paths of
	 * onKeyDown and onPause test for that.
	 */
	WebView wv;
	private Context context;
	private RelativeLayout study_error_div;
	/**
	 * Read from the intent, then possibly rewritten on the pool thread to carry a new clientkey
	 * before init loads it.
	 */
	private String url;
	MyJavascriptInterface JSInterface;
	MyJavascriptInterfaceFull JSInterfaceFull;
	MyJavascriptInterfaceSmall JSInterfaceSmall;
	private Context mContext;
	Handler handler;
	ProgressDialog pd;
	/**
	 * Created on the UI thread with the activity, so the bridge methods, which WebView calls on a
	 * background thread, post their UI work through it.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout layout_top;
	OpenVideoInterface openVideoInterface;
	/**
	 * Measured once in findView and later sent to the page's fullScreen2 script.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Set by fullScreen and cleared by smallScreen, by the full-screen branch of the Back key and
	 * by onPause.
	 */
	boolean isFull = false;
	private Handler loadingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A 404 swaps the web view for the error panel; any other message reloads the current
			// url.
			if (msg.what == 404) {
				study_error_div.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
			} else {
				loadurl(wv, url);
			}
		};
	};
	private TextView btn_back, txt_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_web_detail);
		PublicUtils.activityList.add(this);
		context = this;
		// Views must be looked up before setListener attaches the back button handler.
		findView();
		setListener();
	}

	private void findView() {
		btn_back = (TextView) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Message 0 shows the spinner and 1 hides it; other codes are ignored. pd exists only
		// after init, so these messages must not arrive earlier.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		Bundle bundle = this.getIntent().getExtras();
		// The title is optional, but url must be present because it is dereferenced right below.
		String title = bundle.getString("title");
		url = bundle.getString("url");
		if (title != null) {
			txt_title.setText(title);
		}
		System.out.println();
		// Without a clientkey parameter the page loads at once; otherwise loading waits for the
		// fetched key.
		if (!url.contains("clientkey")) {
			init();
		} else {
			// Fetch a fresh client key off the UI thread, then load the page
			Runnable t = new Runnable() {

				public void run() {
					Map<String, Object> map = HomeWorkService.getClientKey();
					try {
						// The key is the map's "data" entry, cast to String.
						String clientKey = (String) map.get("data");
						if (url.contains("clientkey")) {
							// replace renames every occurrence, so with the new key appended
							// "a.do?clientkey=OLD" becomes "a.do?clientkeyold=OLD&clientkey=NEW".
							url = url.replace("clientkey", "clientkeyold");
						}
						if (url.contains("?")) {
							url = url + "&clientkey=" + clientKey;
						} else {
							url = url + "?clientkey=" + clientKey;
						}
					} catch (Exception e) {

					}
					// Runs even when the lookup threw, in which case the page loads with url
					// unchanged.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							init();
						}
					});
				}
			};
			ThreadPoolUtils.execute(t);
		}
		// Pages of this redirect type are shown without the title bar.
		if (url.contains("redirectPage&type=6")) {
			layout_top.setVisibility(View.GONE);
		}
		mContext = this.getApplicationContext();
	}

	private boolean do404Error(WebView view) {
		boolean havError = false;
		if (url.startsWith("http://")) {
			int status = getRespStatus(url);
			if (status == HttpStatus.SC_NOT_FOUND) {
				view.stopLoading();
				view.loadUrl("file:///android_asset/404.html");
				havError = true;
			}
		}
		return havError;
	}

	/**
	 * Sends a blocking HEAD request for the url and returns its status code, or -1 when the
	 * request fails with an IOException.
	 */
	private int getRespStatus(String url) {
		int status = -1;
		try {
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			status = response.getStatusLine().getStatusCode();
		} catch (IOException ex) {
			ex.printStackTrace();
			status = -1;
		}
		return status;
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClose();
			}
		});
	}

	/**
	 * Steps back through the page history when possible, otherwise closes the screen.
	 */
	private void doClose() {
		if (wv != null && wv.canGoBack()) {
			wv.goBack();
		} else {
			StudentWebDetailActivity.this.finish();
		}
	}

	/**
	 * Enables scripts, DOM storage, a database and an app cache under app-private directories,
	 * registers the bridges and clients, builds the spinner dialog, then loads url.
	 */
	public void init() {

		wv = (WebView) findViewById(R.id.wv);

		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		String databasePath = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(databasePath);

		wv.getSettings().setAppCacheEnabled(true);
		String appCaceDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		wv.getSettings().setAppCachePath(appCaceDir);
		
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		JSInterface = new MyJavascriptInterface(mContext);
		JSInterfaceFull = new MyJavascriptInterfaceFull(mContext);
		JSInterfaceSmall = new MyJavascriptInterfaceSmall(mContext);
		openVideoInterface = new OpenVideoInterface(mContext);
		// Downloads are handed to a VIEW intent, so another app deals with the file.
		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Page scripts reach the bridges as urlLisener.closePage(), urlLisener2.fullScreen(),
		// urlLisener3.smallScreen() and urlLisener4.openVideo(url, title).
		wv.addJavascriptInterface(JSInterface, "urlLisener");
		wv.addJavascriptInterface(JSInterfaceFull, "urlLisener2");
		wv.addJavascriptInterface(JSInterfaceSmall, "urlLisener3");
		wv.addJavascriptInterface(openVideoInterface, "urlLisener4");
		wv.setWebViewClient(new WebViewClient() {

			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only a finished load hides the spinner.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants the same fixed quota whatever estimatedSize asks for.
				quotaUpdater.updateQuota(204801L);
				super.onExceededDatabaseQuota(url, databaseIdentifier,
						currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}
		});

		pd = new ProgressDialog(StudentWebDetailActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		loadurl(wv, url);

	}

	/**
	 * closePage finishes the activity on the main thread.
	 */
	public class MyJavascriptInterface {

		private Context context;

		public MyJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void closePage() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					System.out.println(url);
					StudentWebDetailActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Passes the video address and title to VideoActivity as the "videoPath" and "videotitle"
	 * extras.
	 */
	public class OpenVideoInterface {

		private Context context;

		public OpenVideoInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openVideo(final String videoUrl, final String title) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					System.out.print(videoUrl + title);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("videoPath", videoUrl);
					bundle.putString("videotitle", title);
					intent.putExtras(bundle);
					intent.setClass(StudentWebDetailActivity.this,
							VideoActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sets the full-screen window flag and forces landscape; the rotation then reaches
	 * onConfigurationChanged when the activity handles orientation changes itself.
	 */
	public class MyJavascriptInterfaceFull {

		private Context context;

		public MyJavascriptInterfaceFull(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void fullScreen() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					StudentWebDetailActivity.this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					StudentWebDetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					isFull = true;
				}
			});
		}
	}

	/**
	 * setFlags with value 0 and the full-screen mask clears only that bit, leaving other window
	 * flags intact, and the screen returns to portrait.
	 */
	public class MyJavascriptInterfaceSmall {

		private Context context;

		public MyJavascriptInterfaceSmall(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void smallScreen() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					StudentWebDetailActivity.this.getWindow().setFlags(
							0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					StudentWebDetailActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isFull = false;
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only while full screen, the page's fullScreen2 gets the measured height as first
		// argument and width as second.
		if (isFull) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			}
			String jsStr = "javascript:fullScreen2('" + screenHeight + "','"
					+ screenWidth + "');";
			wv.loadUrl(jsStr);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// In full screen Back only restores portrait and makes the page close its video and stop
		// all sound, staying on the page; otherwise it walks the history or closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFull){
				StudentWebDetailActivity.this.getWindow().setFlags(
						0,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				StudentWebDetailActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				String jsStr = "javascript:closeVideo();stopAllSound();";
				wv.loadUrl(jsStr);
				isFull = false;
			}else if (wv != null && wv.canGoBack()) {
				
				wv.goBack();
			} else {
				StudentWebDetailActivity.this.finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	protected void onPause() {
		// Leaving while full screen undoes it the same way as the Back key; otherwise the page is
		// only told to stop all sound.
		if(isFull){
			StudentWebDetailActivity.this.getWindow().setFlags(
					0,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			StudentWebDetailActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			String jsStr = "javascript:closeVideo();stopAllSound();";
			wv.loadUrl(jsStr);
			isFull = false;
			super.onPause();
		}else{
			String jsStr = "javascript:stopAllSound();";
			if (wv != null) wv.loadUrl(jsStr);
			super.onPause();	
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
