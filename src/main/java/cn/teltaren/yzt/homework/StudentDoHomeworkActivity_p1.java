/*
 * Lets a student read homework sentences aloud, has a speech-evaluation engine score the
 * recordings, and submits the audio and scores to the server. onCreate wires the views and starts
 * a background fetch. Its result reaches getDataHandler, which calls showHomeWorkList to build the
 * sentence rows. That call also fills recorderFiles, the per-row state keyed "0" to "n-1", and
 * submitScoreResult, the unit/subject/item tree later sent as JSON. Recording is a loop:
 * doPlayAction starts row 0, startRecorder hands the row to SingBase, and progressThread feeds
 * ticks to progressHandler, which moves currItemIndex on row by row while onResult and showResult
 * attach scores. Submitting converts the .wav files to mp3 off the UI thread, uploads them by the
 * method in uploadType and then posts the text submission. submitHomeworkHandler turns the outcome
 * into progress, success or a retry dialog.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.user.TestRecodActivity;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.LameUtil;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.WordClickPlayCallBack;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;
import cn.teltaren.yzt.util.yzs.SSBuilder;
import cn.teltaren.yzt.util.yzs.Word;

import com.baidu.mobstat.StatService;
import com.chinanetcenter.wcs.android.api.FileUploader;
import com.chinanetcenter.wcs.android.listener.MultiUploadListener;
import com.csf.lame4android.utils.FLameUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.xs.AIRecorder;
import com.xs.SingEngine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SingEngine.ResultListener so the evaluation engine started through singBaseEngine
 * reports back here. Only onResult does any work: it forwards the JSON to showResult, and the
 * other callbacks are left empty.
 */
public class  StudentDoHomeworkActivity_p1 extends Activity implements SingEngine.ResultListener{
	
	/**
	 * Used whenever a sentence has no recorded audio path; its completion is handled by
	 * mTtsListener, which may start recording.
	 */
	private SpeechSynthesizer mTts; //语音转写
	private  ImageView 		       btn_more;//更多按钮
	private RelativeLayout   bottom_memu;//底部导航条
	private ImageView                 ico_close;//关闭按钮
	private RelativeLayout         close_div; //关闭层
	private Button 						btn_contiue;//继续
	private Button 						btn_redo;//重做
	private Button 						 btn_close;//关闭
	private Button 						btn_submit;//提交
	private TextView 						btn_replay;//重听
	private LinearLayout 			      layout_center;
	private RoundProgressBar    layout_Progress;
	/**
	 * Running row counter filled by showHomeWorkList. After the list is built it equals the number
	 * of sentence rows and serves as the upper bound for currItemIndex.
	 */
	private int                 itemIndex =0; 
	/**
	 * Row currently being recorded. progressHandler advances it, and it also bounds how far play()
	 * replays.
	 */
	private int					currItemIndex =0;//当前项目
	/**
	 * Row currently being replayed by play(); reset to 0 before each replay starts.
	 */
	private int                 currPlayIndex =0;
	private ScrollView layout_center_bottom =null; //显示滚动条区域
	/**
	 * Per-row state keyed by the row index as a decimal string. Holds text, author, audiopath,
	 * rawpath, mp3path, httpfile and isupdate ("0" not uploaded, "1" uploaded or skipped). Later
	 * steps add ishandle, score, scoreDetails and showScore.
	 */
	private HashMap<String,HashMap<String,Object>> recorderFiles  = new HashMap<String,HashMap<String,Object>>();
	private String dateStr;//作业日期
	/**
	 * Counts finished uploads. Both upload paths start the text submission once it reaches
	 * recorderFiles.size(), and submitHomework resets it to 0.
	 */
	private int updateFileCount=0;//上传文件数
	private PreferencesUtils preferences;
	private String childId = "";//学生id
	private static final String SIGN_MH_CH = "：";
	private static final String SIGN_MH_EN=":";
	private ArrayList<ItemBean> itemList=new ArrayList<ItemBean>();
	private HomeworkBean homeworkBean;
	LayoutInflater inflater;
	ArrayList<Map<String,Object>>  mapList;
	HashMap<String,Object> keyMap;
	private boolean isAllPlay= false;
	/**
	 * 0 slow, 1 normal, 2 fast. progressThread stretches a row's recording window by 1.4 at 0 and
	 * shrinks it to 0.6 at 2.
	 */
	private int speed =1;
    private ImageView but_record;
    
	private int selectScoreItemIndex;
    private List<ScoreBean> historyList;
    private   Button  switch_reading ;
    private   Button  switch_speed;
    private   PopupWindow  popupWindow ; 
    private    View view;
    private boolean isSingle;
    /**
     * Built once in findView and reused as the upload progress dialog on every submission.
     */
    cn.teltaren.yzt.util.widget.ProgressDialog.Builder  resultBuilder =null;
    private RelativeLayout nav_div;
    private PlaySystemSound  playSystemSound=null;
    private DataOutputStream out = null;
    /**
     * Row index to the sentence's content layout, whose background setReading switches to show the
     * active row.
     */
    Map<Integer,RelativeLayout> textViewContentMap =  new HashMap<Integer,RelativeLayout>();
    /**
     * Row index to that row's round progress ring; the ring of the active row becomes
     * layout_Progress.
     */
    Map<Integer,RoundProgressBar> progressMap =  new HashMap<Integer,RoundProgressBar>();
    /**
     * Animation of the speaker icon last started. Every path that ends or replaces playback stops
     * it and shows frame 2 as the resting image.
     */
    AnimationDrawable nowAnimationDrawable;
    private boolean isPause =false;//暂停
	private boolean isPlay =false;//正在播放
	private boolean isRecord =false;//正在录音
	/**
	 * Loop condition for progressThread. Clearing it ends the tick stream for the current row.
	 */
	private boolean isRunning=false;//线程是否在运行
	/**
	 * Follow-read mode, toggled in the popup. When set, the row's reference audio plays first and
	 * recording starts on its completion.
	 */
	private boolean                 isRepeat=false;//跟读
	private PowerManager.WakeLock wakeLock;//屏锁
	private ProgressDialog proDialog=null;//进度条对话框
	private boolean  isfinish = false;//是否完成
	private boolean  isuploading = false;//是否上传中
	private boolean            isInit =false;
	//播放
	private int      size =1;
	/**
	 * Vertical scroll offset of layout_center_bottom, kept so the active row stays in view as rows
	 * advance.
	 */
	private  int    height =0;
	/**
	 * Comma-terminated list of weak words built by showResult and sent as "errorword" with the
	 * submission.
	 */
	private  String       errorWord="";
	private  double    totalScore=0;
	private  int             avgScore=0;
	private  RelativeLayout study_error_div;
	private  boolean                 isDeviceError;//是否是设备错误（麦克风被第三方占用）
	private  List<String>   schoolIdList= new ArrayList<String>();
	private static final int HTTP_UPLOAD_TYPE=1;
	private static final int WCS_UPLOAD_TYPE=2;
	private static final int QINIU_UPLOAD_TYPE=3;
	/**
	 * Starts as HTTP, but onCreate switches it to QINIU_UPLOAD_TYPE; submitHomework branches on
	 * it.
	 */
	private int uploadType=HTTP_UPLOAD_TYPE;//上传方法
	private TextView txt_title,txt_date;
	String mDir;
	private Context context;
	private ProgressBar updateProgress;
	private ArrayList<Map> submitScoreResult = null;
	private String isAdd;
	MediaPlayer  mp = new MediaPlayer();
	private static long engine=0;
	private static String currentEngine=null;
	private GoogleApiClient client;
	private AIRecorder  recorder =null;
	SingBase singBaseEngine;
	private float recordDuration=0.0f;
	private double recordStartTime=0.0;
	/**
	 * Row index to the whole item view; togglePlay uses it to show or hide every row's play icon.
	 */
	Map<Integer,View> allPlayMap =  new HashMap<Integer,View>();
	/**
	 * Folder under mDir, created in findView, where the upload library's FileRecorder keeps upload
	 * progress records.
	 */
	private String qiniuDir;
	private IOralEvalSDK oralEvalSDK;
	
	JSONObject params = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_dohomework); 
		PublicUtils.activityList.add(this);
	    //应该给应用设置一个APPkey
	   SpeechUtility.createUtility(this, "appid=" + ServerUrl.xunfeiAppId);
	   // mTtsInitListener does nothing, so any failure to initialise shows up only when speaking.
	   mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
	   PublicUtils.setParam(mTts);
	   // Overrides the HTTP default, so submitHomework takes the token-plus-UploadManager path
	   // unless getDataHandler later switches the type to WCS.
	   uploadType=QINIU_UPLOAD_TYPE;
		findView();
		initParam();
		setListener();
		getHomeWorkData();
		TestingRecord(); 
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		// The activity is passed both as context and as the ResultListener that receives scores.
		singBaseEngine = new SingBase(this,this);
		singBaseEngine.initSingEngine();
	}
private void findView(){
	btn_more = (ImageView) findViewById(R.id.btn_more);
	bottom_memu= (RelativeLayout) findViewById(R.id.bottom_memu);
	ico_close= (ImageView) findViewById(R.id.ico_close);
	close_div= (RelativeLayout) findViewById(R.id.close_div);
	btn_contiue= (Button) findViewById(R.id.btn_contiue);
	btn_replay= (TextView) findViewById(R.id.btn_replay);
	btn_submit= (Button) findViewById(R.id.btn_submit);
	btn_redo= (Button) findViewById(R.id.btn_redo);
	btn_close= (Button) findViewById(R.id.btn_close);
	layout_center= (LinearLayout) findViewById(R.id.layout_center);
	txt_title= (TextView) findViewById(R.id.txt_title);
	txt_date= (TextView) findViewById(R.id.txt_date);
	nav_div= (RelativeLayout) findViewById(R.id.nav_div);
	study_error_div= (RelativeLayout) findViewById(R.id.study_error_div);
	playSystemSound = new PlaySystemSound(this);
	layout_center_bottom= (ScrollView) findViewById(R.id.layout_center_bottom);
	but_record= (ImageView) findViewById(R.id.but_record);
	// startRecorder appends the row index and ".wav" or ".mp3" directly to this string to form
	// file paths.
	mDir =PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR;
	qiniuDir =mDir+File.separator+"qiniu";
	File qniufile = new File(qiniuDir);
	if(!qniufile.exists()){
		qniufile.mkdirs();
	}
	// Submission stays disabled until a full recording pass ends in progressHandler.
	setButtonStatus(btn_submit,false);
	btn_replay.setVisibility(View.GONE);
	context=this;
	resultBuilder =  new cn.teltaren.yzt.util.widget.ProgressDialog.Builder(context);;
	}
	/**
	 * If the "Tested" preference is not yet true, opens TestRecodActivity on top of this screen.
	 * This method never sets the flag itself.
	 */
	private void TestingRecord(){//测试录音设备是否正常
		preferences = PreferencesUtils.getnewInstance(context);
		boolean tested =preferences.getPrvBoolean("Tested", false);
		if(!tested){
			Intent intent = new Intent();
			intent.setClass(this, TestRecodActivity.class);
			startActivity(intent);
		}
	}
	
