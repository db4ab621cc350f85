/*
 * Shows the units of the current child's grade and school as tappable rows, each opening
 * StudentWrongUnit for that unit. Loading takes two steps on ThreadPoolUtils worker threads,
 * chained through getDataHandler. The first step fetches the account number into MOBILENUM and
 * posts type 1. The handler then starts getUnitList, which stores unitList and posts type 2, and
 * the handler builds the rows on the main thread. The result codes "0", "500" and "-1" show the
 * error frame or end the session.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.teacher.MessageHandler;
import cn.teltaren.yzt.teacher.SettingService;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.teacher.UnitHandler;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.XCFlowLayout;

import com.baidu.mobstat.StatService;

import java.util.List;

/**
 * 生词本列表
 */
public class StudentWrongWordList extends Activity {
	private ProgressDialog proDialog;
	private XCFlowLayout word_select;
	private XCFlowLayout word_subject;
	private LinearLayout unit_frame;
	private TextView unit_title;
	private TextView btn_back;
	private TextView answertxt,finish_txt,try_txt,txt_date,txt_title;
	private Button btn_close,btn_contiue,btn_redo,but_code;
	private RelativeLayout loading,error_frame,score_nodata_div;
	private Context context;
	private PreferencesUtils preference;
	/**
	 * Written on the worker in getMOBILENUM and read by the worker in getUnitList; the read comes
	 * later only because getUnitList starts after the type 1 message is handled.
	 */
	private String MOBILENUM = "";
	public interface RefreshListener{
		public void onRefresh();
	}
	private int dialogType = 0;
	private String result ="0";
	LayoutInflater inflater;
	/**
	 * Set on a worker thread in getUnitList and read in showUnitList on the main thread, after the
	 * type 2 message arrives.
	 */
	private List<Unit> unitList;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_wrongword_list);
		// Registered here and removed in onDestroy; the two calls must stay paired.
		PublicUtils.activityList.add(this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		// Views must be found before setListener uses btn_back and before any handler message
		// touches loading or error_frame, so getMOBILENUM runs last.
		findByid();
		setListener();
		getMOBILENUM();
	}
	
	private void findByid() {
		unit_frame = (LinearLayout)findViewById(R.id.unit_frame);		
		loading = (RelativeLayout) findViewById(R.id.layout_loading);
		btn_back=(TextView) findViewById(R.id.btn_back);
		error_frame = (RelativeLayout) findViewById(R.id.error_frame);
		score_nodata_div = (RelativeLayout) findViewById(R.id.score_nodata_div);
		// The loading view stays up until a type 2 success; error paths show error_frame but do
		// not hide it.
		loading.setVisibility(View.VISIBLE);
		score_nodata_div.setVisibility(View.GONE);
		inflater = LayoutInflater.from(this);
		
	}
	// 用户账号信息
		private void getMOBILENUM(){
			
			Runnable t = new Runnable() {
				public void run() { 
					MessageHandler messageHandler = SettingService.getMobileNum();
					String res = "1";
					
					// Only a message that parses to a positive long is kept as the number; zero or
					// a negative value sends result "0", which the handler shows as an error.
					if (Long.valueOf(messageHandler.getMessage()) > 0) {
						MOBILENUM = messageHandler.getMessage();
					} else {
						res = "0";
					}
	    		    
				    Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", res);
					// Type 1 marks the account step, so the handler chains on to getUnitList.
					bundle.putInt("type", 1);
					message.setData(bundle);
					getDataHandler.sendMessage(message);
				}
				
          };
          ThreadPoolUtils.execute(t);
		
		}
		/**
		 * The handler is created with no Looper while the activity is being built, so it runs on
		 * the main thread; worker threads post here and every view change happens on that thread.
		 */
		Handler getDataHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	if (proDialog != null) {
	            	proDialog.dismiss();
	            }
	            String result = msg.getData().getString("result");
	            int type = msg.getData().getInt("type");
	            int height = msg.getData().getInt("height");
	              //获取消息
	            if(result.equals("500")){
	            	Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8d85\u65f6\u6216\u51fa\u9519!", 2).show();
	            	error_frame.setVisibility(View.VISIBLE);
	            	if (proDialog != null) {
		            	proDialog.dismiss();
		            }	            
	            }else if(result.equals("0")){	             
	            	Toast.makeText(StudentWrongWordList.this, "\u8fde\u63a5\u9519\u8bef\u6216\u8d85\u65f6", Toast.LENGTH_LONG).show();
	            	error_frame.setVisibility(View.VISIBLE);       	
	            }else if(result.equals("1")){	            	
	            	// With result "1", type 1 means the account is ready and type 2 means the unit
	            	// list is ready.
	            	if(type == 1){
	            		getUnitList();
	            	}else if(type == 2 ){
	            		loading.setVisibility(View.GONE);
	            		showUnitList();
	            	}
	            		
                }else if(result.equals("-1"))
	                PublicUtils.SessionOut(getApplicationContext());
	           
	        }
	    };
	    private void getUnitList(){
	    	Runnable t = new Runnable() {
	    	public void run() { 
	             // Reads the static MainTabActivity.childBean, which must already be filled in
	             // before this activity loads.
	             String schoolId = MainTabActivity.childBean.getSchoolid();
	             String gradeId = MainTabActivity.childBean.getGradeid();
		         UnitHandler handle = SettingService.getUnitByGrade(gradeId,schoolId,MOBILENUM);
				 unitList = handle.getLstUnit();
		    		    
				 Message message = new Message();
				 Bundle bundle = new Bundle();
				 // Always reports success; a null or empty unitList is handled by showUnitList,
				 // which shows the no-data view.
				 bundle.putString("result", "1");
				 bundle.putInt("type", 2);
				 message.setData(bundle);
				 getDataHandler.sendMessage(message);
	    	}
				
	    	
	    	};
	    	ThreadPoolUtils.execute(t);	
	    }
	    
	    private void showUnitList(){
	    	error_frame.setVisibility(View.GONE);
	    	if(unitList != null && unitList.size() > 0){
	    		score_nodata_div.setVisibility(View.GONE);
	    		for(int i = 0;i < unitList.size();i++){
	    			final Unit uni = unitList.get(i);
	    			final String unitTile = uni.getUnit_title();
	    			final String unitNum = uni.getUnit_num();
	    			View view = inflater.inflate(R.layout.student_wrongwordlist_item, null);
	    			TextView title =(TextView) view.findViewById(R.id.unit_title);
	        		// For example, unit number "3" with title "Hello" gives the row text "Unit3
	        		// Hello".
	        		title.setText("Unit"+unitNum+" "+unitTile);
	        		// The unit id travels on the view tag, and the click handler reads it back
	        		// from the clicked view.
	        		view.setTag(uni.getUnit_id());
	        		// Rows are appended to unit_frame without clearing it, so every call adds a
	        		// full set of rows.
	        		unit_frame.addView(view);
	        		view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
								String unit_id = v.getTag().toString();
			        			Intent intent = new Intent();
			        			intent.setClass(StudentWrongWordList.this, StudentWrongUnit.class);
			        			intent.putExtra("unitId", unit_id);
			        			// StudentWrongUnit must read the extras under these exact keys,
			        			// "unitId" and "untitTile".
			        			intent.putExtra("untitTile", "Unit"+unitNum+" "+unitTile);
			        			StudentWrongWordList.this.startActivity(intent);
						}
					});
	        		
	    		}
	    	}else{
	    		score_nodata_div.setVisibility(View.VISIBLE);
	    	}
	    	
	    }
	private void setListener() {

		btn_back.setOnClickListener(new View.OnClickListener() {			

			public void onClick(View v) {
				finish();
			}
		});
		
	
	
	}
	
	private void doClose() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu StatService pause and resume calls are paired so the page is tracked while it is
		// visible.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);	
	}

	@Override
	protected void onDestroy() {
		// Removed from the shared list before the framework tears the activity down.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
