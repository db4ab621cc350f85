/*
 * Account home screen: it shows the stored user name and credits and links to account details,
 * role switching, a phone contact, a chat link, logout and an update check. Every value shown
 * comes from PreferencesUtils. The update check runs off the UI thread in getAppUpdateInfo and
 * hands its result to showUpGradeWin through runOnUiThread. The activity adds itself to the shared
 * PublicUtils.activityList in onCreate and removes itself in onDestroy, and these two calls must
 * stay paired.
 */
package cn.teltaren.yzt.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.LoginActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.SelectChildActivity;
import cn.teltaren.yzt.UpgradeService;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.user.UserSaxHandler;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AccountIndexActivity  extends  Activity{
	private Context context;
	private PreferencesUtils preference;
	private RelativeLayout contact_qq;
	private UserBean userBean = null;
	private List<ChildBean> childList = null;
	 @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
           setContentView(R.layout.accountindex);
         // The activity is registered in the static list shared across screens. onDestroy removes
         // it again, so the list does not keep a finished screen.
         PublicUtils.activityList.add(this);
        
         context = this;
         preference = PreferencesUtils.getnewInstance(context);
         
         TextView txt_name = (TextView)findViewById(R.id.txt_name);
         txt_name.setText(preference.getPrvString("username","老师"));
         
         TextView txt_beans = (TextView)findViewById(R.id.txt_beans);
         txt_beans.setText(preference.getPrvString("credits","0"));
         
        
         RelativeLayout layout_userinfo = (RelativeLayout)findViewById(R.id.layout_userinfo);
         layout_userinfo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				  Intent accountIndexIntent = new Intent(AccountIndexActivity.this , AccountInfoActivity.class );
				  startActivity(accountIndexIntent);
				
			}
         });
         
        
        
         RelativeLayout layout_changerole =(RelativeLayout)findViewById(R.id.layout_changerole);
         // The role switch is offered only when membertype is "0" and the login XML saved in
         // preferences lists at least one child. In every other case the row is hidden.
         String membertype = preference.getPrvString("membertype", "0");
         if(membertype.equals("0")){
        	 String loginxml = preference.getPrvString("logininfo","");
        	 // The saved login XML is parsed again here to rebuild the UserBean and its child
        	 // list. The click handler below needs childList as a field.
        	 UserSaxHandler handler = (UserSaxHandler)PublicUtils.getHandler(new UserSaxHandler(), loginxml);
             userBean = handler.getmUserBean();
             childList = userBean.getChildList();
             if(childList!=null && childList.size()>0){
            	 layout_changerole.setVisibility(View.VISIBLE);
            	 layout_changerole.setOnClickListener(new View.OnClickListener(){
            		 	public void onClick(View v) {
	             			CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
	             			resultBuilder.setTitle("温馨提示");
	             			resultBuilder.setMessage("确定要切换角色吗？                                                                       ");
	             			// The confirm action is wired to the builder's negative slot and
	             			// cancel to the positive slot. Swapping them changes which label runs
	             			// which action.
	             			resultBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
	             				public void onClick(DialogInterface dialog, int whichButton) {
	             					dialog.dismiss();
	             					
	             						//选择角色
	         						Intent intent=new Intent();
	         						// toArray returns an Object[], and an array is Serializable,
	         						// so the list can travel as an intent extra. The role string
	         						// "0" and child id 0 are passed as fixed values.
	         						intent.putExtra("temp_childList", (Serializable)childList.toArray());
	         						intent.putExtra("temp_currRole","0");
	         						intent.putExtra("temp_currChildid",0);
	         						intent.setClass(AccountIndexActivity.this,SelectChildActivity.class);
	         						startActivity(intent);
            				 
	             				
	             				}
	             			});
	             			resultBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
	             				public void onClick(DialogInterface dialog, int whichButton) {
	             					dialog.dismiss();
	             				}
	             			});
	             			resultBuilder.create().show();
	             		}
            	 });
             }else{
            	 layout_changerole.setVisibility(View.GONE);
             }
         }else{
        	 layout_changerole.setVisibility(View.GONE);
         }
         
         RelativeLayout layout_contacts =(RelativeLayout)findViewById(R.id.layout_contacts);
         layout_contacts.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// ACTION_CALL dials the number from the app_phone string resource directly,
				// without opening the dialer first. Android only allows this when the app holds
				// the call-phone permission.
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse(getString(R.string.app_phone)));
	         	startActivity(intent);
			}
         });
         
		 TextView btn_back = (TextView)findViewById(R.id.btn_back);
		 btn_back.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
		 });
         
         Button  btn_logout = (Button)findViewById(R.id.btn_logout);
         btn_logout.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
    			resultBuilder.setTitle("温馨提示");
    			resultBuilder.setMessage("确定要退出登录吗？                                                                       ");
    		
    			resultBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.dismiss();
    					
    					//结束所有activity退出
        				PublicUtils.closeSystem();
        				
        				// Confirming logout clears the stored auto-login flag, password and mobile
        				// number, then opens the login screen.
        				preference.putSysBoolean("autologin", false);
        				preference.putPrvString("password","");
        				preference.putPrvString("mobile","");
        			     
        	 			 Intent accountIndexIntent = new Intent(AccountIndexActivity.this , LoginActivity.class );
        	 			 startActivity(accountIndexIntent);
    						
    					
    				}
    			});
    			resultBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.dismiss();
    				}
    			});
    			resultBuilder.create().show();
        	 	
         	}
         });
         
         
         
         //联系QQ
         contact_qq = (RelativeLayout)findViewById(R.id.contact_qq);
         contact_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening this needs an installed app that handles the mqqwpa scheme. If none is
				// present, the tap does nothing.
				String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789";				
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
 				     
			}
		});
         TextView setting_version = (TextView) findViewById(R.id.setting_version);
         RelativeLayout setting_checkupdate_div = (RelativeLayout) findViewById(R.id.setting_checkupdate_div);
         
         try{
        	 // If the package lookup fails, the version label keeps its layout text and only a
        	 // stack trace is printed.
        	 String curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;  
        	 setting_version.setText("当前版本:v" + curVersionName);
         } catch (PackageManager.NameNotFoundException e) {  
        	 e.printStackTrace();  
         } 
        
         setting_checkupdate_div.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap only queues work on the shared thread pool. getAppUpdateInfo then starts
				// its own thread for the network request, so the UI thread never blocks on the
				// server.
				ThreadPoolUtils.execute(new Runnable() {
					public void run() {
						getAppUpdateInfo();
					}
				});
			}
		});
    }
	 
	 /**
	  * Builds the checkupdate request from the installed versionName, posts it to DEALMOBILE_URL
	  * and parses the XML reply with ResultSaxHandler. A message of "0" does nothing. A message of
	  * "1" opens the upgrade dialog on the UI thread. Any exception thrown while the request map
	  * is being built is swallowed.
	  */
	 private void getAppUpdateInfo() {
	        
	    	try{
	    		String curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;  
	    		HashMap<String, String> map = new HashMap<String, String>();
	    		map.put("action", "checkupdate");
	    		map.put("version", "" + curVersionName);
	    		// This compares two string literals, which never match, so client_type is always
	    		// sent as "2".
	    		if ("yzt".equals("yzt.plug")) {
	    			map.put("client_type", "4");
	    		} else {
	    			map.put("client_type", "2");
	    		}
	            new Thread(new Runnable() {
		    		public void run() {
		    			// The map and context are read from inside the thread, which is allowed
		    			// because neither variable is reassigned after capture.
		    			String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,context);
		    			ResultSaxHandler handler  = (ResultSaxHandler)PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
		    			final String downurl = handler.getUrl();
		    			final String version =  handler.getLastversion();
		    			final String remark = handler.getRemark();
		    			final String type = handler.getType();
		    			if(handler.getMessage().equals("0")){//未检测到新版本
		    			}else if(handler.getMessage().equals("1")){//检测到新版本
		    				// Dialogs must be created on the UI thread, so the parsed values are
		    				// posted back through runOnUiThread.
		    				runOnUiThread(new Runnable() {
		    		        	public void run() {
		    		        		String title = "发现新版本V" + version;
		    		        		 
		    		        		 showUpGradeWin(title, remark, type, downurl);
		    		        		 
		    		        	}
		    		        });
		    			}
		    		}
		    	}).start();   
	        } catch (Exception e) {
	        	
	        }
	    }
	    /**
	     * Shows the upgrade dialog for downURl, with a close button that only dismisses it. The
	     * title and body text are applied through the builder after the dialog is shown. When type
	     * is "1" the close button is hidden, which leaves the user no way to dismiss the prompt
	     * from the dialog.
	     */
	    private void showUpGradeWin(String title,String contextStr,String type, String downURl) {
	    	
	    	try {
					DialogUpdate.Builder resultBuilder = new DialogUpdate.Builder(context,downURl);
					resultBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setNegativeButton(new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    			
		    		});
					
					resultBuilder.create().show();
					resultBuilder.setTitle(title);
					if ("1".equals(type)) {
						resultBuilder.hideCloseBtn();
					}
					// The server sends line breaks as a literal backslash followed by n. For
					// example, "a\\nb" becomes two lines, "a" and "b".
					resultBuilder.setContext(contextStr.replace("\\n", "\n"));
					
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
		String downurl = "";
		/**
		 * Reacts to a message whose bundle holds result, remark and version. "0" toasts that the
		 * app is current, "1" offers an install dialog and "2" toasts a network failure. Any other
		 * value does nothing.
		 */
		Handler initHandler = new Handler() {
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				String remark = msg.getData().getString("remark");
				String version = msg.getData().getString("version");
				
				
				if (result.equals("0")) {
					Toast.makeText(AccountIndexActivity.this, "恭喜！当前为最新版本", Toast.LENGTH_LONG).show();

				} else if (result.equals("1")) {
				 
					
					// A null or empty remark becomes "". Otherwise "||" separators become line
					// breaks, so "fix A||fix B" shows on two lines.
					if(remark==null || "".equals(remark)){
						remark = "";
					}else{
						remark = remark.replace("||", "\n");
					}
					
					Toast.makeText(AccountIndexActivity.this, "检测到有新版本更新...", Toast.LENGTH_LONG).show();
					CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
					resultBuilder.setTitle("温馨提示");
					resultBuilder.setMessage("发现新版本："+ version + "\n" + remark);
					resultBuilder.setNegativeButton("立即安装",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
									// Installing hands downurl and a fixed apk title to
									// UpgradeService, then finishes this screen.
									Intent intent = new Intent(context,UpgradeService.class);
									intent.putExtra("downurl", downurl);
									intent.putExtra("title", "speaking.apk");
									startService(intent);
				                  	finish();
								}
					});
					resultBuilder.setPositiveButton("下次再说",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
								}
					});
					resultBuilder.create().show();
				} else if (result.equals("2")) {
					Toast.makeText(getApplicationContext(), "网络连接失败!",Toast.LENGTH_SHORT).show();
				}
			}
		};
	 @Override
	 protected void onPause() {
		 super.onPause();	
		
	 }

	 @Override
	 protected void onResume() {
		 super.onResume();
		 
	 }

	 @Override
	 protected void onDestroy() {
		 // Removing itself before super.onDestroy keeps the shared activity list from holding this
		 // destroyed instance.
		 PublicUtils.activityList.remove(this);
		 super.onDestroy();
	 }
}
