/*
 * Shows one homework's detail page in a WebView and records whether the page reported a finished
 * check, so the caller can refresh. onCreate builds the page URL from the HomeWork in the Intent
 * and the stored token, then init configures the WebView and starts a background HEAD request. Its
 * status goes to loadingHandler, which either shows the error panel or loads the URL. Navigations
 * pass through loadurl, which sets isFinish; doClose reads isFinish and the WebView history to
 * choose between stepping back and finishing. The page reports a finished check either through the
 * registered JavaScript bridge or, on "2.3." releases, through a marker URL caught by the
 * WebViewClient.
 */
package cn.teltaren.yzt.teacher;

import android.app.Activity;
import android.app.ProgressDialog;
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

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.StudentHomeworkListen;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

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

public class HomeWorkDetailActivity extends Activity {
	
	private UserBean userBean = null;
	private List<ChildBean> childList = null;
	
	/**
	 * True while the current page is the score report, or before any navigation; then back or
	 * close finishes the activity instead of stepping back in history.
	 */
	boolean isFinish=true;
	  private Handler mHandler = new Handler();
	/**
	 * Set by finishedCheckHomework; when true, closing returns RESULT_OK with extra "refresh" = 1.
	 */
	private boolean isCheck = false;
	 
	WebView wv;
	MyJavascriptInterface JSInterface;
	StudentHomeworkListen.MyJSInterfaceDo JSInterfaceDo;
	//加载进度对话框
	ProgressDialog pd;
	private Context context;
	private RelativeLayout study_error_div;
	private TextView txt_title;
	private RelativeLayout layout_loading;
	private Context mContext;
	private TextView btn_back;
	private PreferencesUtils preferences;
	
	HomeWork selectHomeWork;
	private String url;
	
	//loading
	Handler handler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_web_detail);
		PublicUtils.activityList.add(this);
		context=this;
		findView();
		setListener();
	}
	private void findView(){
		btn_back = (TextView)findViewById(R.id.btn_back);
		txt_title = (TextView)findViewById(R.id.txt_title);
		study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		// The "homework" extra must be present, since selectHomeWork is dereferenced below without
		// a null check.
		selectHomeWork = (HomeWork) getIntent().getSerializableExtra("homework");
		
		mContext=getApplicationContext();	
		//设置标题距离
		int[] d = PublicUtils.getDisplay(this);
		if(d[0]<=600){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txt_title.getLayoutParams();
			lp.setMargins(PublicUtils.getPixelByDip(this, 10), 0, 0, 0);
		}
		/****************loading*****************/
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
						case 0:
							pd.show();
							break;
						case 1:
							layout_loading.setVisibility(View.GONE);
							pd.hide();
							break;
					}
				}
				super.handleMessage(msg);
			}
			};
			
			// Only '+' and '/' are percent-encoded, so a token like "a+b/c" becomes "a%2Bb%2Fc"; a
			// raw '+' would be read as a space in the query string.
			String enCodeParam=PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("yzttoken", "").replace("+", "%2B").replace("/", "%2F");
			
			// assign_date needs at least two '-' separators: with fewer parts dateArray[2] throws
			// ArrayIndexOutOfBoundsException, and any parts after the third are left out of the
			// title.
			String[] dateArray = selectHomeWork.getAssign_date().split("-");//得到年月日
			
			String assign_date = selectHomeWork.getAssign_date();
			url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=5&from=android&score_id=" + selectHomeWork.getScore_id() + "&yzttoken=" + enCodeParam +"&class_id="+ selectHomeWork.getClass_id()+"&dicType=0&assign_date="+assign_date;
			// url must be assigned before init, because the status-check thread started there
			// reads it.
			init();
			String dateformat = dateArray[0] + "-"+ dateArray [1]+"-"+dateArray[2];
			txt_title.setText(selectHomeWork.getClass_name() +"(" + dateformat+")");
	}
	
	private boolean do404Error(WebView view) {
		boolean is404 = false;
		if (url.startsWith("http://") && (getRespStatus(url) == HttpStatus.SC_NOT_FOUND))
			{
			view.stopLoading();
			view.loadUrl("file:///android_asset/404.html");
			is404 = true;
			}
		return is404;
	}
	/**
	 * Returns the HEAD response status, or -1 when the request throws IOException; the client's
	 * connection manager is shut down in finally, so each call uses a fresh client.
	 */
	private int getRespStatus(String url) {
		int stat = -1;
		HttpClient hc = new DefaultHttpClient();
		try {
			HttpHead hur = new HttpHead(url);

			HttpResponse resp;
			resp = hc.execute(hur);

			stat = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		return stat;
	}
	private void setListener(){
		 btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				doClose();
			}
		});
		// Tapping the error panel hides it, shows the WebView again and reruns init, which repeats
		// the status check and the load.
		study_error_div.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				study_error_div.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				
				init();
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void init() {
	// The flag is static and is never reset, so once set it holds for every later instance in the
	// process; it selects the marker-URL path instead of addJavascriptInterface.
	if (Build.VERSION.RELEASE.contains("2.3.")) {
		javascriptInterfaceBroken = true;
	}
	
	
	layout_loading.setVisibility(View.VISIBLE);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(dbPath);
		 wv.getSettings().setAppCacheEnabled(true);
		 String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		 wv.getSettings().setAppCachePath(appCaceDir);
		// Both branches below replace this client before any page is loaded.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
				view.loadUrl(url);
				return true;
			}
		});

		JSInterface = new MyJavascriptInterface(mContext);

		if (!javascriptInterfaceBroken) {
		// The page calls urlLisener.finishedCheckHomework() directly, and every navigation goes
		// through loadurl so isFinish follows the current page.
		wv.addJavascriptInterface(JSInterface, "urlLisener");

		wv.setWebViewClient(new WebViewClient() {
		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					loadurl(view, url);
				return true;
			}
		});
	} else {
		
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The injected script defines a global urlLisener whose finishedCheckHomework
					// sets window.location to a marker URL, so the page's call works without a
					// Java bridge and reaches shouldOverrideUrlLoading below.
					String handleGingerbreadStupidity = "javascript:"
					+ "function finishedCheckHomework() { "
					+ "window.location='http://urlLisener:finishedCheckHomework:'; };"
					+ " javascript: function handler() { "
					+ "this.finishedCheckHomework=finishedCheckHomework "
					+ "}; javascript: var urlLisener = new handler();";

					view.loadUrl(handleGingerbreadStupidity);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean status=false;
						// Runs the 404 check on every navigation; a true result stops here without
						// calling loadurl.
						status =do404Error(view);
					if (!status) {
							if (url.contains("urlLisener:finishedCheckHomework")) {
								String nUrl = "";
								try {
									// Reinterprets the URL's ISO-8859-1 bytes as UTF-8 to recover
									// non-ASCII characters.
									nUrl = new String(url.getBytes("ISO-8859-1"), "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								String params = nUrl.substring(nUrl.indexOf(":finishedCheckHomework:")+":finishedCheckHomework:".length(), nUrl.length());
								Method sMethod;
								try {
									// The bridge method is looked up by name and invoked with no
									// arguments.
									sMethod = JSInterface.getClass().getMethod("finishedCheckHomework");
									sMethod.invoke(JSInterface);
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
							loadurl(view, url);
					}
			return true;
				}
			});
		}
			
			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Message 1 is sent only at 100 percent, while the loading layout is hidden on
					// every progress callback.
					if(newProgress==100){
						handler.sendEmptyMessage(1);
					}
					layout_loading.setVisibility(View.GONE);
					super.onProgressChanged(view, newProgress);
				}
				
				@Override
				public void onExceededDatabaseQuota(String url,
						String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota,
						WebStorage.QuotaUpdater quotaUpdater) {

					// Grants 200 * 1024 + 1 = 204801 bytes whenever the database quota is
					// exceeded.
					quotaUpdater.updateQuota(200 * 1024 + 1);

					super.onExceededDatabaseQuota(url, databaseIdentifier,
							currentQuota, estimatedSize, totalUsedQuota,
							quotaUpdater);
				}
			});
			
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("数据载入中，请稍候！");
					// Runs on a separate thread so the HEAD request stays off the main thread; a
					// 404 or -1 (request failed) becomes what = 404, and any other status leaves
					// what at 0, which makes loadingHandler load the page.
					Runnable runnable = new Runnable() {
					@Override
				public void run() {
					Message msg = new Message();
					int stat = getRespStatus(url);
					if (stat == HttpStatus.SC_NOT_FOUND || -1 == stat) {
					msg.what = 404;
					}
					loadingHandler.sendMessage(msg);
				}
};
new Thread(runnable).start();
}

