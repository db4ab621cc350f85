/*
 * Runs a timed speaking test in three stages: reading a passage aloud, answering questions about
 * played recordings, and relaying or asking questions from prompts. Each stage chains audio
 * playback, countdown timers and delayed steps through callbacks. It records the student with the
 * speech engine and moves on only when the engine's result arrives in onResult. The result
 * handlers score the recording against every reference answer, keep the best, adjust for key words
 * and store the score on the page or question objects in pageMain. After the last stage, doSubmit
 * builds the answer list, then MP3 conversion and upload run on worker threads, reporting progress
 * through submitHomeworkHandler.
 */
package cn.teltaren.yzt.student.listenTest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.UI.BaseActivity;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.pojo.listentest.ListenPage;
import cn.teltaren.yzt.pojo.listentest.ListenQuestion;
import cn.teltaren.yzt.pojo.model.SerializableMap;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.Dialog.DialogListenTest;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.LameUtil;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.xs.SingEngine;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Of the engine's ResultListener callbacks, only onResult does any work. All stage progress lives
 * in fields, so the order in which timers and callbacks fire decides what partNum, pos_question
 * and pos_answer point to.
 */
public class ListenTestMain2Activity extends BaseActivity implements SingEngine.ResultListener{

	
	private TextView txt_lefttxt_ico;
	private Context ctx;
	private ScrollView mainScrollView;
	/*****话题*******/
	private TextView txt_qu_title;
	private TextView txt_alltitle;
	private TextView txt_qu_score;
	private TextView txt_qu_ready;
	
	/*****题目内容********/
	private LinearLayout layout_contextqu;
	private TextView txt_context;
	private TextView btn_startread;
	
	/*****阅读布局********/
	private LinearLayout layout_recording;
	private GifImageView recordingGif;
	
	private ProgressBar readingprogress;
	private LinearLayout layout_readproess;
	private TextView txt_readtotals;
	
	private TextView txt_readleft;
	private TextView txt_uploading;
	
	private ProgressBar upLoadprogress;
	private GifImageView gif_playing;
	
	private TextView txt_num;
	private TextView txt_lefttxt;
	private LinearLayout layout_playing;
	
	private LinearLayout layout_readstep;
	private LinearLayout layout_step;
	private GifImageView gif_step;
	
	
	/******页面布局*********/
	
	private LinearLayout layout_test;
	private LinearLayout layout_pass;
	private LinearLayout layout_step_num;
	private LinearLayout btn_start;
	
	private ImageView img_pass_from;
	private ImageView img_pass_to;
	private TextView txt_pass_from;
	private TextView txt_pass_to;
	
	private TextView txt_times;
	private TextView txt_num_left;
	private TextView txt_num_right;
	private ImageView img_thinking;
	
	private TextView txt_lasttext;
	
	private TextView btn_exit;
	
	private RelativeLayout layout_upload;
	private Button btn_submit;
	/**
	 * The exit confirmation dialog. Many delayed steps check isShowing and do nothing while it is
	 * open, and onResult drops results meanwhile.
	 */
	private DialogListenTest dialogListen;
	private PreferencesUtils preferences;
	

	/**
	 * Directory for all recordings. startRecorder names files listentest_<index>.wav and .mp3
	 * under it, e.g. listentest_part1.wav.
	 */
	private String mDir = PublicUtils.SDCARD_DIR+PublicUtils.AUDIO_DIR_LISTENTEST;//文件保存
	
	 /**
	  * The current player. play replaces it for each clip, and the completion listener releases it
	  * and sets it to null, so doPauseAction checks for null before stopping.
	  */
	 MediaPlayer mp=new MediaPlayer();
	 
	 /**
	  * Index of the current page within part2 or part3. Entering FECHING_1 or REPORT_1 and calling
	  * showPassPage reset it to 0; the result handlers advance it after a page's last answer.
	  */
	 private int partNum=0;
	 /**
	  * Running question number shown to the student, carried across pages and parts.
	  * doFeachReacording adds one per part 2 question, so with six part 2 questions the first
	  * REPORT_2 question is labelled 7.
	  */
	 private int sort_question=0;
	 
	 private int questionNum=0;
	
	private PlaySystemSound playStart = null;
	private PlaySystemSound playStop = null;
	
	private KProgressHUD progressHUD;
	
	 /**
	  * Set by doPauseAction and cleared by startRecorder. While it is true, onResult drops
	  * results, so a recording stopped by pausing is not scored.
	  */
	 private boolean isContinue = false;
	 /**
	  * Raised when a countdown starts and lowered by stopRecorder.
	  */
	 private boolean isRunning = false;
	
	 private String paperId;
	 private String pageId;
	 /**
	  * Built by doSubmit with totalScore, paperId and the list of per-recording entries. Upload
	  * threads read and update the maps in that list in place.
	  */
	 private Map submitMap;
	

	/**
	 * Scores and recording paths are written into the page and question objects held here, and
	 * doSubmit reads them back from the same objects.
	 */
	Map<String,Object> pageMain;
	
	/**
	 * Speech engine wrapper created with this activity as its listener, so its results come back
	 * through onResult.
	 */
	SingBase  singBaseEngine;
	/**计时器对象**/	
	private Runnable  mrunable;  
    private Handler mHandler;  
    /**
     * Countdown for the current reading or recording period. Each startReadingProess replaces it,
     * and stopRecorder cancels it, which also keeps its finish callback from running.
     */
    private MyCountDownTimer mc;
    public volatile Thread readingThread;
    /**
     * Finish callback of the latest countdown.
     */
    private ListenHandler readHandler;
    
    /**
     * Best engine result so far for the answer being scored, compared by overall. It is reset to
     * null once that answer's score is stored.
     */
    private Map maxResult;

    int readPoss = 0;
    int useTime = 0;
    int left = 0;
    
