/*
 * Shows a lesson page in a WebView for the URL passed in the launching intent, and lets the page's
 * JavaScript close the screen or open a homework screen. onCreate reads the "isSingle", "title",
 * "url" and "isadd" extras, then init sets up the WebView and registers two bridge objects, or a
 * URL-scheme substitute on Android 2.3. init also starts a background HEAD request whose result,
 * through loadingHandler, decides between loading the page and showing the error panel. The
 * activity adds itself to PublicUtils.activityList on create and removes itself on destroy. Both
 * the bridge's closePage and the back key walk that list to finish related homework screens.
 */
package cn.teltaren.yzt.homework;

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
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class StudentHomeworkListen extends Activity {
    private Context context;
    private UserBean userBean = null;
    private PreferencesUtils preferences;
    private List<ChildBean> childList = null;
    /**
     * Created in init, so any message handled by handler that touches it must arrive after init
     * has run.
     */
    ProgressDialog pd;
    Handler handler;
    WebView wv;
    private TextView btn_back;
    private TextView txt_title;
    /**
     * Holds the "url" extra; the probe thread, loadingHandler and do404Error all read this field.
     */
    private String url;
    private RelativeLayout study_error_div;
    private RelativeLayout layout_loading;
    MyJavascriptInterface JSInterface;
    MyJSInterfaceDo JSInterfaceDo;

    /**
     * Created with the activity on the main thread, so bridge callbacks posted here run on the UI
     * thread rather than the thread WebView uses for JavaScript calls.
     */
    private Handler mHandler = new Handler();
    /**
     * Static and only ever set to true, so once one instance sees a 2.3 release string, every
     * later instance in the process uses the URL-scheme path.
     */
    private static boolean javascriptInterfaceBroken = false;//标记系统是否是2.3， 2.3需要特殊处理不能使用addJavascriptInterface方法
    /**
     * When true, closing this page also finishes any registered StudentDohomeWorkList.
     */
    boolean isSingle = false;
    /**
     * Copied from the "isadd" extra and forwarded unchanged to ScoreBean and the next activity's
     * intent; it is null if the extra is absent.
     */
    String isadd = "false";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findView, because findViewById only searches the current
        // content view.
        setContentView(R.layout.student_homework_listen);
        // Registering here lets other screens, and this one's close paths, find and finish it
        // through the shared list.
        PublicUtils.activityList.add(this);
        context = this;
        findView();
        setListener();
    }



    private void findView() {
        btn_back = (TextView) findViewById(R.id.btn_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        wv = (WebView) findViewById(R.id.wv);
        // Assumes the launching intent carries extras; with none, b is null and the next line
        // throws.
        Bundle b = getIntent().getExtras();
        isSingle = b.getBoolean("isSingle");
        // Main-thread handler: message 1, sent when page progress reaches 100, hides the loading
        // layout and the dialog. Message 0 would show the dialog.
        handler = new Handler() {
            public void handleMessage(Message msg){
                if(!Thread.currentThread().isInterrupted()){
                    switch (msg.what){
                        case 0:
                            pd.show();
                            break;
                        case 1:
                            layout_loading.setVisibility(View.GONE);
                            pd.hide();
                            break;
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        preferences = PreferencesUtils.getnewInstance(getApplicationContext());

        preferences.getPrvString("childid", "");

        url = ServerUrl.WAPLESSON_URL;

        String lessontitle = b.getString("title");
        String lessonurl = b.getString("url");
        isadd=b.getString("isadd");
        preferences.getPrvString("mobile", "");
        preferences.getPrvString("password", "");
        preferences.getPrvString("yzttoken", "");

        // The page URL comes from the "url" extra and replaces the value assigned above.
        url = lessonurl;
        // Without a "title" extra the title keeps its text from the layout.
        if(lessontitle != null){
            txt_title.setText(lessontitle);
        }
        url = lessonurl;

        // Must be set before init, which builds both bridge objects with this application context.
        mContext = this.getApplicationContext();
        init() ;

    }
    /**
     * Bridge exposed to page JavaScript as "urlLisener1"; it opens the screen for a chosen
     * homework item.
     */
    public class MyJSInterfaceDo{
        private Context context;
        public MyJSInterfaceDo(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void doReadingHomeWork(String scoreid,String datastr,final int type){

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    System.out.println(url+"");
                    for (int i = 0; i < PublicUtils.activityList.size(); i++) {
                        Activity act = PublicUtils.activityList.get(i);
                        if (act instanceof StudentDohomeWorkList) {
                            break;
                        }
                    }
                    // finish only schedules destruction, so startActivity below still runs from
                    // this activity's context.
                    StudentHomeworkListen.this.finish();


                    StatService.onEvent(context, "homeworkEvent", "做作业首页-做作业");
                    List<ScoreBean> historyList = new ArrayList<ScoreBean>();

                    ScoreBean scoreBean = new ScoreBean();
                    scoreBean.setId(scoreid);
                    scoreBean.setDate(datastr);
                    scoreBean.setIsadd(isadd);
                    historyList.add(scoreBean);
                    Intent intent = new Intent();
                    intent.putExtra("selectScoreItemIndex", 0);
                    // toArray returns an Object[], which is passed as a Serializable extra.
                    intent.putExtra ("historyList", historyList.toArray());

                    intent.putExtra("isadd",isadd);
                    if(type==0){
                        intent.putExtra("selectScoreItemIndex", 0);
                        intent.putExtra ("historyList", historyList.toArray());
                        intent.setClass(StudentHomeworkListen.this, StudentDoHomeworkActivity_p1.class);
                    }else if(type==1){
                        intent.putExtra("scoreId", scoreid);
                        intent.putExtra("dateStr", datastr);
                        intent.putExtra("type", 1);
                        intent.setClass(StudentHomeworkListen.this, StudentDoListenerActivity.class);
                    }else if(type==2){
                        intent.putExtra("scoreId", scoreid);
                        intent.putExtra("dateStr", datastr);
                        intent.putExtra("type", 2);
                        intent.setClass(StudentHomeworkListen.this, StudentDoListenerActivity.class);
                    }
                    startActivity(intent);
                }

            });
        }
    }

    /**
     * Bridge exposed to page JavaScript as "urlLisener"; it tears down this screen and the
     * homework screens behind it.
     */
    public class MyJavascriptInterface{
        private Context context;
        public MyJavascriptInterface (Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void closePage(){

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    System.out.println(url+"");
                    for (int i = 0; i < PublicUtils.activityList.size(); i++) {
                        Activity act = PublicUtils.activityList.get(i);
                        if(act instanceof StudentDoHomeworkActivity_p1){
                            act.finish();
                        }
                        if(act instanceof StudentDoListenerActivity){
                            act.finish();
                        }
                        if(isSingle){
                            if (act instanceof StudentDohomeWorkList) {
                                act.finish();
                            }

                        }


                    }
                    String jsStr = "javascript:closePage();";
                    wv.loadUrl(jsStr);
                    StudentHomeworkListen.this.finish();
                }

            });
        }
    }
    /**
     * 捕获返回键的方法1
     * 把返回键的事件交给webView处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                ) {
            String jsStr = "javascript:closePage();";
            wv.loadUrl(jsStr);
        }
        // Back does the same teardown as the bridge's closePage after asking the page to run its
        // closePage().
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            for (int i = 0; i < PublicUtils.activityList.size(); i++) {
                Activity act = PublicUtils.activityList.get(i);
                if(act instanceof StudentDoHomeworkActivity_p1){
                    act.finish();
                }
                if(act instanceof StudentDoListenerActivity){
                    act.finish();
                }
                if(isSingle){
                    if (act instanceof StudentDohomeWorkList) {
                        act.finish();
                    }

                }

            }
            finish();
            // super is skipped for back, so the framework's default back handling does not run;
            // the activity is already finishing.
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void setListener() {
        // Tapping the error panel retries: it swaps back to the WebView and reruns init. That
        // rebuilds settings, bridges, clients and the dialog, and probes the URL again.
        study_error_div.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                study_error_div.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
                init();

            }
        });

    }
    public void init(){
        // Substring test on the release string: "2.3.6" matches, but a bare "2.3" with no trailing
        // dot does not.
        if(Build.VERSION.RELEASE.contains("2.3.")){
            javascriptInterfaceBroken = true;
        }
        layout_loading.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        // getDir returns an app-private directory under this name, created if absent, used for
        // WebView database storage.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        wv.getSettings().setDatabasePath(dir);
        wv.getSettings().setAppCacheEnabled(true);
        String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        wv.getSettings().setAppCachePath(appCaceDir);

        JSInterface = new MyJavascriptInterface(mContext);
        JSInterfaceDo = new MyJSInterfaceDo(mContext);
        if(!javascriptInterfaceBroken){
            wv.addJavascriptInterface(JSInterface, "urlLisener");
            wv.addJavascriptInterface(JSInterfaceDo, "urlLisener1");

            // Every navigation is handled by reloading it in this same WebView; returning true
            // tells WebView not to load it itself.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                /*点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边*/
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    loadurl(view, url);
                    return true;
                }
            });
        }else{///////////////////////这里是2.3系统的兼容代码/////////////////////////////////////////////////////////////
            // On 2.3 the bridge objects are not registered. After each page finishes, injected
            // script defines a global urlLisener whose closePage navigates to a URL containing
            // "urlLisener:closePage:". shouldOverrideUrlLoading then catches that navigation and
            // calls the Java method itself. Only closePage is defined in the injected script.
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String handleGingerbreadStupidity =
                            "javascript:" +
                                    "function closePage() { window.location='http://urlLisener:closePage:'; }; " +
                                    "javascript: " + "function handler() { this.closePage=closePage }; " +
                                    "javascript: var urlLisener = new handler();" ;
                    view.loadUrl(handleGingerbreadStupidity);
                }
                @Override
                /*点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边*/
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Probes the activity's url field, not the URL being navigated to, with a
                    // blocking HEAD request before any other check.
                    boolean do404 = do404Error(view);
                    if(do404){
                        return true;
                    }else if (url.contains("urlLisener")) {
                        if(url.contains("urlLisener:closePage")){
                            String nUrl="";
                            try {
                                // Reinterprets each char as an ISO-8859-1 byte and decodes the
                                // bytes as UTF-8, turning UTF-8 text read as Latin-1 back into
                                // proper characters. Both charsets are required on every Java
                                // platform.
                                nUrl = new String(url.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            String params = nUrl.substring(nUrl.indexOf(":closePage:") + ":closePage:".length(), nUrl.length());
                            try {
                                // Calls closePage through reflection; reflection errors are
                                // printed and swallowed.
                                Method sMethod = JSInterface.getClass().getMethod("closePage");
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
                        }else{
                            String nUrl="";
                            try {
                                nUrl = new String(url.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            // Everything after ":doReadingHomeWork:" is taken as the argument text
                            // handed to the reflective call below.
                            final String params = nUrl.substring(nUrl.indexOf(":doReadingHomeWork:") + ":doReadingHomeWork:".length(), nUrl.length());
                            try {
                                Method sMethod = JSInterfaceDo.getClass().getMethod("doReadingHomeWork", String.class,String.class);
                                sMethod.invoke(JSInterfaceDo, params);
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
                        return true;
                    }
                    return false;
                }
            });
        }
        // Every progress update hides the error panel. At 100 the handler hides the dialog, and
        // the loading layout is hidden here as well.
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                study_error_div.setVisibility(View.GONE);
                //加载完成
                if (newProgress == 100) {

                    handler.sendEmptyMessage(1);
                    layout_loading.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Grants 200*1024+1 = 204801 bytes whenever a database quota is exceeded, whatever
                // the estimated size.
                quotaUpdater.updateQuota(200*1024+1);
                super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                        estimatedSize, totalUsedQuota, quotaUpdater);
            }

        });
        // The dialog is built here, before the probe thread can lead to a page load, so it exists
        // by the time progress reaches 100.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("数据载入中，请稍候！");


        // Runs the HEAD probe off the main thread. A 404, or -1 when the request failed with an
        // IOException, posts message 404. Any other status, such as 200 or 500, leaves what at 0
        // and the page is loaded.
        new Thread(new Runnable(){
            @Override
            public void run() {
                Message msg = new Message();
                int stat=getRespStatus(url);
                if(stat==HttpStatus.SC_NOT_FOUND||-1==stat){
                    msg.what = 404;
                }
                loadingHandler.sendMessage(msg);
            }

        }).start();


    }
    public void loadurl(final WebView view,final String url){
        view.loadUrl(url);
    }


    private Context mContext ;
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Hides the page when the address is unreachable, otherwise loads it
    private Handler loadingHandler = new Handler() {
        // Runs on the main thread, where loadingHandler was created with the activity, so view
        // changes are permitted here.
        public void handleMessage(final Message msg) {
            if (msg.what == 404) {
                wv.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                study_error_div.setVisibility(View.VISIBLE);
            } else {
                loadurl(wv,url);
            }
        }

    };
    private boolean do404Error(final WebView view){
        if(url.startsWith("http://")){
            if(getRespStatus(url)==HttpStatus.SC_NOT_FOUND){
                view.stopLoading();
                view.loadUrl("file:///android_asset/404.html");
                return true;
            }
        }

        return false;
    }
    /**
     * Sends a HEAD request, so no body is downloaded, using a new DefaultHttpClient each call. It
     * returns the status code, such as 200 or 404, or -1 when execute throws an IOException. Other
     * exceptions are not caught and reach the caller.
     */
    private int getRespStatus(final String url){
        HttpHead request =null;
        HttpClient httpClient = null;
        HttpResponse resp = null;
        int status=-1;
        try {
            request = new HttpHead(url);
            httpClient = new DefaultHttpClient();
            resp = httpClient.execute(request);
            status = resp.getStatusLine().getStatusCode();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }



    @Override
    protected void onDestroy() {
        // Removing the activity keeps later list walks from finishing one that is already
        // destroyed.
        PublicUtils.activityList.remove(this);
        super.onDestroy();
    }
}