private static boolean javascriptInterfaceBroken = false;
/**
 * Bridge object that the page calls as urlLisener.
 */
public class MyJavascriptInterface {

	private Context context;

	public MyJavascriptInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void finishedCheckHomework() {
		// 在 UI 线程中执行 代码是很有必要的
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isCheck = true;
			}
		});
	}
	}
/**
 * Receives the status-check result from the thread started in init and runs on the main thread,
 * where the views can be changed.
 */
private Handler loadingHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 404) {
			study_error_div.setVisibility(View.VISIBLE);
			wv.setVisibility(View.GONE);
		}else{
			loadurl(wv, url);
		}
	}
};
/**
 * The back key first asks the page to run its closePage function and then applies doClose; false
 * is returned without calling super.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		String jsStr = "javascript:closePage();";
		wv.loadUrl(jsStr);
		doClose();
		return false;
	}
	return super.onKeyDown(keyCode, event);
}
/**
 * Example: on a non-report page with history, isFinish is false, so the WebView goes back and
 * isFinish becomes true, and the next back press closes. On the report page or with no history the
 * activity finishes, with RESULT_OK and refresh = 1 only when isCheck is set.
 */
private void doClose(){
	if(isFinish || !wv.canGoBack()){
		if(isCheck){
			Intent intent = new Intent();
			intent.putExtra("refresh", 1);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			finish();
		}
	}else if(wv.canGoBack() && !isFinish){
		wv.goBack();
		isFinish=true;
	}
}
/**
 * Any URL containing "t_score_report_h5.jsp" sets isFinish true, and every other URL sets it
 * false, before the load starts.
 */
public void loadurl(WebView view,String url){
	if(url.contains("t_score_report_h5.jsp")){
  		isFinish=true;
  	}else{
  		isFinish=false;
  	}
  	view.loadUrl(url);
}
@Override
protected void onPause() {
	// Calls the page's closePage function whenever the activity is paused, as the back key does.
	String jsStr = "javascript:closePage();";
	wv.loadUrl(jsStr);
	super.onPause();
}
@Override
protected void onResume() {
	super.onResume();
}

	@Override
	protected void onDestroy() {
		// Balances the add in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
