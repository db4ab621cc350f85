/*
 * Runs a three-page teacher screen for assigning, editing and deleting English homework. Page one
 * picks dates, a class and textbook units. Page two picks lessons and sentences from a tree
 * adapter. Page three lists homework already assigned for a date and class. Background runnables
 * call the server or read the local DBManager, then post numbered messages to msgHandler, whose
 * listener does all view work on the main thread. Fields carry state between the pages:
 * homeworkMap holds the values later posted by the save requests, gradeUnit caches units per
 * grade, and homework, score_id and edit_type choose between a new or edited read-aloud,
 * word-listening or sentence-listening assignment.
 */
package cn.teltaren.yzt.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.db.DBManager;
import cn.teltaren.yzt.extra.CustomCalendar;
import cn.teltaren.yzt.extra.DataBaseUpdate;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HandlerListener;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.MainMessageHandler;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.AskPopupWindow;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

//布置作业
public class SettingHomeworkActivity extends Activity {
	private TextView btn_update, datetitle,classtitle,
			dateselect;

	private Button btn_edit_read, btn_edit_word ;

	private TextView 
			txt_unit_read,txt_unit_word,txt_unit_sen,txt_publisher_read,txt_publisher_word,btn_finish,
			item_title;

	private TextView txt_res_class, txt_res_datetime;

	private Button btn_submit;
	private TextView txt_publishermemo,lab_title;
	//上一步或者返回上一页按钮
	private TextView btn_return;
	private TextView btn_back;
	private TextView btn_qq;
	//下一步按钮
	private Button  btn_next;
	
	private RelativeLayout bottom_bg;
	
	/**
	 * Text shown on lab_title for the textbook picker. It is set to "[默认]" plus the server's
	 * default publisher, to a fallback when the publisher response fails to parse, or to the title
	 * the teacher picked.
	 */
	private String defalutTitle;
	private RelativeLayout publisher_div=null;
	private ScrollView publisher_scroll,mInfoLayout3,mInfoLayout1;

	private LinearLayout publisher_data;

	private DBManager dbmgr;
	/**
	 * Classes from the class-list request. It stays null until GradeClassRunnable gets message
	 * "1", and workSpace shows a tip row instead of toggles when it is null or empty.
	 */
	private List<GradeClass> classlist = null;
	/**
	 * Classes whose grade found no units in the local database. DataBaseUpdate receives this list
	 * so their textbook data can be downloaded before queryDataFromDB runs again.
	 */
	private List<GradeClass> classUnitlist = null;

	/**
	 * Units, with their subjects and sentences filled in, keyed by class grade. A grade is read
	 * from the database only while its entry is missing or empty, so clearing the map forces a
	 * reload after the textbook changes.
	 */
	private HashMap<String, List<Unit>> gradeUnit = null;

	/**
	 * A HashSet, so iteration follows hash order and not screen order; getCheckedValues(2) and
	 * checkListBox both walk the classes in that order.
	 */
	private Set<ToggleButton> ckbClassList = new HashSet<ToggleButton>();
	/**
	 * Unit toggles, each tagged with its Unit; rebuilt by UnitPanel whenever the grade changes.
	 */
	private List<ToggleButton> ckbUnitList = new ArrayList<ToggleButton>();
	/**
	 * Date toggles, each tagged with its yyyy-MM-dd string, newest first; rebuilt by
	 * setDateTimeView.
	 */
	private List<ToggleButton> ckbDateList = new ArrayList<ToggleButton>();

	private long mExitTime;