/**
 * 初始化参数
 */
	
	    
	private void initParam(){
		historyList = new ArrayList<ScoreBean>();
		// The intent must carry historyList as an Object[] of ScoreBean; the loop dereferences it
		// without a null check.
		Object[]  objs = (Object[]) getIntent().getSerializableExtra("historyList");
		for (Object obj : objs) {
			historyList.add((ScoreBean) obj);
		}
		Bundle extras=getIntent().getExtras();
		selectScoreItemIndex= extras.getInt("selectScoreItemIndex");
		isSingle=extras.getBoolean("isSingle");
		preferences = PreferencesUtils.getnewInstance(this);
		
		childId =preferences.getPrvString("childid", "");
		
		inflater = LayoutInflater.from(this);
		// selectScoreItemIndex picks which homework of historyList this screen works on. The same
		// bean supplies the id that getHomeWorkData queries.
		ScoreBean bean=historyList.get(selectScoreItemIndex);
		isAdd = bean.getIsadd();
		// Turns "true"/"false" into "1"/"0" for the server's is_add field. Any other value passes
		// through unchanged, and the success path maps it back to text.
		if("true".equals(isAdd)){
			isAdd="1";
		}else if("false".equals(isAdd)){
			isAdd="0";
		}
		dateStr=bean.getDate();
		txt_date.setText(bean.getDate()+"作业");
		//初始化判断是否第一次做作业
		boolean isfirst =  preferences.getPrvBoolean("doHomeworkFirst", true);
		if(isfirst){
			preferences.putPrvBoolean("doHomeworkFirst", false);
			nav_div.setVisibility(View.VISIBLE);
		}else{
			nav_div.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取使用WCS上传的学校列表
	 */
	private     void     getSchoolWCSSchool(){
		// Fetches the school list off the UI thread and posts result "2". getDataHandler then
		// switches uploadType to WCS when the child's school id is in the list.
		Runnable t=new Runnable() {
			@Override
			public void run() {
				Map<String,Object> resMap = HomeWorkService.getWCSSchools();
				schoolIdList = (List<String>) resMap.get("dataList");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", "2");
				message.setData(bundle);
				getDataHandler.sendMessage(message);
				
			}
		};
		ThreadPoolUtils.execute(t);
	}
	/**
	 * 获取作业数据
	 */
	
	private void getHomeWorkData(){
		// Reuses a progress dialog that is already showing, so a retry from the error overlay does
		// not stack dialogs.
		if(proDialog==null||!proDialog.isShowing()){
		  proDialog = ProgressDialog.show(this, "", "数据查找中...请稍后...", false); 	
		}
		Runnable t =new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. homeworkBean is assigned before the message is sent, so
				// getDataHandler can read it when handling result "1". The message string from the
				// parsed response picks the handler branch ("1", "0", "500" or "-1").
				ScoreBean bean = historyList.get(selectScoreItemIndex);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "gethomeworkById");
				map.put("score_id", bean.getId());
				String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,StudentDoHomeworkActivity_p1.this);
				HomeworkSaxHandler handler = (HomeworkSaxHandler) PublicUtils.getHandler(new HomeworkSaxHandler(),xmlStr);
				homeworkBean = handler.getHomeworkBean();
				String result = homeworkBean.getMessage();
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);
	}
	/**
	 * 显示作业列表
	 */
	private   void    showHomeWorkList(){
		// Builds three things in step: the view tree, submitScoreResult (unit → subject → item,
		// each item tagged with rowIndex), and the per-row maps recorderFiles, textViewContentMap
		// and progressMap, all keyed by the running itemIndex.
		layout_center.removeAllViews();
		submitScoreResult = new ArrayList<Map>();
		itemIndex=0;
		// A missing score id means the homework was deleted. The dialog's button closes this
		// screen and any StudentDohomeWorkList, but the method itself goes on building.
		if(homeworkBean.getScoreid()==null){
			CustomDialog.Builder    resultBuilder = new CustomDialog.Builder(context);
			resultBuilder.setTitle("警告");
			resultBuilder.setMessage("该作业已经被删除，请到首页刷新重试!");
			// Set up the positive button
			resultBuilder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					for (int i = 0; i < PublicUtils.activityList.size(); i++) {
						Activity act = (Activity) PublicUtils.activityList
								.get(i);
						if (act instanceof StudentDohomeWorkList) {
							act.finish();
						}
					}
					finish();;
				}
			});
			resultBuilder.create().show();
		}
		// Old highlights are cleared while the old map is still in place, because the map is
		// replaced a few lines below.
		RelativeLayout tv1 = textViewContentMap.get(currItemIndex); 
		if(tv1!=null)setReading(tv1,false);
		RelativeLayout tv2 = textViewContentMap.get(currPlayIndex);
		if(tv2!=null) setReading(tv2,false);
		this.currItemIndex=0;
		//播放信息清零
		currPlayIndex=0;
		textViewContentMap =  new HashMap<Integer,RelativeLayout>();
		//播放集合临时保存
		recorderFiles  = new HashMap<String,HashMap<String,Object>>();
		itemList.clear();
		layout_center.removeAllViews();
		if(homeworkBean != null && homeworkBean.getUnitList().size()>0){
			List<UnitBean> unitList = homeworkBean.getUnitList();
			String titleAll="";//显示标题
			for(int i=0;i<unitList.size();i++){
				UnitBean uBean = unitList.get(i);
				Map<String, Object> submitUnit = new HashMap<String, Object>();
				ArrayList<Map> submitSubjects = new ArrayList<Map>();
				submitUnit.put("title", "unit "+uBean.getTitle());
				submitUnit.put("details", submitSubjects);
				submitScoreResult.add(submitUnit);
				
				View view = inflater.inflate(R.layout.student_dohomework_unit, null);
				TextView txt_unit =(TextView) view.findViewById(R.id.txt_unit);
				LinearLayout layout_subject = (LinearLayout) view.findViewById(R.id.layout_subject);
				String unitTitle=uBean.getTitle();
				txt_unit.setText("Unit:"+unitTitle);
				layout_center.addView(view);
				
				// The first unit gives "Unit:" plus its full title. Each later unit adds only the
				// first two characters of its title, with a newline before the second unit and
				// commas between the rest. For example, titles "1 Hi", "2 Go", "3 Up" give "Unit:1
				// Hi\nUnit:2 ,Unit:3 ". A later title shorter than two characters would make
				// substring throw.
				if(unitList.size()>1&&i>=1){
					if(i==1){
						titleAll=titleAll+"\n";
					}
					titleAll=titleAll+"Unit:"+unitTitle.substring(0, 2);
					if(i<unitList.size()-1){
						titleAll=titleAll+",";
					}
				}else{
					titleAll = titleAll+"Unit:"+unitTitle;
				}
				List<SubjectBean> subjectList = uBean.getSubjectList();
				if(subjectList!=null && subjectList.size()>0){
					for(int j=0;j<subjectList.size();j++){
						SubjectBean subjectData = subjectList.get(j);
						Map<String, Object> submitSubject = new HashMap<String, Object>();
						ArrayList<Map> submitItems = new ArrayList<Map>();
						submitSubject.put("title", subjectData.getName());
						submitSubject.put("subjectType", subjectData.getType());
						submitSubject.put("details", submitItems);
						submitSubjects.add(submitSubject);
						
						View subView = inflater.inflate(R.layout.student_dohomework_context, null);
						TextView txt_title = (TextView) subView.findViewById(R.id.txt_title);
						TextView view1 =(TextView)    subView.findViewById(R.id.txt_context);
						RelativeLayout layout1= (RelativeLayout) subView.findViewById(R.id.layout_subject_title);
						RelativeLayout layout_content= (RelativeLayout) subView.findViewById(R.id.layout_subject_content);
						String subTitleStr = subjectData.getName();
						txt_title.setText(subTitleStr);
						layout_content.setVisibility(View.GONE);
						layout_subject.addView(subView);
						List<ItemBean> subItemList = subjectData.getItemList();
						if(subItemList!=null && subItemList.size()>0){
							for(ItemBean itemBean:subItemList){
								itemList.add(itemBean);
								Map<String, Object> submitItem = new HashMap<String, Object>();
								// Type "0" subjects are dialogues, split at the first full-width
								// colon, or else the first ASCII colon, into author and sentence.
								// The sentence also drops its final character. For example, "Tom:
								// Hi there." gives author "Tom" and sentence "Hi there".
								if ("0".equals(subjectData.getType())) {
									String content = itemBean.getContent();
									if (content.indexOf("：") != -1) {
										submitItem.put("author", content.substring(0,content.indexOf("：")).trim());
										submitItem.put("sentence",content.substring(content.indexOf("：") + 1,content.length() - 1).trim());
									} else if (content.indexOf(":") != -1) {
										submitItem.put("author", content.substring(0,content.indexOf(":")).trim());
										submitItem.put("sentence",content.substring(content.indexOf(":") + 1,content.length() - 1).trim());
									} else {
										submitItem.put("author", "");
										submitItem.put("sentence", content);
									}

								}else {
									submitItem.put("content", itemBean.getContent());
								}
								// rowIndex ties this submit item to its recorderFiles entry;
								// getSubmitScoreResult uses it to copy in scores and uploaded
								// URLs.
								submitItem.put("audiourl",itemBean.getMp3path());
								submitItem.put("rowIndex", itemIndex);
								submitItems.add(submitItem);
								View itemView = inflater.inflate(R.layout.student_dohomework_context, null);
								TextView view2 = (TextView) itemView.findViewById(R.id.txt_title);
								final   TextView txt_context_item = (TextView) itemView.findViewById(R.id.txt_context);
								RelativeLayout layout_title = (RelativeLayout) itemView.findViewById(R.id.layout_subject_title);
								RelativeLayout layout_subject_content = (RelativeLayout) itemView.findViewById(R.id.layout_subject_content);
								RelativeLayout	play_layout = (RelativeLayout) itemView.findViewById(R.id.play_layout);
								final  	ImageView 	playAllImg = (ImageView) itemView.findViewById(R.id.play_img);
								RoundProgressBar roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
								layout_title.setVisibility(View.GONE);
								play_layout.setVisibility(View.VISIBLE);
								playAllImg.setVisibility(View.VISIBLE);
								String content = itemBean.getContent();
								allPlayMap.put(itemIndex, itemView);
								txt_context_item.setText(content);
								layout_subject.addView(itemView);
								String author ="";
								String contentStr = itemBean.getContent();
								// The display author is split only at a space followed by a
								// full-width colon. For example, "Tom ：Hi" gives "Tom ： ", which
								// SSBuilder later puts in front of the scored words.
								if (content.contains(" ：")) {
									author=content.split(" ：")[0]+" ： ";
									String sentence = content.split(" ：")[1];

								}
								// rawpath and mp3path stay empty until startRecorder runs for this
								// row. isupdate "0" marks the row as not uploaded yet.
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("key", String.valueOf(itemIndex));
								map.put("author", author);
								map.put("text", contentStr);
								map.put("audiopath",itemBean.getMp3path());
								map.put("rawpath", "");
								map.put("mp3path","");
								map.put("httpfile","");
								map.put("isupdate", "0");
								recorderFiles.put(String.valueOf(itemIndex), map);
								textViewContentMap.put(itemIndex, layout_subject_content);
								progressMap.put(itemIndex, roundProgressBar);
								final ItemBean item = itemBean;	
								// Tapping a row's speaker sets isPlayingSen so that mTtsListener
								// does not start recording when the text-to-speech ends. It also
								// stops any replay or MediaPlayer and resets the previous
								// animation before playing this sentence without follow-read.
								play_layout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										isPlayingSen=true;
										if(mPlayPcmThread!=null){
											mPlayPcmThread.reqStop();
										}
										if(mp!=null&&mp.isPlaying()){
											mp.stop();
										}
										if(nowAnimationDrawable!=null){
										nowAnimationDrawable.stop();
										nowAnimationDrawable.selectDrawable(2);
										
										}
										String content = item.getContent();
										String audiopath = item.getMp3path();
												doPlaying(content, audiopath, false);
												playAllImg.setBackgroundResource(R.drawable.anim_playall);
												AnimationDrawable  animationDrawable= (AnimationDrawable) playAllImg.getBackground();
												nowAnimationDrawable=animationDrawable;
												animationDrawable.start();
									}
								});
								// Incremented only after all maps for the row are filled, so keys
								// run 0..n-1 in display order. The start branch of doPlayAction
								// relies on that when it walks the keys by number.
								itemIndex++;
								setTextTochListener(txt_context_item);
							}
						}
					}
				}
				txt_title.setText(titleAll);
			}
		   }
     }
	
	private PlayPcmThread mPlayPcmThread;
	boolean isPlayingSen=false;
	/**
	 * Strips everything up to the first full-width colon. Text with no audio path goes to the
	 * synthesizer, whose end is handled in mTtsListener. Otherwise the audio URL is built under
	 * the server's "album" path. When that audio ends (status 0), isPlayingSen is cleared and, in
	 * follow-read, recording starts on the current row.
	 */
	private void  doPlaying(String content,String audioFile,final boolean isRepeat) {
		  if(content.contains("：")){
			  content = content.substring(content.indexOf("：")+1);
		  }
		 if(!"".equals(content)&&(audioFile==null||"".equals(audioFile))){
			 String mp3File =ServerUrl.SERVER_URL+"/tts/translate_tts.do"+"?engine=yzt&tl=en&q=" + content.toLowerCase();
			 mTts.startSpeaking(content.toLowerCase(), mTtsListener);
		 }else{
			 audioFile = ServerUrl.SERVER_URL + File.separator +"album"+audioFile;
		 	 play(audioFile,new CompletionCallBack() {
					@Override
					public void changePosition(int currPos, int id, int audioId) {
					}
					@Override
					public void callPlayStatus(int mediaId, int status) {
						if(status==0){
							isPlayingSen=false;
							if(isRepeat){
								 startRecorder(String.valueOf(currItemIndex));
							}
						}
					}
				});
		 }
	}
	 /**
	  * Taps are ignored while recording or replaying. A tap is turned into a character offset
	  * through the TextView's Layout; the word lookup and audio run on a pool thread. The touch is
	  * never consumed (returns false).
	  */
	 private void setTextTochListener(  final TextView  textView){
		 textView.setOnTouchListener(new View.OnTouchListener(){
			 @Override
			public boolean onTouch(View v, MotionEvent event) {
				 if(isRecord||isPlay||isAllPlay){
					 return false;
				 }
			   if(event.getAction()==MotionEvent.ACTION_DOWN){
				   if(v instanceof TextView){
					Layout    layout = ((TextView)v).getLayout();
					if(layout!=null){
						final int x = (int)event.getX();
						final int y = (int)event.getY();
						final int line = layout.getLineForVertical(y); 
						final   int characterOffset = layout.getOffsetForHorizontal(line, x);  
						final String  ss =   ((TextView)v).getText().toString();
						final   SpannableString   span  =   new  SpannableString(ss);  
						Runnable runnable =   new  Runnable() {
							@Override
							public  void  run()
							{
								String strs[]  =   ss.toString().split( " " );
								 int size  =  0 , length  =  strs.length;
								{  
									for  (String s:strs)
									{
											size  += s.length() + 1 ; 
											if  (size  <  characterOffset)
												continue ; 
														// 找到单词的起始和终止位置
											final   int start  =  size - s.length() - 1 ; 
											final    int end  = size - 1 ; 
											// The grey highlight is posted to the UI thread
											// because this loop runs on a pool thread.
											StudentDoHomeworkActivity_p1.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													 
													span.setSpan(
																new  BackgroundColorSpan(Color.GRAY), 
																start, 
																end, 
																Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
															textView.setText(span);
												}
											});
													// 播放声音并且在单词播放完毕后作相应的处理
													WordClickPlayCallBack  wordClickPlayCallBack  = new  WordClickPlayCallBack(span,start,end); 
													// 去掉单词中的数字和冒号，注意'：'是中文的冒号
													s = s.replaceAll( "\\d+" ,  "" );
													if (s.contains("：")) {
														
														s = s.split("：", -1)[1];
													}
													
													String mp3File =ServerUrl.SERVER_URL+"/tts/translate_tts.do"+"?engine=yzt&tl=en&q=" + s.toLowerCase();
													// 播放声音
													play(mp3File,wordClickPlayCallBack,span,start,end,textView);
													 
													break ; 
											
									}
								}
							}
						};
						ThreadPoolUtils.execute(runnable);
					}
					
				   }
			      }
			   return false;
			}
		 });
	 }
		
	private void setListener(){
		// Posts result "4" instead of calling doPlayAction directly, so the action runs from
		// getDataHandler after the current click finishes. Clearing isPlayingSen lets a
		// follow-read text-to-speech end start recording.
		but_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				isPlayingSen=false;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", "4");
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		});
		btn_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // With nothing recorded (row 0) and more than one row, replay is ignored.
               if(currItemIndex==0&&currItemIndex<itemIndex-1){
            	   return;
               }
              if(btn_replay.getTag()!=null){
            	  height=0;
              }
			if(recorderFiles!=null&&recorderFiles.size()>0){
			if(isAllPlay&&!isPlay){
				isAllPlay=false;
			}
			// The same button both starts and stops replay. Stopping restores submit only if a
			// full recording pass has finished (isfinish).
			if(isPlay){
				if(mPlayPcmThread!=null) {
					mPlayPcmThread.reqStop();
				}
				btn_replay.setText("回放");
				isPlay=false;
				isRecord =false;
				if(isfinish){
					setButtonStatus(btn_submit,true);
				}
			   }else{
				if(!isRecord){
					setButtonStatus(btn_submit,false);
					btn_replay.setText("停止");
					isPlay=true;
					// Before replay starts from row 0, the recording ring and highlight of the
					// current row are cleared, as is any earlier replay highlight.
					if (currItemIndex > 0) {
						RoundProgressBar   roundPropre= progressMap.get(currItemIndex);
						roundPropre.setVisibility(View.GONE);
						setReading(textViewContentMap.get(currItemIndex), false);
					}
					if (currPlayIndex > 0) {
						setReading(textViewContentMap.get(currPlayIndex),false);
					}
					currPlayIndex=0;
					layout_center_bottom.scrollTo(0, 0);
					play();
				}
			  }
			 }
			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(bottom_memu);
			}
		});
		ico_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                
				// isSaveEnabled is used as a re-entry guard. doSubmit clears it, and the finish or
				// cancel paths of submitHomeworkHandler set it again, so repeated taps during an
				// upload do nothing.
				if(btn_submit.isSaveEnabled()){
					callSubmitHomework();
				}
			}
		});
		btn_contiue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close_div.setVisibility(View.GONE);
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In single mode, closing also finishes every StudentDohomeWorkList registered in
				// PublicUtils.activityList.
				if(isSingle){
					for (int i = 0; i <PublicUtils.activityList.size(); i++) {
						Activity act =  PublicUtils.activityList.get(i);
						if(act instanceof StudentDohomeWorkList){
							act.finish();
						}
					}
					finish();
				}else{
					finish();
				}
				
			}
		});
		btn_redo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reDo();
			}
		});
		// An empty listener makes the overlay clickable, so taps on it do not reach the views
		// underneath.
		close_div.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		nav_div.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentDoHomeworkActivity_p1.this.nav_div.setVisibility(View.GONE);
			}
		});
		
		// The error overlay doubles as a retry button that repeats the homework fetch.
		study_error_div.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHomeWorkData();	
				
			}
		});
	}
	/**
	 * 显示或隐藏各句的播放图标
	 */
	private void togglePlay(boolean visiable){
		// INVISIBLE, not GONE, keeps each icon's space so the rows do not reflow while recording.
		Iterator<Map.Entry<Integer, View>> it = allPlayMap.entrySet().iterator();  
		while(it.hasNext()){
			Map.Entry<Integer, View> entry = it.next();
			RelativeLayout playLayout =  (RelativeLayout) entry.getValue().findViewById(R.id.play_layout);
			if(visiable){
				playLayout.setVisibility(View.VISIBLE);
			}else{
				playLayout.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	/**
	 * 录音按钮：开始、暂停或继续录音
	 */
	private void doPlayAction(){
		// A three-state machine driven by but_record's tag. A null tag starts a pass from row 0,
		// "pause" pauses and sets the tag to "continue", and "continue" resumes the current row.
		// isInit records that recording was started at least once, which onPause checks before
		// showing replay.
		this.isInit=true;
		if (isDeviceError) {
	     }
		  
		if(nowAnimationDrawable!=null){
			nowAnimationDrawable.stop();
		    nowAnimationDrawable.selectDrawable(2);
			
		}
		// In follow-read mode, when PublicUtils.getNetworkType returns -1, a warning dialog is
		// shown and nothing starts.
		if (isRepeat ) {
			int  status = PublicUtils.getNetworkType(getApplicationContext());
			if(status==-1){
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder.setTitle("警告");
				customBuilder.setMessage("跟读模式需下载音频，流量消耗较大，建议在wifi环境下使用。");
				// Set up the positive button
				customBuilder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
			     return;
			}
		}
		// Once a full pass is finished, the record button does nothing until reDo clears isfinish.
		if(!isfinish){
			//设置按键状态
			btn_replay.setText("回放");
			//先停止播放
			if(mPlayPcmThread!=null) mPlayPcmThread.reqStop();
			// Pausing stops the synthesizer, the reference audio and the engine. Replay is offered
			// only if at least one row has been passed (currItemIndex > 0).
			if(but_record.getTag()!=null&&but_record.getTag().equals("pause")){//暂停录音
				but_record.setTag("continue");
				but_record.setBackgroundResource(R.drawable.homework_play);
				mTts.stopSpeaking();
				if(mp!=null&&mp.isPlaying()){
					mp.stop();
				}
				isPause=true;
				isPlay=false;
				isRecord =false;
				isRunning=false;
				stopRecorder();
				if(out!=null){
					try {
						out.flush();
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					out=null;
				}
				if(currItemIndex>0){
					btn_replay.setVisibility(View.VISIBLE);
				}
				btn_more.setVisibility(View.VISIBLE);
				but_record.setBackgroundResource(R.drawable.homework_play);
				togglePlay(true);
			}else if(but_record.getTag()!=null&&but_record.getTag().equals("continue")){//继续录音
				// Resuming records the current row again from its start under the same file path,
				// with the previous row's highlight cleared.
				RelativeLayout rp = textViewContentMap.get(currPlayIndex);
				if(rp!=null) setReading(rp,false);
				RoundProgressBar   roundPropre= progressMap.get(currItemIndex);
				if(roundPropre!=null) roundPropre.setVisibility(View.VISIBLE);
				but_record.setTag("pause");
				but_record.setBackgroundResource(R.drawable.busywork_pause);
				if(textViewContentMap.get(currItemIndex-1)!=null) setReading(textViewContentMap.get(currItemIndex-1),false);
				setReading(textViewContentMap.get(currItemIndex),true);
				isPause=false;
				isRecord =true;
				isPlay=false;
				isRunning=true;
				btn_replay.setVisibility(View.GONE);
				btn_more.setVisibility(View.GONE);
			    initStartRecorder(null);
				togglePlay(false);
			}else{//开始录音
				//先停止播放
				if(isPlay){
					if(mPlayPcmThread!=null){
						mPlayPcmThread.reqStop();
						isPlay=false;
					}
				}
				if(isAllPlay){
					isAllPlay=false;
				}
				// A fresh pass. It resets every row's isupdate to "0" by walking keys
				// "0".."size-1", zeroes the upload counter and errorWord, scrolls to the top and
				// puts currItemIndex back to 0. The ring lookup for row 0 assumes the list has at
				// least one row.
				if(!isRecord&&!isPause){
					//状态初始化
					mp=new MediaPlayer();
					HashMap<String, Object> map1 = recorderFiles.get("0");
					//设置录音上传状态
					for(int i=0;i<recorderFiles.size();i++){
						String keyStr= String.valueOf(i);
						HashMap<String,Object> map2 = recorderFiles.get(keyStr);
						map2.put("isupdate","0");
					}
					//设置状态
					isRecord =true;
					isPause=false;
					isPlay=false;
					updateFileCount=0;
					errorWord="";
					layout_center_bottom.scrollTo(0, 0);
					RelativeLayout rpre = textViewContentMap.get(currItemIndex);
					if(rpre!=null) setReading(rpre,false);
					RoundProgressBar   roundPropre= progressMap.get(currItemIndex);
					if(roundPropre!=null) roundPropre.setVisibility(View.GONE);
					currItemIndex=0;
					isRunning=true;
					this.height=0;
					TextView  view = (TextView) findViewById(currItemIndex);
					ImageView iv =  (ImageView) findViewById((currItemIndex+1)*500);
					but_record.setTag("pause");
					but_record.setBackgroundResource(R.drawable.busywork_pause);
					btn_replay.setVisibility(View.GONE);
					btn_more.setVisibility(View.GONE);
					setButtonStatus(btn_submit,false);
					RoundProgressBar   roundPro= progressMap.get(currItemIndex);
					roundPro.setVisibility(View.VISIBLE);
					RelativeLayout rl = textViewContentMap.get(currItemIndex);
					setReading(rl,true);
					togglePlay(false);
					initStartRecorder(iv);
				
					
				}else {
					isRunning=false;
					if(layout_Progress!=null) layout_Progress.setProgress(0);
					//停止录音
					stopRecorder();
					isPlay=false;//正在播放
					isRecord=false;//正在录音
					isPause=false;
				}
			}
		}
	}
	
	/**
	 * 关闭
	 */
	private  void     doClose(){
		// Shows the close overlay. If a recording is running, it pauses it exactly like the pause
		// branch of doPlayAction, so "continue" can pick it up again.
		close_div.setVisibility(View.VISIBLE);
		
		
		togglePlay(true);
		
		if(but_record.getTag()!=null&&but_record.getTag().equals("pause")){
			but_record.setTag("continue");
			but_record.setBackgroundResource(R.drawable.homework_play);
			if(mp!=null&&mp.isPlaying()){
				mp.stop();
			}
			isPause=true;//暂停
			isPlay=false;//正在播放
			isRecord=false;//正在录音
			isRunning=false;
			//停止录音
			stopRecorder();
			if(out!=null){
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out=null;
			}
			btn_replay.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.VISIBLE);
			but_record.setBackgroundResource(R.drawable.homework_play);
		}
	}
	/**
	 * Puts the screen back to its starting state. A null tag means the next record press starts a
	 * new pass. recorderFiles is kept; the start branch resets its upload flags.
	 */
	private void   reDo(){
		isPause=false;
		isPlay=false;
		isRecord=false;
		isRunning=false;
		layout_center_bottom.scrollTo(0, 0);
		RelativeLayout tv1 = textViewContentMap.get(currItemIndex); 
		if(tv1!=null) setReading(tv1,false);
		RelativeLayout tv2 = textViewContentMap.get(currPlayIndex);
		if(tv2!=null) setReading(tv2,false);
		this.currItemIndex=0;
		this.currPlayIndex=0;
		if(this.layout_Progress!=null) this.layout_Progress.setVisibility(View.GONE);
		close_div.setVisibility(View.GONE);
	    isfinish=false; 
	    but_record.setTag(null);
	    but_record.setBackgroundResource(R.drawable.homework_play);
	    setButtonStatus(btn_submit,false);
	    btn_replay.setVisibility(View.GONE);
	}
	
	/**
	 * 提交
	 */
	private void doSubmit(){
		// Runs on the UI thread: it shows the progress dialog and clears the save-enabled guard,
		// then hands the conversion and upload to a pool thread.
		if(mPlayPcmThread!=null) mPlayPcmThread.reqStop();
		isuploading=true;
		totalScore=0;
		resultBuilder.create().show();
		updateProgress = resultBuilder.getProgressBar();
		resultBuilder.setWisDomText(null);
		btn_submit.setSaveEnabled(false);
		setButtonStatus(btn_submit,false);
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				submitHomework();
			}
		};
		ThreadPoolUtils.execute(runnable);
	}
	
	void  submitHomework(){
		// Every row is converted first with LameUtil. The loop below retries with FLameUtils when
		// the mp3 is missing but the raw file exists, or when the mp3 is empty.
		encodeToMp3();
		updateFileCount=0;
		if (recorderFiles != null && recorderFiles.size() > 0) {
			Set<String> keys = recorderFiles.keySet();
			ArrayList<UpdateFile> threadList = new ArrayList<UpdateFile>();
			ArrayList<Map<String,Object>>   files = new ArrayList<Map<String,Object>>();
			for(String key:keys){
					HashMap<String,Object> map =recorderFiles.get(key);
					UpdateFile  u =  new  UpdateFile();
					u.key= key;
					String rawPath=map.get("rawpath").toString();
					String mp3Path=map.get("mp3path").toString();
					try {
						if(map.get("isupdate").equals("0")){
							File   mp3File =new File(mp3Path);
							File   rawFile =new File(rawPath);
							if((mp3File.exists()&&mp3File.length()==0)||(!mp3File.exists()&&rawFile.exists())){
								FLameUtils   lameUtils =new FLameUtils(1, 16000, 24);
								lameUtils.raw2mp3(rawPath, mp3Path);
							}
						}
						// A row still without an mp3 is marked "1" so the HTTP path skips its
						// upload. The cloud paths list every row's file either way.
						if(!new File(mp3Path).exists()) map.put("isupdate", "1");
					} catch (Exception e) {
						map.put("isupdate", "1");
						StatService.onEvent(context, "mp3Process", preferences.getPrvString("childid","0")+"raw转mp3异常1："+e.toString().replace("\"", "").replace("\n", ""));
						e.printStackTrace();
					}
					// Keys come from a HashMap key set, so files are not in row order. Each entry
					// therefore carries its key, which the later stages use to find its row.
					if(uploadType==WCS_UPLOAD_TYPE||uploadType==QINIU_UPLOAD_TYPE){
						File   mp3File =new File(mp3Path);
						Map<String,Object>  mp3map =new HashMap<String,Object>();
						mp3map.put("file", mp3File);
						mp3map.put("key", key);
						files.add(mp3map);
					}else  if(uploadType==HTTP_UPLOAD_TYPE){
						u.filepath =mp3Path;
						u.update =map.get("isupdate").equals("0")?false:true;
						threadList.add(u);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				   }
				}
		   if(uploadType==WCS_UPLOAD_TYPE){
				GetWCSToken  wcstoken =new GetWCSToken(); 
				wcstoken.maplist=files;
				ThreadPoolUtils.execute(wcstoken);
		   }else if(uploadType==QINIU_UPLOAD_TYPE){
				GetQiniuRunable  wcstoken =new GetQiniuRunable(); 
				wcstoken.maplist=files;
				ThreadPoolUtils.execute(wcstoken);
		   }else{
				// HTTP uploads run one thread per row, started 500 ms apart. The UpdateFile that
				// counts the last upload sends the text submission.
				for(int i=0;i<threadList.size();i++){
					new Thread(threadList.get(i)).start();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				  }
				}
		      }
     }
		/**
		 * Describes this screen for App Indexing; onStart and onStop report the same action at
		 * start and end.
		 */
		public Action getIndexApiAction() {
			Thing object = new Thing.Builder()
			        .setName("StudentDoHomeworkActivity_p1 Page")
			        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
			        .build();
			return new Action.Builder(Action.TYPE_VIEW)
			        .setObject(object)
			        .setActionStatus(Action.STATUS_TYPE_COMPLETED)
			        .build();
		}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
	
	

	@Override
	public void onBegin() {
		
	}

	/**
	 * The engine's result is handed to showResult with code 0, which stores it on the first row
	 * still waiting for a score.
	 */
	@Override
	public void onResult(JSONObject jsonObject) {
		String result = jsonObject.toString();
		showResult(0,result);
		
	}

	@Override
	public void onEnd(int i, String s) {
		
	}

	@Override
	public void onUpdateVolume(int i) {
		
	}

	@Override
	public void onFrontVadTimeOut() {
		
	}

	@Override
	public void onBackVadTimeOut() {
		
	}

	@Override
	public void onRecordingBuffer(byte[] bytes) {
		
	}

	@Override
	public void onRecordLengthOut() {
		
	}

	@Override
	public void onReady() {
		
		
	}

	@Override
	public void onPlayCompeleted() {
		
	}

	
	/**
	  * 将文件录音转为mp3文件
	  */
	void encodeToMp3(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	    // Rows never recorded still have an empty rawpath; conversion failures are caught per row
	    // and reported as a "mp3Process" event, and the loop goes on.
	    if (recorderFiles != null && recorderFiles.size() > 0) {
	    	Set<String> keys = recorderFiles.keySet();
		    for(String key:keys){
			   HashMap<String,Object> map =recorderFiles.get(key);
			   try {
					String mp3Path=map.get("mp3path").toString();
					String rawPath=map.get("rawpath").toString();
					File   mp3File =new File(mp3Path);
					File   rawFile =new File(rawPath);
					LameUtil lameUtils= new LameUtil();
					lameUtils.convertmp3(rawPath,mp3Path);
					Thread.sleep(10);
					// After the 10 ms pause, a missing mp3 is reported together with whether each
					// file exists and its length, for diagnosis.
					if(!new File(mp3Path).exists()){
						StatService.onEvent(context, "mp3Process", preferences.getPrvString("childid","0")+"mp3转化后不存在2："+(!mp3File.exists()?"mp3 not exists":";mp3 exists length="+mp3File.length())+(!rawFile.exists()?";raw not exists":";raw exists length="+rawFile.length()));
					}	
				} catch (Exception e) {
					StatService.onEvent(context, "mp3Process", preferences.getPrvString("childid", "0")+"raw转mp3异常2："+e.toString().replace("\"", "").replace("\n", ""));
					e.printStackTrace();
				}
			  }
			}
		  if(proDialog!=null){
			proDialog.dismiss();
		   }
		}
	
	/**
	 * The popup is built once and then reused. Its two switches toggle follow-read and cycle the
	 * speed 1 → 2 → 0 → 1, saving each new value under "speed".
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.student_dohomework_win, null);
			popupWindow = new PopupWindow(view, PublicUtils.getPixelByDip(this, 200), LayoutParams.WRAP_CONTENT);
			switch_reading=  (Button) view.findViewById(R.id.switch_reading);
			switch_speed=  (Button) view.findViewById(R.id.switch_speed);
			switch_reading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 if(!isRepeat){
						 isRepeat=true;
						 switch_reading.setBackgroundResource(R.drawable.switch_on);
					 }else{
						 switch_reading.setBackgroundResource(R.drawable.switch_close);
						 isRepeat=false;
					 }
				}
			});
			switch_speed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					speed=speed+1;
					speed=speed%3;
					preferences.putPrvInt("speed", speed);
					if(speed==0){
						v.setBackgroundResource(R.drawable.switch_slow);
					}else if(speed==1){
						v.setBackgroundResource(R.drawable.switch_mid);
					}else{
						v.setBackgroundResource(R.drawable.switch_fast);
					}
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set alongside setOutsideTouchable so that touches outside the
		// popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// x is 6 dp from the left. y is the anchor's top minus half its height minus 150 dp, which
		// places the popup above the bottom menu.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, PublicUtils.getPixelByDip(this, 6),(location[1] - parent.getHeight() / 2) -PublicUtils.getPixelByDip(this, 150));
	}
	 /**
	  * 初始化启动录音
	  */
	private  void   initStartRecorder(ImageView tv){
	  try {
		// On reaching row 3, it checks whether rows 0 and 1 produced any audio. If both files are
		// missing or both are empty, it stops everything and shows errorInfo. errorInfo clears
		// isRecord, so the start below is skipped.
		if(currItemIndex==3){
			HashMap<String, Object> map1 = recorderFiles.get("0");
			HashMap<String, Object> map2 = recorderFiles.get("1");
			String file1Path= map1.get("rawpath").toString();
			String file2Path= map2.get("rawpath").toString();
			File   file1 =new File(file1Path);
			File   file2 =new File(file2Path);
			if((!file1.exists()&&!file2.exists())||(file1.length()==0&&file2.length()==0)){
				isPause=true;//暂停
				isPlay=false;//正在播放
				isRecord=false;//正在录音
				isRunning=false;
				//停止录音
				stopRecorder();
				if(out!=null){
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out=null;
				}
				//显示错误
				errorInfo();
			}
			isDeviceError=true;
		}
		// Without follow-read, recording starts at once. With it, the reference (text-to-speech or
		// album audio) plays first and recording starts from its completion. For text-to-speech
		// that start comes from mTtsListener, because isPlayingSen is false here.
		if(isRecord) {
			if(isRepeat){
		      if(layout_Progress!=null){
		         layout_Progress.setProgress(0);
		      }
		         HashMap<String,Object>  map = recorderFiles.get(String.valueOf(this.currItemIndex));
		         String content = map.get("text").toString();
				 String audioFile = map.get("audiopath").toString();
				 if(content.contains("：")){
					content = content.substring(content.indexOf("：")+1);
				 }
				 if(!"".equals(content)&&(audioFile==null||"".equals(audioFile))){
			   		 String mp3File =ServerUrl.SERVER_URL+"/tts/translate_tts.do"+"?engine=yzt&tl=en&q=" + content.toLowerCase();
			   		mTts.startSpeaking(content.toLowerCase(), mTtsListener); 
			   		System.out.println("2");
				 }else{
					 audioFile = ServerUrl.SERVER_URL + File.separator +"album"+audioFile;
					 play(audioFile,new CompletionCallBack() {
						 
						@Override
						public void changePosition(int currPos, int id, int audioId) {	
						}
						@Override
						public void callPlayStatus(int mediaId, int status) {
							if(status==0){
							  startRecorder(String.valueOf(currItemIndex));
							}
						}
					 });
				 }
			
			}else{
			  startRecorder(String.valueOf(currItemIndex));
		   }
		 }
	    } catch (Exception ex) {
		  ex.printStackTrace();
		}
	}
	/**
	 * 开始录音
	 * @param currIndex
	 */
	private void startRecorder(String currIndex){
		try {
		// The row map is captured now, while the paths are written inside the delayed runnable.
		final HashMap<String,Object> map = recorderFiles.get(currIndex);
		ThreadPoolUtils.execute(playSystemSound);
		// Plays the prompt sound and starts the engine on the raw file one second later, posted
		// to progressHandler so the calling thread is not blocked, unless recording has stopped
		// in the meantime.
		progressHandler.postDelayed(new Runnable() {
		public void run() {
		if(!isRecord){
			return;
		}
		String rawPath = mDir+currIndex+".wav";
		String mp3Path = mDir+currIndex+".mp3";
		String content =  map.get("text").toString();
		if(content.contains("：")){
			content = content.substring(content.indexOf("：")+1);
		 }
		map.put("rawpath", rawPath);
		map.put("mp3path",mp3Path);
		map.put("httpfile","");
		map.put("isupdate", "0");
		// Resetting ishandle to "0" makes this row the target of the next engine result.
		// showResult writes to the lowest-index row whose ishandle is "0".
		map.put("ishandle", "0");
		File file = new File(rawPath);
		File dir =file.getParentFile();
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The ring of this row becomes the one progressHandler advances. The tick thread starts
		// just before the engine.
		layout_Progress =progressMap.get(Integer.parseInt(currIndex));
		// 启动线程
		ThreadPoolUtils.execute(new progressThread());
		singBaseEngine.startSingEngine(content, rawPath);
		}
		}, 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Exceptions are only printed. Several pause paths call it more than once in a row.
	 */
	private void   stopRecorder(){
		try {
			singBaseEngine.stopEngine();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A dim-screen wake lock keeps the screen on during the homework. It is taken only when the
	 * field is null, and onPause releases it and clears the field, so each resume takes a new one.
	 */
	protected  void onResume() {
		// 获得实例对象    
		if(wakeLock==null){
			PowerManager  pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "homework_lock");
			wakeLock.acquire();
		}
		super.onResume();
	};
	protected  void onPause() {
		// Leaving the screen forces the paused state with the "continue" tag, so the record button
		// resumes the current row rather than starting over.
		if(resultBuilder!=null) resultBuilder.disssmiss();
		if(wakeLock!=null&&wakeLock.isHeld()){
			wakeLock.release();
			wakeLock=null;
		}
		
		but_record.setTag("continue");
		but_record.setBackgroundResource(R.drawable.homework_play);
		mTts.stopSpeaking();
		isPause=true;//暂停
		isPlay=false;//正在播放
		isRecord=false;//正在录音
		isRunning=false;
		togglePlay(true);
		stopRecorder();
		if(out!=null){
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out=null;
		}
		// Replay is offered only if recording was started since creation and at least one row has
		// passed.
		if(isInit&&currItemIndex>0){ 
			btn_replay.setVisibility(View.VISIBLE);
		}
		btn_more.setVisibility(View.VISIBLE);
		but_record.setBackgroundResource(R.drawable.homework_play);
		stopRecorder();
		if(mPlayPcmThread!=null){
			mPlayPcmThread.reqStop();
		}
	    if(out!=null){
		    try {
			  out.flush();
			  out.close();
		   } catch (IOException e) {
			  e.printStackTrace();
		   }
		   out=null;	
		}
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Removed from the shared list so loops elsewhere that finish listed activities no longer
		// reach this one.
		PublicUtils.activityList.remove(this);
		if(oralEvalSDK!=null){
			oralEvalSDK.stop();
		}
		isRecord=false;
		isRunning=false;
		TextView   tv = (TextView) findViewById(currItemIndex);
		if(tv!=null){
			tv.setBackgroundResource(R.drawable.corner_textview);
		}
		stopRecorder();
		but_record.setSaveEnabled(false);
		if(oralEvalSDK!=null){
			oralEvalSDK.stop();
		}
		if(out!=null){
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out=null;
		}
		super.onDestroy();
	}
		@SuppressWarnings("deprecation")
		private void setReading(RelativeLayout   target,boolean isReading){
			// Active rows get the busy background; any other row goes back to transparent.
			if(isReading){
				target.setBackgroundResource(R.drawable.homeworkbusying);
			}else{
				target.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}

		/**
		 * Replays the recorded .wav of currPlayIndex through PlayPcmThread. Posting "11" disables
		 * submit while it plays. The UI runnable highlights the row and, past row 0, scrolls down
		 * by the previous row's height plus 20 px plus 8 dp.
		 */
		final void play(){
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", "11");
			message.setData(bundle);
			getDataHandler.sendMessage(message);
			
			String path ="";
			HashMap<String,Object> map = recorderFiles.get(String.valueOf(currPlayIndex));
			 if( map != null && map.size()>0 ){
		    	path = map.get("rawpath").toString();
			 }
		    runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout tv1 = null;
					if (currPlayIndex > 0) {
						tv1 = textViewContentMap.get(currPlayIndex - 1);
						setReading(tv1, false);
					}
					RelativeLayout tv2 = textViewContentMap.get(currPlayIndex);
					setReading(tv2,true);
					if (currPlayIndex > 0) {
						height = layout_center_bottom.getScrollY() + tv1.getHeight() + 20 + PublicUtils.getPixelByDip(StudentDoHomeworkActivity_p1.this, 8);
						layout_center_bottom.scrollTo(0, height);
					}
				}
			});
			mPlayPcmThread=new PlayPcmThread(path);
			mPlayPcmThread.setPlayerListener(new IPlayListener() {
				@Override
				public void onPrepare() {
					
				}
			
				@Override
				public void onPlayEnd() {
					// After 500 ms it chains to the next row while replay is on and rows remain up
					// to currItemIndex. With 5 rows recorded through row 2, rows 0, 1 and 2 play
					// and then it stops.
					if (  currPlayIndex < recorderFiles.size()-1 && isPlay && currPlayIndex < currItemIndex ) {
						try {
							Thread.sleep(500);
							currPlayIndex = currPlayIndex + 1;
							play();
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
					} else {
						isPlay = false;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btn_replay.setText("回放");
								but_record.setSaveEnabled(true);
								// Result "10" re-enables submit only when the replay reached the
								// last row. In the example above, row 2 of 5 leaves it disabled.
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("result", "10");
								message.setData(bundle);
								getDataHandler.sendMessage(message);
								if (!isRecord && !isPause) {
								}
								
							}
						});
					}
				}
			});
			mPlayPcmThread.start();
		}
		
		
		/**
		 * Word playback with its own local MediaPlayer, so it never touches the field mp.
		 * prepare() blocks, which is why the touch listener calls this from a pool thread. On
		 * completion or error the word's background turns white again.
		 */
		void play(String  mp3File,CompletionCallBack ccb,SpannableString  span,int start,int end,TextView   tv){
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					MediaPlayer  mp =new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(mp3File);
					mp.prepare();
					mp.start();
					
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int bufferingProgress) {
							System.out.println("");
						}
					});
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							span.setSpan(new  BackgroundColorSpan(Color.WHITE), start, end, Spanned. SPAN_EXCLUSIVE_EXCLUSIVE); 
							  tv.setText(span);
							if(ccb!=null){
								ccb.callPlayStatus(0, 0);
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								
								}
							});
						}
					});
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer paramMediaPlayer) {
							if(ccb!=null){
								ccb.callPlayStatus(0, 2);
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									
								}
							});
						}
					});
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,int extra) {
							mp.reset();
							span.setSpan(new  BackgroundColorSpan(Color.WHITE), start, end, Spanned. SPAN_EXCLUSIVE_EXCLUSIVE); 
							  tv.setText(span);
							if(ccb!=null){
								ccb.callPlayStatus(0, 0);
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								}
							});
							return false;
						}
					});
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		  }
		
		
		/**
		 * Plays into the field mp asynchronously; onPrepared starts it. The callback gets status 2
		 * when prepared, 0 when completed and 1 on error or exception. Callers act on 0 only.
		 */
		void play(String  mp3File,CompletionCallBack ccb){
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(mp3File);
				mp.prepareAsync();
				final  MediaPlayer  mpfinal =mp;
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp,int bufferingProgress) {
						Log.e("Progress", String.valueOf(bufferingProgress));
						System.out.println(bufferingProgress);
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(nowAnimationDrawable!=null){
							nowAnimationDrawable.stop();
						    nowAnimationDrawable.selectDrawable(2);
							
						}
						// The field is released and set to null, which is why other code checks mp
						// for null before isPlaying().
						StudentDoHomeworkActivity_p1.this.mp.release();
						StudentDoHomeworkActivity_p1.this.mp=null;
						mp.release();
						if(ccb!=null){
							ccb.callPlayStatus(0, 0);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
						if(ccb!=null){
							ccb.callPlayStatus(0, 2);
						}
						mpfinal.start();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								
							}
						});
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what,int extra) {
						Toast.makeText(StudentDoHomeworkActivity_p1.this, "音频播放失败", Toast.LENGTH_LONG).show();
						mp.reset();
						if(ccb!=null){
							ccb.callPlayStatus(0, 1);
						}
						return false;
					}
				});
			} catch (Exception ex) {
				Toast.makeText(StudentDoHomeworkActivity_p1.this, "音频播放失败", Toast.LENGTH_LONG).show();
				mp.release();
				if(ccb!=null){
					ccb.callPlayStatus(0, 1);
				}
				ex.printStackTrace();
			}
		}
	 
		private   InitListener  mTtsInitListener = new InitListener() {
			  @Override
			  public void onInit(int code) {
			  }
		};
			
		private SynthesizerListener mTtsListener = new SynthesizerListener() {
			@Override
			public void onSpeakBegin() {
				System.out.println("12");
			}

			@Override
			public void onSpeakPaused() {
			}

			@Override
			public void onSpeakResumed() {
			}

			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			}

			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {
			}
			@Override
			public void onCompleted(SpeechError error) {
				// isPlayingSen separates a tapped preview from the follow-read reference. When it
				// is false, the end of speech, even with an error, starts recording the current
				// row; when it is true, only the speaker animation is reset.
				if(!isPlayingSen){
					startRecorder(String.valueOf(currItemIndex));
				}else{
					if(nowAnimationDrawable!=null){
						nowAnimationDrawable.stop();
					    nowAnimationDrawable.selectDrawable(2);
					}
				   isPlayingSen=false;
				}
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				System.out.println("");
			}
			
		};
			
		int pro = 0;
		/**
		 * Created on the main thread, so its ticks and postDelayed runnables run there even though
		 * progressThread and startRecorder's caller may not.
		 */
		Handler  progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 // Each tick adds size (1) to the ring. The advance check uses the value read
				 // before the add, so the step happens on the tick after the ring shows 100, once.
				 int  pro = layout_Progress.getProgress();
				 layout_Progress.setProgress(pro + msg.getData().getInt("size"));
				 if(pro==100){
					 // With rows left, it stops the engine, clears this row's ring and highlight,
					 // scrolls once past row 0, then highlights the next row. For 3 rows
					 // (itemIndex 3), row 1 advances to row 2 because 1 < 2.
					 if(currItemIndex<itemIndex-1){
						isRunning=false;
						stopRecorder();
					    RelativeLayout tv = textViewContentMap.get(currItemIndex);
					    RoundProgressBar   roundprev= progressMap.get(currItemIndex);
					    roundprev.setVisibility(View.GONE);
					    tv.setBackgroundResource(R.color.transparent);
					    setReading(tv,false);
					    if(currItemIndex>0){
							// The scroll step is the finished row's height plus 5 dp, added to the
							// current scroll position.
							height = layout_center_bottom.getScrollY() + tv.getHeight()+PublicUtils.getPixelByDip(StudentDoHomeworkActivity_p1.this, 5);
							layout_center_bottom.scrollTo(0, height);
						}
					    currItemIndex++;
					    RelativeLayout tv1 = textViewContentMap.get(currItemIndex);
					    RoundProgressBar   roundnext= progressMap.get(currItemIndex);
					    roundnext.setVisibility(View.VISIBLE);
					    setReading(tv1,true);
					    // The next sentence's recording starts 1.5 s later, unless recording has
					    // stopped in the meantime.
					    progressHandler.postDelayed(new Runnable() {
					    	public void run() {
					    		if(isRecord){
					    			isRunning=true;
					    			initStartRecorder(null);
					    		}
					    	}
					    }, 1500);
				 }else{ 
						// The last row ended: the pass is marked finished, and the null tag means
						// the next press starts over. Replay, the play icons and submit become
						// available.
						isfinish=true;
						but_record.setTag(null);
					    but_record.setBackgroundResource(R.drawable.homework_play);
					    RoundProgressBar   roundPropre= progressMap.get(currItemIndex);
					    roundPropre.setVisibility(View.GONE);
					    btn_more.setVisibility(View.VISIBLE);
					    togglePlay(true);
					   
					    btn_replay.setVisibility(View.VISIBLE);
					    setButtonStatus(btn_submit,true);
					    isRunning=false;
					    stopRecorder();
						isRecord=false;
					 }
				 }
			}
		};
		
		/**
		 * 错误提示
		 */
		public void errorInfo() {
			// Stops speech and recording and shows a dialog. Cancel finishes this screen and any
			// StudentDohomeWorkList; the other button opens the system application settings. For
			// one manufacturer value an extra sentence is added to the message.
			mTts.stopSpeaking();
			isPause=true;//暂停
			isPlay=false;//正在播放
			isRecord=false;//正在录音
			isRunning=false;
			String factorary = Build.MANUFACTURER;
			String s1 = Build.MODEL;
			String s2 = Build.VERSION.RELEASE;
			//停止录音
			stopRecorder();
			String huaweiAdd="";
			if(factorary.equals("HUAWEI")){
				huaweiAdd="打开权限，然后重启本应用";
			}
			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage(
							"启动录音设备失败，请检测系统设置或第三方软件是否关闭了语智通的录音权限。"+huaweiAdd+"\n")
					.setPositiveButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							for (int i = 0; i < PublicUtils.activityList.size(); i++) {
								Activity act =  PublicUtils.activityList.get(i);
								if(act instanceof StudentDohomeWorkList){
									act.finish();
								}
							}
							finish();
						}
					})
					.setNegativeButton("去设置",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							 Intent intent = new Intent( Settings.ACTION_APPLICATION_SETTINGS);         
							 startActivity(intent);    
						}
					}).show();
			System.out.print("123");
		}
		/**
		 * Dispatches on the "result" string. "500" and "0" show the error overlay; "1" renders the
		 * list; "2" may switch to WCS upload; "3" logs an SDK event; "4" runs the record button;
		 * "9" shows the device error; "10"/"11" enable/disable submit; "-1" ends the session. The
		 * progress dialog is dismissed for every message.
		 */
		Handler  getDataHandler = new Handler(){
			public void handleMessage(Message msg) {
				if( proDialog != null){
					proDialog.dismiss();
				}	
				String result = msg.getData().getString("result");
				String content = msg.getData().getString("msg");
				if(result.equals("500")){
					study_error_div.setVisibility(View.VISIBLE);
					Toast.makeText( getApplicationContext(), "网络超时或出错!",  Toast.LENGTH_LONG).show();
					if( proDialog != null){
						proDialog.dismiss();
					}	
				}else if(result.equals("0")){
					study_error_div.setVisibility(View.VISIBLE);
					Toast.makeText( getApplicationContext(), "找不到数据",  Toast.LENGTH_LONG).show();
					if( proDialog != null){
						proDialog.dismiss();
					}	
				}else if(result.equals("1")){
					study_error_div.setVisibility(View.GONE);
					showHomeWorkList();
				}else if(result.equals("2")){
					if(schoolIdList!=null&schoolIdList.size()>0){
						//上传的地方
						String schoolId;
						for (int i = 0; i < schoolIdList.size(); i++) {
							schoolId=schoolIdList.get(i);
							if(schoolId.equals(MainTabActivity.childBean.getSchoolid())){
								uploadType=WCS_UPLOAD_TYPE;
							}
						}
					}
				}else if(result.equals("3")){
					StatService.onEvent(StudentDoHomeworkActivity_p1.this, "sdkErrorEvent", content);
				}else if(result.equals("4")){
					doPlayAction();
				}else if(result.equals("9")){
				    errorInfo();
				}else if(result.equals("10")){
					if (currPlayIndex >= recorderFiles.size()-1) {
						 setButtonStatus(btn_submit,true);
					}
				}else if(result.equals("11")){
					setButtonStatus(btn_submit,false);
				}else if(result.equals("-1")){
					PublicUtils.SessionOut(getApplicationContext());
				}
			}
		};
		
	/**
	 *设置交作业按钮状态
	 */	
		private  void    setButtonStatus(Button button,boolean enable){
			// Enabled and disabled differ in background, text colour and the enabled flag.
			if(enable){
				button.setBackgroundResource(R.drawable.busywork_btn);
				button.setText(Html.fromHtml("<font color='#ffffff'>交作业</font>"));
				button.setEnabled(enable);
			}else{
				button.setText(Html.fromHtml("<font color='#cccccc'>交作业</font>"));
				button.setBackgroundResource(R.drawable.btn_homeworkgray1);
				button.setEnabled(enable);
			}
			
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is routed to doClose, not to super.onKeyDown, and is ignored while an upload
			// runs.
			boolean  handled=false ;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(!isuploading){
					doClose();
				}
			}else{
				handled=super.onKeyDown(keyCode, event);
			}
			return handled;
		}
		
		private void showResult(int code,String resultJson){
			
			// Only the first row with ishandle "0" is updated per call, so results are matched to
			// rows in recording order.
			try {
				for(int i=0;i<recorderFiles.size();i++){   
					  String strKey = String.valueOf(i);//KEY
					  HashMap<String,Object> homework = recorderFiles.get(strKey);	
				  	  ArrayList<Map<String,Object>> mapList =new ArrayList<Map<String,Object>>();
				  	 
					  if("0".equals(homework.get("ishandle"))){
						    String content = homework.get("text").toString();
						    if(content.contains("：")){
								content = content.substring(content.indexOf("：")+1);
						    }
						    ArrayList<Word> words = new ArrayList<Word>();
						    String[] texts = content.split(" ");
				       // Code 0 reads "overall" as the row score. Each space-separated word, with
				       // commas, question marks and exclamation marks removed, takes the first
				       // detail whose "char" is contained in it, scaled by adjustScore10. For
				       // "cats," matched by "cats", that detail's score is used. A word with no
				       // match gets 0.
				       if(code==0){//正常数据
						JSONObject resAll = new JSONObject(resultJson);
						JSONObject obj = resAll.getJSONObject("result");
					    double score = obj.getDouble("overall");
					    ArrayList<Map> scoreDetails = new ArrayList<Map>();
					    homework.put("score", score);
					    homework.put("scoreDetails", scoreDetails);
					    JSONArray array = obj.getJSONArray("details");
					    int  arrayLength =array.length();
					    
						for (int j =0; j<texts.length; j++) {
								String text=texts[j];
								String   lt = text.replace(",", "").replace("?","").replace("!", "");
								int  s=0;
								for(int k=0; k<arrayLength; k++) {
										JSONObject jw = array.getJSONObject(k);
										String rt = jw.getString("char");
										if("longer".equals(text)){
											System.out.println("33");
										}
										if(lt.contains(rt)){
											Map<String, Object>  wordMap = new  HashMap<String, Object> ();
											s = PublicUtils.adjustScore10(jw.getInt("score"));
											wordMap.put("score", s);
					                        wordMap.put("text", lt);
					                        scoreDetails.add(wordMap);
										  // Words scoring below 3 of 10 are appended to errorWord,
										  // comma-terminated. errorWord is sent with the
										  // submission as the list of weak words.
										  if(s<3){
											   errorWord+=(jw.getString("char")+",");
										   }
									    break;
									  }
								  }
								   Word word = new Word();
								   word.addSyllable(text,s,0,0);
								   words.add(word);
							  }
						}else{//评测失败
							// For a failed evaluation, the row gets 60, every word is scored 60 in
							// the details, and every word is added to errorWord.
							ArrayList<Map> scoreDetails = new ArrayList<Map>();
							homework.put("score", 60);
							homework.put("scoreDetails", scoreDetails);
							System.out.println("error++++:"+resultJson);
							for (int j =0; j<texts.length; j++) {  
								    Word word = new Word();
								    word.addSyllable(texts[j],0,0,0);
								    words.add(word);
									errorWord+=(texts[j]+",");
									Map<String, Object>  wordMap = new  HashMap<String, Object>();
									wordMap.put("score", 60);
									wordMap.put("text", texts[j]);
									scoreDetails.add(wordMap);
							  }
						
							}
							Word[]  word = new Word[words.size()]; 
						    words.toArray(word);
						    // The scored words plus the row's author build the highlighted text
						    // kept as showScore, and ishandle "1" keeps the next result off this
						    // row.
						    SpannableString ss = SSBuilder.buildString(homework.get("author").toString(), word);
						    homework.put("showScore", ss);
						    homework.put("ishandle", "1");
						    //只处理第一个未处理的句子
						    return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		/*************** 提交作业 ***************/
		
		 void  callSubmitHomework(){
			 	doSubmit();
		}
		
		 /*************** 定时器 ***************/
		
		class progressThread  implements  Runnable{
			/**
			 * Spreads a row's recording window over about 100 ticks: interval is the item's time
			 * divided by 100. A time of 3000 gives 30 ms ticks at normal speed and 42 ms at slow.
			 */
			public void run() {
				try {
						layout_Progress.setProgress(0);
						ItemBean item =   itemList.get(currItemIndex);
						double  currLongTime =Double.valueOf(item.getTime());
						if(speed==0){  
							currLongTime=currLongTime*1.4;
						}else if(speed==2){
							currLongTime=currLongTime*0.6;
						}	
						int interval = (int)Math.round(currLongTime/100);
						Thread.sleep(50);
						// Max is 101 so the ring can pass 100. The loop stops once progress
						// exceeds 100, or when isRunning is cleared as progressHandler moves to
						// the next row.
						layout_Progress.setMax(100+1);
						do{   
							  Thread.sleep(interval);
						      Message message = new Message();
							  Bundle bundle = new Bundle();
							  bundle.putInt("size", size);
							  message.setData(bundle);
							  progressHandler.sendMessage(message);
							} while (layout_Progress.getProgress() <= 100&&isRunning);
				} catch (Throwable t) {
					t.printStackTrace();
			   }
			}
		}	
		/**
		 * HTTP upload of one row's mp3. Afterwards every instance bumps the shared counter, and
		 * the one that brings it to recorderFiles.size() builds and posts the text submission.
		 */
		class UpdateFile  implements    Runnable{
			  String key="";
			  String filepath="";
			  boolean  update =false;
			  @Override
			public void run() {
				  if(!update){
					 	HttpTool  httpTool  = new  HttpTool();
						 HashMap<String, String> mapPara = new HashMap<String, String>();   
						  mapPara.put("audiotype", "mp3");
						  // The upload endpoint depends on which marker SERVER_IP contains, and
						  // falls back to DEALMOBILE_URL when none matches.
						  String tempUrl=ServerUrl.SERVER_IP;
						  if (tempUrl.contains(".m.")) {
								tempUrl = "http://203.0.113.1/dealmobile.do";
							} else if (tempUrl.contains(".m1.")) {
								tempUrl = "http://203.0.113.2/dealmobile.do";
							} else if (tempUrl.contains(".m2.")) {
								tempUrl = "http://203.0.113.3/dealmobile.do";
							} else if (tempUrl.contains(".m3.")) {
								tempUrl = "http://203.0.113.4/dealmobile.do";
							}else{
								tempUrl=ServerUrl.DEALMOBILE_URL;
							}
						  String res =httpTool.uploadFile(mapPara, tempUrl+"?action=submithomeworkaudio", filepath);
					     if(res==null||!res.contains("mp3")){
					    	  StatService.onEvent(context, "upfileEnvent", preferences.getPrvString("childid", "0")+"服务器端返回：ip:"+ServerUrl.DEALMOBILE_URL+"|returnurl=="+res);
					     }
					  	HashMap<String,Object>  map = recorderFiles.get(key);
					  	// A reply is taken as the stored file path only if it contains ".mp3" and
					  	// is shorter than 80 characters; otherwise the row stays "0".
					  	if (res.contains(".mp3")&&res.length()<80) {
							map.put("httpfile", res);
							map.put("isupdate", "1");
						}else{
							map.put("isupdate", "0");
						}
				   
			      }  
				    HashMap<String,Object>  curr_map = recorderFiles.get(key);
					if( "0".equals(curr_map.get("isupdate").toString())|| "".equals(curr_map.get("httpfile").toString())){
						if(childId.equals("25487925")||childId.equals("25487943")){
							StatService.onEvent(context, "homeworkEvent", preferences.getPrvString("childid","0")+"上传失败");
						 }
						if(curr_map.get("httpfile")==null||!String.valueOf(curr_map.get("httpfile")).contains("mp3")){
							StatService.onEvent(context, "upfileEnvent", preferences.getPrvString("childid", "0")+ "上传文件失败："+"isupdate=="+curr_map.get("isupdate")+":update=="+update+":httpfile=="+curr_map.get("httpfile"));
						}
						
					}
				    updateFileCount++;
					int updateNum =updateFileCount;
					String   pro =String.valueOf(updateFileCount);
					Message  message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("submitResult", pro);
					message.setData(bundle);
					submitHomeworkHandler.sendMessage(message);
					if(updateNum>=recorderFiles.size()){
						String  scroreDetailsJson  =  getSubmitScoreResult();
						String  files ="";
						int success=0;
						// Each row adds a line "url||sentence\r\n", with an empty url part when
						// not uploaded. A row with no score is counted as 60.
						for(int j=0;j<recorderFiles.size();j++){
							String keyStr= String.valueOf(j);
							success++; 
							HashMap<String,Object> resultMap =recorderFiles.get(keyStr);
							if(resultMap!=null){
								String content = resultMap.get("text").toString();
								if(content.contains("：")){
									content = content.substring(content.indexOf("：")+1);
								}
								if(resultMap.get("isupdate").equals("0")){
									files+="||"+content+"\r\n";
								}else{
									files+=resultMap.get("httpfile")+"||"+content+"\r\n";
								}
								if(resultMap.get("score")==null){
									resultMap.put("score",60);
								}
								totalScore+=Double.parseDouble(resultMap.get("score").toString());
							}
						  }
						// The cast applies to totalScore before the integer division. For example,
						// 245.5 over 3 rows gives 245 / 3 = 81.
						avgScore =(int) totalScore/recorderFiles.size();
						//联网提交数据
						if(success==recorderFiles.size()){
							HashMap<String,String>  map = new HashMap<String,String>();
							map.put("action", "submithomeworktext");
							map.put("scoreid", homeworkBean.getScoreid());
							map.put("content", files);
							map.put("record_from","4");
							map.put("score",""+avgScore);
							map.put("submithomeworktext",  scroreDetailsJson);
							map.put("errorword", errorWord);
							map.put("contacts_id", preferences.getPrvString("childid", "0"));
							map.put("is_add", isAdd);
							map.put("is_checked", "1");
							String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, StudentDoHomeworkActivity_p1.this);
							ResultSaxHandler handle = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
							String   res  = handle.getMessage();
							if(res.equals("1")){
								Message  message1 = new Message();
								// Reuses the progress message's bundle and overwrites its
								// submitResult with "finish" or "fail".
								bundle.putString("submitResult", "finish");
								message1.setData(bundle);
								submitHomeworkHandler.sendMessage(message1);
							}else{
								Message message1 = new Message();
								bundle.putString("submitResult", "fail");
								message1.setData(bundle);
								submitHomeworkHandler.sendMessage(message1);
							}
						}else{
							Message message1 = new Message();
							bundle.putString("submitResult", "fail");
							message1.setData(bundle);
							submitHomeworkHandler.sendMessage(message1);
						}						
					}
				}
			}
		
		/**
		 * Runs on the main thread. isuploading is cleared on every message, including progress
		 * counts. A numeric submitResult is a count of finished uploads, shown as a percentage: 2
		 * of 5 gives 40.
		 */
		Handler   submitHomeworkHandler =  new Handler(){
			public void handleMessage(Message msg) {
				 isuploading=false;
				 String submitResult = msg.getData().getString("submitResult");
				 if(submitResult.equals("finish")){
					 resultBuilder.disssmiss();
					 btn_submit.setSaveEnabled(true);
					 setButtonStatus(btn_submit,false);
					 // A date shown as today's label is replaced by the current date, so the
					 // follow-up page gets a real assign_date.
					 if("今天".equals(dateStr)){
						  SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
					      dateStr=format.format(new Date());
					 }
					 String enCodeParam =PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("yzttoken", "");
					 // The stored token has "+" and "/" percent-encoded before it is placed in the
					 // query string.
					 enCodeParam=enCodeParam.replace("+","%2B").replace("/","%2F");
					String url =ServerUrl.SERVER_URL+ "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date="+dateStr+"&dicType=0&yzttoken="+enCodeParam;
					Intent intent = new Intent();
					String   s= isAdd;
					// isAdd goes back to text for the next screen: "0" becomes "false" and any
					// other value "true".
					if("0".equals(isAdd)){
						s="false";
					}else{
						s="true";
					}
					intent.putExtra("dateStr",dateStr);
					intent.putExtra("url",url);
					intent.putExtra("isSingle",isSingle);
					intent.putExtra("isadd",s);
					intent.setClass(StudentDoHomeworkActivity_p1.this, StudentHomeworkListen.class);  
					startActivity(intent);
					finish();
					reDo();
					Toast.makeText( getApplicationContext(), "您真棒！作业已提交成功！", Toast.LENGTH_SHORT).show();
				 }else  if(submitResult.equals("fail")){
					 resultBuilder.disssmiss();
					 setButtonStatus(btn_submit, true);
					 CustomDialog.Builder customBuilder = new CustomDialog.Builder( context);
					 customBuilder.setTitle("警告");
					 customBuilder.setMessage("请检查网络连接，确认连接正常后点击重试，继续提交？                                                                       ");
					 customBuilder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog,int whichButton) {
							 but_record.setBackgroundResource(R.drawable.homework_play_past);
							 btn_submit.setSaveEnabled(true);
							 setButtonStatus(btn_submit,true);
							 dialog.dismiss();
						 }
					 });
					 customBuilder.setPositiveButton("重试",new android.content.DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
							callSubmitHomework();
						 }
					});
					 customBuilder.create().show();
				 }else{
					 updateProgress.setProgress(Integer.valueOf(submitResult)*100/recorderFiles.size());
				 }
			}
		};
		
		/**
		 * 获取每个句子的评分详细结果
		 */
		private String getSubmitScoreResult(){
			// Fills the submitScoreResult tree in place from recorderFiles through each item's
			// rowIndex: uploaded URL, score and word details. Rows with no details get every word
			// scored 0. The tree is then serialised with Gson, or "" is returned when there are no
			// units.
			String  submitScoreJson = "";
			if(submitScoreResult!=null && submitScoreResult.size()>0){
				for(int i=0;i<submitScoreResult.size();i++){
					Map unit =  submitScoreResult.get(i);
					List subjects = (List) unit.get("details");
					for(int j=0;j<subjects.size();j++){
						Map subject = (Map)subjects.get(j);
						List items = (List) subject.get("details");
						for(int z=0;z<items.size();z++){
							Map item = (Map) items.get(z);
							Object rowIndex = item.get("rowIndex");
							Map homework = recorderFiles.get(""+rowIndex);
							String  content = homework.get("text").toString();
							if(homework!=null){
								item.put("audioCallbackUrl", homework.get("httpfile"));
								item.put("score",homework.get("score"));
								if(homework.get("scoreDetails")!=null && ((ArrayList)homework.get("scoreDetails")).size()>0){
									item.put("details", homework.get("scoreDetails"));
								}else{
									if(content.contains("：")){
										content = content.substring(content.indexOf("：") + 1);
									}
									List<Map<String, Object>> scoreDetails = new ArrayList<Map<String, Object>>();
									String[] texts = content.split(" ");
									for(int y=0;y<texts.length;y++){
										String text = texts[y];
										Map<String, Object>  wordMap = new  HashMap<String, Object>();
										wordMap.put("score", 0);
										wordMap.put("text", text);
										scoreDetails.add(wordMap);
									}
									item.put("details", scoreDetails);
								}
							}
						}
					}
				}
			   Gson gson = new Gson();
			   submitScoreJson = gson.toJson(submitScoreResult);
			}
			return submitScoreJson;
		}
	
		
		/*************** 文件上传 ***************/
		
	       /**获取WCS上传token**/
			class GetWCSToken  implements  Runnable{
				/**
				 * Asks the server for a WCS token covering the comma-joined file names;
				 * substring(1) drops the leading comma. Any exception, including an empty list, is
				 * reported as "fail".
				 */
				ArrayList<Map<String,Object>>  maplist=null;
				@Override
				public void run() {
					try {
					  String  multifile="";
					  for(int i=0;i<maplist.size();i++){
						  File   f = (File) maplist.get(i).get("file");
						  multifile+=","+f.getName();
					  }
					  multifile=multifile.substring(1);
					  HashMap<String, String> map = new HashMap<String, String>();
					  map.put("action", "getWCSUploadToken");
					  map.put("multifile", multifile);
					  String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,StudentDoHomeworkActivity_p1.this.context);
					  ResultSaxHandler handle = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
					  String token = handle.getCode();
					  Message message = new Message();
					  Bundle bundle = new Bundle();
					  bundle.putString("token", token);
					  bundle.putSerializable("maplist", maplist);
					  message.setData(bundle);
					  uploadWCSFileHandler.sendMessage(message);
				   } catch (Exception e) {
					   e.printStackTrace();
					   Message message = new Message();
					   Bundle  bundle = new Bundle();
					   bundle.putString("submitResult", "fail");
					   message.setData(bundle);
					   submitHomeworkHandler.sendMessage(message);
				   }
				  }
				}
			
			/****************** 使用token上传文件到WCS *******************/
		    
			Handler  uploadWCSFileHandler = new Handler(){
				// Maps each file name back to its row key in keyMap, then uploads all files in one
				// FileUploader call. The result is handed to RecodeWCSFile on a pool thread.
				public void handleMessage(Message msg) {
					if(proDialog!=null){
						proDialog.dismiss();
					}
					String upload_token =  msg.getData().getString("token");
				   mapList =(ArrayList<Map<String, Object>>) msg.getData().getSerializable("maplist");
				   ArrayList<File>    files = new  ArrayList<File>();
				   try {
					   keyMap = new  HashMap<String,Object>();
					   for(int i=0;i<mapList.size();i++){
							  Map<String,Object>   filemap =mapList.get(i);
							  File   f = (File) filemap.get("file");
							  files.add(f);
							  keyMap.put(f.getName(), filemap.get("key"));
						}
					   updateProgress.setProgress(0);
					   FileUploader.upload(context, upload_token, files, null, new  MultiUploadListener(){
							@Override
							public void onFinished(int status, JSONObject responseJson) {
								System.out.println("onSuccess=" + status +" json="+ responseJson.toString());
								//动态保存上传文件
								RecodeWCSFile rwf  =  new RecodeWCSFile();
								rwf.responseJson=responseJson;
								rwf.keyMap=keyMap;
								rwf.mapList=mapList;
								ThreadPoolUtils.execute(rwf);
							}
							@Override
							public void onProgress(int bytesWritten, int totalSize) {
								// Byte progress from the uploader is shown as a percentage of the
								// total size.
								updateProgress.setProgress(bytesWritten*100/totalSize);
							}
						});
			       } catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("submitResult", "fail");
							message.setData(bundle);
							submitHomeworkHandler.sendMessage(message);
					}
			     }
			};
			
			//多文件记录和合成
			class   RecodeWCSFile implements  Runnable{
				JSONObject  responseJson;
				HashMap<String,Object> keyMap;
				ArrayList<Map<String,Object>>  mapList;
				/**
				 * Reads brief (successNum, failNum) and detail from the upload response. It pairs
				 * each original file name with its stored name and code, then walks rows from the
				 * last key to key 0, so the content lines come out in reverse row order.
				 */
				public  void      run() { 
					try {
						  String  briefstr =responseJson.getString("brief");
						  JSONObject  brief  =  new  JSONObject(briefstr);
						  String  detailstr =responseJson.getString("detail");
						  JSONArray detail  =  new  JSONArray(detailstr);
						  int successNum=brief.getInt("successNum");
						  int  failNum= brief.getInt("failNum");
						  String  allFileNum=String.valueOf(successNum);
						  Message message = new Message();
						  Bundle bundle = new Bundle();
						  message.setData(bundle);
						  String  files ="";
						  String  mergeFiles ="";
						  Map  filenames = new HashMap();
						  for(int i=0;i<detail.length();i++){
							  JSONObject detailitem = detail.getJSONObject(i);
							  String code  = detailitem.getString("code");
							  String message1 = detailitem.getString("message");
							  String  fileName = detailitem.getString("fileName");
							  String  originFileName = detailitem.getString("originFileName");
							  filenames.put(originFileName, fileName);
							  filenames.put(originFileName+"_code", code);
						  }
						  Map<String,Object> allFileMap = new   HashMap<String,Object>();
						  for(int i=0;i<mapList.size();i++){
							  Map<String,Object>   filemap =mapList.get(i);
							  File   f = (File) filemap.get("file");
							  allFileMap.put((String) filemap.get("key"),f);
						  }
						  for(int i=mapList.size()-1;i>-1;i--){
							    File    f = (File) allFileMap.get(i+"");
							    String  originFileName=f.getName();
							    String    code= (String) filenames.get(originFileName+"_code");
								String    fileName = (String) filenames.get(originFileName);
	                            String    key = (String) keyMap.get(originFileName);
								HashMap<String,Object> resultMap =recorderFiles.get(key);
								resultMap.put("httpfile", fileName);
							    String   content = resultMap.get("text").toString();
								if(resultMap.get("score")==null){
									resultMap.put("score",60);
								}
								totalScore+=Double.parseDouble(resultMap.get("score").toString());
							  	// Code "200" marks the row uploaded and adds its stored name to
							  	// mergeFiles; any other code leaves the url part empty.
							  	if("200".equals(code)){
									resultMap.put("isupdate","1");
									files+=fileName+"||"+content+"\r\n";
									mergeFiles+=fileName+","; 
									
								 }else{
									 
								    resultMap.put("isupdate","0"); 
								    files+=""+"||"+content+"\r\n"; 
								    if(childId.equals("25487925")||childId.equals("25487943")){
								    	StatService.onEvent(context, "homeworkEvent", preferences.getPrvString("childid","0")+"上传失败");
								   }
							    } 
						  }
					if(!"".equals(mergeFiles)){
						mergeFiles=mergeFiles.substring(0, mergeFiles.length()-1);
					}else{
						mergeFiles="";
					}
					String  scroreDetailsJson  =  getSubmitScoreResult();
					avgScore =(int) totalScore/recorderFiles.size();
					//联网提交数据
					HashMap<String,String>  map = new HashMap<String,String>();
					map.put("action", "submithomeworktext");
					map.put("scoreid", homeworkBean.getScoreid());
					map.put("content", files);
					map.put("record_from","4");
					map.put("score",""+avgScore);
					map.put("errorword", errorWord);
					map.put("mergeFiles",mergeFiles);
					map.put("submithomeworktext",  scroreDetailsJson);
					map.put("contacts_id", preferences.getPrvString("childid", "0"));
					map.put("isadd", isAdd);
					map.put("is_checked", "1");
					String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, context);
					ResultSaxHandler handle = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
					String   res  = handle.getMessage();
					// Success needs both a server message of "1" and no failed files reported by
					// the uploader.
					if(res.equals("1")&&failNum==0){
						Message  message1 = new Message();
						bundle.putString("submitResult", "finish");
						message1.setData(bundle);
						submitHomeworkHandler.sendMessage(message1);
					}else{
						Message message1 = new Message();
						bundle.putString("submitResult", "fail");
						message1.setData(bundle);
						submitHomeworkHandler.sendMessage(message1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = new Message();
					Bundle  bundle = new Bundle();
					bundle.putString("submitResult", "fail");
					message.setData(bundle);
					submitHomeworkHandler.sendMessage(message);
				}
			}
			
		}	
		
		/*******************上传七牛*********************/
		/**
		 * 获取Qiniu的上传token
		 *
		 */
		class GetQiniuRunable  implements  Runnable{
			/**
			 * Same token request as WCS, plus a date from the response that becomes the folder
			 * prefix of every uploaded key.
			 */
			ArrayList<Map<String,Object>>  maplist=null;
			@Override
			public void run() {
				  String  multifile="";
				  for(int i=0;i<maplist.size();i++){
					  File   f = (File) maplist.get(i).get("file");
					  multifile+=","+f.getName();
				  }
				  multifile=multifile.substring(1);
				  HashMap<String, String> map = new HashMap<String, String>();
				  map.put("action", "getQNUploadToken");
				  map.put("multifile", multifile);
				  String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,context);
				  ResultSaxHandler handle = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
				  String token = handle.getCode();
				  String  dateStr =handle.getDate(); 
				  Message message = new Message();
				  Bundle bundle = new Bundle();
				  bundle.putString("token", token);
				  bundle.putString("date", dateStr);
				  bundle.putSerializable("maplist", maplist);
				  message.setData(bundle);
				  uploadqiniuHandler.sendMessage(message);
			  }
		}
		/**
		 * 上传QINIU开始
		 */
		Map<String,Object> resMap  = new HashMap<String,Object>();
		private int  all=0,failNum=0;
		/**
		 * Resets the shared counters, then starts one thread per file, passing its position in
		 * mapList so the completion callback can find the row key.
		 */
		Handler  uploadqiniuHandler = new Handler(){
			public void handleMessage(Message msg) {
				resMap  = new HashMap<String,Object>();
				all=0;
				failNum=0;
				if(proDialog!=null){
					proDialog.dismiss();
				}
				String upload_token =  msg.getData().getString("token");
				String dateStr =  msg.getData().getString("date");
				updateProgress.setProgress(0);
				mapList =(ArrayList<Map<String, Object>>) msg.getData().getSerializable("maplist");
				for(int i=0;i<mapList.size();i++){
					Map<String,Object>   filemap =mapList.get(i);
					File   f = (File) filemap.get("file");
					QiniuUpdateFile qRun =new QiniuUpdateFile();
					qRun.dateStr =dateStr;
					qRun.upload_token=upload_token;
					qRun.pos=i;
					qRun.file=f;
					Thread  t =new Thread(qRun);
					t.start();
				}
			}
		};
		class   QiniuUpdateFile  implements   Runnable{
			String  key="";
			String  filepath="";
			String  upload_token="";
			String  dateStr="";
			File    file=null;
			boolean update =false;
			int pos =0;
			public void  run(){
				ArrayList<Map<String,Object>>  resultMaplist = new ArrayList<Map<String,Object>>();
				try {
					String dirPath = qiniuDir;
					Recorder fileRecorder = null;
					try {
						fileRecorder = new FileRecorder(dirPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A record key made of the upload key plus the reversed absolute path keeps
					// resume records separate per file and target.
					KeyGenerator   keyGen = new KeyGenerator() {
						@Override
						public String gen(String key, File file) {
							return key+"_._"+new StringBuffer(file.getAbsolutePath()).reverse();
						}
					};
					// Files under 512 KB go up in a single request; larger ones go up in 256 KB
					// chunks. The second recorder call, with keyGen, is the setting that is built.
					// A fixed zone is used only when QINIU_UP_HOST is set.
					Configuration config = new Configuration.Builder().
							chunkSize(256 * 1024)  // 分片上传时，每片的大小
							.putThreshhold(512 * 1024)  // 启用分片上传阀值
							.connectTimeout(10) // 链接超时（秒）
							.responseTimeout(60) // 服务器响应超时（秒）
							.recorder(fileRecorder)  
							.recorder(fileRecorder, keyGen) 
							.zone(ServerUrl.QINIU_UP_HOST == null ? null : new FixedZone(new String[] { ServerUrl.QINIU_UP_HOST }))
							.build();
					UploadManager uploadManager = new UploadManager(config);
				   String token = upload_token;
				   doUpLoadQIniu(file,pos,dateStr,token,uploadManager);  
		       } catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("submitResult", "fail");
						message.setData(bundle);
						submitHomeworkHandler.sendMessage(message);
				}
			}
		}
		
		/***
		 * 执行上传七牛操作
		 * @param file
		 * @param index
		 * @param dateStr
		 * @param token
		 * @param uploadManager
		 */
		private void  doUpLoadQIniu(File file,final int index,String dateStr,String token,UploadManager  uploadManager) {
			File   f = (File) mapList.get(index).get("file");
			String   fileName=f.getName();
			String   fileUName = PublicUtils.getRamdomHadoopFileName(fileName);
			String   key  = dateStr+"/"+fileUName;
			 // Each success adds an equal integer share to the progress bar: 5 files give 20 each,
			 // while 3 files give 33 each and end at 99.
			 final int  pross = (int) (1.0f/mapList.size()*100);
			uploadManager.put(file, key, token,new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info, JSONObject res) {
					//res包含hash、key等信息，具体字段取决于上传策略的设置。
					try {
						Map<String,Object>  objectMap = new HashMap<String,Object>();
						HashMap<String,Object> remap =  recorderFiles.get(mapList.get(index).get("key"));
						// A success stores the public URL and marks the row uploaded.
						// updateFileCount grows only here, so the submission below starts only
						// when every file succeeded.
						if(info.isOK()){
							 
							String  pathStr ="http://upload-bucket.example/"+res.getString("key"); 
							all++;
							int nowProgress =  updateProgress.getProgress();
							nowProgress=nowProgress+pross;
							updateProgress.setProgress(nowProgress);
							objectMap.put("isOk", true);
							objectMap.put("pathStr", pathStr);
							remap.put("httpfile", pathStr);
						    remap.put("isupdate","1");
						    Message  message = new Message();
							updateFileCount++;
							String   pro =String.valueOf(updateFileCount);
						    Bundle   bundle = new Bundle();
							bundle.putString("submitResult", pro);
							message.setData(bundle);
							submitHomeworkHandler.sendMessage(message);
						    Log.i("qiniu","Upload Success");
						  }else{
					        all++;
							failNum++;
							objectMap.put("isOk", false);
							objectMap.put("pathStr", "");
							Log.i("qiniu","Upload Fail");
							remap.put("isupdate", "0");
						  }
						resMap.put(String.valueOf(index), objectMap);
						// Once every file has answered and any failed, "fail" is posted, which
						// opens the retry dialog.
						if(all>=mapList.size()&&failNum>0){
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("submitResult", "fail");
							message.setData(bundle);
							submitHomeworkHandler.sendMessage(message);
						}
						Map<String,Object>  rMap=  new HashMap<String,Object>();
						rMap.put("failNum", failNum);
						int    updateNum =  updateFileCount ;
						if(updateNum>=recorderFiles.size()){
							QiNiuSubmitRunnable qinniuRunnable= new QiNiuSubmitRunnable();
							Thread  t  =  new Thread(qinniuRunnable);
							t.start();
						}
		                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}, new UploadOptions(null, null, false,new UpProgressHandler() {
					public void progress(String key, double percent) {
					  Log.i("qiniu", key + ": " + percent);
					}
			}, null));
		}
		
	
		
		/**
		 * 七牛上传后提交数据服务
		 *
		 */
		class   QiNiuSubmitRunnable implements   Runnable{
			ArrayList<Map<String,Object>>  maplist =null;
			@Override
			public void run() {
				// Content entries are joined by "|###|". A successful entry gets the separator
				// unless it is the last row, and a failed one always gets it. Two uploaded rows
				// give "url0||s0|###|url1||s1".
				String  scroreDetailsJson  =  getSubmitScoreResult();
			    String  files="";
				int success=0;
				for(int j=0;j<recorderFiles.size();j++){
					String keyStr= String.valueOf(j);
					success++; 
					HashMap<String,Object> resultMap =recorderFiles.get(keyStr);
					if(resultMap!=null){
						String   content =resultMap.get("text").toString();
						if(content.contains("：")){
							content = content.substring(content.indexOf("：")+1);
						}
						if(resultMap.get("isupdate").equals("0")){
							files+="||"+content+"|###|";
						}else{
							files+=resultMap.get("httpfile")+"||"+content;
							if(j<recorderFiles.size()-1){
								files+="|###|";
							}
						}
						if(resultMap.get("score")==null){
							resultMap.put("score",60);
						}
						totalScore+=Double.parseDouble(resultMap.get("score").toString());
					}
				  }
				// Same integer average as the HTTP path, with unscored rows counted as 60.
				avgScore =(int) totalScore/recorderFiles.size();
				//联网提交数据
				Bundle bundle = new Bundle();
				if(success==recorderFiles.size()){
					HashMap<String,String>  map = new HashMap<String,String>();
					map.put("action", "submithomeworktext");
					map.put("scoreid", homeworkBean.getScoreid());
					map.put("content", files);
					map.put("record_from","4");
					map.put("score",""+avgScore);
					map.put("submithomeworktext",  scroreDetailsJson);
					map.put("errorword", errorWord);
					map.put("contacts_id", preferences.getPrvString("childid", "0"));
					map.put("is_add", isAdd);
					map.put("is_checked", "1");
					String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false,context);
					ResultSaxHandler handle = (ResultSaxHandler) PublicUtils.getHandler(new ResultSaxHandler(), xmlStr);
					String   reswe  = handle.getMessage();
					if(reswe.equals("1")){
						Message  message = new Message();
						bundle.putString("submitResult", "finish");
						message.setData(bundle);
						submitHomeworkHandler.sendMessage(message);
					}else{
						Message message = new Message();
						bundle.putString("submitResult", "fail");
						message.setData(bundle);
						submitHomeworkHandler.sendMessage(message);
					}
				}else{
					Message message = new Message();
					bundle.putString("submitResult", "fail");
					message.setData(bundle);
					submitHomeworkHandler.sendMessage(message);
				}
			}
			
		}
}
