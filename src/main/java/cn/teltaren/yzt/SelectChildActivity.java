/*
 * Builds a role-switch screen listing a teacher entry (only when the stored member type is "0")
 * and one entry per child passed in the launching intent, marking the active one as current.
 * Tapping the teacher entry switches preferences to the teacher role and opens
 * HomeWorkListActivity directly. Tapping a child shows a progress dialog, fetches that child on a
 * pool thread, and passes the outcome to getDataHandler on the main thread, which saves the
 * child's fields and opens MainTabActivity on success. The click handler, worker and handler share
 * the childid, childBean and result fields, so the worker must set them before it posts its
 * message. Each instance joins PublicUtils.activityList on create and leaves it on destroy, which
 * lets a selection finish the other screens.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.teacher.HomeWorkListActivity;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.StudentAccountActivity;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.circleimageview.CircleImageView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectChildActivity extends Activity {

	private PreferencesUtils preferences;
	private TextView btn_back;	
	private long mExitTime;
	/**
	 * Message string from the last child fetch, written by getChild on the worker thread and
	 * copied into the handler message; getDataHandler treats "1" as success, "500" as a network
	 * error and "-1" as session expiry.
	 */
	private String result = "0";
	
	/**
	 * Set from the tapped row before the fetch starts, then replaced by the fetched bean's id on
	 * success.
	 */
	private String childid = "";
	private String childname = "";
	private String chargetype = "";
	private ProgressDialog proDialog;
	/**
	 * Scratch map for building entries; a new HashMap is made for each entry, so the list items
	 * never share one map.
	 */
	private HashMap<String, Object> map = null;
	private Context context;
	private ChildBean childBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		PublicUtils.activityList.add(this);
		this.context = this;
		this.preferences = PreferencesUtils.getnewInstance(context);
		
		List<ChildBean> temp_childList = new ArrayList<ChildBean>();
		// Callers must supply temp_childList as an array whose elements are ChildBean; each
		// element is cast back one by one.
		Object[] objs = (Object[]) getIntent().getSerializableExtra("temp_childList");
		for(Object obj:objs) {
			temp_childList.add((ChildBean)obj);
		}
		LinearLayout gridTop = (LinearLayout) findViewById(R.id.grid_top);//孩子列表
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();//孩子Item集合

		Bundle extras = getIntent().getExtras();
		
		String membertype = preferences.getPrvString("membertype", "");
		// The teacher entry goes first, and its ItemActoin of "0" is what the click handler uses
		// to tell it apart from child entries.
		if(membertype.equals("0")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.ico_teacher);
			if(extras.getString("temp_currRole") != null && extras.getString("temp_currRole").equals("0")){
				map.put("ItemCurr", "[" + "当前"+ "]");
			}else{
				map.put("ItemCurr", "");
			}
			map.put("ItemText", "老师平台");
			map.put("ItemActoin", "0");
			map.put("imgPic", "");					
			meumList.add(map);
		}	
		
		for(ChildBean child : temp_childList){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.ico_child);
			map.put("ItemText", child.getChildname());
			map.put("ItemActoin", child.getChildid());
			map.put("imgPic", child.getPicpath());
			// A child is marked current only when the current role is "2" and its id equals
			// temp_currChildid; for example, with role "2" and current child "15", only child 15
			// shows the current tag.
			if(extras.getString("temp_currRole") != null && extras.getString("temp_currRole").equals("2") && extras.getString("temp_currChildid").equals(child.getChildid())){
				map.put("ItemCurr", "[" + "当前"+ "]");
			}else{
				map.put("ItemCurr", "");
			}
			meumList.add(map);
		}				

		
		// Each entry gets its own inflated row, appended to gridTop in list order, so the teacher
		// row appears above the children.
		for(int i=0; i< meumList.size(); i++){
    		LayoutInflater inflater = LayoutInflater.from(context);      	    
    		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.menu_item,null);
    		CircleImageView itemImage = (CircleImageView)view.findViewById(R.id.ItemImage);
    		TextView itemText = (TextView)view.findViewById(R.id.ItemText);
    		TextView itemCurr = (TextView)view.findViewById(R.id.ItemCurr);
    		
    		Map<String, Object> menuMap = meumList.get(i);  
    		int itemImageRid = (Integer) menuMap.get("ItemImage");
    		String itemText_txt = (String) menuMap.get("ItemText");
    		String ItemCurr_txt = (String) menuMap.get("ItemCurr");
    		String imgPic_str = (String) menuMap.get("imgPic");
    		// Kept in a local so each row's listener captures its own id rather than the loop's
    		// last value.
    		String childId = (String) menuMap.get("ItemActoin");//孩子ID
    		
    		ImageLoader il = ImageUtils.getImageLoader(this);       		
    		// Entries without a picture path show their drawable; otherwise the path is appended
    		// to the server base URL and loaded remotely.
    		if("".equals(imgPic_str) || imgPic_str == null) {
    			itemImage.setImageResource(itemImageRid);
    		} else {
    			il.displayImage(ServerUrl.SERVER_URL+imgPic_str, itemImage, ImageUtils.getImageOption(this));
    		}
    		itemText.setText(itemText_txt);
    		itemCurr.setText(ItemCurr_txt);
    		gridTop.addView(view);
    		
    		view.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    				
    				// Every registered activity except LoginActivity is finished first, this one
    				// included, before the chosen role is applied.
    				for(int i = 0; i < PublicUtils.activityList.size(); i++){
    					Activity act = PublicUtils.activityList.get(i);   					
    					if( !(act instanceof LoginActivity) ){
    						act.finish();
    					}
            		}
    				
    				childid = childId;
    				// Any id other than "0" is a child: the token is cleared and the role set to
    				// "2" now, while the child fields are stored only after the fetch succeeds.
    				if(!childid.equals("0")){
    					starGetDataThread();
    					preferences.putPrvString("selectMembertype", "2");
    					preferences.putPrvString("yzttoken", "");
    					PublicUtils.yzttoken = "";
    				}else{
    					preferences.putPrvString("selectMembertype", "0");
    					preferences.putPrvString("childid", "0");
    					preferences.putPrvString("yzttoken", "");
    					PublicUtils.yzttoken = "";
    					Intent intent = new Intent();
    					intent.setClass(SelectChildActivity.this, HomeWorkListActivity.class);
    					startActivity(intent);
    					finish();
    					
    					// After the teacher screen starts, the login and student account screens
    					// are finished as well, leaving HomeWorkListActivity as the remaining
    					// screen.
    					for(int i = 0; i < PublicUtils.activityList.size(); i++){
							Activity act = PublicUtils.activityList.get(i);   					
							if( (act instanceof LoginActivity) || act instanceof StudentAccountActivity ){
								act.finish();
							}
	            		}
    				}
    			}
    		});	
    	}

		btn_back = (TextView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: 
					finish();
					return true;
				}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * The dialog is shown before the task is queued, so it is visible for the whole fetch; the
	 * handler or onDestroy dismisses it.
	 */
	private void starGetDataThread() {
		proDialog = ProgressDialog.show(context, "", "连接中，请稍候...", false);	
		ThreadPoolUtils.execute(new getDataThread());
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(proDialog!=null && proDialog.isShowing()){
				proDialog.dismiss();
			}
			String result = msg.getData().getString("result");
			if(result.equals("500")) {
				Toast.makeText(getApplicationContext(), "网络超时或出错!", Toast.LENGTH_LONG).show();
			}else if(result.equals("1")){		
				
				// The fetched bean is saved to preferences for later screens and handed over
				// through the static MainTabActivity.childBean field.
				childid = childBean.getChildid();
				childname = childBean.getChildname();
				chargetype = childBean.getChargeType();
				preferences.putPrvString("childid", childid);
				preferences.putPrvString("childname", childname);
				preferences.putPrvString("chargetype", chargetype);
				preferences.putPrvString("picpath", childBean.getPicpath());
				
				//跳转
				Intent intent = new Intent();						
				MainTabActivity.childBean = childBean;
				intent.setClass(SelectChildActivity.this, MainTabActivity.class);
				finish();
				
				
				for(int i = 0; i < PublicUtils.activityList.size(); i++){
					Activity act = PublicUtils.activityList.get(i);   					
					if( (act instanceof LoginActivity) || act instanceof StudentAccountActivity ){
						act.finish();
					}
        		}
				
				startActivity(intent);				
			}else if(result.equals("-1")){
				// Result values other than "500", "1" and "-1" only dismiss the dialog.
				PublicUtils.SessionOut(context);
			}
		};
	};
	
	/**
	 * Runs on the thread pool; getChild fills childBean and result before the message is built
	 * from them.
	 */
	class getDataThread implements Runnable{
		public void run() {
			getChild();
			Message message = new Message();  
			Bundle bundle = new Bundle();   
			bundle.putString("result", result);  
			message.setData(bundle);
			getDataHandler.sendMessage(message);
		}
	}
	
	private void getChild(){
		// Blocking lookup of the child by id, which is why it stays off the main thread.
		childBean = PublicUtils.selecChild(childid);
		result = childBean.getMessage();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 

		menu.add(Menu.NONE, Menu.FIRST, 1, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		return true; 
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the exit item is added, so any selection closes the app.
		PublicUtils.closeSystem();
		return false; 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to StatService so its statistics follow this screen's
		// visible time.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed so it cannot outlive the window, and removing this instance
		// keeps later activityList loops from finishing it again.
		if(proDialog!=null && proDialog.isShowing()){
			proDialog.dismiss();
		}
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
