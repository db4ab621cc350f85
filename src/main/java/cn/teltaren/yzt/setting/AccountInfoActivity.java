/*
 * Account detail screen: it shows the stored name, credits and mobile number from preferences and
 * opens the edit-mobile and edit-password screens. When selectMembertype is "2" it switches to a
 * child profile, showing the child's name and a remote avatar and hiding the credits row. Like
 * other screens, it adds itself to PublicUtils.activityList and removes itself in onDestroy, and
 * it reports resume and pause to the statistics service.
 */
package cn.teltaren.yzt.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.EditAccountActivity;
import cn.teltaren.yzt.user.EditPwdActivity;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountInfoActivity  extends  Activity{
	private Context context;
	private PreferencesUtils preference;
	private RelativeLayout layout_beans ;
	private ImageView img_pic;
	private ImageView avter;
	 @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.accountinfo);
          PublicUtils.activityList.add(this);
          context = this;
          
          layout_beans = (RelativeLayout)findViewById(R.id.layout_beans);
          img_pic = (ImageView)findViewById(R.id.img_pic);
          preference = PreferencesUtils.getnewInstance(context);
          String membertype = preference.getPrvString("selectMembertype", "");
          
          
          TextView txt_name = (TextView)findViewById(R.id.txt_name);
          txt_name.setText(preference.getPrvString("username", "老师"));
          
          TextView txt_beans = (TextView)findViewById(R.id.txt_beans);
          txt_beans.setText(preference.getPrvString("credits", "0"));
          
          TextView txt_mobile= (TextView)findViewById(R.id.txt_mobile);
          txt_mobile.setText(preference.getPrvString("mobile", "-"));
          // Only membertype "2" changes the view. Any other value, including an empty one, keeps
          // the default name and the credits row.
          if("2".equals(membertype)){
        	  // The child icon is set first so something shows while the avatar downloads.
        	  // displayImage then replaces it using the options from ImageUtils.
        	  img_pic.setImageResource(R.drawable.ico_child);
        	  txt_name.setText(preference.getPrvString("childname", "学生"));
        	  layout_beans.setVisibility(View.GONE);
        	   //头像
        	  preference.getPrvString("picpath","");
        	  ImageLoader il =ImageUtils.getImageLoader(this);
        	  // The avatar URL is the server base plus the stored picpath. If picpath is empty,
        	  // this is just SERVER_URL.
        	  String avterUrl = ServerUrl.SERVER_URL + preference.getPrvString("picpath","");
        	  il.displayImage(avterUrl, img_pic,ImageUtils.getImageOption(this));
          }
          RelativeLayout layout_mobile = (RelativeLayout)findViewById(R.id.layout_mobile);
          layout_mobile.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				  Intent accountIndexIntent = new Intent(AccountInfoActivity.this , EditAccountActivity.class );
				  startActivity(accountIndexIntent);
				
			}
         });
         
          RelativeLayout layout_pwd = (RelativeLayout)findViewById(R.id.layout_pwd);
          layout_pwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				  Intent accountIndexIntent = new Intent(AccountInfoActivity.this , EditPwdActivity.class );
				  startActivity(accountIndexIntent);
				
			}       
         });
          
          TextView btn_back = (TextView)findViewById(R.id.btn_back);
          btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
          });
     }

    @Override
 	 protected void onPause() {
 		 super.onPause();	
 		 // The StatService pause and resume calls are paired so the statistics service can measure
 		 // how long this screen is visible.
 		 StatService.onPause(this);
 	 }

     @Override
 	 protected void onResume() {
 		 super.onResume();
  		
 		 StatService.onResume(this);
     }

     @Override
 	 protected void onDestroy() {
 		 PublicUtils.activityList.remove(this);
 		 super.onDestroy();
     }
    
		
}