    /**
     * Handles messages carrying readPoss from 0 to 100 by updating the label and the bar. At 100
     * or above it removes mrunable and calls the current readHandler's finish, the same end step
     * the countdown timer uses.
     */
    Handler readingHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		int readPoss = msg.getData().getInt("readPoss");
    		txt_readleft.setText(String.valueOf(left)+"秒");
    		readingprogress.setProgress(readPoss);
    		if(readPoss>=100){
    			if(mHandler!=null){
    				mHandler.removeCallbacks(mrunable);
    			}
    			readHandler.finish();
    		}
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.listentest_main);
		// Registered in the shared activity list; onDestroy removes it again.
		PublicUtils.activityList.add(this);
		findById();

		playStart = new PlaySystemSound(this,"startRecord");
		playStop  = new PlaySystemSound(this,"stopRecord");
		
		
		// The engine is initialised before queryData starts the reading stage, which later records
		// with it.
		singBaseEngine = new SingBase(this,this);
		singBaseEngine.initSingEngine();
		
		setListener();
		queryData();
		
	}

	
	
	private void findById(){
		
		progressHUD = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setCancellable(true)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f);
		
		/***最开始标题**/
		txt_alltitle =(TextView) findViewById(R.id.txt_alltitle);
		
		/***题目标题和分值**/
		txt_qu_score =(TextView) findViewById(R.id.txt_qu_score);
		txt_qu_title =(TextView) findViewById(R.id.txt_qu_title);
		txt_qu_ready =(TextView) findViewById(R.id.txt_qu_ready);
	
		/*****题目文本内容**********/
		txt_context =(TextView) findViewById(R.id.txt_context);
		txt_lasttext =(TextView) findViewById(R.id.txt_lasttext);
		
		/*******开始读******/
		btn_startread  =(TextView) findViewById(R.id.btn_startread);
		
		/*******阅读倒计时*****/
		txt_readleft  =(TextView) findViewById(R.id.txt_readleft);
		

		/*****过场页面******/
		txt_pass_from  =(TextView) findViewById(R.id.txt_pass_from);
		txt_pass_to  =(TextView) findViewById(R.id.txt_pass_to);
		
		/*****播放遍数*****/
		txt_times =(TextView) findViewById(R.id.txt_times);
		txt_num =(TextView) findViewById(R.id.txt_num);
		txt_num_left =(TextView) findViewById(R.id.txt_num_left);
		txt_num_right =(TextView) findViewById(R.id.txt_num_right);
		layout_readstep=(LinearLayout) findViewById(R.id.layout_readstep);
		
		mainScrollView =(ScrollView) findViewById(R.id.scrollMain);
		
		txt_uploading=(TextView) findViewById(R.id.txt_uploading);
		txt_readtotals=(TextView) findViewById(R.id.txt_readtotals);
		
		btn_exit =(TextView) findViewById(R.id.btn_exit);
		
		
		
		layout_upload =(RelativeLayout) findViewById(R.id.layout_upload);
		layout_step_num=(LinearLayout) findViewById(R.id.layout_step_num);
		layout_contextqu=(LinearLayout) findViewById(R.id.layout_contextqu);
		layout_recording =(LinearLayout) findViewById(R.id.layout_recording);
		layout_playing =(LinearLayout) findViewById(R.id.layout_playing);
		layout_test=(LinearLayout) findViewById(R.id.layout_test);
		
		layout_pass=(LinearLayout) findViewById(R.id.layout_pass);
		btn_start =(LinearLayout) findViewById(R.id.btn_start);
		layout_readproess=(LinearLayout) findViewById(R.id.layout_readproess);
		
		layout_step=(LinearLayout) findViewById(R.id.layout_step);
		
		btn_submit=(Button) findViewById(R.id.btn_submit);

		recordingGif = (GifImageView) findViewById(R.id.img_recording);
		gif_playing = (GifImageView) findViewById(R.id.gif_playing);
		gif_step = (GifImageView) findViewById(R.id.gif_step);
		readingprogress =(ProgressBar) findViewById(R.id.readingprogress);
		upLoadprogress =(ProgressBar) findViewById(R.id.upLoadprogress);
		
		txt_lefttxt =(TextView) findViewById(R.id.txt_lefttxt);
		
		img_pass_from=(ImageView) findViewById(R.id.img_pass_from);
		img_pass_to=(ImageView) findViewById(R.id.img_pass_to);
		
		txt_lefttxt_ico =(TextView) findViewById(R.id.txt_lefttxt_ico);
		
		img_thinking=(ImageView) findViewById(R.id.img_thinking);
	
		
		//预先设定背景动画
		recordingGif.setImageResource(R.drawable.gif_recording);
		// The casts hold because GifImageView decodes these GIF resources into GifDrawable. Each
		// drawable is attached to a MediaController anchored on its own view.
		GifDrawable gifDrawable1 = (GifDrawable) recordingGif.getDrawable();
		MediaController mc=new MediaController(this);
		mc.setMediaPlayer(gifDrawable1);
		mc.setAnchorView(recordingGif);
		
		
		//预先设定背景动画
		gif_playing.setImageResource(R.drawable.gif_step);
		GifDrawable gifDrawable2 = (GifDrawable) gif_playing.getDrawable();
		MediaController mc1=new MediaController(this);
		mc1.setMediaPlayer(gifDrawable2);
		mc1.setAnchorView(gif_playing);
		
		gif_step.setImageResource(R.drawable.gif_step);
		GifDrawable gifDrawable3 = (GifDrawable) gif_step.getDrawable();
		MediaController mc2=new MediaController(this);
		mc2.setMediaPlayer(gifDrawable3);
		mc2.setAnchorView(gif_step);
	
		
		// Preferences read later for the child id written into analytics events.
		preferences = PreferencesUtils.getnewInstance(this);
		
		//清除页面
		clearView();
	
	}
	
	/*******************************************************************
	 * 
	 * 顺序控制
	 * 
	 * *****************************************************************/
	
	public enum ListType{
		/**
		 * Stages in the order they run. READING comes first. FECHING_1 follows and switches to
		 * FECHING_2 when a part 2 page has the reply type. REPORT_1 comes next and switches to
		 * REPORT_2 for ask-type pages. doSubmit sets listenType to null at the end.
		 */
		READING,FECHING_1,FECHING_2,REPORT_1,REPORT_2
	}
	
	/**
	 * Current stage. onResult, startRecorder, showPassPage, startReadingProess and the exit
	 * dialog's continue action all branch on it.
	 */
	ListType listenType ;
	
	
	
	/**
	 * 显示场景流程
	 * @param type
	 */
	private void showListenTestPage(ListType type){
		// Only a part's first stage goes through here with partNum reset. Later pages inside a
		// part call the flow methods directly, so partNum keeps its value.
		this.listenType = type;
		clearView();
		if(ListType.READING==type){
			this.doReadingFlow();
		}else if(ListType.FECHING_1==type){
			partNum =0;
			this.doFechingFlow();
		}else if(ListType.FECHING_2==type){
			this.doFechingFlow();
		}else if(ListType.REPORT_1==type){
			partNum =0;
			this.doReprtingFlow();
		}else if(ListType.REPORT_2==type){
			this.doReprtingType2Flow();
		}
	}
	
	/**
	 * 朗读流程
	 */
	ListenPage currListenPage;
	
	/**
	 * Gives 10 s to read the part1 text. It then waits 2 s, plays the start cue and records for 10
	 * s against the passage text. The engine's result then goes to dealReadingResult.
	 */
	private void doReadingFlow(){
		
		clearView();
		
		txt_qu_title.setVisibility(View.VISIBLE);
		txt_context.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		gif_playing.setVisibility(View.VISIBLE);
		layout_playing.setVisibility(View.VISIBLE);
		// Kept in a field so startRecorder can store the recording paths on this page.
		currListenPage =(ListenPage)pageMain.get("part1");
		
		//读取页面文本
		final String content = currListenPage.getContent();
		
		//读取音频
		final String audio = currListenPage.getAudio();
	
		//设置页面文本
		txt_qu_title.setText(R.string.listen_read);
		txt_alltitle.setText("一、模仿朗读（8分）");
		txt_context.setText(content);
		
		// An empty path makes Integer.parseInt throw inside play, and its catch calls back with
		// status 1 at once. Callers treat status 0 (done) and 1 (failed) alike, so an empty path
		// means continue immediately.
		this.play("",new CompletionCallBack() {
			public void changePosition(int max, int curr, int status) {
				
			}
			
			public void callPlayStatus(int currIndex, int status) {
			
				     if (status == 0 || status == 1) {
				    	 
				    	 mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
				    	 layout_playing.setVisibility(View.GONE);
				    	 btn_startread.setVisibility(View.VISIBLE);
				    	 //开始阅读过程
						 startReadingProess(10,new ListenHandler() {
						
						@Override
						public void finish() {
						
							//阅读倒计时结束后的显示内容			
							mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
							gif_playing.setVisibility(View.GONE);
							layout_playing.setVisibility(View.GONE);
							layout_readproess.setVisibility(View.GONE);
							btn_start.setVisibility(View.VISIBLE);
							 btn_startread.setVisibility(View.GONE);
					    
					     
							// The delayed step is kept in nowHandler and nowRannable so that
							// doPauseAction can remove it if the student pauses within the 2 s.
							nowHandler =new Handler();
							nowRannable =new Runnable(){
							public void run() {
								mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
								// If the exit dialog is open the step does nothing; choosing
								// continue in that dialog restarts this flow from its beginning.
								if (null != dialogListen && dialogListen.isShowing()) {
								} else {
										btn_start.setVisibility(View.GONE);
										ThreadPoolUtils.execute(playStart);
										
										try{
											// The sleep blocks the current thread for 2 s while
											// the start cue plays on a pool thread, before the
											// engine opens the recording.
											Thread.sleep(2000);
										}catch(Exception  ex){}
								
									
										// The index part1 yields listentest_part1.wav and .mp3,
										// and the passage text becomes the reference the engine
										// scores against.
										startRecorder("part1",content);//开始录音
			
										//录音倒计时
										runOnUiThread(new Runnable() {
											
											public void run() {
											
												recordingGif.setVisibility(View.VISIBLE);
												btn_start.setVisibility(View.GONE);
												layout_recording.setVisibility(View.VISIBLE);
												startReadingProess(10,new ListenHandler() {
													
													@Override
													public void finish() {
														// When the 10 s recording countdown ends, the stop
														// cue plays and 2 s pass before stopRecorder stops
														// the engine. The flow continues only when a result
														// reaches onResult.
														ThreadPoolUtils.execute(playStop);
														
														try{
															Thread.sleep(2000);
														}catch(Exception  ex){}
														
														stopRecorder();//结束录音
													}
												},"recording");
												
											}
										});
									}
								}
							};
							
							nowHandler.postDelayed(nowRannable,2000);
							
						}
					},"reading");
				
				}
			}
		});
	}

	/**
	 * 信息获取流程
	 */
	private void doFechingFlow(){
		
		// Shows the part2 page at partNum with its questions and plays the intro and page prompts.
		// It then gives 10 s of reading time, runs the two passes and hands the first question to
		// doFeachReacording.
		clearView();
		
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		
		txt_qu_score.setVisibility(View.VISIBLE);
		txt_qu_title.setVisibility(View.VISIBLE);
		txt_qu_ready.setVisibility(View.VISIBLE);
		layout_contextqu.setVisibility(View.VISIBLE);
	
		List pageList =(List)pageMain.get("part2");
		final ListenPage listPage = (ListenPage)pageList.get(partNum);
		final List<ListenQuestion> questions =listPage.getQuestionList();
		// A page with no questions returns before any playback or timer starts.
		if(questions.size()==0){
			return;
		}
		
		//计算段落顺序问题
		int startQ =this.sort_question+1;
		int endQ =startQ+ (questions.size()-1);
		
		txt_alltitle.setText("信息获取("+listPage.getScore()+"分)");
		
		// The long instructions are shown only before a page's first question, that is, while
		// pos_question is still 0.
		if(this.listenType==ListType.FECHING_1&&this.pos_question==0){
			
			txt_qu_title.setText("听"+(partNum+1)+"段对话，每段播放两遍。割断播放前你有10秒钟的阅题时间。各段播放后有两个问题，请根据听到的问题和括号内的提示，选择正确的信息在8秒钟内口头回答。");
			String str="听第"+(partNum+1)+"段对话，回答第"+startQ+"~"+endQ+PublicUtils.getCH(endQ-startQ+1)+"个问题，现在你有10秒钟的阅题时间。";
			txt_qu_ready.setText(str);
			// The section total is three times the page score, computed as a double, e.g. a page
			// score of 2 gives 6.
			txt_qu_score.setText("第一节  听选信息（3*"+ listPage.getScore()+"="+ 3.0* listPage.getScore()+"分）");
		}
		
		if(this.listenType==ListType.FECHING_2&&this.pos_question==0){
			
			txt_qu_title.setText("听下面一段独白，录音播放两遍请根据所听内容回答第"+startQ+"~"+endQ+PublicUtils.getCH(endQ-startQ+1)+"个问题。当听到“开始录音”的信号后，请在6秒钟内口头回答。现在你有15秒钟的时间阅读这"+PublicUtils.getCH(endQ-startQ+1)+"个问题。");
			txt_qu_ready.setVisibility(View.GONE);
			// The total is the first question's score times the question count, e.g. 4 questions
			// of 2 points show 4*2=8.
			txt_qu_score.setText("第二节  回答问题（"+questions.size()+"*"+questions.get(0).getScore()+"="+questions.get(0).getScore()*questions.size()+"分）");	
		}
		
		for (int i = 0; i < questions.size(); i++) {
			ListenQuestion question = questions.get(i);
			 TextView textView= new TextView(this);
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
			    layoutParams.setMargins(0,PublicUtils.getPixelByDip(this, 5), 0, 0);
			    textView.setLayoutParams(layoutParams);
			    // Each label is numbered sort_question+i+1, so numbering continues from the
			    // previous pages.
			    textView.setText(sort_question+i+1+"、"+question.getContent());
			    textView.setTextColor(this.getResources().getColor(R.color.black));
				textView.setTextSize(15.0f);
				textView.setTextColor(Color.parseColor("#757575"));
				textView.setLineSpacing(0, 1.2f);
				layout_contextqu.addView(textView);
				
		}
		
		//语音播放的地址
		String path ="";
		// The part 2 intro plays only on the first page of FECHING_1, and the ask intro only when
		// FECHING_2 reaches page index 3. Otherwise path stays empty and play moves on at once.
		if(this.listenType== ListType.FECHING_1&&this.partNum == 0){
			path =String.valueOf(R.raw.listen_part2_title);
		}
		if(this.listenType== ListType.FECHING_2&&this.partNum == 3){
			path =String.valueOf(R.raw.listen_part2_ask);
		}
	
		//播放顺序流程
		this.play(path,new CompletionCallBack() {
			public void changePosition(int max, int curr, int status) {
				
			}
			
			public void callPlayStatus(int currIndex, int status) {
			
				     if (status == 0 || status == 1) {
				    	 String titlepath ="";
				    	// Prompt resources exist for page indexes 0 to 2. Any other page gets an
				    	// empty path and goes straight to the reading time.
				    	if(partNum==0){
				    		titlepath =String.valueOf(R.raw.listen_part2_q12);
				    	}
				    	if(partNum==1){
				    		titlepath =String.valueOf(R.raw.listen_part2_q34);
				    	}
				    	if(partNum==2){
				    		titlepath =String.valueOf(R.raw.listen_part2_q56);
				    	}
				    	play(titlepath,new CompletionCallBack() {
							public void changePosition(int max, int curr, int status) {
								
							}
							
							public void callPlayStatus(int currIndex, int status) {
								
								  if (status == 0 || status == 1) {
						    		
									 	btn_startread.setVisibility(View.VISIBLE);
						    		 	layout_step_num.setVisibility(View.GONE);
								    	 
						    		 	//开始阅读过程
						    		 	startReadingProess(10,new ListenHandler() {
						    		 		@Override
						    		 		public void finish() {
						    		 			mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
						    		 			// Labels switch to the first pass; the callback of
						    		 			// the next play updates them for the second pass.
						    		 			txt_times.setText("第一遍录音播放");
						    		 			txt_num_left.setText("1");
						    		 			txt_num_right.setText("2");	
						    		 			layout_readproess.setVisibility(View.GONE);
						    		 			btn_startread.setVisibility(View.GONE);
						    		 			layout_step.setVisibility(View.VISIBLE);
						    		 			layout_readstep.setVisibility(View.VISIBLE);
						    		 			txt_times.setVisibility(View.VISIBLE);
												play("",new CompletionCallBack() {
													@Override
													public void changePosition(int max, int curr,int status) {
													}
													
													public void callPlayStatus(int currIndex, int status) {
														   if (status == 0 || status == 1) {
														
																//阅读倒计时结束后的显示内容			
																mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
																
																//播放提示音
																txt_times.setText("第二遍录音播放");
																txt_num_left.setText("2");
																txt_num_right.setText("题");	
																
																play("",new CompletionCallBack() {
																	@Override
																	public void changePosition(int max, int curr,int status) {
																	}
																	
																	public void callPlayStatus(int currIndex,int status) {
																		   if (status == 0 || status == 1) {
												
																				// Two 2 s delays follow. The first shows the start
																				// button; the second checks the exit dialog and
																				// starts the first question's recording.
																				nowHandler =new Handler();
																				nowRannable =new Runnable(){
																					public void run() {
																						mainScrollView.fullScroll(ScrollView.FOCUS_DOWN); 
																						layout_readstep.setVisibility(View.GONE);
																						btn_start.setVisibility(View.VISIBLE);
																						layout_step.setVisibility(View.GONE);
																						new Handler().postDelayed(new Runnable() {
																							public void run() {
																								if (null != dialogListen && dialogListen.isShowing()) {
																								} else {
																									doFeachReacording(questions);
																								}
																							}
																						}, 2000);
																					}
																				};
																				nowHandler.postDelayed(nowRannable,2000);
																		   }
																	}
																});
														   }
													}
												});
						    		 		}
						    		 	},"reading");
								  }
							}
						});
				     }
			}
	    });
	}
	
	
	/**
	 * Runs one part 2 question. After 2 s it shows the step animation, and after 2 s more it shows
	 * the recording view, plays the start cue and records for 10 s. pos_question picks the
	 * question, and pos_answer, which is 0 at this point, picks the reference answer;
	 * dealFeching1Result advances both.
	 */
	private void doFeachReacording(List questionList){
		
		
    	 // Counts this question into the running number used by later headings.
    	 this.sort_question++;
    	 layout_readproess.setVisibility(View.GONE);
		 readingprogress.setVisibility(View.GONE);
		 layout_recording.setVisibility(View.GONE);
		 recordingGif.setVisibility(View.GONE);
		 btn_startread.setVisibility(View.GONE);
		 
    	 layout_step_num.setVisibility(View.VISIBLE);
    	 layout_step.setVisibility(View.VISIBLE);
    	 layout_readstep.setVisibility(View.GONE);
    	 txt_times.setVisibility(View.GONE);
    	 
    	 
    	 txt_num.setVisibility(View.VISIBLE);
		 txt_num.setText(String.valueOf( pos_question+1));
		 btn_start.setVisibility(View.GONE);
		
		
			
	    ListenQuestion question = (ListenQuestion)questionList.get(pos_question);
	    final List answerList = question.getAnswerList();	 
									    	          
        //回答内容
		Handler stepHandler=new Handler();
		stepHandler.postDelayed(new Runnable() {
			public void run() {
        	 
				runOnUiThread(new Runnable() {
		 		 		 		
					public void run() {
						if (null != dialogListen && dialogListen.isShowing()) {
						} else {
							gif_step.setVisibility(View.VISIBLE);
							txt_times.setVisibility(View.GONE);
							Handler stepHandler2=new Handler();
							stepHandler2.postDelayed(new Runnable() {
								public void run() {
									if (null != dialogListen && dialogListen.isShowing()) {
									} else {
								
										//原页面显示动画	
										layout_step.setVisibility(View.GONE);
										layout_recording.setVisibility(View.VISIBLE);
										recordingGif.setVisibility(View.VISIBLE);
								
										String answertext=(String) answerList.get(pos_answer);
										ThreadPoolUtils.execute(playStart);
										try{
											Thread.sleep(1000);
										}catch(Exception  ex){}
				
										// Files are named per page and question, e.g. page 1
										// question 0 gives listentest_part2_p_1q_0.wav.
										startRecorder("part2_p_"+partNum+"q_"+pos_question,answertext);//开始录音
								
										//录音倒计时
										startReadingProess(10,new ListenHandler() {
						
											@Override
											public void finish() {
												ThreadPoolUtils.execute(playStop);	
												try{
													Thread.sleep(1000);
												}catch(Exception  ex){}
												
												stopRecorder();//结束录音
												Handler stepHandler4=new Handler();
												stepHandler4.postDelayed(new Runnable() {
													public void run() {
													
													}
												}, 2000);
											}
										},"recording");
									}
								}
							}, 2000);
						}		
					}
				});
			}
		}, 2000);
	}
	
	
	/**
	 * Holds the latest pending delayed step so doPauseAction can cancel it. Other delayed steps
	 * use throwaway handlers and are guarded only by the dialog check when they run.
	 */
	private Handler nowHandler;
	private Runnable nowRannable;

	/**
	 * 口语报告第一部分
	 */
	private void doReprtingFlow(){
		
		// Shows the part3 page at partNum and plays the ready prompt, then gives 15 s of reading.
		// The memo is then shown for 10 s. After 2 s more, a single 10 s recording is made against
		// the page's first answer.
		clearView();
		txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		img_thinking.setVisibility(View.VISIBLE);	
		
		txt_qu_ready.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);
		
		
		List pageList = (List)pageMain.get("part3");
		final ListenPage listPage =(ListenPage)pageList.get(partNum);
		
		int scoreAll=0;
		// The heading shows the sum of every part3 page score, e.g. pages of 4 and 6 points give
		// 10.
		for(int i=0;i<pageList.size();i++){
			ListenPage pageT = (ListenPage)pageList.get(i);
			scoreAll+=pageT.getScore();	
		}
		
		txt_alltitle.setText("三、信息转述及询问("+scoreAll+"分)");
		txt_qu_title.setText(listPage.getContent()+"");
		txt_qu_score.setText("第一节（"+listPage.getScore()+"分）");
	
		txt_qu_ready.setText("现在你有15秒钟的时间阅读思维导图");
		
		
		btn_startread.setVisibility(View.GONE);
		txt_lefttxt.setVisibility(View.GONE);
		txt_lefttxt_ico.setVisibility(View.VISIBLE);
		
		this.play("",new CompletionCallBack() {
			@Override
			public void changePosition(int max, int curr,int status) {
			}
			
			public void callPlayStatus(int currIndex,int status) {
				   if (status == 0 || status == 1) {
					
					    String readypath=String.valueOf(R.raw.listen_part3_ready);
                      	play(readypath,new CompletionCallBack() {
							
                      		@Override
							public void changePosition(int max, int curr,int status) {
							}
							
						    public void callPlayStatus(int currIndex, int status) {
								   if (status == 0 || status == 1) {
								
									layout_step_num.setVisibility(View.GONE);
									
									startReadingProess(15,new ListenHandler() {
										@Override
										public void finish() {
										
											layout_step.setVisibility(View.VISIBLE);
											layout_readproess.setVisibility(View.GONE);
											btn_startread.setVisibility(View.GONE);

											play("",new CompletionCallBack() {
												@Override
												public void changePosition(int max, int curr,int status) {
												}
												
												public void callPlayStatus(int currIndex, int status) {
													   if (status == 0 || status == 1) {
														  
														    layout_step.setVisibility(View.GONE);
															txt_lasttext .setVisibility(View.VISIBLE);
															
															txt_lasttext.setText(listPage.getMemo());
															
															startReadingProess(10,new ListenHandler() {
																
																@Override
																public void finish() {
																	
																    txt_lasttext.setVisibility(View.GONE);
																	btn_startread.setVisibility(View.GONE);
															        gif_playing.setVisibility(View.GONE);
																	layout_playing.setVisibility(View.GONE);
																	layout_readproess.setVisibility(View.GONE);
																	btn_start.setVisibility(View.VISIBLE);
																
																	//开始录音
																	new Handler().postDelayed(new Runnable() {
																		public void run() {
																			if (null != dialogListen && dialogListen.isShowing()) {
																			} else {
																				
																				// With no answer list, nothing is recorded and the
																				// flow stops at this step.
																				if(null!=listPage.getAnswerList()){
																					
																					//播放声音后进行录音
																				    String answer=(String) listPage.getAnswerList().get(0);
																					ThreadPoolUtils.execute(playStart);
																					try{
																						Thread.sleep(1000);
																					}catch(Exception  ex){}
																					// File index part3_p_<partNum>, matching the paths
																					// startRecorder stores on the page.
																					startRecorder("part3_p_"+partNum,answer);//开始录音
																				
																					//录音倒计时
																					ListenTestMain2Activity.this.runOnUiThread(new Runnable() {
																							
																						public void run() {
																						
																							recordingGif.setVisibility(View.VISIBLE);
																							btn_start.setVisibility(View.GONE);
																							
																							txt_lefttxt.setVisibility(View.VISIBLE);
																							txt_lefttxt_ico.setVisibility(View.GONE);
																							
																							layout_recording.setVisibility(View.VISIBLE);
																							startReadingProess(10,new ListenHandler() {
																									
																								@Override
																								public void finish() {
																									// Here the recording stops before the stop cue
																									// plays, the reverse of the part 1 order.
																									stopRecorder();//结束录音	
																								
																									ThreadPoolUtils.execute(playStop);	
																									try{
																										Thread.sleep(1000);
																									}catch(Exception  ex){}
	
																									
																									Handler stepHandler4=new Handler();
																									stepHandler4.postDelayed(new Runnable() {
																										public void run() {
																										
																										}
																									}, 2000);
																								}
																							},"recording");
																						}
																					});
																				}
																			}
																		}
																	}, 2000);
																}
															},"reading");			
													   }
												}
											});	
										}
									},"reading");
								   }
						    }
                      	});
				   }
			}
		});
	}
	
	/**
	 * 口语报告第二部分
	 */
	private void doReprtingType2Flow(){
		
		// Shows one ask-type question, chosen by pos_question, from the part3 page at partNum,
		// numbered sort_question+1. After a 2 s countdown it records for 10 s against the
		// question's first answer. dealReportResultType2 then moves to the next question or
		// submits.
		clearView();
	
		txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		
		btn_startread.setVisibility(View.VISIBLE);
		txt_lefttxt.setVisibility(View.VISIBLE);
		layout_contextqu.setVisibility(View.VISIBLE);
		
		btn_startread.setVisibility(View.VISIBLE);
		txt_lefttxt.setVisibility(View.VISIBLE);
		
		List pageList =(List)pageMain.get("part3");
		ListenPage listPage = (ListenPage)pageList.get(partNum);
		final List<ListenQuestion> questionlist = listPage.getQuestionList();
		txt_qu_title.setText("请根据以下提示提"+PublicUtils.getCH(questionlist.size())+"个问题。每个问题有15秒钟准备时间和8秒钟的提问时间");
  	    // The total is the question count times the first question's score; an empty question list
  	    // throws at get(0).
  	    txt_qu_score.setText("第二节（"+questionlist.size()*questionlist.get(0).getScore()+"分）");
	 
	  	final ListenQuestion question = questionlist.get(pos_question);
		
		TextView textView= new TextView(this);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	    layoutParams.setMargins(0,PublicUtils.getPixelByDip(this, 5), 0, 0);
	    textView.setLayoutParams(layoutParams);
	    textView.setText(sort_question+1+"、"+question.getContent());
	    textView.setTextColor(this.getResources().getColor(R.color.black));
		textView.setTextSize(15.0f);
		textView.setTextColor(Color.parseColor("#757575"));
		textView.setLineSpacing(0, 1.2f);
		layout_contextqu.addView(textView);
			
		startReadingProess(2,new ListenHandler() {
			
			@Override
			public void finish() {
			
			 layout_readproess.setVisibility(View.GONE);
			 layout_step.setVisibility(View.GONE);
				
			 final String answerString=(String) question.getAnswerList().get(0);
			 // The engine session starts before the start cue here, unlike the other stages.
			 startRecorder("part3_p_"+partNum+"_q"+pos_question,answerString);//开始录音
			 ThreadPoolUtils.execute(playStart);	
								 
			 try{
			   Thread.sleep(1000);
			 }catch(Exception  ex){}
			
			 //开始录音
			 ListenTestMain2Activity.this.runOnUiThread(new Runnable() {
					
				public void run() {
						
											
					recordingGif.setVisibility(View.VISIBLE);
					btn_start.setVisibility(View.GONE);
					txt_lefttxt.setVisibility(View.VISIBLE);
					layout_recording.setVisibility(View.VISIBLE);
					btn_startread.setVisibility(View.GONE);
					
					startReadingProess(10,new ListenHandler() {
							
							@Override
							public void finish() {
								
								stopRecorder();//结束录音	
			
								ThreadPoolUtils.execute(playStop);	
								try{
									Thread.sleep(1000);
								}catch(Exception  ex){}
								
								new Handler().postDelayed(new Runnable() {
							     public void run() {
									
								   }
								}, 2000);
			
							 }
							},"recording");				
				}
			});
	}},"reading");
	}
	
	
	/*******************************************************************
	 * 
	 * 工具类方法
	 * 
	 * *****************************************************************/
	private int getMp3Second(String mp3File,final ListenHandler listHandler){
		// Resets playsecond and prepares a player on the file. In the prepared callback it stores
		// the duration in whole seconds (12 499 ms gives 12, as the integer division runs before
		// Math.round) and calls listHandler.finish.
		playsecond =0;
	    final MediaPlayer player =new MediaPlayer();
		try {      			
		    		  player.setDataSource(mp3File);
		    		  player.prepare();
		    } catch (IllegalArgumentException e) {
		    		e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
		    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
			            @Override 
			            public void onPrepared(MediaPlayer mp) {
			              int size=player.getDuration();
			              playsecond=Math.round(size/1000);
			              listHandler.finish();
			          }});
		    return playsecond;
	}
	
	/**
	 * 转场页面
	 */
	private void showPassPage(){
		// Skipped while the exit dialog is open. It resets partNum for the next part and picks the
		// transition texts from listenType, which callers set beforehand: READING after part 1,
		// FECHING_2 after part 2. Other stages leave the texts as they were.
		if (null != dialogListen && dialogListen.isShowing()) {
		} else {
		
			layout_pass.setVisibility(View.VISIBLE);
			layout_test.setVisibility(View.GONE);
			partNum =0;
			if(this.listenType==ListType.READING){
				
				img_pass_from.setImageResource(R.drawable.icon_lis_pop);
				img_pass_to.setImageResource(R.drawable.icon_lis_report);
				
				txt_pass_from.setText("第一部分 模仿朗读 已完成");
				txt_pass_to.setText("第二部分 信息获取 即将开始");
				
			}else if(this.listenType==ListType.FECHING_2){
				
				img_pass_from.setImageResource(R.drawable.icon_lis_report);
				img_pass_to.setImageResource(R.drawable.icon_lis_msg);
				
				txt_pass_from.setText("第二部分 信息获取 已完成");
				txt_pass_to.setText("第二部分 信息转述 即将开始");
				
			}
		}
	}
	
	/**
	 * 读题状态 
	 * @param second
	 */
	private void startReadingProess(int second,ListenHandler readHandler ,String type){
		// Starts a countdown of second seconds whose end calls readHandler.finish. The type only
		// changes labels; for recording in READING or REPORT_1, the submit button is shown so the
		// student can stop early.
		this.readHandler = readHandler;
		isRunning = true;
		txt_readtotals.setText(second+"秒");
		
		if("reading".equals(type)){
			txt_lefttxt.setText("阅读时间剩余");
		}else if("recording".equals(type)){
			if(this.listenType==ListType.READING||this.listenType==ListType.REPORT_1){
				btn_submit.setVisibility(View.VISIBLE);
			}else{
				btn_submit.setVisibility(View.GONE);
			}
			txt_lefttxt.setText("时间剩余");
		}
		
		layout_readproess.setVisibility(View.VISIBLE);
		readingprogress.setVisibility(View.VISIBLE);
		readingprogress.setProgress(0);
		readingprogress.setMax(100); 
		
		readPoss =0;
		useTime =0;
		int millisecond =(second*1000)*1/100;
		// Ticks every 10 ms, and onTick turns the remaining time into the bar position, e.g. 10 s
		// in total with 7 400 ms left shows 30.
		mc = new MyCountDownTimer(second*1000,10,readHandler);  
		mc.start(); 
	}
	
	/**
	 * Hides every stage widget, removes the question labels the flows add and re-enables the
	 * submit button that an early submit disabled. Each flow calls it first.
	 */
	private void clearView(){
		mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		layout_contextqu.removeAllViews();
		btn_submit.setEnabled(true);

		txt_qu_score.setVisibility(View.GONE);
		txt_qu_title.setVisibility(View.GONE);
		txt_qu_ready.setVisibility(View.GONE);
		txt_context.setVisibility(View.GONE);
		txt_num.setVisibility(View.GONE);
		btn_startread.setVisibility(View.GONE);
		layout_step_num.setVisibility(View.GONE);
		layout_contextqu.setVisibility(View.GONE);
		layout_recording.setVisibility(View.GONE);
		btn_start.setVisibility(View.GONE);
		layout_readproess.setVisibility(View.GONE);
		layout_step.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		layout_readstep.setVisibility(View.GONE);
		gif_playing.setVisibility(View.GONE);
		recordingGif.setVisibility(View.GONE);
		layout_playing.setVisibility(View.GONE);
		readingprogress.setVisibility(View.GONE);
		img_thinking.setVisibility(View.GONE);
		txt_lasttext.setVisibility(View.GONE);	
	}
	
	/**
	 * 事件响应
	 */
	private void setListener(){
		
		// Early submit: stopRecorder ends the recording and cancels the countdown, so that
		// countdown's finish step does not run. The button stays disabled until clearView runs
		// again.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stopRecorder();
				btn_submit.setEnabled(false);
			}});
		
		//点击重传
		txt_uploading.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	
	        	  upLoadprogress.setProgress(0);
	        	  ThreadPoolUtils.execute(new Runnable() {
						public void run() {
							uploadFilesHttp();
						}
				  });
	          }
	    });
		
		// Exit pauses first, stopping the engine, the player and the pending step and ignoring
		// results, then asks. Continue restarts the current stage's flow from its start without
		// resetting partNum or pos_question; back finishes the activity.
		btn_exit.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														doPauseAction();
							
														String contextStr="考试还没结束哦，退出后将无法保存已完成内容，确定退出吗?";
														DialogListenTest.Builder resultBuilder =  new  DialogListenTest.Builder(  ListenTestMain2Activity. this ,contextStr, new DialogListenTest.Handler() {
															//退出
															@Override
															public void backAction() {
																ListenTestMain2Activity.this.finish();
															}
															
															//继续回答
															@Override
															public void contiune() {
														
																if(ListType.READING==listenType){
																	doReadingFlow();
																}else if(ListType.FECHING_1==listenType){
																	doFechingFlow();
																}else if(ListType.FECHING_2==listenType){
																	doFechingFlow();
																}else if(ListType.REPORT_1==listenType){
																	doReprtingFlow();
																}else if(ListType.REPORT_2==listenType){
																	doReprtingType2Flow();
																}
																
															}
														});
														   dialogListen  = resultBuilder.create();
														   dialogListen .show ();
															
														}
													});

	}
	
	private void startRecorder(String currIndex,String context){
		   try {
			   // Clears the pause flag so the next result is handled again. Nothing starts while
			   // the exit dialog is open.
			   isContinue = false;
			   if (null != dialogListen && dialogListen.isShowing()) {
			   } else {
				   		//录音文件路径
						final String wavPath=mDir + "listentest_"+currIndex+".wav";
						final String mp3Path=mDir + "listentest_"+currIndex+".mp3";
						
						//设置文件
						 if(listenType==ListType.READING){
							 this.currListenPage.setRecordPath(wavPath);
							 this.currListenPage.setRecordPathMp3(mp3Path);
							
						 }else if(listenType==ListType.FECHING_1||listenType==ListType.FECHING_2){
							 List pageList = (List)this.pageMain.get("part2");
								final ListenPage listPage = (ListenPage)pageList.get(partNum);
								final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
								listenQ.setRecordUrl(wavPath);
								listenQ.setRecordUrlMp3(mp3Path);
								 
						 }else if(listenType==ListType.REPORT_1){
							 List pageList = (List)this.pageMain.get("part3");
							 final ListenPage listPage = (ListenPage)pageList.get(partNum);	
							 listPage.setRecordPath(wavPath);
							 listPage.setRecordPathMp3(mp3Path);
						 }else if(listenType==ListType.REPORT_2){
							 List pageList = (List)this.pageMain.get("part3");
							 final ListenPage listPage = (ListenPage)pageList.get(partNum);
							
							 final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
							 listenQ.setRecordUrl(wavPath);
							 listenQ.setRecordUrlMp3(mp3Path);
						 }
						 
						//确保录音目录存在
						final File file =new File(mp3Path);
						final File dir = file.getParentFile();//文件路径
						if(!dir.exists()){//判断文件路径是否存在
							dir.mkdirs();
						 } 
						
						// tarString keeps the reference text so that getResult can align the
						// engine's per-word details with it.
						singBaseEngine.startSingEngine(context, wavPath);
						this.tarString =context;
			   }
			} catch (Exception ex) {
					ex.printStackTrace();
			}
	}
	/**
	 * 用已录制的文件重新评测
	 * @param filePath
	 * @param context
	 */
	private void startRecorderWitchPcm(String filePath,String context){
		
		try{
			// Scores an existing recording against another reference text. The result handlers use
			// it to try each further answer, and tarString changes too, so getResult matches words
			// against that answer.
			singBaseEngine.startSingEngineWithPcm(context, filePath);
			 this.tarString =context;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private String tarString;
	
	
	/********************************************************************
	 * 
	 * 查询数据方法
	 * 
	 * *****************************************************************/
	
	/**
	 * 查询结果
	 */
	private void queryData() {
		// The "mainData" extra must hold "part1" as a ListenPage, and "part2" and "part3" as lists
		// of ListenPage. This opens the READING stage, and doSubmit reads all
		// three parts.
		SerializableMap serializableMap =(SerializableMap)getIntent().getExtras().get("mainData");
		pageMain = serializableMap.getMap();
		//显示页面
		this.showListenTestPage(ListType.READING);
	}
	
	
/***************************************************************************
 * 
 * 播放语音算法
 * 
 * */

	void play(String mp3File,final CompletionCallBack ccb){
			
			// Paths containing mp3 are streamed with prepareAsync and started in the prepared
			// callback, which reports status 2. Any other value is parsed as a raw resource id and
			// started at once. Completion reports 0; playback errors and exceptions report 1.
			try {
				if(mp3File.contains("mp3")){
					mp = new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(mp3File);//必须在prepare()方法调用前
					mp.prepareAsync();//异步加载资源
				}else{//本地资源
					// MediaPlayer.create returns an already prepared player, so for resources the
					// prepared listener set below does not fire, and only completion or error call
					// back.
					mp= MediaPlayer.create(this, Integer.parseInt(mp3File));
					mp.start();
				}
		
			final MediaPlayer mpfinal=mp;
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int progress) {
							Log.e("Progress", String.valueOf(progress));
							System.out.println(progress);
					}});
			
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
							// The field is cleared before the callback runs. The callback may call
							// play again, which assigns a new player to mp.
							ListenTestMain2Activity.this.mp.release();
							ListenTestMain2Activity.this.mp = null;
							mp.release();
							if(ccb!=null)
							ccb.callPlayStatus(0,0);
					}
			});
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
							if(ccb!=null)
							ccb.callPlayStatus(0,2);
							mpfinal.start();
						ListenTestMain2Activity.this.runOnUiThread(new Runnable() {
							public void run() {
							}});
	
					}
		});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		 			public boolean onError(MediaPlayer mp, int what, int extra) {
						
						Toast.makeText(ListenTestMain2Activity.this, "音频播放失败", Toast.LENGTH_LONG).show();
						
						if(mp != null){
						mp.reset();
						mp.release();}
					
						if(ccb!=null)
							ccb.callPlayStatus(0,1);
						
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener and the callback runs once.
						return true;
					}});		

			}catch(Exception ex){
				// Any setup failure, including an unparsable path, releases mp and reports status
				// 1, which lets callers continue.
				if(mp!=null){mp.release();}
				if(ccb!=null)ccb.callPlayStatus(0,1);
				ex.printStackTrace();
			}
			
	}
	
	/**
	 * isContinue makes onResult ignore the result of the recording stopped here. The pending
	 * nowRannable step is also removed, so it cannot start a recording after the pause.
	 */
	private void doPauseAction(){
		 try{
			isContinue =true;
		    stopRecorder();
			if(mp!=null){
				mp.stop();
			}
			if(nowHandler!=null&&nowRannable!=null){
				nowHandler.removeCallbacks(nowRannable);
			}
			}catch(Exception e){
				e.printStackTrace();
		 }
		
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen pauses the test the same way the exit button does, without the
		// dialog.
		doPauseAction();
		super.onPause();
	}

		/**
		 * Stops the current timed step. It interrupts readingThread if one is set, cancels the
		 * countdown so its finish callback does not fire, and stops the engine session. Exceptions
		 * are printed and swallowed.
		 */
		private void stopRecorder(){
			try{
			   if(readingThread!=null){
            	   readingThread.interrupt();
            	   readingThread = null;
            
               }
		      if(mHandler!=null){
		    	  mHandler.removeCallbacks(mrunable);
		      }
		  	isRunning = false;
		  	if(null!=mc){
		  		mc.cancel(); 

		  	}
		singBaseEngine.stopEngine();	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

		 
		 
		 @Override
		 public void onBegin() {
			 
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
		  * Index of the question being recorded or scored within the current page; it is reset to
		  * 0 when a page ends.
		  */
		 int pos_question =0;
		 /**
		  * Which reference answer is scored next for the current recording. It is 0 before the
		  * first result and then runs from 1 to the answer count while the same file is re-scored.
		  */
		 int pos_answer  =0;
		 
		 /**
		  * Duration in seconds written by getMp3Second.
		  */
		 int playsecond=0;
		 
		 //评测结果的处理
		 @Override
		 public void onResult(JSONObject jsonObject){
		
			// Results are dropped after a pause or while the exit dialog is open; otherwise
			// listenType routes them. Once doSubmit has set listenType to null, nothing is
			// handled.
			if(isContinue){return;}
			if(null!=dialogListen&&dialogListen.isShowing()){return;}
			 
			if(ListType.READING==this.listenType){
				this.dealReadingResult(jsonObject);
			}else if(ListType.FECHING_1==this.listenType||ListType.FECHING_2==this.listenType){
				this.dealFeching1Result(jsonObject);
			}else if(ListType.REPORT_1==this.listenType){
				this.dealReportResult(jsonObject);
			}else if(ListType.REPORT_2==this.listenType){
				this.dealReportResultType2(jsonObject);
			}
		 }
		 
		 
		 /**
		  * Scores a part 2 answer by re-evaluating the same recording against each reference
		  * answer and keeping the best. With three answers, the result for answer 0 sets
		  * pos_answer to 1 and re-scores with answer 1, then with answer 2, and the third result
		  * leads to scoring. It then moves to the next question, the next page, or the part 3
		  * stage.
		  */
		 private void dealFeching1Result(final JSONObject jsonObject){
			
			 final List pageList = (List)this.pageMain.get("part2");
			 // The page and question are read before posting, so they match the indexes at the
			 // time the result arrived.
			 final ListenPage listPage = (ListenPage)pageList.get(partNum);
			 final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
			 final JSONObject tarObjc =jsonObject; 
			
			 runOnUiThread(new Runnable() {
					
				public void run() {
					Map result =getResult(tarObjc);
					 //获取结果
					double score =(Double)result.get("overall");
					
			        // maxResult keeps the result with the higher overall; on a tie the earlier one
			        // stays.
			        if(maxResult!=null){
			        	double maxScore =(Double)maxResult.get("overall");
			        	if(score>maxScore){
			        		maxResult =result;
			        	}
			        }else{
			        	maxResult =result;
			        }
					
					//做法：第一遍读题目，并录音题目。第二遍读答案，对答案进行评分，默认取最高分
					if(pos_answer==0){
						pos_answer=1;//第一次读题目
					}
					List answerList =listenQ.getAnswerList();
					
        		    //继续读取答案
					if(pos_answer<answerList.size()){
						String answer=(String) answerList.get(pos_answer);
						startRecorderWitchPcm(listenQ.getRecordUrl(),answer);//评分
						pos_answer++;
					}else{

						double resScore;
						
						 //读取评分，进行模糊匹配打分
					    final String[] keyArr = listenQ.getKeyArray();
					    
					    final List wordArr =(List) maxResult.get("detailArr");
						final double overScore =(Double)maxResult.get("overall");
						int totalScore = listenQ.getScore();
						
						// The base score scales overall, on 0 to 100, to the question's points,
						// e.g. 2 points and overall 70 give 1.4.
						resScore = totalScore*overScore/100.0;
						
						// Each engine word containing a key shifts the score by its word score: up
						// to 20 gives -0.8, up to 40 gives -0.5, up to 60 gives -0.3, up to 75 no
						// change. Up to 80 gives +0.3, up to 90 gives +0.5, up to 100 gives +0.8,
						// and 0 changes nothing. A word containing two keys counts twice. E.g. 1.4
						// with key words at 85 and 30 gives 1.4+0.5-0.5 = 1.4.
						for(int i=0;i<wordArr.size();i++){
							Map wordMap =(Map)wordArr.get(i);
							String wordStr =(String)wordMap.get("word");
							int wordScore =(Integer)wordMap.get("score");
						
						for(int y=0;y<keyArr.length;y++){
							
								 if(wordStr.contains(keyArr[y])){
							
									 if(wordScore>0&&wordScore<=20){
										 resScore = resScore-0.8;
											
									 }else if(20<wordScore&&wordScore<=40){
											 resScore = resScore-0.5;
												
									 }else if(40<wordScore&&wordScore<=60){
											 resScore = resScore-0.3;
											 
										}else if(60<wordScore&&wordScore<=75){
											 
											 
										}else if(75<wordScore&&wordScore<=80){
											 resScore = resScore+0.3;
											 
										}else if(80<wordScore&&wordScore<=90){
											 resScore = resScore+0.5;
											 
										}else if(90<wordScore&&wordScore<=100){
											 resScore = resScore+0.8;
											 
										}
								 }
							}
						}
					
						// Clamped to the range 0 to totalScore, e.g. 2.3 on a 2-point question
						// becomes 2.
						if(resScore<0){resScore = 0;}
						if(resScore>totalScore){resScore = totalScore;};
						
						listenQ.setResScore(resScore);//设置分数
						// Resets the per-question state, so the next recording starts with answer
						// 0 and no best result.
						pos_answer=0;
						pos_question++;
						
						maxResult =null;
						
						//继续录音题目
					     if(pos_question<listPage.getQuestionList().size()){
					    	 final List<ListenQuestion> questionList = listPage.getQuestionList();
					    	 doFeachReacording(questionList);
					     }else{
					    	 
					    	 //切换大题
					    	 //重置小题为0，大题索引+1
					    	 partNum++;
					    	 pos_question =0;
					    	 // After the last part 2 page, listenType is set to FECHING_2 so that
					    	 // showPassPage shows the part 2 to part 3 transition; part 3 starts 2
					    	 // s later.
					    	 if(partNum>=((List)pageMain.get("part2")).size()){ 
					    		 
					    		 listenType =ListType.FECHING_2;
					    		 showPassPage();
					    		
					    		 new Handler().postDelayed(new Runnable() {
								     public void run() {
							              showListenTestPage(ListType.REPORT_1);
									}}, 2000);
					    		 
					    	 }else{
					    		 
					    		 layout_contextqu.removeAllViews();
					    		
					    		 ListenPage listPageNext = (ListenPage)pageList.get(partNum);
					    		 
					    		 // A following page of the reply type switches the stage to
					    		 // FECHING_2. doFechingFlow is called directly, so partNum keeps
					    		 // the new page index.
					    		 if(listPageNext.getType()!=null&&listPageNext.getType().equals(ListenPage.LISTEN_REPLY)){
					    			
					    			 listenType =ListType.FECHING_2; 
					    			 doFechingFlow();
					    		 }else{
					    			
					    			 doFechingFlow();//继续第一部分
					    		 }
					    	 }
					    	 
					     }
					}
				}
			     });
			 }
		 
		 
		 /**
		  * Same best-of-answers loop as dealFeching1Result, applied to a whole part3 page
		  * recording. Afterwards it moves to the next page or submits.
		  */
		 private void dealReportResult (final JSONObject jsonObject){
			final List pageList = (List)this.pageMain.get("part3");
			final ListenPage listPage = (ListenPage)pageList.get(partNum);
			final JSONObject tarObjc =jsonObject; 
			
			runOnUiThread(new Runnable() {
				
				public void run() {

					Map result =getResult(tarObjc);
					 //获取结果
					double score =(Double)result.get("overall");
					
			        if(maxResult!=null){
			        	double maxScore =(Double)maxResult.get("overall");
			        	if(score>maxScore){
			        		maxResult =result;
			        	}
			        }else{
			        	maxResult =result;
			        }
					
					//做法：第一遍读题目，并录音题目。第二遍读答案，对答案进行评分，默认取最高分
					if(pos_answer==0){
						pos_answer= 1;//第一次读题目
					}
				
					List<String> answerList =listPage.getAnswerList();
        		   
					//继续读取答案
					if(pos_answer<answerList.size()){
						String answer=answerList.get(pos_answer);
						startRecorderWitchPcm(listPage.getRecordPath(),answer);//评分
						pos_answer++;
					}else{

						 double resScore;
						 
						 //读取评分，进行模糊匹配打分
					    final String[] keyArr = listPage.getKeyArray();
					    
					    final List wordArr =(List) maxResult.get("detailArr");
						double overScore =(Double)maxResult.get("overall");
						// The best overall is truncated to int and passed through
						// PublicUtils.adjustScore100 before scaling, e.g. 72.6 goes in as 72. The
						// page score is cast to int.
						overScore=PublicUtils.adjustScore100((int)overScore);
						int totalScore = (int)listPage.getScore();
						resScore = totalScore*overScore/100.0;
					
						for(int i=0;i<wordArr.size();i++){
							Map wordMap =(Map)wordArr.get(i);
							String wordStr =(String)wordMap.get("word");
							int wordScore =(Integer)wordMap.get("score");
							for(int y=0;y<keyArr.length;y++){
								 if(wordStr.contains(keyArr[y])){
									 if(wordScore>0&&wordScore<=20){
										 resScore = resScore-0.8;
											
									 }else if(20<wordScore&&wordScore<=40){
											 resScore = resScore-0.5;
												
									 }else if(40<wordScore&&wordScore<=60){
											 resScore = resScore-0.3;
										 
									 }else if(60<wordScore&&wordScore<=75){
										 
										 
									 }else if(75<wordScore&&wordScore<=80){
											 resScore = resScore+0.3;
											 
									 }else if(80< wordScore&&wordScore<=90){
											 resScore = resScore+0.5;
											 
									 }else if(90<wordScore&&wordScore<=100){
											 resScore = resScore+0.8;}
								 }
							}
						}
						
						if(resScore<0){resScore = 0;}
						if(resScore>totalScore){resScore = totalScore;};
						
					   listPage.setResScore(resScore);//设置分数
					   pos_answer=0;
					   maxResult =null;
					  
					   //继续下一段
					   partNum++;
					   // Past the last part 3 page, the test is submitted after 2 s.
					   if(partNum >=((List)pageMain.get("part3")).size()){
					
							new Handler().postDelayed(new Runnable() {
							     public void run() {
							    	 doSubmit();
								}}, 2000);	
					   }else{
				    		 
				    		 layout_contextqu.removeAllViews();
				    		 ListenPage listPageNext = (ListenPage)pageList.get(partNum);
				    		 // An ask-type next page switches to REPORT_2 with pos_question reset;
				    		 // any other type repeats this flow for the next page.
				    		 if(listPageNext.getType()!=null&&listPageNext.getType().equals(ListenPage.LISTEN_ASK)){
				    			 pos_question =0;
					    		 showListenTestPage(ListType.REPORT_2);
				    		 }else{
				    			 doReprtingFlow();//继续
				    		 }
					   }
				 	}
				}
			});
		 }
			

		 
		 /**
		  * Same scoring loop for one ask question. Afterwards the question labels are removed. The
		  * next question reuses doReprtingType2Flow with sort_question advanced; after the last
		  * one, pos_question is reset and doSubmit runs at once.
		  */
		 private void dealReportResultType2 (final JSONObject jsonObject){
				
			 final List pageList = (List)this.pageMain.get("part3");
			 final ListenPage listPage = (ListenPage)pageList.get(partNum);
			 final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
			 final JSONObject tarObjc =jsonObject; 
				
				runOnUiThread(new Runnable() {
						
					public void run() {
						Map result =getResult(tarObjc);
						 //获取结果
						double score =(Double)result.get("overall");
				        if(maxResult!=null){
				        	double maxScore =(Double)maxResult.get("overall");
				        	if(score>maxScore){
				        		maxResult =result;
				        	}
				        }else{
				        	maxResult =result;
				        }
						
						//做法：第一遍读题目，并录音题目。第二遍读答案，对答案进行评分，默认取最高分
						if(pos_answer==0){
							pos_answer=1;//第一次读题目
						}
					List answerList =listenQ.getAnswerList();
        		   
						//继续读取答案
						if(pos_answer<answerList.size()){
							String answer=(String) answerList.get(pos_answer);
							startRecorderWitchPcm(listenQ.getRecordUrl(),answer);//评分
							pos_answer++;
						}else{
						
							 double resScore;
							 
							//读取评分，进行模糊匹配打分
							final String[] keyArr = listenQ.getKeyArray();
							final List wordArr =(List) maxResult.get("detailArr");
							
							double overScore =(Double)maxResult.get("overall");
							int totalScore = listenQ.getScore();
							resScore = totalScore*overScore/100.0;
						
							//根据关键词得分调整分数
							for(int i=0;i<wordArr.size();i++){
								Map wordMap =(Map)wordArr.get(i);
								String wordStr =(String)wordMap.get("word");
								int wordScore =(Integer)wordMap.get("score");
								
							for(int y=0;y<keyArr.length;y++){
								
									 if(wordStr.contains(keyArr[y])){
								
										 if(wordScore>0&&wordScore<=20){
											 resScore = resScore-0.8;
												
										 }else if(20<wordScore&&wordScore<=40){
												 resScore = resScore-0.5;
													
										 }else if(40<wordScore&&wordScore<=60){
												 resScore = resScore-0.3;
												 
											}else if(60<wordScore&&wordScore<=75){
												 
												 
											}else if(75<wordScore&&wordScore<=80){
												 resScore = resScore+0.3;
												 
											}else if(80<wordScore&&wordScore<=90){
												 resScore = resScore+0.5;
												 
											}else if(90<wordScore&&wordScore<=100){
												 resScore = resScore+0.8;}
									 	}
								 }
							}
						
							if(resScore<0){resScore = 0;}
							if(resScore>totalScore){resScore = totalScore;};
							
						   listenQ.setResScore(resScore);//设置分数
						   pos_answer=0;
						   maxResult =null;
						   
						   layout_contextqu.removeAllViews();
						   
						  
						   //继续问下一个问题
						   pos_question++;
						   if(pos_question<listPage.getQuestionList().size()){
							   sort_question++;
							   doReprtingType2Flow();
						   }else{
								   pos_question=0;
								   doSubmit();									    	 
								   System.out.print("11");
						   }
					 	}
					}
				});
		}
		 
		 /**
		   * 
		   * @param jsonObject
		   */
		 
		 private void dealReadingResult(final JSONObject jsonObject) {
		
			 	// Stores the word details and an 8-point score for part 1, shows the transition
			 	// page and starts part 2 after 2 s.
			 	final JSONObject tarObjc = jsonObject;
			 	
				runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							Map result = getResult(tarObjc);
							ListenPage listP = (ListenPage) pageMain.get("part1");
							
							listP.setScoreDetails((List)result.get("detailArr"));
							
							double score =(Double)result.get("overall");
							// overall is scaled to 8 points, e.g. 75 gives 6.0, then formatted by
							// PublicUtils.formatDouble.
							double scorefinal=PublicUtils.formatDouble(8*score/100, null);
							System.out.print(scorefinal);
							if(scorefinal==0){
								scorefinal=0.0;
							}
							listP.setResScore(scorefinal);

							//显示过场页面
							showPassPage();
							
							//切换到信息获取
							new Handler().postDelayed(new Runnable() {
							     public void run() {
								       showListenTestPage(ListType.FECHING_1);
									}}, 2000);
						}
					}
				);}
		 
		 
		 /**
		  * Collects one entry per recording: part 1, every part 2 question, each part 3 relay page
		  * (LISTEN_RETALL) and each question of part 3 ask pages; pages of other types add
		  * nothing. Each entry carries part, score, questionId, audio (the wav path) and mp3audio,
		  * and total is the sum of the scores.
		  */
		 private void doSubmit(){
			 
			 try {
				 // Clearing listenType keeps onResult from routing any later engine result.
				 this.listenType = null;
			
				mainScrollView.setVisibility(View.GONE);
				layout_upload.setVisibility(View.VISIBLE);
				double total = 0;
				this.submitMap = new HashMap();
				List<Map> objList = new ArrayList<Map>();
		     	// totalScore is set to 0 first and overwritten once all entries are summed.
		     	submitMap.put("totalScore",total);
				submitMap.put("paperId", paperId);
				submitMap.put("list", objList);
				
				//第一张答题卡
				ListenPage listP = (ListenPage) pageMain.get("part1");
				this.submitMap.put("scoreDetail",listP.getScoreDetails());
				Map resMapPart1 = new HashMap();
				resMapPart1.put("part", "1");// 第一部分
			 	resMapPart1.put("score", listP.getResScore());
				resMapPart1.put("questionId", "");
				resMapPart1.put("audio", listP.getRecordPath());
				resMapPart1.put("mp3audio", listP.getRecordPathMp3());
			
			    /*****场景一**********/
				total+=listP.getResScore();
				objList.add(resMapPart1);
				
				//第二张答题卡
				List pageList =(List)pageMain.get("part2");
				for (int i=0;i<pageList.size();i++) {
					    final ListenPage listPage = (ListenPage)pageList.get(i);	
					    final List<ListenQuestion> questionList = listPage.getQuestionList();
				       for (int y=0;y<questionList.size();y++) {
						
						//场景二
						    final ListenQuestion listenQ = questionList.get(y);
							Map resMapPart2 = new HashMap();
							resMapPart2.put("part","2");
							resMapPart2.put("score",listenQ.getResScore());
							resMapPart2.put("questionId", listenQ.getId());
							resMapPart2.put("audio", listenQ.getRecordUrl());
							resMapPart2.put("mp3audio", listenQ.getRecordUrlMp3());
							
							objList.add(resMapPart2);
							total+=listenQ.getResScore();
						}
				}
				
			
				//第三张答题卡
				List pageListPart3 = (List)pageMain.get("part3");
				for (int i=0;i<pageListPart3.size();i++) {
					    final ListenPage listenPage = (ListenPage)pageListPart3.get(i);	
						if(ListenPage.LISTEN_RETALL.equals(listenPage.getType())){
							//场景四-1
						    Map resMapPart3_R = new HashMap();
						    resMapPart3_R.put("part", "3");
						    resMapPart3_R.put("score", listenPage.getResScore());
						    resMapPart3_R.put("questionId", "");
						    resMapPart3_R.put("audio", listenPage.getRecordPath());
						    resMapPart3_R.put("mp3audio", listenPage.getRecordPathMp3());
							total+=listenPage.getResScore();
							
							objList.add(resMapPart3_R);
						}else if(ListenPage.LISTEN_ASK.equals(listenPage.getType())){
							
							final List<ListenQuestion> questionList = listenPage.getQuestionList();
						    for (int y=0;y<questionList.size();y++) {
						    	//场景四-2
							    final ListenQuestion listenQ = questionList.get(y);
							    Map resMapPart3_a = new HashMap();
							    resMapPart3_a.put("part", "3");
							    resMapPart3_a.put("score", listenQ.getResScore());
							    resMapPart3_a.put("questionId", listenQ.getId());
							    resMapPart3_a.put("audio", listenQ.getRecordUrl());
							    resMapPart3_a.put("mp3audio", listenQ.getRecordUrlMp3());
								total+=listenQ.getResScore();
								
								objList.add(resMapPart3_a);
							}
						}
				}
		
				submitMap.put("totalScore",total);
				Gson gson = new Gson();
				String jsonText =gson.toJson(this.submitMap);
				System.out.print(objList);
				
				
				// Conversion finishes for every entry before uploadFilesHttp starts, both on one
				// pool thread.
				ThreadPoolUtils.execute(new Runnable() {
					public void run() {
						 encodeToMp3();
						 uploadFilesHttp();
					}
					});
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
		
	
		/**
		 * Bound to the thread that created the activity, so upload threads post here to touch
		 * views. The message is finish, fail, or the count of files uploaded so far.
		 */
		Handler submitHomeworkHandler = new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				int currProcess = 10 ;
						String submitResult = msg.getData().getString("submitResult");
            			if(submitResult.equals("finish")){
	                 	 
            		 		btn_submit.setSaveEnabled(true);
            		 		
	        	 /********************************************提交作业*****************************************************/		 				
			   		SimpleDateFormat formatter= new SimpleDateFormat("yyy-MM-dd");
					String dateStr = formatter.format(new Date());
					// The token has + and / percent-escaped before it goes into the query string.
					String enCodeParam = PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("yzttoken","").replace("+","%2B").replace("/", "%2F");
					
					String urlStr= ServerUrl.SERVER_URL+"/dealmobile.do?action=redirectPage&type=4&from=android&assign_date="+dateStr+"&dicType=0&yzttoken="+enCodeParam;
								
					Intent intent = new Intent();
					Toast.makeText(getApplicationContext(), "您真棒！作业已提交成功！", Toast.LENGTH_SHORT).show();
	    	 
					  }else if(submitResult.equals("fail")){
			              	
						 //上传文件失败，请检查网络连接，确认连接正常后再提交
						 CustomDialog.Builder buider = new CustomDialog.Builder(ListenTestMain2Activity.this);
						 buider.setTitle("上传失败");
						 buider.setMessage("请检查网络连接，确认连接正常后点击重试，继续提交？                                                                       ");
						 buider.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}});
					   buider.setPositiveButton("重试",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								upLoadprogress.setProgress(0);
					        	  ThreadPoolUtils.execute(new Runnable() {
											public void run() {
												uploadFilesHttp();
											}
									  });
								}});
						 CustomDialog	alertDialog = buider.create();
						 alertDialog.show();
					     }else{
					    	  List submitList = (List)submitMap.get("list");
							  // Progress is count*100/size minus 10, e.g. 2 of 5 files shows 30
							  // and all 5 show 90; the finish message follows the last count.
							  currProcess =(Integer.valueOf(submitResult).intValue()*100/submitList.size())-10;  
							  txt_uploading.setText(currProcess+"%");
							  upLoadprogress.setProgress(currProcess);
				}
			}
	    };
	

		/**
		 * Number of files uploaded so far, shared by the upload threads and incremented under the
		 * activity's lock. It is not reset on retry, so earlier successes still count toward the
		 * list size.
		 */
		int updateFileCount = 0;
			
		/***********************************************
		 * 
		 * 上传文件业务
		 * 
		 * ***********************************************/
		
		//单途径MP3转化
		void encodeToMp3(){

			// Converts each entry's audio file into its mp3audio path with LameUtil, one after
			// another on the calling thread. A missing output or an exception is reported as an
			// analytics event with the child id and file sizes. An entry whose path is null throws
			// on toString and is reported the same way.
			List<Map> sbumitList = (List)submitMap.get("list");

			if(sbumitList==null||sbumitList.size()<=0){
				return;
			}
		
				for(Map resMap:sbumitList){
				try{
					String mp3Path=resMap.get("mp3audio").toString();
					String rawPath=resMap.get("audio").toString(); 
					File mp3File =new File(mp3Path);
					File rawFile = new File(rawPath);
					LameUtil lameUtils =new LameUtil();

					lameUtils.convertmp3(rawPath, mp3Path);
					Thread.sleep(10);
					
			   		if(!(new File(mp3Path)).exists()){
			   			StatService.onEvent(this,"mp3Process",preferences.getPrvString("childid", "0")+"mp3转化后不存在2："+(!mp3File.exists()?"mp3 not exists":";mp3 exists length="+mp3File.length())+(!rawFile.exists()?";raw not exists":";raw exists length="+rawFile.length()));
			   		}
			   		   
				}catch(Exception e){
						StatService.onEvent(this,"mp3Process",preferences.getPrvString("childid", "0")+"raw转mp3异常2："+e.toString().replace("\"", "").replace("\n", ""));
						e.printStackTrace();
				}}}
		
		//上传文件
		private void uploadFilesHttp(){
			// Starts one UpdateFile thread per entry not yet marked isupdate 1, half a second
			// apart, so a retry only resends failures. It returns once the threads are started;
			// outcomes come back through submitHomeworkHandler.
			try{
			
			this.runOnUiThread(new Runnable(){
						public void run() {
						txt_uploading.setText("0%");
						upLoadprogress.setProgress(0);}});
			
				List<Map> sbumitList = (List)submitMap.get("list");
			
				List<UpdateFile>  threadList=new ArrayList<UpdateFile>();
				for(int i=0;i<sbumitList.size();i++){
					Map resMap = (Map)sbumitList.get(i);
					UpdateFile u =new UpdateFile();
					u.index =i;
					// Uploads the path stored under audio; a successful thread replaces it with
					// the name the server returns.
					u.filepath = (String)resMap.get("audio");
					if(resMap.get("isupdate")==null||!"1".equals(resMap.get("isupdate"))){
						u.update =false;
						threadList.add(u);
						try{
							Thread.sleep(20);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}				
				for(int i=0;i<threadList.size();i++){
					Thread t = new Thread(threadList.get(i));
					t.start();
					try{
						Thread.sleep(500);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					}
					
			}catch(Exception ex){ex.printStackTrace();}	
			}
		
		//评测结果解析：总分及逐词得分
		private Map getResult(JSONObject jsonObject){
			// These defaults of 0.0 and an empty list are returned when the JSON cannot be read,
			// so a failed result scores zero.
			Map allResult = new HashMap();
			allResult.put("overall", 0.0);
			allResult.put("detailArr", new ArrayList<Map>());
			try{
				JSONObject resAll = jsonObject;
				JSONObject obj = resAll.getJSONObject("result");
				double score = obj.getDouble("overall");
				allResult.put("overall", score);
				String res = "总分："+score+"\n";
				
				List<Map> scoreDetails = new ArrayList<Map>();
				JSONArray array = obj.getJSONArray("details");
				allResult.put("detailArr", scoreDetails);
				int arrayLength = array.length();
				
				//按原文单词匹配评测结果
				String[] texts = tarString.split(" ");
				for(int i=0;i<texts.length;i++){
					String text = texts[i];
					String lt = text.replace(",", "").replace("?", "").replace("!", "");
					for(int index=0;index<arrayLength;index++){
						JSONObject jw = array.getJSONObject(index);
						String rt = jw.getString("char");
						if("longer".equals(text)){
							System.out.println("33");
						}
						if(lt.contains(rt)){
							Map<String,Object> wordMap = new HashMap<String,Object>();
							int s = jw.getInt("score");
							wordMap.put("score", s);
							wordMap.put("word", rt);
							scoreDetails.add(wordMap);
							res = res+lt+":"+s+"分"+"   ";
							break;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return allResult;
		}
	
	/**
	 * One upload job per answer entry. index points into submitMap's list, and the job updates
	 * that entry's map with httpfile and isupdate.
	 */
	class UpdateFile implements Runnable{
		int index= 0 ;
		String filepath="";
		boolean update = false;
		
		@Override
		public void run() {
			List submitList = (List)submitMap.get("list");
			
			if(!update){
					
				HttpTool httpTool =  new HttpTool();
				HashMap<String, String> mapPara = new HashMap<String, String>();
				mapPara.put("audiotype","mp3");
				
				String tempUrl = "";
				
				//按服务器分组选择上传地址
				if(ServerUrl.SERVER_IP.contains(".m.")){
					tempUrl ="http://203.0.113.10/dealmobile.do";
				}else if(ServerUrl.SERVER_IP.contains(".m1.")){
					tempUrl ="http://203.0.113.11/dealmobile.do";
				}else if(ServerUrl.SERVER_IP.contains(".m2.")){
					tempUrl ="http://203.0.113.12/dealmobile.do";
				}else if(ServerUrl.SERVER_IP.contains(".m3.")){
						tempUrl ="http://203.0.113.13/dealmobile.do";
				}else{
					tempUrl= ServerUrl.DEALMOBILE_URL;
				}
				
				final String res = httpTool.uploadFile(mapPara, tempUrl+"?action=submithomeworkaudio", filepath);
			  	
			  	final String returnFileName = res;
			    
				if(null==res||!res.contains("mp3")){
				 	StatService.onEvent(ListenTestMain2Activity.this, "upfileEnvent",preferences.getPrvString("childid", "0")+"服务器端返回：ip:"+ServerUrl.DEALMOBILE_URL+"|returnurl=="+res);
				}
			 	
			    HashMap<String,Object>  map = (HashMap)submitList.get(index);
				// A reply counts as success only if it names a .mp3 and is shorter than 80
				// characters. Then audio is replaced by that name and isupdate is set to 1;
				// otherwise isupdate becomes 0.
				if(res!=null&&res.contains(".mp3")&&res.length()<80){
				  	map.put("httpfile",res);
				    map.put("isupdate","1");
				    map.put("audio",returnFileName);
				}else{
					map.put("isupdate","0");
				}
			 }
			   
				HashMap<String,Object>  curr_map = (HashMap)submitList.get(index);
				// The failure path covers isupdate 0 or an empty httpfile, and the toast shows
				// only if httpfile lacks mp3. On success the shared counter is raised and its new
				// value posted as progress.
				if("0".equals(curr_map.get("isupdate").toString())||"".equals(curr_map.get("httpfile").toString())){
					if(curr_map.get("httpfile")==null||!String.valueOf(curr_map.get("httpfile")).contains("mp3")){
							StatService.onEvent(ListenTestMain2Activity.this, "upfileEnvent",preferences.getPrvString("childid", "0")+"上传文件失败：isupdate=="+curr_map.get("isupdate")+":update=="+update+":httpfile=="+curr_map.get("httpfile"));
							runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ListenTestMain2Activity.this,"上传失败",Toast.LENGTH_LONG).show();}});
					}
			 	}else{
				 		   //处理答题卡 
				 		    final int getcurrProcess;
				 		    synchronized(ListenTestMain2Activity.this){
				 		    	updateFileCount += 1 ;
				 		    	getcurrProcess = updateFileCount;
				 		    }
					        
				          	final String getUploadProcess =String.valueOf(getcurrProcess);
				          	Message message = new Message();  
		                    Bundle bundle = new Bundle();  
		                    
		                    Log.e("uploading-----",getUploadProcess);
		                    
		                    bundle.putString("submitResult",getUploadProcess);  
		                    message.setData(bundle);
		                    
		                    submitHomeworkHandler.sendMessage(message);
		                    
					        //业务结束，完成上传
					        if(getcurrProcess>=submitList.size()){
					        
					        	  final ResultSaxHandler  handle = (ResultSaxHandler)PublicUtils.getHandler(new ResultSaxHandler(),"");
					              if(handle.getMessage().equals("1")){
					            	  
					            	  Message message1 = new Message();  
					                  Bundle bundle1 = new Bundle();  
					                  bundle1.putString("submitResult","finish");  
					                  message1.setData(bundle1);
					                  submitHomeworkHandler.sendMessage(message1);
					                  
					              }else{
					            	  
					                  Message message1 = new Message();  
					                  Bundle bundle1 = new Bundle();  
					                  bundle1.putString("submitResult","fail");  
					                  message1.setData(bundle1);
					                  submitHomeworkHandler.sendMessage(message1);
					              }		
				 }
			         }	
		}
	}
	
	/**
	 * Countdown for the reading and recording periods. It keeps its total length to compute
	 * progress and calls the given ListenHandler when it ends.
	 */
	class MyCountDownTimer extends CountDownTimer {
		long millisInFuture;
		ListenHandler readHandler;
		
		public MyCountDownTimer(long millisInFuture, long countDownInterval, ListenHandler readHandler) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.readHandler = readHandler;
		}
		
		@Override
		public void onFinish() {
			try{
				if(readHandler!=null){
					readHandler.finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining whole seconds by integer division, e.g. 9 999 ms shows 9.
			long left = millisUntilFinished/1000;
			txt_readleft.setText(left+"秒");
			//按已用时间计算进度百分比
			float total = millisInFuture/1000.0f;
			float remain = left;
			int pos = (int)((total-remain)/total*100);
			readingprogress.setProgress(pos);
			Log.i("MainActivity", ""+millisUntilFinished);
		}
	}
	
	/**
	 * End-of-countdown callback used to chain the next step of a flow.
	 */
	interface ListenHandler {
		void finish();
	}


	@Override
	protected void onDestroy() {
		// Matches the add in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
