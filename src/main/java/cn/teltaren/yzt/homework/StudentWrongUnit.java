/*
 * Shows, for one unit passed in the intent, how many wrong items the student has in three kinds,
 * and opens a practice screen for a kind when its row is tapped. Each onResume fetches the counts
 * on a pool thread into the shared resMap and posts only the status code to getDataHandler. On
 * "1", showWord reads the nested map, hides rows whose count is "0", and shows the no-data panel
 * when all three are "0". Rows are the grandparents of the count text views, and setListener
 * attaches the clicks there.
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

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.XCFlowLayout;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentWrongUnit extends Activity{
	
	private Context context;
	
	private TextView txt_title,txt_read,txt_dicw,txt_dics,btn_back,answertxt,finish_txt,try_txt,txt_date,unit_title;
	
	private PreferencesUtils preference;
	
	private LinearLayout unit_frame;
	
	private List<Unit> unitList;
	
	LayoutInflater inflater;
	
	private String result = "0";
	
	private  ProgressDialog proDialog;
	
	private RelativeLayout loading,score_nodata_div;
	
	private Button but_code,btn_contiue,btn_close,btn_redo;
	
	private View line1,line2,line3;
	
	private String MOBILENUM = "",type,unitId,untitTile;
	
	private int dialogType = 0;
	
	private XCFlowLayout word_subject,word_select;
	
	
	/**
	 * Written on the pool thread in getUnitData and read on the main thread in showWord, which
	 * runs only after the handler receives the message.
	 */
	private Map<String, Object> resMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_wrongword_unit);
		PublicUtils.activityList.add(StudentWrongUnit.this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		
		findByid();
		
		setListener();
		
	}
	
	private void findByid(){
		
		loading = (RelativeLayout) findViewById(R.id.layout_loading);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		txt_read = (TextView) findViewById(R.id.txt_read);
		
		txt_dicw = (TextView) findViewById(R.id.txt_dicw);
		
		txt_dics = (TextView) findViewById(R.id.txt_dics);
		
		btn_back = (TextView) findViewById(R.id.btn_back);
		
		line1 =  (View) findViewById(R.id.line1);
		line2 =  (View) findViewById(R.id.line2);
		line3 =  (View) findViewById(R.id.line3);
		
		score_nodata_div = (RelativeLayout) findViewById(R.id.score_nodata_div);
		
		score_nodata_div.setVisibility(View.GONE);
		
		loading.setVisibility(View.VISIBLE);
		
		inflater = LayoutInflater.from(this);
		
		// Without extras, unitId stays null and the title is left unset.
		Bundle bundle =getIntent().getExtras();
		
		if(bundle!=null){
			unitId = bundle.getString("unitId");
			untitTile = bundle.getString("untitTile");
			txt_title.setText(untitTile);
		}
		
		
	}
	
	/**
	 * Only the "message" status travels in the bundle, and the data stays in resMap. toString
	 * requires the service map to contain "message".
	 */
	private void getUnitData(){
		Runnable task = new Runnable() {
			@Override
			public void run() {
				resMap = HomeWorkService.getWrongwordsTotal(context,unitId);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resMap.get("message").toString());
				bundle.putInt("type", 1);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(task);
	}
	
	/**
	 * Bound to the main looper because it is created during activity construction. Every result
	 * hides the loading overlay before the branch on its code.
	 */
	Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg){
			if(proDialog!=null){
				proDialog.dismiss();
			}
			loading.setVisibility(View.GONE);
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			int height = msg.getData().getInt("height");
			// result is never null here, since getUnitData always puts the message string.
			if(result.equals("500")){
				Toast.makeText(getApplicationContext(), "网络超时或出错!", 2).show();
				if(proDialog!=null){
					proDialog.dismiss();
				}
			}else if(result.equals("0")){
				Toast.makeText(StudentWrongUnit.this, "连接错误或超时", Toast.LENGTH_LONG).show();
				
			}else if(result.equals("1")){
				if(type==1){
					showWord();
				}
			}else if(result.equals("-1")){
				PublicUtils.SessionOut(getApplicationContext());
			}
			
			
		};
	};
	
	private void showWord(){
		
		// The nested map must hold "read", "dicw" and "dics", because each is converted with
		// toString without a null check.
		Map<String,Object>  objMap =  (Map<String, Object>) resMap.get("resMap"); 
		
		line1.setVisibility(View.VISIBLE);
		
		if(objMap!=null){
			String read = objMap.get("read").toString();
			String dicw = objMap.get("dicw").toString();
			String dics = objMap.get("dics").toString();
			// Counts "3", "0" and "0" hide the panel and leave only the read row shown; all three
			// "0" show the panel.
			if("0".equals(read)&&"0".equals(dics)&&"0".equals(dicw)){
				score_nodata_div.setVisibility(View.VISIBLE);
			}
			else{score_nodata_div.setVisibility(View.GONE);}
			
			if("0".equals(read)){
				// The grandparent is the whole row, the same view setListener makes clickable, so
				// hiding it also removes the tap target.
				View view =  (View) txt_read.getParent().getParent();
				view.setVisibility(View.GONE);
				txt_read.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}else{
				View view =  (View) txt_read.getParent().getParent();
				view.setVisibility(View.VISIBLE);
				txt_read.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			}
			if("0".equals(dicw)){
				View view =  (View) txt_dicw.getParent().getParent();
				line2.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}else{
				View view =  (View) txt_dicw.getParent().getParent();
				line2.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
			}
			if("0".equals(dics)){
				View view =  (View) txt_dics.getParent().getParent();
				line3.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				txt_dics.setVisibility(View.GONE);
			}else{
				View view =  (View) txt_dics.getParent().getParent();
				line3.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				txt_dics.setVisibility(View.VISIBLE);
			}
			
			txt_read.setText(read);
			txt_dicw.setText(dicw);
			txt_dics.setText(dics);
			
		}
	}
	
	private void showUnitList(){
		
	}
	
	private void setListener(){
		
		// These rows are looked up once here; showWord later toggles the same views.
		View viewRead = (View) txt_read.getParent().getParent();
		
		View viewDics = (View) txt_dics.getParent().getParent();
		
		View viewDicw = (View) txt_dicw.getParent().getParent();
		
	 
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StudentWrongUnit.this.finish();
			}
		});
		
		viewRead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudentWrongUnit.this,StudentWrongRead_p1.class);
				intent.putExtra("unitId",unitId);
				// The read screen gets type as the String "1", while the listen screen gets an
				// int: 2 from the dicw row and 3 from the dics row.
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		viewDicw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(StudentWrongUnit.this,StudentWrongListen.class);
				intent.putExtra("unitId",unitId);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		viewDics.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(StudentWrongUnit.this,StudentWrongListen.class);
				intent.putExtra("unitId",unitId);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});
	}
	
	public interface RefreshListener {
		public void onRefresh();
	}
	
	private void doClose(){
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(StudentWrongUnit.this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Fetching on each resume refreshes the counts when the student returns from a practice
		// screen.
		getUnitData();
		super.onResume();
		StatService.onResume(this);
	}
}