	/**
	 * Today's date as yyyy-MM-dd, fixed when the activity is created; the date strip starts from
	 * it when no homework date is known.
	 */
	private String currDate = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date());
	private String currGrade = "";
	
	private RelativeLayout mInfoLayout2,loaderror,loading;

	private TableLayout unitTableLayout = null;
	private TableLayout dateTableLayout = null;
	private TableLayout classTableLayout = null;
	private ProgressDialog loadingdialog;
	private Context context;
	private TreeAdapter adapter = null;
	private LinearLayout layout_finish_data,div_publish; //完成布置作业的模块汇总
	/**
	 * Scratch row shared by the date, class and unit grid builders. Each loop starts a new
	 * TableRow every two or three items and appends to whichever row is current.
	 */
	private TableRow row = null;
	LayoutInflater inflater;
	/**
	 * Scratch toggle shared by the grid builders. checkListBox also reassigns it while iterating,
	 * so after any of these calls it does not point at a particular toggle.
	 */
	private ToggleButton ckbox = null;
	private Button btn_edit_sen=null;

	/**
	 * A non-empty value marks a save as an edit, which turns on the after-five check in
	 * doSaveReadHomework. The row buttons on page three set it to that row's ID.
	 */
	private String score_id = ""; //编辑时存储作业id
	/**
	 * Non-null means edit mode. It first arrives as an intent extra and is later replaced by a
	 * HomeWork built from a detail response, holding only class, unit, subject and sentence ids.
	 */
	private HomeWork homework = null;
	/**
	 * Date of the homework being edited: from the intent extra, a detail response, or the calendar
	 * result. setDateTimeView preselects it, and dosaveDicHomework compares it with today.
	 */
	private String nowAsignDate;
	/**
	 * Guards preselection from homework ids. initCheckUI acts only while it is below 1, doOnePage
	 * raises it to 1 after pushing the ids into the adapter, and the detail views reset it to 0
	 * for another pass.
	 */
	private int initCheck = 0;
	/**
	 * Request parameters gathered across the pages and posted as the body of the save requests.
	 * Keys written for one kind of save stay in the map for later saves.
	 */
	private Map<String,String> homeworkMap = new HashMap<String,String>();  
	private Map<String,String> homeworkitemMap = new HashMap<String,String>();  
	private enum Edit_type {
		READING,WORDLISTENING,SENLISTENING};
	/**
	 * Null until a row button or detail view sets it. Null and READING both take the read-aloud
	 * path, and READING also makes the date strip single-choice.
	 */
	private Edit_type edit_type;
	private List<HomeWork> homeworkList = null;
	/**
	 * Allows one textbook download per trigger. getClassUnit runs only while it is true and clears
	 * it, and queryDataFromDB clears it when any grade is found locally. The update button and a
	 * publisher pick set it again.
	 */
	private boolean isquery = true;
	private boolean loadclassSuccess = true;
	private TextView homeworklistView;
	/**
	 * Current page, 1 to 3. The back branch of BtnOnClickListener restores the previous page's
	 * views and then decrements it.
	 */
	private int nowPage = 1;
	/**
	 * Last getHomework response; showThreePage reads its "list" array.
	 */
	private JsonObject homeWorkObject;
	ListView unitlistView;
	private View line1,line2;

	// 适配当前手机屏幕大小
	int screenWidth = 0;

	/**
	 * Class whose grade drives unit display and the publisher request. It starts as the first
	 * class and then follows the last class toggle checked.
	 */
	private GradeClass currGradeClass = null;
	private GradeClass nowClassGrade;
	private ToggleButton nowBox;

	private String grade_level = "";
	/**
	 * Publisher id used for local unit queries and sent as publisher_id. It is set from the server
	 * default, a picked entry, a detail response, or the last row shown on page three.
	 */
	private String currPublisher = "";
	/**
	 * Picker entries stored in GradeClass as a holder: grade_level keeps the publisher id and
	 * class_grade keeps the display name.
	 */
	private List<GradeClass> publisherList = new ArrayList<GradeClass>();

	private boolean initP = false;
	private boolean ismodListen = false;
	/**
	 * While true, the next publisher response keeps currPublisher and the title instead of taking
	 * the server default; that response sets it back to false.
	 */
	private boolean isPublishClisk = false;
	private boolean isEdit = false;
	/**
	 * Set before the class request starts, so the several callers of getClassData start it only
	 * once.
	 */
	private boolean isClassInit = false;
	/**
	 * While true, the class toggles' own listener ignores a change made by checkListBox.
	 */
	private boolean isClassReset = false;
	/**
	 * Horizontal progress dialog created by getClassUnit and handed to DataBaseUpdate so the
	 * download can report progress.
	 */
	ProgressDialog updateProgress;

	/**
	 * With a homework extra, onCreate first loads the assigned-homework page for the extra's date,
	 * class and score id, and showThreePage loads the classes later. Without one, it loads the
	 * classes and the recent-homework summary at once. In both cases it builds the date strip from
	 * the homework date or today.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to a shared list of open activities; onDestroy removes it.
		PublicUtils.activityList.add(this);
		setContentView(R.layout.settinghomework_new);
		findById();
		int[] desplay = PublicUtils.getDisplay(this);
		screenWidth = desplay[0];
		

		context = this;
		dbmgr = new DBManager(context);
		gradeUnit = new HashMap<String, List<Unit>>();
		homework = (HomeWork) getIntent().getSerializableExtra("homework");
		
		loading.setVisibility(View.VISIBLE);
		if(homework!=null)
		{
			score_id = homework.getScore_id();
			String word_id = homework.getDicWord();
			String sen_id = homework.getDicSentence();
			 nowAsignDate = homework.getAssign_date();
			
			// These three keys are exactly what getHomeWorkRunnable reads, so they must be in
			// place before getHomeWorkData.
			homeworkMap.put("assign_date", homework.getAssign_date());
			homeworkMap.put("class_id", homework.getClass_id());
			homeworkMap.put("score_id", score_id);
			getHomeWorkData();
		}
		else
		{
			
			// 获取班级列表
			if(!isClassInit)
			{
			    // The recent-homework summary is requested next to the class list; it only fills
			    // the homeworklist text through message 4.
			    getClassData();
			}
			 ThreadPoolUtils.execute(new HomeworkRunnable());	
		}
		
		//根据是否编辑处理编辑的日期
		String date ="";
		// nowAsignDate is still null in create mode, so the strip starts at today.
		if(nowAsignDate !=null)
		{
			date = PublicUtils.getDateStr(nowAsignDate, 0);
		}
	    else
		{
	    	date = PublicUtils.getDateStr(currDate, 0);
		}
	    setDateTimeView(date);	    
		setListiener();
		// showThreePage uses this inflater. It only runs from a posted message, which the main
		// thread handles after onCreate returns, so assigning it last still comes first.
		inflater = this.getLayoutInflater();

	}

	/**
	 * Binds the views and gives the four bottom buttons the tags 1 to 4. BtnOnClickListener maps
	 * these to next, back, submit and finish. It also sizes the publisher picker and hides the
	 * page-three views.
	 */
	private void findById() {

		context = this;
	
		line1 = (View) this
				.findViewById(R.id.line1);
		
		line2 = (View) this
				.findViewById(R.id.line2);

		layout_finish_data = (LinearLayout) this
				.findViewById(R.id.layout_finish_data);
		
		txt_unit_sen=(TextView) this
				.findViewById(R.id.txt_unit_sen);
		
		classtitle = (TextView) this
				.findViewById(R.id.classtitle);
		
		div_publish = (LinearLayout) this
				.findViewById(R.id.div_publish);
		
		datetitle = (TextView) this
				.findViewById(R.id.datetitle);
		
		btn_edit_read = (Button) this.findViewById(R.id.btn_edit_read);
		
		btn_edit_word = (Button) this.findViewById(R.id.btn_edit_word);
		
		btn_edit_sen=(Button) this.findViewById(R.id.btn_edit_sen);
		
		btn_qq = (TextView) this.findViewById(R.id.btn_qq);
		
	    item_title= (TextView) this.findViewById(R.id.item_title);//朗读编辑模块标题
		
	    btn_finish= (TextView) this.findViewById(R.id.btn_finish);
	    
	    txt_unit_word=(TextView)this.findViewById(R.id.txt_unit_word);
		
		txt_publisher_word=(TextView)this.findViewById(R.id.txt_publisher_word);
		
		txt_publishermemo=(TextView)this.findViewById(R.id.txt_publishermemo);
		
		txt_publisher_read=(TextView)this.findViewById(R.id.txt_publisher_read);
		
		txt_unit_read=(TextView)this.findViewById(R.id.txt_unit_read);
		
		btn_update = (TextView) this
				.findViewById(R.id.btn_update);
		
	
		dateTableLayout = (TableLayout) this
				.findViewById(R.id.dateTableLayout);		
		classTableLayout = (TableLayout) this
				.findViewById(R.id.classTableLayout);	
		unitTableLayout = (TableLayout) this
				.findViewById(R.id.unitTableLayout);
		
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_next = (Button) this.findViewById(R.id.btn_next);		
		btn_return = (TextView) this.findViewById(R.id.btn_return);		
		btn_back = (TextView) this.findViewById(R.id.btn_back);
		
	
		publisher_div = (RelativeLayout) this.findViewById(R.id.publisher_div);
		publisher_scroll = (ScrollView) this
				.findViewById(R.id.publisher_scroll);
		mInfoLayout1=(ScrollView) this.findViewById(R.id.layout_center1);
		mInfoLayout2 = (RelativeLayout) this
				.findViewById(R.id.layout_center2);
		mInfoLayout3 = (ScrollView) this
				.findViewById(R.id.layout_center3);
		loaderror = (RelativeLayout) this.findViewById(R.id.layout_loaderror);
		loading=(RelativeLayout) this.findViewById(R.id.layout_loading);

		publisher_data = (LinearLayout) this.findViewById(R.id.publisher_data);
		homeworklistView=(TextView) this.findViewById(R.id.homeworklist);
		btn_submit.setText("发 布");
		 // Every bottom button shares one listener class and is told apart only by this string
		 // tag.
		 btn_next.setTag("1");
		 btn_next.setOnClickListener(new BtnOnClickListener());
		 btn_return.setTag("2");
		 btn_return.setOnClickListener(new BtnOnClickListener());
		 btn_submit.setTag("3");
		 btn_submit.setOnClickListener(new BtnOnClickListener());
		 btn_back.setTag("4");
		 btn_back.setOnClickListener(new BtnOnClickListener());
		bottom_bg=(RelativeLayout) this.findViewById(R.id.bottom_bg);
		
		dateselect = (TextView) this.findViewById(R.id.dateselect);

		
		unitlistView = (ListView) this.findViewById(R.id.unitlistView);

		btn_update.setText(Html.fromHtml("<u>班级或教材不符?</u>"));
		
		adapter = new TreeAdapter(context, R.layout.textbutton);
		unitlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		unitlistView.setAdapter(adapter);
		
		
		lab_title = (TextView) this.findViewById(R.id.lab_title); //最新教材版本
		
		
		//计算教材列表高度
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    int screenHeight = dm.heightPixels;
	    int topHeight = PublicUtils.getPixelByDip(this,50);
	    // The picker gets 70 percent of the screen below a 50dp bar, plus 20dp, in integer pixels.
	    // If 50dp is 150 px and 20dp is 60 px on a 1920 px screen, it gets (1920-150)*70/100 + 60
	    // = 1299 px.
	    int height = (screenHeight -topHeight)*70/100; 
	    height += PublicUtils.getPixelByDip(this,20); //加一点高度去除空白
	    
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) publisher_scroll
				.getLayoutParams();
	    // The height is written into the params object already attached, so setting the same
	    // object back only asks for a new layout.
	    publisher_scroll.getLayoutParams().height = height;
	    
	    publisher_scroll.setLayoutParams(lp);
	    
	    mInfoLayout3.setVisibility(View.GONE);
	    
	    txt_publishermemo.setVisibility(View.GONE);
	    
		item_title.setVisibility(View.GONE);
	}
	/**
	 * The flag is set before the request is queued, so a second caller checking isClassInit does
	 * not start another one.
	 */
	private void getClassData(){	
		isClassInit = true;
		 ThreadPoolUtils.execute(new GradeClassRunnable());	
	}
	
	/**
	 * Reloads page three. getHomeWorkRunnable reads assign_date, class_id and score_id from
	 * homeworkMap, so callers must set those entries first.
	 */
	private void getHomeWorkData(){	
		loading.setVisibility(View.VISIBLE);
		 ThreadPoolUtils.execute(new getHomeWorkRunnable());	
	}

	/**
	 * Fetches the read-aloud detail for score_id; message 7 then opens page one in edit form.
	 */
	private void getReadDetail(){	
		loading.setVisibility(View.VISIBLE);
		 ThreadPoolUtils.execute(new getReadRunnable());	
	}
	/**
	 * Fetches listening detail for score_id. It uses edit_type and the dic_word_id or
	 * dic_sentence_id entry to choose which listening part is requested, and message 8 shows it.
	 */
	private void getDicDetail(){	
		loading.setVisibility(View.VISIBLE);
		 ThreadPoolUtils.execute(new getDicDetailRunnable());	
	}
	/**
	 * Only homework dated today (the tapped row's date) is time-checked. Other dates can be
	 * deleted at any hour.
	 */
	private void deleteDicDetail(String assignDate){
		//当天的作业超过下午5点不能删除
		if(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(assignDate)){
			 if(showTimeWarning("删除。")){
		           	return;
		          }
		}
		
		// As in the other confirm dialogs here, the positive slot holds the cancel label and the
		// negative slot carries out the action.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("温馨提示");
		String content = "确定要删除";
		if(edit_type == Edit_type.WORDLISTENING){
			content+= "单词听力作业么？";
		}else if(edit_type == Edit_type.SENLISTENING){
			content+= "课文听力作业么？";
		}
		
		builder.setMessage(content);
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loading.setVisibility(View.VISIBLE);
				// deleteDicDetailRunnable reads score_id, edit_type and the dic id that the row
				// button stored just before.
				ThreadPoolUtils.execute(new deleteDicDetailRunnable());
			}
		});
		builder.create().show();
	}

	/**
	 * Returns false before 17:00 today. From then on it shows a notice that the homework can no
	 * longer be changed, ending with contentAdd or "布置。" when that is null, and returns true so
	 * the caller stops. It ignores which date the homework is for, so callers check for today
	 * themselves. Milliseconds are not reset, so the cut-off falls within the first second after
	 * five.
	 */
	private boolean showTimeWarning(String contentAdd)
	{
		 Date datetime = new Date();
		  
		 Calendar c = Calendar.getInstance();
		  
		 c.set(Calendar.HOUR_OF_DAY, 17);
		  c.set(Calendar.MINUTE, 00);
		  c.set(Calendar.SECOND, 00);
		
		  Date dateafter = c.getTime();
		  
		
		 boolean isafter = datetime.after(dateafter);
		 

		  if(!isafter){
		   return false;
		  }
		  
		  
		  
		 CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle("温馨提示");
			
			String content = "老师您好，由于现在超过下午5点，部分学生已经完成作业，因此该作业无法";
			
			if(contentAdd ==null ) {
				content +="布置。";
			}
			else
				content +=contentAdd;
							
				
			builder.setMessage(content);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				
				}
			});
			builder.create().show();

			return true;

	}
	

	/**
	 * 监听相应事件
	 */
	private void setListiener() {
		// Opens the support popup; its buttons go through itemsOnClick.
		btn_qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuWindowDialog = new AskPopupWindow(SettingHomeworkActivity.this, itemsOnClick);
				menuWindowDialog.showAtLocation(btn_qq, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});    	
	    
	    btn_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingHomeworkActivity.this.finish();
			}
		});   
	    
		// Forces a fresh textbook download for every class. All classes go into classUnitlist, the
		// grade cache is emptied, and getClassUnit(false) runs the update in publisher mode. With
		// no classes it only shows a toast.
		btn_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        
				isquery = true;
				classUnitlist = new ArrayList<GradeClass>();

				DBManager dbm = new DBManager(context);
				String grade = "";
				String grade_level = "";
				String aclass = "";

				dbm.deleteMOBILENUM();
				
				if(classlist!=null&&classlist.size()>0)
				{

					for (GradeClass gradeClass : classlist) {

						grade = gradeClass.getClass_grade();
						grade_level = gradeClass.getGrade_level();
						aclass = gradeClass.getPublisher_id();
						classUnitlist.add(gradeClass);
					}

					// 重新获取班级
					gradeUnit = new HashMap<String, List<Unit>>();
					getClassUnit(false);
				}
				else
					Toast.makeText(SettingHomeworkActivity.this,"你的账号没有绑定班级，请联系客服电话400-000-0000",Toast.LENGTH_LONG).show();

			}
		});

		// Tapping the open picker closes it. The panel's non-null tag makes doMoive play the
		// slide-out.
		publisher_div.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bottom_bg.setVisibility(View.VISIBLE);
				publisher_div.setVisibility(View.GONE);
				
				Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				lab_title.setCompoundDrawables(null, null, drawable, null);
				
				doMoive(publisher_div);
			}
		});
		
		
		// lab_title's tag is null while the picker is closed. doMoive flips both tags, so the next
		// tap takes the other branch.
		lab_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lab_title.getTag() == null) {					
					bottom_bg.setVisibility(View.GONE);
					publisher_div.setVisibility(View.VISIBLE);
					
					Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_up);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					lab_title.setCompoundDrawables(null, null, drawable, null);
					
				} else {
					bottom_bg.setVisibility(View.VISIBLE);
					publisher_div.setVisibility(View.GONE);	
					
					Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					lab_title.setCompoundDrawables(null, null, drawable, null);
					
			
				}
				doMoive(publisher_div);
			}
		});

		// Opens CustomCalendar with the newest date in the strip, which is the first toggle's tag.
		// onActivityResult rebuilds the strip from the date the calendar returns.
		dateselect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent=new Intent();
				
				String assign_dates = "";
				if (ckbDateList != null && ckbDateList.size() > 0) {
					ToggleButton ckb = ckbDateList.get(0);
					assign_dates = (String) ckb.getTag();
				}
				
				intent.putExtra("dateStr", assign_dates);
				intent.setClass(SettingHomeworkActivity.this,
						CustomCalendar.class);
				
				startActivityForResult(intent, 0);
			}
		});

		unitlistView.setOnTouchListener(new ListView.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the list's own handling.
				return false;
			}
		});

		setHomeworkListener();

	}

	private void setHomeworkListener() {
	}

	/**
	 * Rebuilds the date strip: six toggles for dateStr and the five days before it, newest first,
	 * two per row. Each tag is the yyyy-MM-dd string that doOnePage later sends as assign_date.
	 */
	private void setDateTimeView(String dateStr) {
		dateTableLayout.removeAllViews();
		ckbDateList.clear();
		for (int i = 0; i < 6; i++) {
			// 间隔天数-i
			String date = PublicUtils.getDateStr(dateStr, -i);
			Calendar c = Calendar.getInstance();
			// The ParsePosition form of parse avoids the checked ParseException of the
			// one-argument form.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date, new java.text.ParsePosition(0)));
			String wed = PublicUtils.getWeekZhStrByDate(c);

			ckbox = new ToggleButton(context);
			// A new row starts on even i, so i = 0,1 share the first row, 2,3 the second and 4,5
			// the third.
			if (i % 2 == 0) {
				row = new TableRow(context);
				dateTableLayout.addView(row);
			}
			String txt = wed + " " + date;
			ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);
			int width = PublicUtils.getPixelByDip(this,156);
			int height = PublicUtils.getPixelByDip(this,34);
			// Screens 600 px wide or less, as measured by getDisplay, get 90x36dp toggles instead
			// of 156x34dp.
			if(screenWidth<=600){
				width = PublicUtils.getPixelByDip(this,90);
				height = PublicUtils.getPixelByDip(this,36);
			}
			ckbox.setWidth(width);
			ckbox.setHeight(height);
			ckbox.setGravity(Gravity.CENTER);
			ckbox.setPadding(15, 15, 15, 15);
			ckbox.setText(txt);
			ckbox.setTextOff(txt);
			ckbox.setTextOn(txt);
			ckbox.setTag(date);

			ckbox.setTextColor(getResources().getColor(R.color.gray1));
			ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					ToggleButton ckbox = (ToggleButton) buttonView;
					Object dateObj = null;
					if (isChecked) {
						//朗读的单选
						if(edit_type ==Edit_type.READING )
						{
							for (ToggleButton ckb : ckbDateList) {
								dateObj = ckb.getTag();
								if (ckbox != ckb) {
									ckb.setChecked(false);
									ckb.setTextColor(getResources().getColor(R.color.gray));
								}
							}
						}
						
						ckbox.setTextColor(getResources().getColor(R.color.white));
					} else {
						ckbox.setTextColor(getResources().getColor(R.color.gray));
					}
					
					dateObj = ckbox.getTag();
				}
			});

			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15, 15, 15, 15);
			row.addView(ckbox, lp);
			
			if(!ckbDateList.contains(ckbox)){
				ckbDateList.add(ckbox);
			}
			
			// Preselects the toggle for the homework or calendar date. With a null nowAsignDate
			// nothing is checked.
			if (nowAsignDate !=null) {
               if(date.contains(nowAsignDate))
               {
            	   ckbox.setChecked(true);
					ckbox.setTextColor(getResources().getColor(R.color.white));
               }
				
			} 
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// The local database is closed on every pause as well as in onDestroy.
		dbmgr.closeDB();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		dbmgr.closeDB();
		super.onDestroy();
	}

	
	/**
	 * Checks page one in the order date, class, unit. The first empty group shows a toast and
	 * clears checked, so later groups are skipped and only one toast appears. On success it loads
	 * the chosen units into the tree adapter, stores the joined ids in homeworkMap and switches to
	 * page two.
	 */
	private void doOnePage(boolean checked) {

		String class_grade = "";
		String class_ids = "";
		String assign_dates = "";
		String unit_ids = "";
		String class_name = "";
		String unit_name = "";
		String objClassName;
		txt_publishermemo.setVisibility(View.GONE);

		// 第一页选中日期
		ArrayList<Object> dateArray = getCheckedValues(1);
		if (dateArray != null && dateArray.size() > 0) {
			for (int i = 0; i < dateArray.size(); i++) {
				Object obj = dateArray.get(i);
				// Each value is prefixed with a comma and the first comma is cut afterwards: tags
				// A and B give ",A,B" and then "A,B".
				assign_dates += "," + obj.toString();
			}
			assign_dates = assign_dates.substring(1);
		} else {
			checked = false;
			Toast.makeText(context, "请选择日期", Toast.LENGTH_SHORT).show();
		}

		// 选中班级
		if (checked) {
					
					ArrayList<Object> classArray = getCheckedValues(2);
					if (classArray != null && classArray.size() > 0) {
						for (int i = 0; i < classArray.size(); i++) {
							Object obj = classArray.get(i);
							objClassName = ((GradeClass) obj).getClass_name();
							// checkListBox keeps only one grade checked, so taking the grade of
							// the last class in the loop gives that grade.
							class_grade = ((GradeClass) obj).getClass_grade();
							class_ids += "," + ((GradeClass) obj).getClass_id();
							class_name += objClassName;
							if (i < classArray.size() - 1) {
								class_name += ",";
							}
						}
						class_ids = class_ids.substring(1);

					} else {
						checked = false;
						Toast.makeText(context, "请先选择班级", Toast.LENGTH_SHORT)
								.show();
					}
		}

		// 选中单元
		if (checked) {
			
			btn_qq.setVisibility(View.GONE);
			ArrayList<Object> unitArray = getCheckedValues(3);		
			ArrayList<Unit> unitList =  new ArrayList<Unit>();

			if (unitArray != null && unitArray.size() > 0) {
				for (int i = 0; i < unitArray.size(); i++) {
					Unit obj = (Unit) unitArray.get(i);
					unit_ids += "," + obj.getUnit_id();
					//听写课文时排除课程类型为1的内容
					List<Subject> subjectList = obj.getList();	
					List<Subject> subjectListTarget = new ArrayList<Subject>();
					
					// The filtered list goes on a copy: the same Unit objects sit in gradeUnit and
					// in the toggle tags.
					if(edit_type == Edit_type.SENLISTENING){
						for (Subject subject : subjectList) {
							String courseType = subject.getSubject_course_type();
							if(!"1".equals(courseType)){
								subjectListTarget.add(subject);
							}
						}
						obj = (Unit) obj.clone();
						obj.setList(subjectListTarget);
					}										
					unitList.add(obj);
										
					unit_name += "Unit:" + obj.getUnit_num();
					if (i < unitArray.size() - 1) {
						unit_name += ",";
					}
				}
				unit_ids = unit_ids.substring(1);
				
				adapter.setData(unitList);
				adapter.refrash();
				adapter.notifyDataSetChanged();
				// Runs only on the first pass in edit mode. Wrapping in commas lets setCheckList
				// match whole ids: ",12,3," contains ",3," but not ",1,".
				if(initCheck < 1 && homework !=null){
					initCheck = 1;
					String homework_unit_ids = homework.getUnit_id();
					String homework_subject_ids = homework.getSubject_id();
					String homework_sentence_ids = homework.getSentence_id();
					homework_unit_ids  = "," + homework_unit_ids + ","; //前后加逗号便于匹配
					homework_subject_ids  = "," + homework_subject_ids + ",";
					homework_sentence_ids  = "," + homework_sentence_ids + ",";
					adapter.setCheckList(homework_unit_ids,homework_subject_ids,homework_sentence_ids);
				}
			} else {
				checked = false;
				Toast.makeText(context, "请选择单元", Toast.LENGTH_SHORT).show();
			}
		}
		System.out.println("作业内容1：" + "日期:" + assign_dates + "班级:"
				+ class_ids + "单元" + unit_ids);

		if (checked) { 
			homeworkMap.put("grade_id", class_grade);
			//编辑已有作业时不覆盖班级
			if(homework ==null)
			{
				homeworkMap.put("class_name", class_name);
				homeworkMap.put("class_id", class_ids);
			}
			
			// Listening edits keep the assign_date that the page-three row button stored, because
			// their date strip is hidden.
			if(edit_type ==null || edit_type==Edit_type.READING)
			{
				homeworkMap.put("assign_date", assign_dates);
			}
			
			homeworkMap.put("unit", unit_ids);
			
			mInfoLayout1.setVisibility(View.GONE);
			mInfoLayout2.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
			btn_return.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.GONE);
			nowPage = 2;
			 

			btn_next.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			
			lab_title.setVisibility(View.GONE);
		}
	}

	/**
	 * Walks the adapter's checked tree elements and sorts them by id pattern: sentence, subject or
	 * unit. Unit titles go into homeworkMap as display names. The first two titles get a newline
	 * each, and every further unit appends ".....", so four units give "T1\nT2\n" followed by two
	 * runs of ".....". It returns false unless at least one lesson is ticked.
	 */
	private boolean doTwoPage(boolean checked) {

		String vocabularys = "";
		String subject_ids ="";//课文ID，逗号分割
		String unitString = "";
		
		int unitCount = 0;
		
		txt_publishermemo.setVisibility(View.GONE);

		if (checked) {
			ArrayList<TreeElement> checkedList = adapter.getCheckedList();
			if (checkedList.size() > 0) {
				for (int i = 0; i < checkedList.size(); i++) {
					Object obj = checkedList.get(i);
					TreeElement element = (TreeElement) obj;
					String id = element.getId();
					String value = element.getValue();
					String title = element.getTitle();
					int level = element.getLevel();
					boolean isword = element.isWord;
					// The id prefix tells the tree levels apart; the value carries the real
					// database id.
					if(id.matches("sentence\\d+")){
						vocabularys+=","+value; //单词ID
						
					}
					else if(id.matches("subject\\d+")){
						subject_ids+=","+value;
					}
					else if(id.matches("unit\\d+")){
						unitCount++;
						if(unitCount<=2)
						{
						    unitString+=title+"\n";
						}
						
						if(unitCount>2)
						{
							unitString+=".....";
						}

						homeworkMap.put("unit_name_word", title);
						homeworkMap.put("unit_name_sen", unitString);
						homeworkMap.put("unit_name", unitString);
					}
				}
				// At least one lesson must be ticked. Sentences alone do not pass.
				if(subject_ids.length()>=1){
					subject_ids = subject_ids.substring(1);					
				}
				else
				{
					checked = false;
					Toast.makeText(context, "请选择单元内容", Toast.LENGTH_SHORT).show();
				}
				if(vocabularys.length()>0){
					vocabularys = vocabularys.substring(1);
				}	
			} else {
				checked = false;
				Toast.makeText(context, "请选择单元内容", Toast.LENGTH_SHORT).show();
			}
		}

		return checked;
	}
	
	/**
	 * Shows page three from homeWorkObject. It builds one inflated row per entry of its "list"
	 * array, with edit, assign and delete buttons for the read-aloud and the two listening parts.
	 * In edit mode, the first time through it also starts the class request.
	 */
	private void showThreePage() {
		ismodListen=false;
	    nowPage = 3;
	    btn_qq.setVisibility(View.GONE);//底部三个模块修改
		btn_finish.setVisibility(View.VISIBLE);//底部三个模块修改
		txt_publishermemo.setVisibility(View.VISIBLE);
		bottom_bg.setVisibility(View.GONE);
		
		mInfoLayout1.setVisibility(View.GONE);
		btn_return.setVisibility(View.GONE);
		btn_next.setVisibility(View.VISIBLE);		
		mInfoLayout2.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		btn_return.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);
		
		lab_title.setVisibility(View.GONE);
		
		mInfoLayout3.setVisibility(View.VISIBLE);//最后显示模块
		btn_back.setVisibility(View.GONE);
		
		
		item_title.setVisibility(View.VISIBLE);		
		
		item_title.setText("已布置作业");//最后显示区域标题
		
		if(homeWorkObject!=null){
							
			// The whole list is re-rendered; removeAllViews drops the rows from any earlier
			// response.
			JsonArray list = homeWorkObject.get("list").getAsJsonArray();					
			String dateTime = homeworkMap.get("assign_date");	
			final String[] dates = dateTime.split(",");
			layout_finish_data.removeAllViews();						
			for(int i=0;i<list.size();i++)
			{
				JsonObject jsonObject = list.get(i).getAsJsonObject();
				String className = jsonObject.get("CLASS_NAME").getAsString();									
				final String assign_date = jsonObject.get("ASSIGN_DATE").getAsString();									
							

				// toString gives "null" for a JSON null but a quoted string for text, so it is
				// only used to detect null, and getAsString then reads the unquoted value.
				String publisher = jsonObject.get("PUBLISHER").toString();
				if(publisher.equals("null")){
					publisher = "";
				}
				else{
					publisher = jsonObject.get("PUBLISHER").getAsString();
				}
				homeworkMap.put("publishTitle", publisher);
				String publisher_id = jsonObject.get("PUBLISHER_ID").toString();
				if(publisher_id.equals("null")){
					publisher_id = "";
				}
				else{
					publisher_id = jsonObject.get("PUBLISHER_ID").getAsString();
				}

				String sid = jsonObject.get("ID").getAsString();												
				// Each row overwrites currPublisher, so after the loop it holds the last row's
				// publisher.
				currPublisher = publisher_id;										
				String dic_word_idStr = jsonObject.get("DIC_WORD_ID").toString();
				String dic_sentence_idStr = jsonObject.get("DIC_SENTENCE_ID").toString();
				int dic_word_id = 0;
				int dic_sentence_id = 0;
				if(dic_word_idStr.equals("null")){
					dic_word_id = 0;
				}
				else{
					dic_word_id = jsonObject.get("DIC_WORD_ID").getAsInt();
				}
				if(dic_sentence_idStr.equals("null")){
					dic_sentence_id = 0;
				}
				else{
					dic_sentence_id = jsonObject.get("DIC_SENTENCE_ID").getAsInt();
				}
				// Overwritten per row. Each row's listening buttons put that row's ids back before
				// a request.
				final String rowDicWordId = String.valueOf(dic_word_id);
				final String rowDicSentenceId = String.valueOf(dic_sentence_id);
				homeworkMap.put("dic_word_id", String.valueOf(dic_word_id));
				homeworkMap.put("dic_sentence_id", String.valueOf(dic_sentence_id));									
				// WORD_TITLE and SENTENCE_TITLE may be JSON null, which toString gives as "null".
				String unit_title = jsonObject.get("HOMEWORK").getAsString();

				String wordTitle = jsonObject.get("WORD_TITLE").toString();
				String sentenceTile = jsonObject.get("SENTENCE_TITLE").toString();
				String word_title;
				String sentence;

				if(wordTitle.equals("null")){
					word_title = "";
				}
				else{
					word_title = jsonObject.get("WORD_TITLE").getAsString();
				}
				if(sentenceTile.equals("null")){
					sentence = "";
				}
				else{
					sentence = jsonObject.get("SENTENCE_TITLE").getAsString();
				}
							
				
				// Each row inflates its own item layout, so the row-level views below shadow the
				// activity fields of the same names.
				View dateView = inflater.inflate(
						R.layout.settinghomework_new_item, null);										
				//课文，听写等
				LinearLayout div_wordlisten = (LinearLayout) dateView.findViewById(R.id.div_wordlisten);
				LinearLayout div_listensen = (LinearLayout) dateView.findViewById(R.id.div_listensen);
				TextView txt_unit_word = (TextView) dateView.findViewById(R.id.txt_unit_word);
				TextView txt_unit_sen = (TextView) dateView.findViewById(R.id.txt_unit_sen);
				TextView txt_unit_read = (TextView) dateView.findViewById(R.id.txt_unit_read);
				TextView txt_publisher_word = (TextView) dateView.findViewById(R.id.txt_publisher_word);
				TextView txt_publisher_read = (TextView) dateView.findViewById(R.id.txt_publisher_read);
				TextView txt_publisher_sen = (TextView) dateView.findViewById(R.id.txt_publisher_sen);
				TextView txt_res_class = (TextView) dateView.findViewById(R.id.txt_res_class);
				TextView txt_res_datetime = (TextView) dateView.findViewById(R.id.txt_res_datetime);
				
				Button btn_setlistenword = (Button) dateView.findViewById(R.id.btn_setlistenword);
				Button btn_setlistensen = (Button) dateView.findViewById(R.id.btn_setlistensen);

				Button btn_edit_read = (Button) dateView.findViewById(R.id.btn_edit_read);
				Button btn_edit_word = (Button) dateView.findViewById(R.id.btn_edit_word);
				Button btn_edit_sen = (Button) dateView.findViewById(R.id.btn_edit_sen);
				Button btn_del_word = (Button) dateView.findViewById(R.id.btn_del_word);
				Button btn_del_sen = (Button) dateView.findViewById(R.id.btn_del_sen);
				
				//分别需要显示对应的情况
				RelativeLayout layout_setlistenword = (RelativeLayout) dateView.findViewById(R.id.layout_setlistenword);
				RelativeLayout layout_setlistensen = (RelativeLayout) dateView.findViewById(R.id.layout_setlistensen);

				// 获取数据来显示
				// 词汇听写
				div_wordlisten.setVisibility(View.GONE);
				div_listensen.setVisibility(View.GONE);

				txt_unit_read.setText(unit_title);

				txt_publisher_word.setText(publisher);
				txt_publisher_read.setText(publisher);
				txt_publisher_sen.setText(publisher);
				txt_res_class.setText(className);
				txt_res_datetime.setText(assign_date);
	
				// A listening section appears only when its id is non-zero; its "assign" layout is
				// then hidden because that part already exists.
				if(dic_word_id!=0)
				{
					div_wordlisten.setVisibility(View.VISIBLE);
					layout_setlistenword.setVisibility(View.GONE);
					txt_unit_word.setText(word_title);

				}						
				if(dic_sentence_id!=0){
					div_listensen.setVisibility(View.VISIBLE);
					layout_setlistensen.setVisibility(View.GONE);
					txt_unit_sen.setText(sentence);
				}
				//编辑自己布置朗读作业
				btn_edit_read.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each row's buttons capture that row's date and ID, so a tap edits that
						// row whatever the shared fields held before.
						homeworkMap.put("assign_date", assign_date);	
						score_id = sid;
						getReadDetail();
					}
				});
				//编辑自己布置单词听写作业
				btn_edit_word.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_word_id", rowDicWordId);
						// ismodListen makes dosaveDicHomework apply the after-five check; the
						// plain assign buttons below leave it false.
						ismodListen = true;
						homeworkMap.put("assign_date", assign_date);	
						score_id = sid;
						edit_type = Edit_type.WORDLISTENING;
						getDicDetail();
					}
				});
				//编辑自己布置课文听写作业
				btn_edit_sen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_sentence_id", rowDicSentenceId);
						ismodListen = true;
						homeworkMap.put("assign_date", assign_date);	
						score_id = sid;
						edit_type = Edit_type.SENLISTENING;
						getDicDetail();
					}
				});
				//布置单词听写作业
				btn_setlistenword.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_word_id", rowDicWordId);
						homeworkMap.put("assign_date", assign_date);	
						score_id = sid;
						edit_type = Edit_type.WORDLISTENING;
						getDicDetail();			
												
					}
				});
				// 布置课文听写作业
				btn_setlistensen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_sentence_id", rowDicSentenceId);
						homeworkMap.put("assign_date", assign_date);	
						score_id = sid;
						edit_type = Edit_type.SENLISTENING;
						getDicDetail();
					}
				});
				
				// 删除已经布置的单词听写
				btn_del_word.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_word_id", rowDicWordId);
			
						score_id = sid;
						edit_type = Edit_type.WORDLISTENING;
						deleteDicDetail(assign_date);
					}
				});
				// 删除自己的课文听写
				btn_del_sen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						homeworkMap.put("dic_sentence_id", rowDicSentenceId);
		
						score_id = sid;
						edit_type = Edit_type.SENLISTENING;
						deleteDicDetail(assign_date);
					}
				});
				
				layout_finish_data.addView(dateView);
			}
			
			// In edit mode the classes were not requested in onCreate. This starts the request
			// once, and isEdit keeps later renders from repeating it.
			if(homework!=null && !(isEdit) && !isClassInit){
				isEdit = true;
				getClassData();
			}
		}
	}

	/**
	 * Switches back to page one for a read-aloud or listening edit and sets edit_type. If the
	 * picker has no entries and classes were never requested, it starts the class request.
	 * Listening modes also clear every unit toggle so the teacher picks units again.
	 */
	private void showEditItem(Edit_type type){
	
		
		if(publisherList.size()<=0 && !isClassInit)
		{
			getClassData();
		}
		
		btn_finish.setVisibility(View.GONE);
		
		edit_type = type;
		
		mInfoLayout1.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		bottom_bg.setVisibility(View.VISIBLE);
		mInfoLayout2.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		btn_return.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		
		lab_title.setVisibility(View.GONE);
		
		mInfoLayout3.setVisibility(View.GONE);
		
		btn_next.setTag("1");
		nowPage =1;
	
		if(type == Edit_type.READING){
			showMainReadItem(true);
			item_title.setVisibility(View.GONE);
			lab_title.setVisibility(View.GONE);
		}	
		if(type == Edit_type.WORDLISTENING || type == Edit_type.SENLISTENING){
			showMainReadItem(false);
			div_publish.setVisibility(View.GONE);		
			lab_title.setVisibility(View.GONE);
			item_title.setVisibility(View.VISIBLE);
			
			if(type == Edit_type.WORDLISTENING)
			{
				item_title.setText("布置作业-听写单词");
			}
			if(type == Edit_type.SENLISTENING){
				item_title.setText("布置作业-听写课文");
			}
            //清除已选单元
			for (ToggleButton ckb : ckbUnitList) {
		
				Object obj = ckb.getTag();
				 String unit_id = ((Unit) obj).getUnit_id(); // 唯一ID
					
					// Each setChecked(false) fires CheckedChangeListener, which rebuilds the tree
					// adapter from the units still checked.
					ckb.setChecked(false);
					ckb.setTextColor(getResources().getColor(R.color.gray));
			}
			
		}	
		
		String publishTitle = homeworkMap.get("publishTitle");	
		
		txt_publishermemo.setText(publishTitle);
		
	}

	//获取是否为朗读模块，显示不同的编辑方式
	private void showMainReadItem(boolean isShow){
		// Read-aloud editing shows the class grid but hides the date strip. Listening editing
		// hides both grids and the update link and shows the publisher note instead.
		if(isShow)
		{
			classtitle.setVisibility(View.VISIBLE);
			datetitle.setVisibility(View.GONE);
			dateTableLayout.setVisibility(View.GONE);
			dateselect.setVisibility(View.GONE);
			classTableLayout.setVisibility(View.VISIBLE);
			txt_publishermemo.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			btn_update.setVisibility(View.GONE);
			btn_qq.setVisibility(View.VISIBLE);
		}
		else
		{
			line2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
			classtitle.setVisibility(View.GONE);
			datetitle.setVisibility(View.GONE);
			dateselect.setVisibility(View.GONE);
			dateTableLayout.setVisibility(View.GONE);
			classTableLayout.setVisibility(View.GONE);
			txt_publishermemo.setVisibility(View.VISIBLE);
		}
				
		
	}
	//点击发布页面保存数据	
	private void doSubmit() {
		
			// Builds the "unit" parameter from units followed by at least one ticked lesson in the
			// adapter's order: for u1, s1, s2, u2, u3, s3 it yields "u1,u3". It also counts ticked
			// lessons, runs doTwoPage again for validation and unit names, and asks for
			// confirmation at eight or more lessons.
			ArrayList<TreeElement> checkedList = adapter.getCheckedList();
			int count=0;
			homeworkMap.put("unit", "");
			if (checkedList.size() > 0) {
				String unitTemp = "";
				String unitTarget = "";
				int unitIn = 0; //小于等于0 不添加ID
				for (int i = 0; i < checkedList.size(); i++) {
					Object obj = checkedList.get(i);
					TreeElement element = (TreeElement) obj;
					String id = element.getId();				
					// unitIn lets only the first lesson after a unit add that unit, so a unit with
					// three ticked lessons is listed once.
					if(id.matches("subject\\d+")  && unitIn>0){
						unitTarget += unitTemp+",";
						unitIn = 0;
					}
					if(id.matches("subject\\d+")){
						count++; 
					}
					if(id.matches("unit\\d+")){
						unitTemp = element.getValue();
						unitIn = 1; 
					}				
				}
				// With no qualifying unit, the toast appears but "unit" is still stored as empty,
				// and doTwoPage decides whether to go on.
				if(unitTarget.length()==0){
					Toast.makeText(context, "请选择内容", Toast.LENGTH_SHORT).show();
				}else{
					// Removes the trailing comma left by the loop: "u1,u3," becomes "u1,u3".
					int index = unitTarget.lastIndexOf(",");
					unitTarget = unitTarget.substring(0,index);					
				}
				homeworkMap.put("unit", unitTarget);
			}			
			boolean ischeck = doTwoPage(true);		
			
			if (ischeck) {
				if(count>=8){

					CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
					resultBuilder.setTitle("温馨提示");
					
					// Eight to ten lessons get a warning that can still be confirmed; confirming
					// saves by the same edit_type rule as the no-warning path.
					if(count>=8 && count<=10){								
						resultBuilder.setMessage("您已经布置超过8个模块的作业内容了哦，朗读内容太多可能导致学生无法完成作业并提交，试试减少一些内容？".toString());
						resultBuilder.setPositiveButton("返回修改",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
									   dialog.dismiss();
									}
						}).setNegativeButton("确定布置", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										if(edit_type == Edit_type.WORDLISTENING || edit_type == Edit_type.SENLISTENING){
											dosaveDicHomework();
										}else{
											doSaveReadHomework();
										}
									dialog.dismiss();
									}
								});
					}else if(count>=10)
					{
						resultBuilder.setMessage("朗读作业内容不能勾选超过10个模块哟，内容太多学生无法一次完成录音并提交，试着减少几个模块吧~".toString());
						resultBuilder.setPositiveButton("返回修改",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
									   dialog.dismiss();
									}
						});
					}
					resultBuilder.create().show();				
				}else
				{
					// A null edit_type is a new read-aloud assignment from page one.
					if(edit_type ==null || edit_type==Edit_type.READING)
					{
						
						doSaveReadHomework();
					}
					else {
						if(edit_type ==Edit_type.WORDLISTENING || edit_type ==Edit_type.SENLISTENING)
						{
							dosaveDicHomework();
						}
					}

				}				
			}

	}
	
	/**
	 * Saves read-aloud homework after a confirm dialog. For an edit dated today, the after-five
	 * check can stop it first. The confirm handler fills the remaining keys, with sms from the
	 * dialog's checkbox, and posts homeworkMap through SumitHomeWorkRunnable, whose reply arrives
	 * as message 2.
	 */
	private void doSaveReadHomework(){
		
		 // 弹出布置确认框
		
		String dateStr = homeworkMap.get("assign_date");
		boolean isshow;
		if(score_id !=null  && score_id.length()>0){
			//修改日期和当前相当的时候
		  if(dateStr.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
		  {
              isshow = showTimeWarning("布置。");
              if(isshow){
              	return;
              }
		  }

        }

		String classNameStr = homeworkMap.get("class_name");
		String unit_nameStr = homeworkMap.get("unit_name");

		homeworkMap.put("publisher_id", currPublisher);	
		
		StringBuffer msg = new StringBuffer("你将布置");
		msg.append(classNameStr);
		
		msg.append(dateStr);
		msg.append("的朗读课文");
		msg.append("作业：\n");
		msg.append(unit_nameStr+"\n");

		CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
		// isCheck adds the checkbox whose state becomes the sms parameter, "1" or "0".
		resultBuilder.isCheck = true;
		resultBuilder.setTitle("确认布置");
		resultBuilder.setMessage(msg.toString());	
		
		resultBuilder.setCheckText("如勾选，系统将在作业日期的下午5点发送作业通知到家长的手机");
		
		resultBuilder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButn) {
						dialog.dismiss();
						
						String subject_ids ="";
						String vocabularys ="";
						
					
						// doSubmit has already required a ticked lesson, so the subject list here
						// is not empty.
						Map resMap = getSubjectvocabularyData();
						subject_ids = (String) resMap.get("subject_ids");
						vocabularys = (String) resMap.get("vocabularys");
						
						
					
						StatService.onEvent(context, "teacherEvent", "布置作业-提交");
						homeworkMap.put("action", "saveReadHomework");
						homeworkMap.put("score_id", score_id);
						homeworkMap.put("subject_id", subject_ids);

						homeworkMap.put("times", "1");
						homeworkMap.put("string_special_conditions", "");

						boolean ischeck = resultBuilder.getCheck();
						homeworkMap.put("sms", ischeck ? "1":"0");
						homeworkMap.put("from","4");
						if(vocabularys.length()>0)
						{
							homeworkMap.put("vocabularylist", vocabularys);
						}

						// A dialog left open is closed, then reused or created, so only one
						// progress dialog shows while the save runs.
						if (loadingdialog != null && loadingdialog.isShowing()) {
							loadingdialog.dismiss();
						}
						if (loadingdialog == null) {
							loadingdialog = ProgressDialog.show(context, "",
									"正在提交作业中...");
						} else if (!isFinishing()
								&& !loadingdialog.isShowing()) {
							loadingdialog.show();
						}

						SumitHomeWorkRunnable submitRunnable = new SumitHomeWorkRunnable();

						// The runnable receives this map itself, so keys set here and by earlier
						// saves are all posted.
						submitRunnable.setHomeworkMap(homeworkMap);

						ThreadPoolUtils.execute(submitRunnable);

					}
				});
		resultBuilder.create().show();
	}
		
	/**
	 * Saves word or sentence listening homework after a confirm dialog; the dialog has no SMS
	 * checkbox. For an edit opened from a row whose date is today, the after-five check can stop
	 * it. edit_type picks which stored dic id goes out as dic_id and which of dic_word or
	 * dic_sentence is "1".
	 */
	private void dosaveDicHomework(){
		
		 boolean isshow;
		if(ismodListen){
			//修改日期和当前相当的时候
		  if(nowAsignDate.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
		  {
			  String dicWordId = homeworkMap.get("dic_word_id");
			  String dicSentenceId = homeworkMap.get("dic_sentence_id");
              isshow = showTimeWarning("布置。");
              if(isshow){
              	return;
              }
		  }

        }
		
		String dateStr = homeworkMap.get("assign_date");		
		String classNameStr = homeworkMap.get("class_name");
		String unit_nameStr = homeworkMap.get("unit_name");
		
		homeworkMap.put("publisher_id", currPublisher);	
		
		StringBuffer msg = new StringBuffer("你将布置");
		msg.append(classNameStr);
		msg.append(dateStr);
		msg.append("的听力作业");
		msg.append("作业：\n");
		msg.append(unit_nameStr+"\n");

		CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
		resultBuilder.isCheck = false;
		resultBuilder.setTitle("确认布置");
		resultBuilder.setMessage(msg.toString());	
		
		resultBuilder.setCheckText("如勾选，系统将在作业日期的下午5点发送作业通知到家长的手机");
		
		resultBuilder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButn) {
						dialog.dismiss();
						
						String subject_ids ="";
						String vocabularys ="";
						
					
						Map resMap = getSubjectvocabularyData();
						subject_ids = (String) resMap.get("subject_ids");
						vocabularys = (String) resMap.get("vocabularys");
						
						
					
						StatService.onEvent(context, "teacherEvent", "布置作业-提交");
						homeworkMap.put("action", "saveDicHomework");
						homeworkMap.put("score_id", score_id);
						homeworkMap.put("subject_id", subject_ids);

						String dicword = homeworkMap.get("dic_word_id");
						String sen_id = homeworkMap.get("dic_sentence_id");
						
						// Only one listening part is saved per request; the other flag is sent as
						// "0".
						if(edit_type ==Edit_type.WORDLISTENING){
							homeworkMap.put("dic_id", dicword);
							homeworkMap.put("dic_word", "1");
							homeworkMap.put("dic_sentence", "0");
						}else if(edit_type ==Edit_type.SENLISTENING){
							homeworkMap.put("dic_id", sen_id);
							homeworkMap.put("dic_word", "0");
							homeworkMap.put("dic_sentence", "1");
						}
						homeworkMap.put("times", "1");

						homeworkMap.put("from", "4");
						if(vocabularys.length()>0)
						{
							homeworkMap.put("vocabularylist", vocabularys);
						}

						if (loadingdialog != null && loadingdialog.isShowing()) {
							loadingdialog.dismiss();
						}
						if (loadingdialog == null && !isFinishing()) {
							loadingdialog = ProgressDialog.show(context, "",
									"正在提交作业中...");
						} else {
							loadingdialog.show();
						}

						SumitHomeWorkRunnable submitRunnable = new SumitHomeWorkRunnable();

						submitRunnable.setHomeworkMap(homeworkMap);

						ThreadPoolUtils.execute(submitRunnable);

					}
				});
		resultBuilder.create().show();
	}
	
	/**
	 * Splits the adapter's checked elements into comma-joined lesson ids and sentence ids. Both
	 * "subjectsentence" and "sentence" ids count as sentences. With nothing checked the map stays
	 * empty.
	 */
	private Map getSubjectvocabularyData()
	{
		
		String subject_ids ="";
		String vocabularys ="";
		
		Map<String,String> resMap = new HashMap<String,String>();
		
		
		ArrayList<TreeElement> checkedList = adapter.getCheckedList();
		if (checkedList.size() > 0) {
			for (int i = 0; i < checkedList.size(); i++) {
				Object obj = checkedList.get(i);
				TreeElement element = (TreeElement) obj;
				String id = element.getId();
				String value = element.getValue();
				if(id.matches("subjectsentence\\d+") || id.matches("sentence\\d+")){
					
					vocabularys+=","+value;
				}
				else if(id.matches("subject\\d+")){
					subject_ids+=","+value;
				}
			
			}
			subject_ids = subject_ids.substring(1);
			if(vocabularys.length()>0){
				vocabularys = vocabularys.substring(1);
			}	
			
			resMap.put("subject_ids", subject_ids);
			resMap.put("vocabularys", vocabularys);

		}
		
		return resMap;
	}


	/**
	 * Shows the read-aloud confirm dialog and, on confirm, posts the "submithomeworkinfo" action
	 * with subject_ids, vocabularys and both listening flags "0". The reply arrives as message 2
	 * like the other saves.
	 */
	private void doUploadShow() {
		String dateStr = homeworkMap.get("assign_date");

		String classNameStr = homeworkMap.get("class_name");
		String unit_nameStr = homeworkMap.get("unit_name");
		
		StringBuffer msg = new StringBuffer("你将布置");
		msg.append(classNameStr);
		msg.append(dateStr);
		msg.append("的朗读课文");
		msg.append("作业：\n");
		msg.append(unit_nameStr+"\n");

		CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
		resultBuilder.isCheck = true;
		resultBuilder.setTitle("确认布置");
		resultBuilder.setMessage(msg.toString());	
		
		resultBuilder.setCheckText("如勾选，系统将在作业日期的下午5点发送作业通知到家长的手机");
		
		resultBuilder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButn) {
						dialog.dismiss();
						
						String subject_ids ="";
						String vocabularys ="";
						ArrayList<TreeElement> checkedList = adapter.getCheckedList();
						if (checkedList.size() > 0) {
							for (int i = 0; i < checkedList.size(); i++) {
								Object obj = checkedList.get(i);
								TreeElement element = (TreeElement) obj;
								String id = element.getId();
								String value = element.getValue();
								if(id.matches("sentence\\d+")){
									
									vocabularys+=","+value;
								}
								else if(id.matches("subject\\d+")){
									subject_ids+=","+value;
								}
							
							}
							subject_ids = subject_ids.substring(1);
							if(vocabularys.length()>0){
								vocabularys = vocabularys.substring(1);
							}						
						
						}
					
						StatService.onEvent(context, "teacherEvent", "布置作业-提交");
						homeworkMap.put("action", "submithomeworkinfo");
						homeworkMap.put("score_id", score_id);
						homeworkMap.put("subject_ids", subject_ids);
						homeworkMap.put("from","4");
						if(vocabularys.length()>0)
						{
							homeworkMap.put("vocabularys", vocabularys);
						}
						String dic_word="0";
						String dic_sentence = "0";
						
						homeworkMap.put("dic_word", dic_word);
						homeworkMap.put("dic_sentence", dic_sentence);
						if (loadingdialog != null && loadingdialog.isShowing()) {
							loadingdialog.dismiss();
						}
						loadingdialog = ProgressDialog.show(context, "",
								"正在提交作业中...");
						SumitHomeWorkRunnable submitRunnable = new SumitHomeWorkRunnable();
						submitRunnable.setHomeworkMap(homeworkMap);
						ThreadPoolUtils.execute(submitRunnable);
					}
				});
		resultBuilder.create().show();
	}

	/**
	 * 工作空间
	 */
	private void workSpace() {

		// Builds the class grid and then loads units. It lays out three class toggles per row and
		// preselects the first class. If the row is not full, invisible toggles fill it. It then
		// queries local units (keeping the homework's publisher in edit mode) and requests the
		// publisher list. With no classes it shows a tip row instead.
		if (classlist != null && classlist.size() > 0) {
			
			loading.setVisibility(View.VISIBLE);
			
			mInfoLayout1.setVisibility(View.GONE);

			
			currGradeClass = classlist.get(0);
			
			for (int i = 0; i < classlist.size(); i++) {
				GradeClass gradeClass = classlist.get(i);
			
				if (i % 3 == 0) {
					row = new TableRow(context);
					classTableLayout.addView(row);	
				}
				ckbox = new ToggleButton(context);
				
				ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);
							
				ckbox.setText(gradeClass.getClass_name());
				ckbox.setGravity(Gravity.CENTER);
				
				ckbox.setPadding(15, 15, 15, 15);
				ckbox.setTextOff(gradeClass.getClass_name());
				ckbox.setTextOn(gradeClass.getClass_name());
				
				ckbox.setTag(gradeClass);
				ckbox.setTextColor(getResources().getColor(R.color.gray));
				final int index = i;
				
				// The first class is checked before its listener is attached, so no publisher
				// request or grade switch fires here.
				if(i==0){
					ckbox.setTextColor(getResources().getColor(R.color.white));
					Object obj = ckbox.getTag();
					checkListBox(obj);
					ckbox.setChecked(true);					
				}
				
				ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ToggleButton ckbox = (ToggleButton) buttonView;
						
						if(isClassReset){
							return;
						}
						//编辑作业时只能选中该作业的班级
						if(homework!=null){
							String classId = homeworkMap.get("class_id");
							String classCheck =  ((GradeClass) ckbox.getTag()).getClass_id();
							if(!classId.equals(classCheck))
							{
								ckbox.setChecked(false);
								return;
							}
							// Clearing the homework's own class is undone at once; the re-check
							// enters this listener again with isChecked true.
							if(!isChecked)
							{
								ckbox.setChecked(true);
								return;
							}
						}
						
						if (isChecked) {
							Object classObj = null;
							
							for (ToggleButton ckb : ckbClassList) {
								classObj = ckb.getTag();
						
							}
													
							ckbox.setTextColor(getResources().getColor(R.color.white));
							
							Object obj = ckbox.getTag();
							checkListBox(obj);
							// index is the position in classlist, captured per toggle so the
							// listener can find its class again.
							currGradeClass = classlist.get(index);
							getPublichList();				
						}
						else
						{
							ckbox.setTextColor(getResources().getColor(R.color.gray));
						}
					}					
				});

				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 15, 15, 15);
				row.addView(ckbox, lp);
				if(!ckbClassList.contains(ckbox)){
				    ckbClassList.add(ckbox);
				}
				
			}
			
			//为了布局需要，用不可见按钮补足一行
			for (int i = 0; i < 3-classlist.size(); i++) {
				
				ckbox = new ToggleButton(context);
				
				ckbox.setWidth(PublicUtils.getPixelByDip(this,102));
				ckbox.setHeight(PublicUtils.getPixelByDip(this,34));
				ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);
				ckbox.setText("小一(1)班");
				ckbox.setGravity(Gravity.CENTER);
				ckbox.setPadding(15, 15, 15, 15);
				ckbox.setTextOff("小一(1)班");
				ckbox.setTextOn("小一(1)班");
				ckbox.setTag("");
				ckbox.setTextColor(getResources().getColor(R.color.gray));
				ckbox.setVisibility(View.INVISIBLE);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 15, 15, 15);
				row.addView(ckbox, lp);
				
			}
		
		} else { // 没有班级数据

		
			row = new TableRow(context);
			row.setPadding(1, 2, 1, 2);
			classTableLayout.addView(row);
				
			TextView tipText= new TextView(context);
			
			tipText.setGravity(Gravity.TOP|Gravity.LEFT);
			tipText.setPadding(15, 15, 15, 15);
			if(loadclassSuccess){
				tipText.setText("没有可以布置作业的班级");
			}else{
				tipText.setText("班级加载失败，请重新登录");
			}
			tipText.setTextColor(getResources().getColor(R.color.gray));
		
			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15, 15, 15, 15);
			row.addView(tipText, lp);
		}
				
		// Edit mode passes false so units are read under currPublisher, and sets isPublishClisk so
		// the coming publisher response keeps that publisher.
		if(homework!=null){
			isPublishClisk = true;
			queryDataFromDB(false);
		}else{			
			queryDataFromDB(true);
		}
		
	    //发布版本加载		
        getPublichList();

	}

	/**
	 * 从本地数据库中获得各班各单元数据
	 */
	private void queryDataFromDB(boolean isInit) {

		// For each class whose grade is not cached, reads units, their subjects and their
		// sentences from the local database. Found units go into gradeUnit; a grade with none puts
		// its class into classUnitlist. If classes are missing and isquery still allows it, a
		// download starts. Otherwise the current grade's units are drawn, with edit-mode
		// preselection first.
		if (classlist != null && classlist.size() > 0) {

			classUnitlist.clear();

			for (GradeClass gradeClass : classlist) {

				String grade = gradeClass.getClass_grade();
				String grade_level = gradeClass.getGrade_level();
				String thread_publisher_id = gradeClass.getPublisher_id();
				// In publisher mode every class takes currPublisher, so later queries and
				// downloads use the picked textbook.
				if(!isInit){
					gradeClass.setPublisher_id(currPublisher);
				}

				if (gradeUnit.get(grade) == null
						|| gradeUnit.get(grade).size() == 0) {
					// 数据库查询
					List<Unit> unitLst = null;					
					if(!isInit){
						unitLst = dbmgr.queryUnitList(grade_level,currPublisher);
					}else{
					    unitLst = dbmgr.queryUnitList(grade_level,thread_publisher_id);
					}
					
					Log.d("dbmgr.queryUnitList", String.valueOf(isInit));

					for (Unit unit : unitLst) {
						List<Subject> subjectLst = dbmgr.querySubjectList(unit
								.getUnit_id());
						unit.setList(subjectLst);
						for (Subject subject : subjectLst) {
							List<Sentence> sentenceLst = dbmgr
									.querySentenceList(subject.getSubject_id());
							subject.setList(sentenceLst);
						}
					}

					if (unitLst != null && unitLst.size() > 0) {

						// Finding any grade locally clears isquery, so a grade that is still
						// missing in the same pass does not trigger a download.
						gradeUnit.put(grade, unitLst);					
						isquery = false;
					} else {

						classUnitlist.add(gradeClass);
						
					}

				}
			}

			// After a download UnitRunnable has already cleared isquery, so this second query
			// cannot start another download.
			if (classUnitlist.size() > 0 && isquery) {				
				getClassUnit(isInit);
			} else {
			
				if (homework != null) {
					// 初始页面
					initCheckUI(1);
					initCheckUI(2);
					String currGrade = currGradeClass.getClass_grade();
					initUnitData(currGrade);
					mInfoLayout1.setVisibility(View.GONE);
				} else {
					String currGrade = currGradeClass.getClass_grade();
					initUnitData(currGrade);
					loading.setVisibility(View.GONE);
					mInfoLayout1.setVisibility(View.VISIBLE);
				}
			}
		} else {
			loading.setVisibility(View.GONE);
			mInfoLayout1.setVisibility(View.VISIBLE);
		}
	}

		
	//显示朗读编辑作业
	private void showReadDetail(){
		
		showEditItem(Edit_type.READING);
	
		String currPublisher = this.currPublisher;
		String classId = homeworkMap.get("class_id");
		initCheck = 0; // 重新加载
	
		publisher_div.setVisibility(View.GONE);
		
		setDateTimeView(nowAsignDate);
		
		//只显示作业所属班级
		for (ToggleButton ckb : ckbClassList) {
			ckb.setVisibility(View.VISIBLE);
			Object obj = ckb.getTag();			
			 ckb.setChecked(false);
			 
			 if(!"".equals(classId) && ((GradeClass) obj).getClass_id().equals(classId))
			 {
				 ckb.setChecked(true);
				 ckb.setTextColor(getResources().getColor(R.color.white));
			 }else
			 {
				 ckb.setVisibility(View.GONE);
			 }
				
		}
		
		initCheckUI(2);
		initCheckUI(3);
		initCheckUI(4);

		
	}
	//显示单词或课文听写编辑状态
	private void showDicDetail(){
			
		 showEditItem(edit_type);
		
		 String currPublisher = this.currPublisher;
		 String classId = homeworkMap.get("class_id");
		
		 initCheck = 0; // 重新加载
		
		initCheckUI(3);
		initCheckUI(4);

		
	}

	// 选中班级触发方法
	private void initUnitData(String grade) {

		// Records the grade and draws its cached units. UnitPanel is posted with runOnUiThread,
		// which runs it at once when called on the main thread.
		currGrade = grade;
		List<Unit> unitlist = gradeUnit.get(grade);
		
		UnitPanel pannel = new UnitPanel();
		pannel.setUnitlist(unitlist);
		SettingHomeworkActivity.this.runOnUiThread(pannel);

	}

	/**
	 * For a Unit, it loads the tree adapter with every checked unit of the same grade level. For a
	 * GradeClass, it unchecks classes of any other grade, clearing the unit grid the first time,
	 * and then draws the units of the selected grade.
	 */
	private void checkListBox(Object object) {

		if (object != null && object instanceof Unit) {

			Unit selectUnit = (Unit) object;

			Object obj = object;
			String key = selectUnit.getGrade_level();

			Iterator<ToggleButton> iterator = ckbUnitList.iterator();
			ArrayList<Unit> unitList = new ArrayList<Unit>();
			while (iterator.hasNext()) {
				ckbox = iterator.next();
				obj = ckbox.getTag();
				if(!(obj instanceof Unit)){
					continue;
				}
				if (!ckbox.isChecked()) {
					continue;
				}
				String grade_levle = ((Unit) obj).getGrade_level();

				if (key.equals(grade_levle)) {
					unitList.add((Unit) obj);
				}
			}
			adapter.setData(unitList);
			adapter.refrash();
			adapter.notifyDataSetChanged();
			
			
		}

		if (object != null && object instanceof GradeClass) {

			GradeClass selectGradeClass = (GradeClass) object;
			String key = selectGradeClass.getClass_grade();
			String aid = selectGradeClass.getClass_id(); // 唯一ID

			Iterator<ToggleButton> iterator = ckbClassList.iterator();
			boolean isChangeGrade = true;
			// This is the grade of the last same-grade toggle seen. If no toggle in the set has
			// that grade, it stays empty and initUnitData gets an empty grade.
			String selectGrade = "";// 不同班级之间交叉选中
			while (iterator.hasNext()) {
				ckbox = iterator.next();
				Object obj = ckbox.getTag();
				String class_grade = ((GradeClass) obj).getClass_grade();
				if (!key.equals(class_grade)) { // 如果年级不相同，则去除选中对象
					// isClassReset makes the class listener ignore this setChecked. The buttons
					// keep their own listener.
					isClassReset = true;
					ckbox.setChecked(false);
					isClassReset = false;
					ckbox.setTextColor(getResources().getColor(R.color.gray));
					if (isChangeGrade) {
						isChangeGrade = false;
						unitTableLayout.removeAllViews();
						currGrade = "";
					}
				}else{
					selectGrade = class_grade;
				}
			}

			initUnitData(selectGrade);
		}

	}

	/**
	 * 查询年级教材
	 */
	private void getClassUnit(boolean init) {

		// Starts the textbook download at most once per isquery grant and shows a progress dialog.
		// init decides whether DataBaseUpdate works by each class's own publisher or in publisher
		// mode.
		if (isquery) {

			isquery = false;
			updateProgress = new ProgressDialog(context);
			updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updateProgress.setMessage("正在更新教材");
			updateProgress.setProgress(0);
			updateProgress.show();

			UnitRunnable runnable = new UnitRunnable();
			runnable.setInit(init);
			// UnitRunnable is run through runOnUiThread, not the thread pool; the wait for the
			// update goes through the HandlerListener callbacks.
			SettingHomeworkActivity.this.runOnUiThread(runnable);
		}
	}

	/**
	 * 获取选中班级单元日期
	 * @param type:
	 *            1 date 2:class 3:unit
	 * @return 手动选中的CheckBox的值
	 */

	private ArrayList<Object> getCheckedValues(int type) {

		// Returns the tags of checked toggles for type 1, 2 or 3 (date strings, GradeClass or
		// Unit). Any other type returns an empty list.
		ArrayList<Object> result = new ArrayList<Object>();
		if (type == 1) {
			if (ckbDateList != null && ckbDateList.size() > 0) {
				for (ToggleButton ckb : ckbDateList) {
					if (ckb.isChecked()) {
						Object obj = ckb.getTag();
						result.add(obj);
					}
				}
			}
		} else if (type == 2) {
			if (ckbClassList != null && ckbClassList.size() > 0) {
				for (ToggleButton ckb : ckbClassList) {
					if (ckb.isChecked()) {
						Object obj = ckb.getTag();
						result.add(obj);
					}
				}
			}
		} else if (type==3){
			if (ckbUnitList != null && ckbUnitList.size() > 0) {
				for (ToggleButton ckb : ckbUnitList) {
					if (ckb.isChecked()) {
						Object obj = ckb.getTag();
						result.add(obj);
					}
				}
			}
		}
		return result;
	}

	private void initCheckUI(int type) {

		// Applies homework ids to the toggles only in edit mode and while initCheck is below 1.
		// Types 1 to 3 handle dates, classes and units; any other type does nothing.
		if (homework != null && initCheck < 1) {
			if (type == 1) { // 初始化日期
				String assign_date = homework.getAssign_date();
				Iterator<ToggleButton> iterator = ckbDateList.iterator();
				while (iterator.hasNext()) {
					ToggleButton ckb = iterator.next();
					Object tag = ckb.getTag();
					if (tag.equals(assign_date)) {
						ckb.setChecked(true);
						ckb.setTextColor(getResources().getColor(R.color.white));
						break;
					}
				}
			} else if (type == 2) { // 初始化班级

				String[] class_ids = homework.getClass_ids().split(",");
				if (class_ids.length > 0) {
					for (ToggleButton ckb : ckbClassList) {
						Object obj = ckb.getTag();
						for (String class_id : class_ids) {
							if(!"".equals(class_id) && ((GradeClass) obj).getClass_id().equals(class_id)){
								ckb.setChecked(true);
								ckb.setTextColor(getResources().getColor(R.color.white));
							}
						}
					}
				}

			} else if (type == 3) { // 初始化单元

				unitTableLayout.setVisibility(View.VISIBLE);
				String unit_ids = homework.getUnit_id();
				String subject_ids = homework.getSubject_id();
				String sentence_ids = homework.getSentence_id();
				unit_ids  = "," + unit_ids + ",";//前后添加,便于判断
				subject_ids  = "," + subject_ids + ",";
				sentence_ids  = "," + sentence_ids + ",";
				for (ToggleButton ckb : ckbUnitList) {
					Object obj = ckb.getTag();
					String unit_id = ((Unit) obj).getUnit_id();
					// Commas on both sides make this a whole-id match: unit 3 matches ",12,3," but
					// unit 1 does not.
					if(unit_ids.indexOf("," + unit_id + ",") != -1){//前后添加,便于判断
						ckb.setChecked(true);
						ckb.setTextColor(getResources().getColor(R.color.white));
					}
				}
				
				// Preselecting units is the last step of edit-mode loading, so page one is
				// revealed here.
				loading.setVisibility(View.GONE);
				mInfoLayout1.setVisibility(View.VISIBLE);
			}
			
		}

	}

	/**
	 * Request 0 is the calendar opened from dateselect. A result code of 0 (the value of
	 * RESULT_CANCELED) with a dateStr extra counts as a picked date.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if (requestCode == 0 && resultCode == 0 && data != null) {	
			nowAsignDate = data.getExtras().getString("dateStr");		
			setDateTimeView(nowAsignDate);
		}

	}
	// Handler 处理消息
	private void sendMessage(int what, Object obj) {

		// Runnables call this from pool threads. The message is handled on msgHandler's thread,
		// and msg.what selects the branch in handlerListener.
		if (msgHandler != null) {

			msgHandler.obtainMessage(what, obj).sendToTarget();
		}

	}

	
	/**
	 * Draws the picker from publisherList: the default publisher first, then the others, then a
	 * cancel entry. Entries whose name contains "默认" are red. Cancel is blue and only closes the
	 * picker, and every other entry goes through publish_click.
	 */
	private void showPublishList() {
			
		publisher_data.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		GradeClass cancelbtn = new GradeClass();
		cancelbtn.setGrade_level("");
		cancelbtn.setClass_grade("取 消");
		// The cancel entry is appended each time; getPublichList clears the list before refilling
		// it, so one cancel entry sits at the end after each response.
		publisherList.add(cancelbtn);
		if (publisherList != null && publisherList.size() > 0) {
			
			for (int i = 0; i < publisherList.size(); i++) {
				GradeClass gradeClass = publisherList.get(i);
				View view = inflater.inflate(R.layout.student_practice_item,
						null);
				TextView txt_context = (TextView) view
						.findViewById(R.id.context_txt);
				
				String strContent = gradeClass.getClass_grade();
				String id = gradeClass.getGrade_level();
				txt_context.setText(strContent);			
				view.setTag(id);
				if (strContent.contains("默认")) {
					txt_context.setTextColor(getResources().getColor(
							R.color.red));
				}
				if (i == publisherList.size() - 1) {
					txt_context.setTextColor(getResources().getColor(
							R.color.blue));
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							bottom_bg.setVisibility(View.VISIBLE);
							publisher_div.setVisibility(View.GONE);
							
							Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_down);
					        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					        lab_title.setCompoundDrawables(null, null, drawable, null);
							
							doMoive(publisher_div);
						
						}
					});
				} else {
					publish_click(view, true, strContent);
				}
				publisher_data.addView(view);
			}
	
		}
		
		lab_title.setText(defalutTitle);
		
		Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        lab_title.setCompoundDrawables(null, null, drawable, null);
        
	}

	
	//第一次加载不设置教材名称，只设置默认数据
	private void getPublichList() {
		// Requests the publishers for currGradeClass's grade on a pool thread and refills
		// publisherList. The server default goes first, and list entries with the same id are
		// skipped. Unless a pick is pending, it also makes the default the current publisher.
		// Message 6 follows even when parsing fails.
		Runnable task = new Runnable() {
			public void run() {
					
				HashMap<String, Object> resMap = new HashMap<String, Object>();
				HashMap<String, String> map = new HashMap<String, String>();
	
				String grade_id = currGradeClass.getClass_grade();
			
				map.put("action", "getCurrPublisher2016");
				map.put("grade_id", grade_id);
	
				String jsonStr = PublicUtils.getHttpResponse(
			            ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
				
				String message = "";
				
				// The list is emptied before the reply is parsed, so a failed parse leaves only
				// what was added before the error.
				publisherList.clear();
				try {
					JSONObject json = new JSONObject(jsonStr);
					message = json.getString("message");
					if ("1".equals(message)) {
						message = "6";
					}

					JSONObject jsonRes = json.getJSONObject("result");
					JSONObject currObj = jsonRes.getJSONObject("curr");  // 当前版本信息
					
					defalutTitle = "设置教材";
					// A pending pick or edit keeps currPublisher and the fallback title, and the
					// flag is used up here.
					if(!isPublishClisk){					
						currPublisher = currObj.getString("ID");
						defalutTitle = "[默认]" + currObj.getString("PUBLISHER");
					}else{					
						isPublishClisk = false;
					}					
					JSONArray jsonArray = jsonRes.getJSONArray("list");

					String cuurId = currObj.getString("ID");

					GradeClass currgradeClass = new GradeClass();
					currgradeClass.setGrade_level(cuurId);
					currgradeClass.setClass_grade("[默认]"
							+ currObj.getString("PUBLISHER"));
					publisherList.add(currgradeClass);

					for (int i = 0; i < jsonArray.length(); i++) {
						GradeClass gradeClass = new GradeClass();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("PUBLISHER_ID");
						String name = jsonObject.getString("PUBLISHER");
						gradeClass.setGrade_level(id);
						gradeClass.setClass_grade(name);
						if (!cuurId.equals(id)) {
							publisherList.add(gradeClass);
						}
						
					}
					
				} catch (Exception e) {
					defalutTitle = "设置教材";
					
					e.printStackTrace();
				}
	
				Message message2 = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", message);
				message2.setData(bundle);			
				sendMessage(6, "");
			}

		};
		ThreadPoolUtils.execute(task);
	}
	
	
	
	/**
	 * Requests the default publisher for currGradeClass's grade, stores its id and name, and sends
	 * message 5, which starts the class request if it has not run. On a parse error no message is
	 * sent.
	 */
	private void getCurrPublisher() {
		Runnable task = new Runnable() {
			public void run() {
	 
				HashMap<String, Object> resMap = new HashMap<String, Object>();
				HashMap<String, String> map = new HashMap<String, String>();
	
				String grade_id = currGradeClass.getClass_grade();

				map.put("action", "getCurrPublisher2016");
				map.put("grade_id", grade_id);
	
				String jsonStr = PublicUtils.getHttpResponse(
			            ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String message = jsonObj.getString("message");
					if ("1".equals(message)) {
						message = "5";
					}
					JSONObject jsonRes = jsonObj.getJSONObject("result");
					JSONObject currObj = jsonRes.getJSONObject("curr");

					currPublisher = currObj.getString("ID");
					defalutTitle = currObj.getString("PUBLISHER");// 默认教材

					Message message2 = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("result", message);
					message2.setData(bundle);
					sendMessage(5, "");
					
					
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		};
		ThreadPoolUtils.execute(task);
	}

	/**
	 * Gives a picker row its click action. The row's tag becomes currPublisher and its title the
	 * label. The grade cache is cleared and isquery is set again, so queryDataFromDB(false)
	 * rereads every grade under the new publisher and may download missing units.
	 */
	private void publish_click(View view, final boolean isinit,
			final String title) {
		view.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				
				grade_level = "";
				
				nowBox = null;
				
				String id = (String) view.getTag(); // 发布版本ID
				homeworkMap.put("publishTitle", title);
				
				isquery = true;
				lab_title.setText(title);
				defalutTitle = title;
				// Without clearing, grades cached under the old publisher would be skipped by
				// queryDataFromDB.
				gradeUnit.clear(); // 重新加载
				
				publisher_div.setVisibility(View.GONE);
				bottom_bg.setVisibility(View.VISIBLE);

	
				currPublisher = id;
				
				Drawable drawable = getResources().getDrawable(R.drawable.icon_subhomework_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				lab_title.setCompoundDrawables(null, null, drawable, null);
				
				doMoive(publisher_div);
				
				unitTableLayout.removeAllViews();
			
				initP = isinit;
				isPublishClisk = true;
				if(id!=null && "first".equals(id)){
				}
				queryDataFromDB(false);
							
			}
		});
	}

	/**
	 * Shows an update-failure dialog. Types 1 and 3 mean no bound class and type 2 means no bound
	 * textbook. Confirming closes the activity for types 2 and 3, and the second button opens a
	 * support chat.
	 */
	private void showErrorDialog(final int type){
		
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("温馨提示");
		String content = "";
		if(type == 1 || type == 3){
			content = "你的账号没有绑定班级";
		}else if(type == 2){
			content = "你的班级没有绑定教材";
		}
		builder.setMessage("数据更新失败\n原因:"+
						content+"\n请联系客服电话400-000-0000");
		
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() { 
			 public void onClick(DialogInterface dialog, int which) { 
				 dialog.dismiss(); 
				 if(type == 2 || type == 3){
					 SettingHomeworkActivity.this.finish();
				 }
			 } 
		 }).setNegativeButton("qq客服", new DialogInterface.OnClickListener() {
	   		@Override
	   		public void onClick(DialogInterface dialog, int which){
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
	   		try {
	   			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	   		} catch (ActivityNotFoundException e) {
	   			e.printStackTrace();
	   		}
	   		}
	   	});
		builder.create().show();
		
	}
	
	// 实现Handler，进行消息处理
	private MainMessageHandler.HandlerMessageListener handlerListener = new MainMessageHandler.HandlerMessageListener() {

		// Every message first hides the loading layer; each case then carries on the step its
		// runnable finished.
		@SuppressWarnings("unchecked")
		@Override
		public void onHandleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			Object obj = msg.obj;
			
			switch (msg.what) {
			case 1: // 初始化班级数据
				
				String message = (String) obj;
				
				// "-1" ends the session. "-4" and "0" only show feedback. Any other message builds
				// the class grid, including when the class request did not succeed.
				if ("-1".equals(message)) {
					PublicUtils.SessionOut(context);
					
					break;
				}else if("-4".equals(message)){
					Toast.makeText(context, "您已布置当日作业，请选择其他日期!",
							Toast.LENGTH_SHORT).show();
				}
				else if ("0".equals(message)) {// 网络请求失败
					loaderror.setVisibility(View.VISIBLE);
					Toast.makeText(context, "找不到数据,请检查网络是否正常!",
							Toast.LENGTH_SHORT).show();
					loadclassSuccess = false;
				}
				
				else {
					workSpace();

				}
				break;
			case 2: // 上传提交数据
				if (loadingdialog != null) {
					loadingdialog.dismiss();
					loadingdialog = null;
				}
				
				Map<String, Object> map = (Map<String, Object>) obj;
				String errorStr = map.get("error").toString();
				// On success the assigned-homework list is reloaded, so page three shows the new
				// item. The result intent is set only when the dialog is confirmed.
				if("1".equals(map.get("result").toString())){
					StatService.onEvent(context, "teacherEvent", "布置作业-布置成功");
					
					CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
							context);
					resultBuilder.setTitle("提交结果");
					resultBuilder.setMessage("布置作业成功。");
					resultBuilder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("refresh", 2);
									setResult(Activity.RESULT_OK, intent);
									
								}
							});
					resultBuilder.create().show();

					getHomeWorkData();
					
				}
				else{
					if("-1".equals(map.get("result").toString()))
					{
						PublicUtils.SessionOut(context);
					}
					else
					{
						Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();

					}
				}						
				break;
			case 3: //显示已布置作业	
						
				showThreePage();
				break;
				
			case 4: //显示作业列表	
				if(homeworkList!=null && homeworkList.size()>0){
					String homeworkinfo = "\n您已成功布置 :\n";
					for (int i = 0; i < homeworkList.size(); i++) {
						HomeWork homework = homeworkList.get(i);
						homeworkinfo+= homework.getAssign_date()+"["+
								homework.getClass_name()+"]作业\n";
					}
					homeworklistView.setText(homeworkinfo);				
				}else{
					homeworklistView.setVisibility(View.GONE);
				}
				
				break;
			case 5: //获取当前版本	
				// defalutTitle was set by getCurrPublisher just before this message.
				homeworkMap.put("publishTitle", defalutTitle);
				
				if(!isClassInit)
				{
					getClassData();
				}
				
				break;
			case 6: //显示发布列表
				showPublishList();
				break;
			case 7: //显示朗读发布
				showReadDetail();
				
				break;
			case 8: //显示单词或课文听写发布
				showDicDetail();	
				break;
			case 9: //删除听写
				
				Map<String, Object> map2Resp = (Map<String, Object>) obj;
				if("1".equals(map2Resp.get("result").toString())){
			        
					// 重新获取
					getHomeWorkData();
				    Toast.makeText(SettingHomeworkActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SettingHomeworkActivity.this, "删除失败", Toast.LENGTH_LONG).show();
				}
			
				break;
			case 10:
				showErrorDialog(3);
				break;
			}
		}
	};
	/**
	 * Field initializers run in order, so handlerListener is already set when this handler is
	 * built; swapping the two declarations would pass null.
	 */
	private MainMessageHandler msgHandler = new MainMessageHandler(
			handlerListener);

	// 获取班级信息
	class GradeClassRunnable implements Runnable {

		/**
		 * Requests the class list. On message "1" it stores the classes and a fresh classUnitlist,
		 * and an empty list sends message 10, which ends in a closing error dialog. In every other
		 * case message 1 carries the server message to the handler.
		 */
		@Override
		public void run() {
			GradeClassHandler gradeClassHandler = SettingService.getClassList("0");
			if (gradeClassHandler.getMessage().equals("1")) { // 数据获取成功
				classlist = gradeClassHandler.getLstGradeClass();
				classUnitlist = new ArrayList<GradeClass>();
				if(classlist.size()<=0)
				{
					sendMessage(10,"");
					return;
				}
				else
				{
					currGradeClass = classlist.get(0);
					grade_level = currGradeClass.getGrade_level();
				}
			}

			sendMessage(1, gradeClassHandler.getMessage());
		}

	}

	// 布置作业
	class SumitHomeWorkRunnable implements Runnable {
		/**
		 * Posts the map given by setHomeworkMap and replies with message 2, carrying result and
		 * error. A missing error becomes "". Any exception, including a failed parse, produces
		 * result "0" and a network message, so the handler always closes the progress dialog.
		 */
		private Map<String, String> homeworkMap;

		public void setHomeworkMap(Map<String, String> homeworkMap) {
			this.homeworkMap = homeworkMap;
		}

		@Override
		public void run() {

			try {
				
				String xmlstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, homeworkMap, false, null);				
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonElement em = parser.parse(xmlstr);
				JsonObject jobject = em.getAsJsonObject();					
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("result",jobject.get("message").getAsString());
				
				Object o = jobject.get("error");
				map.put("error",o == null ? "":jobject.get("error").getAsString());
				
				
				sendMessage(2, map);

	            
			} catch (Exception e) {
				// On failure message 2 carries an error, so the progress dialog is closed.
				e.printStackTrace();
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("result", "0");
				map.put("error", "找不到数据,请检查网络是否正常!");
				sendMessage(2, map);
			}
		}

	}
	
	// 获取已布置的作业
	class HomeworkRunnable implements Runnable {
		/**
		 * Fetches recent homework for the summary text. Message 4 is sent even when the request
		 * fails, and the handler then hides the summary.
		 */
		@Override
		public void run() {

			HomeWorkHandler handler = SettingService.getHomeWork("", 20, "0",null, null);
			if (handler.getMessage().equals("1")) {
				homeworkList = handler.getLstHomeWork();
			}

			sendMessage(4, "1");
		}
	}

	// 获取听写作业详情
	class getDicDetailRunnable implements Runnable {
		/**
		 * Fetches listening detail for score_id, with type 1 for words and 2 for sentences. It
		 * copies the publisher, class and date into the shared fields and homeworkMap, and joins
		 * the unit, subject and vocab ids into a new HomeWork. initCheckUI and doOnePage then use
		 * it to preselect. Message 8 shows the result.
		 */
		@Override
		public void run() {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getDicDetail");
			map.put("sid", score_id);
			String dicword = homeworkMap.get("dic_word_id");
			String sen_id = homeworkMap.get("dic_sentence_id");
			if(edit_type ==Edit_type.WORDLISTENING){
				map.put("did", dicword);
				map.put("type", "1");
			}else if(edit_type ==Edit_type.SENLISTENING){
				map.put("did", sen_id);
				map.put("type", "2");
			}
			map.put("sid", score_id);
			
			String jsonstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);				
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonstr);		
			Map<String,Object> resmap = new HashMap<String,Object>();
			
			JsonObject mapObj = element.getAsJsonObject();
			
			String message = mapObj.get("message").getAsString();
			
			JsonObject resObj = mapObj.get("result").getAsJsonObject();
			JsonObject scoreObj = resObj.get("score").getAsJsonObject();
			JsonArray unitsArray = resObj.get("units").getAsJsonArray();
			JsonArray subjectArray = resObj.get("subjects").getAsJsonArray();
			JsonArray vocabsArray = resObj.get("vocabs").getAsJsonArray();
			
			 currPublisher = (String) scoreObj.get("PUBLISHER_ID").getAsString();	//设置当前默认						
			 String classId = scoreObj.get("CLASS_ID").getAsString();							
			 String className = scoreObj.get("CLASS_NAME").getAsString();
			
	        homeworkMap.put("class_id", classId);
	        homeworkMap.put("class_name", className);
	        nowAsignDate = scoreObj.get("ASSIGN_DATE").getAsString();
	                
			String unitId = "";
			String subjectId = "";
			String vocabId = "";
		
			for (int i = 0; i < unitsArray.size(); i++) {
				JsonElement unitElement = unitsArray.get(i);
				JsonObject unitObject = unitElement.getAsJsonObject();
				String uid = unitObject.get("UNIT_ID").getAsString();
				
				unitId += uid;
				if(i<unitsArray.size()-1){
					unitId +=",";
				}
			}
			
			for (int i = 0; i < subjectArray.size(); i++) {
				JsonElement subjectElement = subjectArray.get(i);
				JsonObject subjectObject = subjectElement.getAsJsonObject();
				String subid = subjectObject.get("SUBJECT_ID").getAsString();
				
				subjectId += subid;
				if(i<subjectArray.size()-1){
					subjectId +=",";
				}
			}
			
			for (int i = 0; i < vocabsArray.size(); i++) {
				JsonElement vocabsElement = vocabsArray.get(i);
				JsonObject vocabsObject = vocabsElement.getAsJsonObject();
				String vid = vocabsObject.get("VOCAB_ID").getAsString();
				
				vocabId += vid;
				if(i<vocabsArray.size()-1){
					vocabId +=",";
				}
			}
						
			    // Replacing homework keeps edit mode on but drops every field except the ids set
			    // below.
			    homework = new HomeWork();
			
				String id = scoreObj.get("ID").getAsString();							
				homework.setClass_ids(classId);
				homework.setUnit_id(unitId);
				homework.setSubject_id(subjectId);
				homework.setSentence_id(vocabId);			

			resmap.put("result",mapObj.get("message").getAsString());

			sendMessage(8, map);
		}
	}
	
	// 删除听写作业
	class deleteDicDetailRunnable implements Runnable {
		/**
		 * Deletes one listening part of score_id (type 1 words, 2 sentences) and reports through
		 * message 9, whose handler reloads the list only when the result is "1".
		 */
		@Override
		public void run() {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "delHomework");
			map.put("score_id", score_id);
			String dicword = homeworkMap.get("dic_word_id");
			String sen_id = homeworkMap.get("dic_sentence_id");
			if(edit_type ==Edit_type.WORDLISTENING){
				map.put("dic_id", dicword);
				map.put("type", "1");
			}else if(edit_type ==Edit_type.SENLISTENING){
				map.put("dic_id", sen_id);
				map.put("type", "2");
			}
		
			
			String jsonstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);				
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonstr);		
		
			JsonObject mapObj = element.getAsJsonObject();
			
			String message = mapObj.get("message").getAsString();
			

			Map<String,Object> resmap = new HashMap<String,Object>();
			resmap.put("result",mapObj.get("message").getAsString());
			
			sendMessage(9, resmap);
		}
	}
	
	// 获取朗读作业详情
	class getReadRunnable implements Runnable {
		/**
		 * Same flow as the listening detail fetch, with message 7. Vocabulary ids are read from
		 * VOCABULARY_ID here instead of VOCAB_ID.
		 */
		@Override
		public void run() {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getReadDetail");
			map.put("sid", score_id);					
			
			String jsonstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);				
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonstr);		
			Map<String,Object> resmap = new HashMap<String,Object>();
			
			JsonObject mapObj = element.getAsJsonObject();
			
			String message = mapObj.get("message").getAsString();
			
			JsonObject resObj = mapObj.get("result").getAsJsonObject();
			JsonObject scoreObj = resObj.get("score").getAsJsonObject();
			JsonArray unitsArray = resObj.get("units").getAsJsonArray();
			JsonArray subjectArray = resObj.get("subjects").getAsJsonArray();
			JsonArray vocabsArray = resObj.get("vocabs").getAsJsonArray();
			
			 currPublisher = (String) scoreObj.get("PUBLISHER_ID").getAsString();	//设置当前默认						
			 String classId = scoreObj.get("CLASS_ID").getAsString();							
			 String className = scoreObj.get("CLASS_NAME").getAsString();
			
	        homeworkMap.put("class_id", classId);
	        homeworkMap.put("class_name", className);
	        nowAsignDate = scoreObj.get("ASSIGN_DATE").getAsString();
	                
			String unitId = "";
			String subjectId = "";
			String vocabId = "";
		
			for (int i = 0; i < unitsArray.size(); i++) {
				JsonElement unitElement = unitsArray.get(i);
				JsonObject unitObject = unitElement.getAsJsonObject();
				String uid = unitObject.get("UNIT_ID").getAsString();
				
				unitId += uid;
				if(i<unitsArray.size()-1){
					unitId +=",";
				}
			}
			
			for (int i = 0; i < subjectArray.size(); i++) {
				JsonElement subjectElement = subjectArray.get(i);
				JsonObject subjectObject = subjectElement.getAsJsonObject();
				String subid = subjectObject.get("SUBJECT_ID").getAsString();
				
				subjectId += subid;
				if(i<subjectArray.size()-1){
					subjectId +=",";
				}
			}
			
			for (int i = 0; i < vocabsArray.size(); i++) {
				JsonElement vocabsElement = vocabsArray.get(i);
				JsonObject vocabsObject = vocabsElement.getAsJsonObject();
				String vid = vocabsObject.get("VOCABULARY_ID").getAsString();
				
				vocabId += vid;
				if(i<vocabsArray.size()-1){
					vocabId +=",";
				}
			}
			 					
			    homework = new HomeWork();
			
				String id = scoreObj.get("ID").getAsString();							
				homework.setClass_ids(classId);
				homework.setUnit_id(unitId);
				homework.setSubject_id(subjectId);
				homework.setSentence_id(vocabId);			

			resmap.put("result",mapObj.get("message").getAsString());
			
			sendMessage(7, map);
		}
	}
	
	// 获取已布置作业
	class getHomeWorkRunnable implements Runnable {
		/**
		 * Fetches page-three data with the date, class and score id from homeworkMap, keeps the
		 * whole response in homeWorkObject, and sends message 3 to render it.
		 */
		@Override
		public void run() {

			HashMap<String, String> map = new HashMap<String, String>();
			String assign_date = homeworkMap.get("assign_date");
			String class_id = homeworkMap.get("class_id");
			String score_id = homeworkMap.get("score_id");
			map.put("action", "getHomework");
			map.put("assign_date", assign_date);
			map.put("class_id", class_id);
			map.put("score_id",score_id);
			
			
			String jsonstr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);				
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonstr);		
			
			homeWorkObject = element.getAsJsonObject();
			String message = homeWorkObject.get("message").getAsString();
			

			Map<String,Object> resmap = new HashMap<String,Object>();
			resmap.put("result",homeWorkObject.get("message").getAsString());

			
			sendMessage(3, map);
		}
	}

	// 更新教材数据
	class UnitRunnable implements Runnable {
		/**
		 * Runs DataBaseUpdate for classUnitlist on the main thread. When not in init mode it works
		 * in publisher mode. When the update reports a Boolean at the end, it clears isquery and
		 * queries the database again with the same mode.
		 */
		private boolean isInit;

		public void setInit(boolean isInit) {
			this.isInit = isInit;
		}

		@Override
		public void run() {
			DataBaseUpdate update = new DataBaseUpdate(SettingHomeworkActivity.this);
			update.setClassList(classUnitlist);
			if(!isInit)
			{
				update.isPublisher = true;
			}
			if (updateProgress != null) {
				update.updateProgress = updateProgress;
			}
			Log.d("UnitRunnable", String.valueOf(isInit));
			HandlerListener listener = new HandlerListener() {

				@Override
				public void onStar(Object obj) {
				}

				@Override
				public void onEnd(Object obj) {
					if (obj instanceof Boolean) { // 更新状态
						// Clearing isquery first keeps the repeated query from starting another
						// download for grades that are still missing.
						isquery = false;
						queryDataFromDB(isInit);
					}
				}

				@Override
				public void onError(Object obj) {
				}
			};
			update.setHandlerListener(listener);
			update.star();
			
			
		}

	}

	// 加载UnitPanel
	class UnitPanel implements Runnable
	{
		private List<Unit> unitlist;

		public void setUnitlist(List<Unit> unitlist) {
			this.unitlist = unitlist;
		}

		/**
		 * Rebuilds the unit grid for one grade: clears the grid, the toggle list and the adapter,
		 * then lays out three unit toggles per row. A null list leaves everything empty.
		 * initCheckUI(3) then preselects edit-mode units.
		 */
		@Override
		public void run() {
          	unitTableLayout.removeAllViews();
	        ckbUnitList.clear();  			
	        adapter.setData(new ArrayList<Unit>());    // 清空数据
	        adapter.refrash();
	        adapter.notifyDataSetChanged();
			if(unitlist != null){
				int size = unitlist.size();
				for (int i = 0; i < size; i++) {
					if (i % 3 == 0) {
						row = new TableRow(context);
						row.setPadding(1, 2, 1, 2);
						unitTableLayout.addView(row);
					}
					Unit unit = unitlist.get(i);
					
	                // ckbUnitList was just cleared, so this call leaves the adapter empty until
	                // units are checked.
	                if (i == 0) {
	                	checkListBox(unit);
	                }
	
					ckbox = new ToggleButton(context);
					String txt = "Unit " + unit.getUnit_num();
					
					ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);
					ckbox.setGravity(Gravity.CENTER);
					ckbox.setPadding(15, 15, 15, 15);
					ckbox.setText(txt);
					ckbox.setTextOff(txt);
					ckbox.setTextOn(txt);
					ckbox.setTag(unit);
					ckbox.setWidth(PublicUtils.getPixelByDip(SettingHomeworkActivity.this,73));
					int height = PublicUtils.getPixelByDip(SettingHomeworkActivity.this,34);
					if(screenWidth<=600){
						height = PublicUtils.getPixelByDip(SettingHomeworkActivity.this,36);
					}
					ckbox.setHeight(height);
					ckbox.setTextColor(getResources().getColor(R.color.gray));
					ckbox.setOnCheckedChangeListener(new CheckedChangeListener());
					
					TableRow.LayoutParams lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					
					lp.setMargins(15, 15, 15, 15);
					row.addView(ckbox, lp);
					if(!ckbUnitList.contains(ckbox)){
					   ckbUnitList.add(ckbox);
					}
				}
				initCheckUI(3); // 初始单元							
			}

		}
	}

	/**
	 * Recolors a unit toggle and rebuilds the tree adapter through checkListBox from every checked
	 * unit of the same grade level.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ToggleButton ckbox = (ToggleButton) buttonView;
			if (isChecked) {
				ckbox.setTextColor(getResources().getColor(R.color.white));
			} else {
				ckbox.setTextColor(getResources().getColor(R.color.gray));
			}
			Object obj = buttonView.getTag();
			
			checkListBox(obj);
		}
		
	}

	
	// 按钮事件
	class BtnOnClickListener implements View.OnClickListener {
		/**
		 * Tag 1 validates page one or page two, tag 2 goes back one page, tag 3 submits, and tag 4
		 * either returns an edit to page three or closes the screen.
		 */
		@Override
		public void onClick(View v) {
           if(v!=null && v.getTag()!=null){
        	   String tag = v.getTag().toString().trim();
        	   boolean checked = true;
        	   btn_finish.setVisibility(View.GONE);  //布置三个模块按钮
        	   if (tag.matches("\\d+")) {
           		switch (Integer.valueOf(tag)) {
					// On page three or later, "next" has no break and falls through to the back
					// branch.
					case 1:// 下一步
						if(nowPage == 1){
							 doOnePage(checked);
							 break;
						}
						else if(nowPage == 2){
							checked = doTwoPage(checked);
							break;
						}
						// 其他页面按返回处理
					case 2: // 返回
						 
						if(nowPage == 2){
							btn_qq.setVisibility(View.VISIBLE);//底部三个模块修改
							mInfoLayout1.setVisibility(View.VISIBLE);
							btn_next.setVisibility(View.VISIBLE);		
							mInfoLayout2.setVisibility(View.GONE);
							btn_submit.setVisibility(View.GONE);
							btn_return.setVisibility(View.GONE);
							btn_back.setVisibility(View.VISIBLE);
							
							if(edit_type!=null && edit_type!= Edit_type.READING)
							{
								lab_title.setVisibility(View.GONE);
							}
							else
							{
								div_publish.setVisibility(View.GONE);
								lab_title.setVisibility(View.GONE);
							}
																			
							mInfoLayout3.setVisibility(View.GONE);
							
							bottom_bg.setVisibility(View.VISIBLE);
							
						}
						
						if(nowPage == 3){
							mInfoLayout1.setVisibility(View.GONE);
							btn_next.setVisibility(View.VISIBLE);		
							mInfoLayout2.setVisibility(View.VISIBLE);
							btn_submit.setVisibility(View.VISIBLE);
							btn_return.setVisibility(View.VISIBLE);
							btn_back.setVisibility(View.GONE);
							
							mInfoLayout3.setVisibility(View.GONE);
							
							bottom_bg.setVisibility(View.VISIBLE);
							
						}
						// The counter drops whatever page was shown, so back on page one leaves it
						// at 0.
						nowPage -= 1;
						break;
					case 3: //提交	
						
						 doSubmit();
						break;
					case 4:
						//完成按钮	
		        		
						if(homework != null){
							isEdit = true;
							showThreePage();
						}else{
							SettingHomeworkActivity.this.finish();
						}
						break;
					default:
						System.out.println("没有定义事件");
						break;
           		}
        	   }
           }
		}
	}

	// 联系客服弹窗
	AskPopupWindow menuWindowDialog;
	/**
	 * Handles the support popup: one button opens a chat link, the other places a call. Without
	 * CALL_PHONE permission the call branch returns before the popup is dismissed.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_qq:				
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_ring:
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(getString(R.string.app_phone)));
				if (ActivityCompat.checkSelfPermission(SettingHomeworkActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				startActivity(phoneIntent);
				break;
			default:
				break;
			}
			menuWindowDialog.dismiss();
		}
	};
	
	/**
	 * Toggles the publisher panel with a 200 ms slide. A null tag on the panel means closed: it is
	 * marked open (panel tag false, lab_title tag true), made visible and slid in from below.
	 * Otherwise both tags are cleared and the panel slides out, becoming GONE when the animation
	 * ends.
	 */
	private void doMoive(View viewcontext){
		
		final View thisView= viewcontext;
		
		int[] desplay = PublicUtils.getDisplay(this);
		int screenHeight = desplay[1];

    	// These are absolute pixel deltas: X moves from 1 px to 0, and Y uses the screen height
    	// value passed through getPixelByDip as the offset.
    	TranslateAnimation scaledownaction = new TranslateAnimation(
				1.0f, 0.0f,
				PublicUtils.getPixelByDip(this,screenHeight), 0.0f); 
		
    	TranslateAnimation scaleupupaction = new TranslateAnimation(
				1.0f, 0.0f,
				0.0f, PublicUtils.getPixelByDip(this,screenHeight)); 
    	
    	scaleupupaction.setDuration(200);

    	scaledownaction.setDuration(200);
    	
    	scaledownaction.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
    		
    	});
    	
    	scaleupupaction.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				thisView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
    		
    	});
		
    	Boolean isinit = false;
		// The panel's tag is the open/closed flag; lab_title's tag is kept in step so its click
		// handler picks the matching branch.
		if (viewcontext.getTag() == null) { // 关闭
		   isinit = true;
		}
		
		
		if (isinit == false) {
			viewcontext.setTag(null);
			lab_title.setTag(null);
			
			viewcontext.startAnimation(scaleupupaction);
			
		} else {	
			
			viewcontext.setTag(false);
			lab_title.setTag(true);  //最新作业版本title标示
			
			thisView.setVisibility(View.VISIBLE);
			
			viewcontext.startAnimation(scaledownaction);
			
		}	
	}

}
