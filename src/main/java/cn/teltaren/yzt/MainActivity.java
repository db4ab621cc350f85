/*
 * Acts as the launch screen: it turns on usage statistics, registers for push messages with a
 * custom notification layout, and then either replays a cached push message or sends a probe
 * request to every server address to pick one. Each CheckServerUrlThread reports its reply to
 * checkServerUrlHandler on the main thread. The first acceptable reply fixes the server and starts
 * InitThread, whose version check is handled by initHandler. initHandler either shows an upgrade
 * dialog or calls starApp, which copies assets and forwards to the guide or login screen before
 * finishing. The fields minUrl, urlCount and downurl carry state from the background threads to
 * the handlers.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.FileUtils;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.NetworkConnectReceiver;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class MainActivity extends Activity {
	public Context  context;
	private NetworkConnectReceiver connectionReceiver;
	private TextView lab_loading; 
	private String  result="";
	/**
	 * Set by InitThread before it posts its message, and read later when the install button is
	 * clicked, so it holds the URL from the latest update reply.
	 */
	private String  downurl="";
	private PreferencesUtils prf;
	private long minSpeed = 5000;
	/**
	 * Stays empty until one probe reply is accepted; checkServerUrlHandler ignores every reply
	 * after that.
	 */
	private String minUrl = "";
	private int minUrlIndex = 0;
	/**
	 * Counts probe replies received, so the handler can tell when the last server has answered.
	 */
	private int urlCount  = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prf = PreferencesUtils.getnewInstance(getApplicationContext());
        
        //百度移动统计
		StatService.setOn(this, 1);
		StatService.setDebugOn(true);
		
		//百度云推送
		Resources resource = this.getResources();  
		String pkgName = this.getPackageName();  
		//如果SharedPreferences已经存有绑定数据，则无需再次绑定
		if(!"ok".equals(prf.getSysString("bind_flag",""))){
		    // The push service is started only while the stored bind flag is not "ok", so a device
		    // that has already bound does not bind again.
		    PushManager.startWork(this.getApplicationContext(), 0, PublicUtils.getMetaValue(MainActivity.this, "api_key"));
		}
		//自定义通知样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier(
				        "notification_custom_builder", "layout",
				        pkgName),
				        resource.getIdentifier("notification_icon", "id",  
				        pkgName), resource.getIdentifier(
				        "notification_title", "id", pkgName),
				        resource.getIdentifier("notification_text", "id", pkgName));
		//通知默认属性  声音+震动
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		// Resource ids are looked up by name at runtime, so a missing layout or id resolves to 0
		// instead of failing at build time.
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
		        | Notification.DEFAULT_VIBRATE);  
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
		        "simple_notification_icon", "drawable", pkgName)); 
		// Registers the builder under id 1, so that layout is used for pushes that request style
		// 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		
        setContentView(R.layout.main);
        PublicUtils.activityList.add(this);
    	context = this;
    
    	lab_loading = (TextView) this.findViewById(R.id.lab_loading);
    	
    	FileUtils fileUtils = new FileUtils();
    	//创建根目录
        fileUtils.creatSDDir(PublicUtils.DOWNLOAD_DIR);
        
        RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);

        //启动缓存
    	if(268435456 == getIntent().getFlags()&&!"".equals(PublicUtils.logMessageCache)){
    		// Reached only when the launch flags equal this exact value (compared with ==, so one
    		// extra flag bit fails the test) and a push message is cached; the server probe is
    		// then skipped.
    		Intent intent = new Intent();
    	  	intent.setClass(context, PushNotificationActivity.class);
    	  	intent.putExtra("msg", PublicUtils.logMessageCache);
    	  	startActivity(intent);
    	}else{
		        //启动检测服务器最佳链接地址
		        ServerUrl.setServerUrlList();
		        // Starts one probe task per server address on the shared pool; they run
		        // concurrently and reply in whatever order the servers answer.
		        for(int i=0;i< ServerUrl.serverUrlList.size();i++){
		        	ThreadPoolUtils.execute(new CheckServerUrlThread(i));
		        }
    	}
    }
    
    /**
     * 检测服务器最佳连接地址
     * */
    class CheckServerUrlThread implements Runnable {
    	private int serverIndex;
    	public CheckServerUrlThread(int serverIndex){
    		this.serverIndex = serverIndex;
    	}
		@Override
		public void run() {
			try{
			    HashMap<String, String> map = new HashMap<String, String>();
				map.put("checkServerUrl", "checkServerUrl");
				// The response string is later parsed with Long.valueOf, so it has to be a number.
				String cost = PublicUtils.getHttpResponse("http://"+ServerUrl.serverUrlList.get(serverIndex)+File.separator+"images/icon_01.jpg",HttpTool.POST_DATA,map,false,context);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", cost);
				bundle.putInt("index", serverIndex);
				message.setData(bundle);
				checkServerUrlHandler.sendMessage(message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 初始化
     * */
	class InitThread implements Runnable {
		@Override
		public void run() {
			try{
				Message message = new Message();
				Bundle bundle = new Bundle();
				//版本信息
				String curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "checkupdate");
				params.put("version", ""+curVersionName);
				// The two literals differ, so client_type is always sent as "2".
				if("yzt".equals("yzt.plug")){
					params.put("client_type", "4");
				}else{
					params.put("client_type", "2");
				}

				String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL,HttpTool.POST_DATA,params,false,context);
				ResultSaxHandler handler = (ResultSaxHandler)PublicUtils.getHandler(new ResultSaxHandler(),xmlStr);
				// Message "0" means up to date and "1" means an update exists; any other message
				// is reported as "2", which just starts the app.
				if(handler.getMessage().equals("0")){//最新版本
					bundle.putString("result", "0");
				}else if(handler.getMessage().equals("1")){
					downurl = handler.getUrl();
					bundle.putString("result", "1");
					bundle.putString("remark", handler.getRemark());
					bundle.putString("version", handler.getLastversion());
					bundle.putString("type", handler.getType());
				}else{
					bundle.putString("result", "2");
				}
				message.setData(bundle);
				initHandler.sendMessage(message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 接收初始化消息
	 * */
	Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stored in the field as well as used locally.
			result = msg.getData().getString("result");
			String remark = msg.getData().getString("remark");
			String version = msg.getData().getString("version");
			final String type    = msg.getData().getString("type");
			if (result.equals("0")) {//最新版本
				try {
					lab_loading.setText("版本已是最新...");
					// Pauses for two seconds on the main thread before moving on.
					Thread.sleep(2000);
					starApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(result.equals("1")){
				if(remark == null || "".equals(remark)){
					remark = "";
				}else{
					// The server separates lines in the release notes with "||", and they are
					// turned into real line breaks for the dialog. For example, "a||b" becomes two
					// lines.
					remark = remark.replace("||", "\n");
				}
				try {
					lab_loading.setText("检测到有新版本更新...");
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
				resultBuilder.setTitle("温馨提示");
				resultBuilder.setMessage("发现新版本："+version+"\n" + remark);
				resultBuilder.setNegativeButton("立即安装",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(context, UpgradeService.class);
						intent.putExtra("downurl", downurl);
						// The downloaded file always gets the same name, so a second download
						// replaces the first.
						intent.putExtra("title", "speaking" + ".apk");// 固定下载下来的文件名
						startService(intent);
						// The app continues to the next screen at once while UpgradeService
						// downloads in the background.
						starApp();
						Toast.makeText(MainActivity.this, "正在更新中......", Toast.LENGTH_LONG).show();
					}
				});
				resultBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// For type "0" cancelling continues into the app, and for type "1" it
						// exits the whole app; for any other type the click does nothing and the
						// dialog stays open.
						if("0".equals(type)){
							dialog.dismiss();
							starApp();
						}else if("1".equals(type)){
							PublicUtils.exitApp();
						}
					}
				});
				resultBuilder.create().show();
			}else if(result.equals("2")){
				starApp();
			}
		}

	};
	
	Handler checkServerUrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			int index = msg.getData().getInt("index");
			// The first reply under 35000, or the last reply if none was accepted before it, is
			// chosen. For example, with three servers replying 40000 then 12000, the 40000 reply
			// is skipped (urlCount 1 of 3) and 12000 is taken; the third reply is then ignored
			// because minUrl is set.
			long speed = Long.valueOf(result);
			urlCount++;
			System.out.println("speed>>>>>"+speed+"   index>>>>>"+index+"   urlCount>>>>>"+urlCount);
			if((minUrl.equals("") && speed< 35000) || (minUrl.equals("") && urlCount==ServerUrl.serverUrlList.size())){
				minSpeed = speed;
				minUrl = ServerUrl.serverUrlList.get(index);
				minUrlIndex = index;
				ServerUrl.setServerIP(ServerUrl.serverUrlList.get(minUrlIndex));
				lab_loading.setText("已选择最佳服务器"+minUrlIndex+"...");
				// Runs at most once, because minUrl is no longer empty after this block.
				ThreadPoolUtils.execute(new InitThread());
			}
		}
	};

    //启动应用
    protected void starApp(){
        Intent intent = new Intent();
        // Assets are copied before the next screen opens, so they are in place when it starts.
        copyAssets();
        
        // The guide is shown by default until the stored flag turns false.
        boolean showguide = PreferencesUtils.getnewInstance(context.getApplicationContext()).getSysBoolean("showguide", true);
        String mobile = "";
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
		// When another app opens this screen through a VIEW link, its mobile query parameter is
		// forwarded to login. A missing parameter becomes "" so the equals checks below cannot hit
		// null.
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = i_getvalue.getData();
			if(uri != null){
				mobile = uri.getQueryParameter("mobile");//获取外部App传过来的参数
				if(mobile == null){
					mobile = "";
				}
			}
		}
        
        if(showguide && mobile.equals("")){
          intent.setClass(context,GuideActivity.class);
        }else if(!mobile.equals("")){
        	intent.setClass(context,LoginActivity.class);
        	intent.putExtra("mobile", mobile);
        	intent.putExtra("from", "otherapp");
        }
        else{
            intent.setClass(context, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes this splash screen from the back stack.
        finish();
    }
    
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        try {
        	// Only the top level of the assets folder is listed. Any entry whose name contains
        	// "images", "sounds" or "webkit" is skipped.
        	String[] files = assetManager.list("");
                for (String filename : files) {
            	if(!filename.contains("images") && !filename.contains("sounds") && !filename.contains("webkit")){
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                      in = assetManager.open(filename);
                      // Each asset is written under the same name in the app's external files
                      // directory, replacing any earlier copy.
                      File outFile = new File(getExternalFilesDir(null), filename);
                      out = new FileOutputStream(outFile);
                      copyInputStreamFile(in, out);
                      in.close();
                      out.flush();
                      out.close();
                      in = null;
                      out = null;
                  } catch (IOException e) {
                      // A failed file is logged and the loop goes on with the next asset.
                      Log.e("tag", "Failed to copy asset file: " + filename, e);
                  }
            	}
          }
      } catch (Exception e) {
          Log.e("tag", "Failed to get asset file list.", e);
      }

    }

    private void copyInputStreamFile(InputStream in, OutputStream out)
          throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the count returned by each read is written, so a last partial buffer is not padded.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    
	@Override
	protected void onDestroy() {
		// Removing this activity keeps the list that exitApp uses from holding a destroyed screen.
		PublicUtils.activityList.remove(this);
		if (connectionReceiver != null)
			unregisterReceiver(connectionReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(MainActivity.this);
	}
}
