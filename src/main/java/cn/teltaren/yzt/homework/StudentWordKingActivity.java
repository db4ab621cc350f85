/*
 * Runs a timed vocabulary quiz game that opens on a ranking screen. Starting a game resets the
 * state and chains background requests: first the child's grade, then the prop counts, then the
 * word list. Each request hands its result to getDataHandler as a message whose "type" picks the
 * next step. Words come from a local database, and a grade with no local words is downloaded and
 * cached first. createChoice then attaches options to every word before a ready-go animation
 * starts a 60-second countdown thread and shows the first question. Answers update the score, the
 * combo and five lives, and running out of time or lives submits the round and stores the
 * correctly answered words locally.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.db.KwordDBManager;
import cn.teltaren.yzt.util.BackgroundMusic;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.KingWordLoadProgressBar;
import cn.teltaren.yzt.util.widget.KingWordMainProgressBar;
import cn.teltaren.yzt.util.widget.XCFlowLayout;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds itself to PublicUtils.activityList in onCreate and removes itself in onDestroy, so those
 * two calls stay paired. nowBaseList, progress1, isStop and mainThread are shared between the UI
 * thread and worker threads.
 */
public class StudentWordKingActivity extends Activity {
	private Context context;
	private PreferencesUtils preference;
	//进度条
	private KingWordMainProgressBar mainProgress;
	//xml-left
	private ImageView questionimg;//图片
	private TextView questiontitle;//单词
	private XCFlowLayout question_select;//填空选项
	private LinearLayout question_selectdiv;//选择题
	private TextView questioncn;//中文
	private ImageView wordkingchoice1;
	private ImageView wordkingchoice2;
	private ImageView wordkingchoice3;
	private ImageView wordkingchoice4;
	private ImageView wordkingchoice5;
	private LinearLayout wordtype1;//问题展示区域
	private LinearLayout wordready;//ready go区域
	private TextView answertxt;
	RelativeLayout bottom_error;
	RelativeLayout bottom_success;
	private RelativeLayout other;
	private TextView txt_title;
	
	//隐藏层
	private LinearLayout tab_1;
	private LinearLayout tab_2;
	private LinearLayout tab_3;
	private LinearLayout datalist;//数据列表
	private ImageView img_ready;
	
	//xml end
	//底部道具
	private Button but_code;
	private ImageView  avter;//头像
	private TextView avtername;//用户名
	
	//结束
	private RelativeLayout  finish_div;//盒子
	private TextView  finish_txt;//结束内容
	private TextView  right_txt;//右边内容
	private TextView  try_txt;//尝试文字
	private TextView  btn_tryagin;//重新开始
	private TextView btn_back;//返回
	
	//loadding
	private KingWordLoadProgressBar  loadingProgress;//loadding进度
	private RelativeLayout  layout_loading;//loadding布局
	private RelativeLayout  wordkingtop;//顶部栏
	private RelativeLayout  progress_bar;//loadding布局
	private ProgressDialog proDialog;
	private ProgressBar progressBar;
	
	//left
	private RelativeLayout  alldiv;//盒子
	private RelativeLayout  bottom_Props;//底部道具
	private RelativeLayout  layout_center;//中间区域

	
	//右侧grade
	private TextView  txt_date;//时间
	private ImageView  btn_play;//播放按钮
	private Button  btn_contiue;//继续
	private Button  btn_redo;//重做
	private RelativeLayout  close_div;//蒙版
	private RelativeLayout  score_nodata_div;//无数据提示
	
	private TextView  gamereturn1;//返回2
	
	private RelativeLayout  start_btn;//开始游戏
	private RelativeLayout  rank_div;//排行layout
	
	private Button  gamereturn;//结束返回
	private RelativeLayout  submit_div;//提交数据蒙版
	private Button  btn_close;//返回
	private TextView  score_text;//得分


	private TextView  prop_pass;//通关
	private TextView  prop_time;//加时间
	private TextView  prop_finish;//完成
	private TextView  scoreall;//总得分
	private TextView  combonum;//最高连续答对
	private TextView  rightnum;//正确
	private TextView  wrongnum;//错误

	private int dialogType=0;
	private String result="0";//请求反馈
	//题目
	private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>(); 
	/**
	 * Grade used for the word lookup and sent as gradeId. It stays "5" until getKingUserInfo reads
	 * the child's grade, and the lower-grade fallback in queryKingWordFromDb may replace it.
	 */
	private String NowGradeId = "5";
	/**
	 * "1" sends queryKingWordFromDb down the two-random-grades path. While it is "0",
	 * doKingWordSubmit reloads it from the database, and it is written unquoted into the submitted
	 * JSON.
	 */
	private String isOpen ="0";//是否是公开专辑
	private boolean isQuery=true;
	/**
	 * Questions for the current round, indexed by nowPage. createChoice fills each entry's choice
	 * object on a worker thread, and doKingWordSubmit reads the answered flags from it.
	 */
	private  List<KBaseWords> nowBaseList = new ArrayList<KBaseWords>() ;
	/**
	 * Rebuilt by doKingWordSubmit with the correctly answered words, then read by afterFinish to
	 * record them locally.
	 */
	private  List<KBaseWords> rightBaseList = new ArrayList<KBaseWords>() ;
	/**
	 * Only "primary" (grades 1 to 12) and "middle" (13 to 18) are tested for. A grade outside both
	 * ranges keeps the previous value.
	 */
	private String gradeType="primary";
	
	//服务器发送上来的路径
	private String  picHost="";
	//做题累积统计
	private int nowPage =0;//当前页
	/**
	 * Lives left. Each wrong answer lowers it and turns off one of the five wordkingchoice icons,
	 * and reaching zero ends the round.
	 */
	private int choice= 5;//选择机会默认有5次
	/**
	 * Reset by any wrong answer. actionRight caps its effect on the score at 5, while the count
	 * itself keeps rising and feeds hightComboNum.
	 */
	private int rightCombo= 0;//连续答对  最多计算5次
	/**
	 * Capped at 5 in doclickAction; its value is the power in the 0.9 penalty in actionRight.
	 */
	private int wrongCombo=0;//连续答错次数
	private int totalScore =0;//累积得分
	/**
	 * Folder for cached question images named by word id plus ".jpg". savePic writes there and
	 * findImgbySrc reads the same names.
	 */
	private String propath= PublicUtils.SDCARD_DIR+PublicUtils.PIC_DIR;
	BackgroundMusic backgroundMusic;
	/**
	 * Countdown value from 100 down to 0, driven by the timer thread. initGame resets it to 100
	 * and the add-time prop raises it.
	 */
	private int progress1=100;
	
	private int hightComboNum = 0;//最高连续答对
	private int rightNum = 0;//答对
	private int wrongNum = 0;//答错

	/**
	 * Ends the countdown loop. actionFinish, doReturn and the back key set it; initGame and
	 * startWithProess clear it.
	 */
	private boolean isStop = false;//是否停止
	/**
	 * Holds whichever thread was started last: the countdown from startWithProess or the prop
	 * request from actionUseProp. An interrupt only wakes a sleeping countdown early; the loop
	 * itself exits on isStop.
	 */
	Thread mainThread;
	
	/**
	 * Prop counts read from the server. Each use lowers one count, and doProp and actionUseProp
	 * act only while the count is above zero.
	 */
	private int propPass=0;//通过
	private int propTime=0;//加时间
	private int propFinish=0;//完成
	/**
	 * Value shown on the loading bar. The stages set it to 27, 40, 55 or 30, then 60 and finally
	 * 100.
	 */
	private int loadingProess = 0;//载入
	
	/**
	 * The two grades chosen for the current round in the random-grade path. They are kept so that
	 * a retry after downloading a missing grade queries the same pair, and nulled to draw a new
	 * pair.
	 */
	private List<Integer> openArray;
	/**
	 * Width in dip of each multiple-choice answer button.
	 */
	private int buttonWidth = 189;//按钮宽度
	//记录所有等级是否做过缓存
	private Map<String,Boolean> gradeCheck = new HashMap<String,Boolean>();
	
	//进度条速度
	int progress = 100;
	
	private  int progress2=0;
	private TextView grade_rank_self;//rank
	private TextView grade_all_self;
	private TextView grade_city_self;
	/**
	 * Last ranking response. showRankList reads its rank objects and lists, and does nothing while
	 * it is null.
	 */
	Map<String,Object> kingRankMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_wordking);
		PublicUtils.activityList.add(this);
		context = this;
		preference = PreferencesUtils.getnewInstance(context);
		findByid();
		setListener();
		// The ranking request starts at once, so the first screen is the ranking list; a game only
		// begins when start_btn calls initGame.
		getRankList();
	}
	//实例化
	private void findByid(){   
		// Binds the views and sets the start state. The game panels are hidden, and the ranking
		// area shows the no-data hint until the list arrives.
		mainProgress=(KingWordMainProgressBar) findViewById(R.id.mainProgress);
		questionimg=(ImageView) findViewById(R.id.questionimg);
		questiontitle=(TextView) findViewById(R.id.questiontitle);
		question_select=(XCFlowLayout) findViewById(R.id.question_select);
		question_selectdiv=(LinearLayout) findViewById(R.id.question_selectdiv);
		questioncn=(TextView) findViewById(R.id.questioncn);
		wordkingchoice1=(ImageView) findViewById(R.id.wordkingchoice1);
		wordkingchoice2=(ImageView) findViewById(R.id.wordkingchoice2);
		wordkingchoice3=(ImageView) findViewById(R.id.wordkingchoice3);
		wordkingchoice4=(ImageView) findViewById(R.id.wordkingchoice4);
		wordkingchoice5=(ImageView) findViewById(R.id.wordkingchoice5);
		wordtype1=(LinearLayout) findViewById(R.id.wordtype1);
		wordready=(LinearLayout) findViewById(R.id.wordready);
		
		tab_1=(LinearLayout) findViewById(R.id.tab_1);
		tab_2=(LinearLayout) findViewById(R.id.tab_2);
		tab_3=(LinearLayout) findViewById(R.id.tab_3);
		datalist=(LinearLayout) findViewById(R.id.datalist);
		
		img_ready=(ImageView) findViewById(R.id.img_ready);
		
		avter=(ImageView) findViewById(R.id.avter);
		avtername=(TextView) findViewById(R.id.avtername);
		
		
		finish_div=(RelativeLayout) findViewById(R.id.finish_div);
		btn_tryagin=(TextView) findViewById(R.id.btn_tryagin);
		loadingProgress=(KingWordLoadProgressBar) findViewById(R.id.loadingProgress);
		
		alldiv=(RelativeLayout) findViewById(R.id.alldiv);
		progress_bar=(RelativeLayout) findViewById(R.id.progress_bar);
		wordkingtop=(RelativeLayout) findViewById(R.id.wordkingtop);
		bottom_Props=(RelativeLayout) findViewById(R.id.bottom_Props);
		
		layout_center=(RelativeLayout) findViewById(R.id.layout_center);
		layout_loading=(RelativeLayout) findViewById(R.id.layout_loading);
		score_nodata_div=(RelativeLayout) findViewById(R.id.score_nodata_div);
		
		start_btn=(RelativeLayout) findViewById(R.id.start_btn);
		rank_div=(RelativeLayout) findViewById(R.id.rank_div);
		
		
		
		gamereturn=(Button) findViewById(R.id.gamereturn);
		gamereturn1=(TextView) findViewById(R.id.gamereturn1);
		btn_back=(TextView) findViewById(R.id.btn_back);
		score_text=(TextView) findViewById(R.id.txt_score);
		progress_bar.setVisibility(View.VISIBLE);
		
		prop_pass=(TextView) findViewById(R.id.prop_pass);
		prop_time=(TextView) findViewById(R.id.prop_time);
		prop_finish=(TextView) findViewById(R.id.prop_finish);
		scoreall=(TextView) findViewById(R.id.scoreall);
		combonum=(TextView) findViewById(R.id.combonum);
		rightnum=(TextView) findViewById(R.id.rightnum);
		wrongnum=(TextView) findViewById(R.id.wrongnum);
		word_tip=(ImageView) findViewById(R.id.word_tip);
		
		grade_rank_self  =(TextView) findViewById(R.id.grade_rank_self);
		grade_all_self =(TextView) findViewById(R.id.grade_all_self);
		grade_city_self =(TextView) findViewById(R.id.grade_city_self);
		wordready.setVisibility(View.GONE);
		wordkingtop.setVisibility(View.GONE);
		bottom_Props.setVisibility(View.GONE);
		layout_center.setVisibility(View.GONE);
		
		layout_loading.setVisibility(View.GONE);
		alldiv.setBackgroundResource(R.color.white);
		
		loadingProgress.setProgress(0);
		
		String userName = MainTabActivity.childBean.getChildname();
		avtername.setText(userName);
		preference.getPrvString("picpath", "");
		ImageLoader il = ImageUtils.getImageLoader(this);
		// The avatar URL is the server URL followed by the stored "picpath".
		String avterUrl = ServerUrl.SERVER_URL
				+ preference.getPrvString("picpath", "");
		il.displayImage(avterUrl, avter, ImageUtils.getImageOption(this));
		
		score_nodata_div.setVisibility(View.VISIBLE);
	}
	
	//ready go
	private ImageView word_tip;//动画图片
	/**
	 * Plays two one-second scale-ups from zero about the image centre, first the ready image and
	 * then the go image. The props are tagged "used" for the whole countdown, so their click
	 * listeners ignore taps.
	 */
	private void doReady(){
		wordready.setVisibility(View.VISIBLE);
		prop_finish.setTag("used");
		prop_pass.setTag("used");
		prop_time.setTag("used");
		
		ScaleAnimation  scaledImg = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaledImg.setDuration(1000);
		img_ready.setAnimation(scaledImg);
		scaledImg.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				img_ready.setImageResource(R.drawable.kword_go);
				 // A fresh animation is needed for the second image because the first has ended;
				 // its listener carries the start of play.
				 ScaleAnimation  scaledImg = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaledImg.setDuration(1000);
				img_ready.setAnimation(scaledImg);
				scaledImg.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
							wordready.setVisibility(View.GONE);
							layout_center.setVisibility(View.VISIBLE);
							wordkingtop.setVisibility(View.VISIBLE);
							wordtype1.setVisibility(View.VISIBLE);
						 // Play only starts if the player has not gone back to the rankings or
						 // stopped during the animation. Clearing the tags re-enables the props.
						 if(rank_div.getVisibility()!=View.VISIBLE&&!isStop){
							  backgroundMusic = new BackgroundMusic(StudentWordKingActivity.this);
							    backgroundMusic.playBackgroundMusic("kw_bmg.mp3", true);
							    prop_finish.setTag(null);
								prop_pass.setTag(null);
								prop_time.setTag(null);  
								// With total 100, speed 1 and 60000 ms, the bar drops one unit
								// every 600 ms, which makes a 60-second round.
								startWithProess(mainProgress,100,1,60000);//启动
							    showQuestionPage();
						}
					}
				});
			}
		});
	}
	//获取用户年级信息
    private void getKingUserInfo(){
			// Fetches the child's grade on a pool thread and reports it as message type 1. When
			// the service returns "500" no message is sent, so loading stays at its current step.
			Runnable t = new Runnable() {
				@Override
				public void run() {
					Map<String,Object> resMap= HomeWorkService.getKingUserInfo(context);
					String msg=(String)resMap.get("message");
					if(!msg.equals("500")){
						if(resMap.get("dataObj")!=null ){
			    			KBaseWords  kb=(KBaseWords) resMap.get("dataObj");
			    			NowGradeId=kb.getGradeId();//年级id
			    			isOpen=kb.getIsOpen();//是不是老版本
			    		}
						// parseInt throws if the grade id is not numeric. Example: "14" becomes
						// middle, so later lookups use grades 13 to 18.
						int gradeNum = Integer.parseInt(NowGradeId);
						if(gradeNum>=1&&gradeNum<=12){
							gradeType = "primary";
						}else if((gradeNum<=18)&&(gradeNum>=13)){
							gradeType = "middle";
						}
						//调用缓存出题
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result",msg);
						bundle.putString("type","1");
						message.setData(bundle);
						getDataHandler.sendMessage(message); 
					}
				}
			};
			ThreadPoolUtils.execute(t);
		}
    //从本地数据库取题
    private void queryKingWordFromDb(String grade_id){
        // Runs on the main thread, called from getDataHandler. It either fills nowBaseList and
        // calls finishProess, or starts a download and returns; the download's type 3 message then
        // calls it again once the grade is cached.
        KwordDBManager dbManager = new KwordDBManager(context);
        List<KBaseWords> ListBaseWordAll = new ArrayList<KBaseWords>();
        //如果是老版本
        boolean isVersionOldQuery = isOpen.equals("1");
        // In this path two grades are drawn from the gradeType range and their words are merged; a
        // round needs at least 120 words.
        if(isVersionOldQuery){
        	//随机抽取两个年级
        	int[]  arrary=new int[2];//随机取出的年级id
        	if("primary".equals(gradeType)){
  	    		 arrary=PublicUtils.randomArray(1,12,2);
	    	}else if("middle".equals(gradeType)){
		    		//派中词库
		    	arrary=PublicUtils.randomArray(13,18,2);
		 	}
	       // A pair kept from an earlier attempt overrides the fresh draw, so the call that
	       // follows a download checks the same two grades.
	       if(openArray!=null&&openArray.size()>=0){
	    	   for(int i =0;i<arrary.length;i++){//给数组中的值付成当前年级
	    		   arrary[i]=openArray.get(i);  
	    	   }
	       }else{
	    	    openArray = new ArrayList<Integer>();
	    	    for(int i =0;i<arrary.length;i++){//记录当前随机出的年级
	    	    	openArray.add(arrary[i]);  
	    	    }
	       }
	    	String arrayIds="";//查询gradeid用
	    	String needUpdate="";//需要更新的gradeid
	    	for(int i =0;i<arrary.length;i++){
	    		
	    		String gradeNum =String.valueOf(arrary[i]);
		    	//每个年级只检查一次本地题库
	    		if(gradeCheck.get(gradeNum)==null||gradeCheck.get(gradeNum)==false){
	    			List<KBaseWords> ListBaseWord = dbManager.querykwordListAll(gradeNum);
			    	gradeCheck.put(gradeNum, true);
			    	if(ListBaseWord.size()<=0){//如果等级的题库为空
			    		getKingWordServer(gradeNum,true);//重新请求服务器
			    		needUpdate+=gradeNum;
			    		return;//载入下拉服务器最新题库，缓存到本地
			    	}
	    		}
	    		// Builds the id list passed to querykwordListAll; for example, grades 3 and 7 give
	    		// "3,7".
	    		arrayIds += gradeNum;//生产随机gradeid
	    		if(i<arrary.length -1){
	    			arrayIds+=",";
	    		}
	    		
	    	}
	    	List<KBaseWords> openListBaseWord = dbManager.querykwordListAll(arrayIds);
	    	// Any merged list of 120 or more words becomes the round, at loading step 60.
	    	if(openListBaseWord.size()>=120){//不少于120道题
		    	loadingProess=60;
				loadingProgress.setProgress(loadingProess);			
				nowBaseList = openListBaseWord;
				finishProess();
			}else  if(openListBaseWord.size()<120){//如果两个年级的题目数量不够则递归再取
				openArray=null;//刷新了数组，设置为空
				if("middle".equals(gradeType)?hasEnoughPair(dbManager,13,18):hasEnoughPair(dbManager,1,12)){
					queryKingWordFromDb(null);//有null带入决定会取新年级数组
				}else{
					Message message = new Message();
					// Message.getData creates the bundle on demand, so putString works without
					// setData. No type is set, and the handler only uses the result for "0".
					message.getData().putString("result","0");
					getDataHandler.sendMessage(message);
				}
			}
	    	
	    	
		
        }else{
        	
		    	List<KBaseWords> ListBaseWord;
		    	ListBaseWordAll = dbManager.querykwordListAll(grade_id);
		    	 // When the grade has no local words at all, they are downloaded first. A null
		    	 // grade id skips this and goes on to the lookup.
		    	 if(ListBaseWordAll.size()<=0&&grade_id!=null){//如果等级的题库为空
				    		getKingWordServer(grade_id,true);
				    		return;//需要下拉服务器最新题库，缓存到本地
				    }else{
				    	// The lookup uses the top grade of the range, 12 or 18, rather than
				    	// grade_id. A list of exactly 120 words starts the round.
				    	String localGradeId="12";
				    	if("primary".equals(gradeType)){
				    		localGradeId="12";
				    	}else if ("middle".equals(gradeType)){
				    		localGradeId="18";
				    	}
				    	ListBaseWord = dbManager.querykwordList(localGradeId);//执行查询
				    	
					    if(ListBaseWord!=null){
						    if(ListBaseWord.size()==120){//本地题库等于120
						    	nowBaseList = ListBaseWord;
						    	loadingProess=60;
								loadingProgress.setProgress(loadingProess);			
								finishProess();//组成选择题
							}else  if(ListBaseWord.size()<120){
								// With fewer than 120 questions, the grade below is tried. Below grade 1
								// the error is shown; middle is clamped to 13, so grade 13 retries
								// itself.
								int searchGradeId =Integer.parseInt(grade_id)-1;
								if("primary".equals(gradeType)){
									if(searchGradeId<=0){
										Message message = new Message();
										message.getData().putString("result","0");
										getDataHandler.sendMessage(message);
										return;
									}
								}else if("middle".equals(gradeType)){
									if(searchGradeId<=13){
										searchGradeId=13;
									}
								}
								String search =String.valueOf(searchGradeId);
								List<KBaseWords> searchWordAll = dbManager.querykwordList(search);//执行查询
								if(searchWordAll.size()<=0){
						    		// Step 30 marks that the lower grade is being downloaded;
						    		// NowGradeId moves to that grade, so the type 3 retry and the
						    		// submit use it.
						    		loadingProess=30;
						    		loadingProgress.setProgress(loadingProess);	
						    		NowGradeId=String.valueOf(searchGradeId);
						    		getKingWordServer(search,true);//重新调用
						    	}else{
						    		
						    		loadingProess=60;
									loadingProgress.setProgress(loadingProess);			
									// querykwordList is called here with null, not with search.
									nowBaseList = dbManager.querykwordList(null);//执行查询;
									finishProess();
						    	}
							}
						}	
				    }
        	 
        	
	    	}
	    		
   }
    //是否还有两个年级能凑够120道题
    private boolean hasEnoughPair(KwordDBManager dbManager,int start,int end){
    	// Returns true at once if any grade in the range is still unchecked, since downloading it
    	// may add words. Otherwise it keeps the two largest counts: counts 50, 40 and 70 leave
    	// first 70 and second 50, a sum of 120, so the result is true.
    	int first=0,second=0;
    	for(int g=start;g<=end;g++){
    		String gradeNum=String.valueOf(g);
    		if(gradeCheck.get(gradeNum)==null||gradeCheck.get(gradeNum)==false){
    			return true;
    		}
    		int n=dbManager.querykwordListAll(gradeNum).size();
    		if(n>first){second=first;first=n;}else if(n>second){second=n;}
    	}
    	return first+second>=120;
    }
    //载入完成后创建选择题并开始
    private void finishProess(){
		// After 900 ms the options are built on a new thread and the bar reaches 100. After
		// another 800 ms the play area and the ready animation appear, unless the ranking screen
		// is back. showQuestionPage needs each word's choice object from createChoice, so the
		// questions must not be shown before it has run.
		new Handler().postDelayed(new Runnable() {//延迟出菜单window	
			@Override
			public void run() {
				doCreateChoicThread();
				loadingProess=100;
				loadingProgress.setProgress(loadingProess);
				new Handler().postDelayed(new Runnable() {//延迟出菜单window	
					@Override
					public void run() {
						
					if(rank_div.getVisibility()!=View.VISIBLE){
						 	wordkingtop.setVisibility(View.VISIBLE);
							wordready.setVisibility(View.VISIBLE);
							bottom_Props.setVisibility(View.VISIBLE);
							layout_loading.setVisibility(View.GONE);
							doReady();
						}
					}
				}, 800);
			}
		}, 900);		
	}
    //做完创建异步
    private void doCreateChoicThread(){
    	// createChoice runs on a plain thread and writes only to the KBaseWords objects in
    	// nowBaseList.
    	Runnable r = new Runnable() {		
			@Override
			public void run() {
		       createChoice();	
		    }
		};
	    Thread th= new Thread(r);
	    th.start();
    }
    //显示当前题目
    private void showQuestionPage(){
    	// Shows nowBaseList at nowPage after clearing the previous question's views, and does
    	// nothing while the ranking screen is visible. Each option's tag holds its text, which
    	// doclickAction compares with the answer.
    	if(rank_div.getVisibility()!=View.VISIBLE){
	    	KBaseWords kb=nowBaseList.get(nowPage);
	    	
	    	int type=kb.getType();
	    	questionimg.setVisibility(View.GONE);
	    	questionimg.setImageDrawable(null);
	    	questiontitle.setVisibility(View.GONE);
	    	questioncn.setVisibility(View.INVISIBLE);
	    	question_select.setVisibility(View.GONE);
	    	question_selectdiv.setVisibility(View.GONE);
	    	question_selectdiv.removeAllViews();
	    	question_select.removeAllViews();
	    	final KingWordChoice kbc=kb.getWordChoce();
	    	switch (type) {
				case 1://看单词选中文
					// Type 1 shows the English word with Chinese meanings as options, judged
					// against the stored wordCn.
					questiontitle.setVisibility(View.VISIBLE);
					question_selectdiv.setVisibility(View.VISIBLE);
					questiontitle.setText(kb.getWord());
					List<KingWordChoice> kList = kb.getWordChoce().getKingWordChoiceList();
					for (int i = 0; i < kList.size(); i++) {//文字选择题
					KingWordChoice kingword=kList.get(i);
					
						Button button = new Button(this);
						button.setBackgroundResource(R.drawable.wordking_btn2);//设置按钮背景
						TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.leftMargin=0;
						lp.rightMargin=0;
						lp.topMargin=0;
						// The buttons are stacked in question_selectdiv with 14 dip between them,
						// each 55 dip high and buttonWidth dip wide.
						lp.bottomMargin=PublicUtils.getPixelByDip(this, 14);
						button.setWidth(PublicUtils.getPixelByDip(this, buttonWidth));
						button.setHeight(PublicUtils.getPixelByDip(this, 55));
						button.setLayoutParams(lp);
						button.setTextColor(Color.parseColor("#ffffff"));//字体颜色
						button.setTextSize(18);//字体尺寸
						button.setText(kingword.getWordCn());//内容中文
						button.setTag(kingword.getWordCn());
						question_selectdiv.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String select=(String)v.getTag();
								doclickAction(select,kbc,type);
							}
				 		});
					}
					break;
				case 2:
					// Type 2 is the reverse of type 1: it shows the meaning, with English words as
					// options, judged against word.
					questiontitle.setVisibility(View.VISIBLE);
					question_selectdiv.setVisibility(View.VISIBLE);
					questiontitle.setText(kb.getWordCn());
					List<KingWordChoice> kList1 = kb.getWordChoce().getKingWordChoiceList();
					for (int i = 0; i < kList1.size(); i++) {//文字选择
					KingWordChoice kingword=kList1.get(i);
						Button button = new Button(this);
						button.setBackgroundResource(R.drawable.wordking_btn2);//设置按钮背景
						TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.leftMargin=0;
						lp.rightMargin=0;
						lp.topMargin=0;
						lp.bottomMargin=PublicUtils.getPixelByDip(this, 14);
						button.setWidth(PublicUtils.getPixelByDip(this, buttonWidth));//宽度189
						button.setHeight(PublicUtils.getPixelByDip(this, 55));//高度55
						button.setLayoutParams(lp);
						button.setTextColor(Color.parseColor("#ffffff"));//字体颜色
						button.setTextSize(18);//字体尺寸
						button.setText(kingword.getWord());//内容
						button.setTag(kingword.getWord());
						question_selectdiv.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String select=(String)v.getTag();
								doclickAction(select,kbc,type);
							}
				 		});
					}
					break;
				// Type 3 blanks one letter; the answer holds that letter's index. For example,
				// "apple" with index 2 shows "ap_le", and the options are single letters.
				case 3:
					String title="";
					String wordStr=kb.getWord();
					int answerIndex =Integer.parseInt(kb.getWordChoce().getAnswer());
					String rightAnswer=String.valueOf(wordStr.charAt(answerIndex));
					questioncn.setVisibility(View.VISIBLE);
					for (int i = 0; i < wordStr.length(); i++) {
						if(answerIndex==i){
							title +="_";
						}else{
							title +=wordStr.charAt(i);
						}
						
					}
					questiontitle.setText(title);
					questiontitle.setVisibility(View.VISIBLE);
					question_select.setVisibility(View.VISIBLE);
					questioncn.setText(kb.getWordCn());
					
					List<KingWordChoice> choiceList = kb.getWordChoce().getKingWordChoiceList();
					for (int i = 0; i < choiceList.size(); i++) {//文字选择
						final KingWordChoice kingword=choiceList.get(i);
						TextView button = new TextView(this);
						button.setBackgroundResource(R.drawable.wordking_btn2);//设置按钮背景
						ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(PublicUtils.getPixelByDip(this, 57), PublicUtils.getPixelByDip(this, 53));
						lp.leftMargin=0;
						lp.rightMargin=PublicUtils.getPixelByDip(this,8);
						lp.topMargin=0;
						lp.bottomMargin=0;
						int  height =PublicUtils.getPixelByDip(this, 120);
						// The flow layout gets a fixed 120 dip height, set again on each pass with
						// the same value; every letter tile is 57 by 53 dip with an 8 dip right
						// gap.
						question_select.getLayoutParams().height=height;
						button.setLayoutParams(lp);
						button.setTextColor(Color.parseColor("#ffffff"));//字体颜色
						button.setTextSize(18);//字体尺寸
						button.setText(kingword.getWord());//内容
						button.setTag(kingword.getWord());
						button.setGravity(Gravity.CENTER);
						question_select.addView(button, lp);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String select=(String)v.getTag();
								doclickAction(select,kbc,type);
							}
				 		});
					}
					break;
				case 4:
					// Type 4 shows a picture and the meaning, with English words as options.
					questionimg.setVisibility(View.VISIBLE);
					questioncn.setVisibility(View.VISIBLE);
					question_selectdiv.setVisibility(View.VISIBLE);
					questioncn.setText(kb.getWordCn());
					String pic = preference.getPrvString("wordkinghost", "")+ kb.getPicurl();
					ImageLoader il = ImageUtils.getImageLoader(this);
					Drawable d = findImgbySrc(kb.getWordId(),9);
					// The file cached by savePic is used when present; otherwise the image loads
					// from the stored host plus the word's picurl.
					if(d!=null){
						questionimg.setImageDrawable(d);
					}else{
						il.displayImage(pic, questionimg,ImageUtils.getImageOption(this));
					}
					List<KingWordChoice> kList2 = kb.getWordChoce().getKingWordChoiceList();
					for (int i = 0; i < kList2.size(); i++) {//文字选择题
					KingWordChoice kingword=kList2.get(i);
						Button button = new Button(this);
						button.setBackgroundResource(R.drawable.wordking_btn2);//设置按钮背景
						TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.leftMargin=0;
						lp.rightMargin=0;
						lp.topMargin=0;
						lp.bottomMargin=PublicUtils.getPixelByDip(this, 14);
						button.setWidth(PublicUtils.getPixelByDip(this, buttonWidth));
						button.setHeight(PublicUtils.getPixelByDip(this, 55));
						button.setLayoutParams(lp);
						button.setTextColor(Color.parseColor("#ffffff"));//字体颜色
						button.setTextSize(18);//字体尺寸
						button.setText(kingword.getWord());//内容
						button.setTag(kingword.getWord());
						question_selectdiv.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String select=(String)v.getTag();
								doclickAction(select,kbc,type);
							}
				 		});
					}
					break;
			}
    	}	

    }
    //点击后执行动作
    private void doclickAction(String select,KingWordChoice kingChoice,int type){
    	// Judges one answer, updates the counters, score and lives, shows a tick or cross for one
    	// second and moves to the next question.
    	KBaseWords kb=nowBaseList.get(nowPage);//获得当前题目
    	kb.setIsdo(true);
    	KBaseWords prevbk =null;
    	if(nowPage>0){
    		prevbk=nowBaseList.get(nowPage-1);
    	}
    	String wordStr=kb.getWord();		
		BackgroundMusic effmusic = new BackgroundMusic(StudentWordKingActivity.this);
		//判断当前选择是否正确
		if(type!=3){
			if(select.equals(kingChoice.getAnswer())){
				kingChoice.setResult(true);
			}else{
				kingChoice.setResult(false);
			}
		}
		if(type==3){
			int wordindex = Integer.parseInt(kingChoice.getAnswer());
			String rightChar=String.valueOf(wordStr.charAt(wordindex));
			if(select.equals(rightChar)){
				kingChoice.setResult(true);
			}else{
				kingChoice.setResult(false);
			}
		}
		int imgSrc=R.drawable.ico_word_king_right;
		//首先看是否是对的，如果是对的播放声音显示正确，否则直接显示错误
		int plusScore=0;
		// On a wrong answer one life is lost and the matching icon turns off: wordkingchoice1 goes
		// first, at 4 lives left, and wordkingchoice5 goes last, at 0, which ends the round.
		if(!kingChoice.getResult()){//如果选择题结果是错误的
			effmusic.playBackgroundMusic("kw_wrong.mp3", false);
			wrongNum++;
			choice--;
			imgSrc=R.drawable.ico_word_king_wrong;
			rightCombo=0;
			if(wrongCombo<5){
				wrongCombo++;
			}
			switch (choice) {
			case 0:
				wordkingchoice5.setImageResource(R.drawable.wordkingchoiceoff);
				actionFinish();
			break;
			case 4:
				wordkingchoice1.setImageResource(R.drawable.wordkingchoiceoff);
			break;
			case 3:
				wordkingchoice2.setImageResource(R.drawable.wordkingchoiceoff);
			break;
			case 2:
				wordkingchoice3.setImageResource(R.drawable.wordkingchoiceoff);
			break;
			case 1:
				wordkingchoice4.setImageResource(R.drawable.wordkingchoiceoff);
			break;
			default:
				break;
			}

			
		}else{
			effmusic.playBackgroundMusic("kw_right.mp3", false);
			plusScore =actionRight();
			rightNum++;
			// By this point actionRight has already raised rightCombo, so the best streak includes
			// this answer.
			if(rightCombo>hightComboNum){
				hightComboNum=rightCombo;
			}
		}
		// The per-question score is stored on the word, 0 for a wrong answer, and later sent in
		// the detail list.
		kb.setScore(String.valueOf(plusScore));
		totalScore+=plusScore;
		score_text.setText(String.valueOf(totalScore));
		word_tip.setVisibility(View.VISIBLE);
		word_tip.setImageResource(imgSrc);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				word_tip.setVisibility(View.GONE);
			}
		}, 1000);
		// This step also runs after the last life is lost, so the next question is laid out behind
		// the finish panel.
		nowPage++;
		showQuestionPage();
    }
    /**
     * Scores a right answer. After a wrong streak the score is round(0.9^wrongCombo × 100), so two
     * wrong answers give 81, and the combo stays 0. Otherwise the score is round(1.1^scoreCombo ×
     * 100): 100 for a first answer, 133 after three rights in a row, and 161 from five on. The
     * streak counts only if the previous question was judged right.
     */
    private int actionRight(){
    	int plusScore=0;
    	KBaseWords kbprev =null;
		if(nowPage>0){
			kbprev=nowBaseList.get(nowPage-1);
		}
    	  int scoreCombo =0;
    	  if(nowPage>0){
    		  if(kbprev.getWordChoce().getResult()){
    			  scoreCombo=rightCombo;
    			  if(scoreCombo>=5){
    				  scoreCombo=5;
    			  }
    		  }
    	  }
		  // wrongCombo is cleared below in either case, so only the first right answer after a
		  // mistake is penalised.
		  if(wrongCombo>0){
			  plusScore =(int)Math.round(Math.pow(0.9, wrongCombo)*100);
		  }else{
			  rightCombo++;
			  if(rightCombo==0){
				  plusScore =Math.round(100f);
			  }else{
				  plusScore =(int)Math.round(Math.pow(1.1, scoreCombo)*100);
			  }
		  }
		  wrongCombo=0;
		  return plusScore;
    }
    //游戏结束
    private void actionFinish(){
    	// Ends the round: stops the music, shows the tallies on the finish panel, stops the
    	// countdown and submits. It is called when the last life is lost and by the type 5 timer
    	// message.
    	if(backgroundMusic!=null)
    	backgroundMusic.stopBackgroundMusic();
    	finish_div.setVisibility(View.VISIBLE);
    	scoreall.setText(String.valueOf(totalScore));
    	combonum.setText(String.valueOf(hightComboNum));
    	rightnum.setText(String.valueOf(rightNum));
    	wrongnum.setText(String.valueOf(wrongNum));
    	isStop = true;
    	if(mainThread!=null)
    	mainThread.interrupt();
    	doKingWordSubmit();
    }
    //创建选择题
    private void createChoice(){

	    // For every word in nowBaseList, builds a KingWordChoice holding the answer and the option
	    // list; an empty list does nothing.
	    if(nowBaseList!=null&&nowBaseList.size()!=0){
			
			KwordDBManager kwordManager = new KwordDBManager(context);
			for (int i= 0; i< nowBaseList.size(); i++) {
				KBaseWords kbaseWord = nowBaseList.get(i);
				int type= kbaseWord.getType();
				KingWordChoice KWChoice = new KingWordChoice();
				kbaseWord.setWordChoce(KWChoice);
				KWChoice.setPicurl(picHost+kbaseWord.getPicurl());
				KWChoice.setId(kbaseWord.getId());
				KWChoice.setWord(kbaseWord.getWord());
				KWChoice.setWordCn(kbaseWord.getWordCn());
				KWChoice.setChoiceType(String.valueOf(kbaseWord.getType()));
				List<KingWordChoice> selectChoice = new ArrayList<KingWordChoice>();
				List<KingWordChoice> newselectChoice = new ArrayList<KingWordChoice>();
				// Types 1, 2 and 4 take distractors from querykwordListAllTop2 for the word, add
				// the right word, and shuffle the list.
				if(type==1||type==2||type==4){
					List<KBaseWords> top2Choice = kwordManager.querykwordListAllTop2(kbaseWord.getWordId());//取2个错误单词
					for (int j = 0; j < top2Choice.size(); j++) {
						KBaseWords kWord = top2Choice.get(j);
						KingWordChoice kingchoice = new KingWordChoice();
						kingchoice.setWord(kWord.getWord());
						kingchoice.setWordCn(kWord.getWordCn());
						kingchoice.setId(kWord.getId());
						selectChoice.add(kingchoice);
					}
				KingWordChoice answerChoice1= new KingWordChoice();
				answerChoice1.setWord(kbaseWord.getWord());
				answerChoice1.setWordCn(kbaseWord.getWordCn());
				answerChoice1.setId(kbaseWord.getId());
				selectChoice.add(answerChoice1);
				newselectChoice = upsetSelectWord(selectChoice);
				KWChoice.setKingWordChoiceList(newselectChoice);
				
				}
				int j ;
				String wordSelect;
				// Type 1 answers with the meaning, types 2 and 4 with the English word, and type 3
				// with the blanked letter's index as a string.
				switch (type) {
				case 1:
					KWChoice.setAnswer(kbaseWord.getWordCn());
				break;
				case 2:
					KWChoice.setAnswer(kbaseWord.getWord());
				break;
				case 3:
					String word = kbaseWord.getWord();
					List<String> wordList = new ArrayList<String>();
					for (j = 0; j < word.length(); j++) {
						wordList.add(String.valueOf(word.charAt(j)));
					}
					Map<String,Object> cavedData = cavedWord(wordList);
					String answerIndex = cavedData.get("targetWordIndex").toString();
					List<String> selectList= (List<String>)cavedData.get("wordList");
					KWChoice.setAnswer(answerIndex);
					for (j= 0; j< selectList.size(); j++) {
						wordSelect= selectList.get(j);
						KingWordChoice kWord = new KingWordChoice();
						kWord.setWord(wordSelect);
						selectChoice.add(kWord);
					}
					KWChoice.setKingWordChoiceList(selectChoice);
				break;
				case 4:
					KWChoice.setAnswer(kbaseWord.getWord());
				break;
				default:
					break;
				}
									
			}
		
		}
    }
    //获取道具
	private void getKingProps(){
		// Loads the prop counts on a pool thread and reports type 2. The counts are parsed before
		// the message is sent, so showProp sees them; on "500" nothing is sent.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				Map<String,Object> resMap= HomeWorkService.getKingProps(context);
				String msg=(String)resMap.get("message");
				KingWordProps   kProps =(KingWordProps) resMap.get("dataObj");
				if(!msg.equals("500")){
						propPass=Integer.parseInt(kProps.getPass());
						propTime=Integer.parseInt(kProps.getAddTime());
						propFinish=Integer.parseInt(kProps.getFinish());
						//调用缓存出题
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result",msg);
						bundle.putString("type","2");
						message.setData(bundle);
						getDataHandler.sendMessage(message); 
					}
			}
		};
		ThreadPoolUtils.execute(t);
	}
   //显示道具
    private void showProp(){
    	// Lights each prop whose count is positive, using its active icon and white text; props at
    	// zero keep their look from the layout.
    	Drawable  topDrawable;
    	if(propPass>0){
    		 topDrawable =getResources().getDrawable(R.drawable.wordking_prop_pass);
    		 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
    		 prop_pass.setCompoundDrawables(null, topDrawable, null, null);
    		 prop_pass.setTextColor(getResources().getColor(R.color.white));
    	}
    	if(propTime>0){
    		 topDrawable =getResources().getDrawable(R.drawable.wordking_prop_time);
    		 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
    		 prop_time.setCompoundDrawables(null, topDrawable, null, null);
    		 prop_time.setTextColor(getResources().getColor(R.color.white));
    	}
    	if(propFinish>0){
    		 topDrawable =getResources().getDrawable(R.drawable.wordking_prop_finish);
    		 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
    		 prop_finish.setCompoundDrawables(null, topDrawable, null, null);
    		 prop_finish.setTextColor(getResources().getColor(R.color.white));
    	}
    }
    //获取服务器词库
    private void getKingWordServer(final String gradeId,final boolean isQuery){
		// Downloads a grade's words on a pool thread, stores the image host, replaces the grade in
		// the database, then reports type 3 when isQuery is set so that queryKingWordFromDb runs
		// again.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				Map<String,Object> resMap= HomeWorkService.getKingWords(context,gradeId);
				String msg=(String)resMap.get("message");
				picHost=(String)resMap.get("picPath");
				preference.putPrvString("wordkinghost", picHost);
				List<KBaseWords> kBaseWordList = (List<KBaseWords>) resMap.get("dataList");
				insertWordDb(gradeId,kBaseWordList);
				Message message = new Message();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("result",msg);
		    	bundle.putString("type","3");
		    	message.setData(bundle);
		    	// The message is posted whatever the result, and the handler decides from the
		    	// result whether to continue.
		    	if(isQuery){
			    	getDataHandler.sendMessage(message); 
		    	}
			}
		};
		ThreadPoolUtils.execute(t);
	}
    //服务器词库后插入数据库
	private void insertWordDb(final String grade_id,List<KBaseWords> wordsList){
		// Runs on the downloading thread. The user rows tied to each old word id are removed
		// before the grade's words are deleted. Then image saving starts on its own thread and the
		// new words are inserted. Any exception is printed and skips the remaining steps.
		KwordDBManager dbManager = new KwordDBManager(context);
		try {
			List<KBaseWords> lst = dbManager.querykwordListAll(grade_id);//需要查询后把老数据的用户表清掉
			if (lst != null && lst.size() > 0) {
				for (int i = 0; i < lst.size(); i++) {
					KBaseWords kbaseWord = lst.get(i);
					String word_id = kbaseWord.getGradeId();
					word_id=	kbaseWord.getWordId();
					dbManager.deleteKUser(word_id);
				}
			}
			dbManager.deleteKword(grade_id);//删除题库
			savePic(wordsList);//保存图片到本地
			dbManager.insertkWord(wordsList);//插入题库
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//保存服务器题目图片
	private void savePic(final List<KBaseWords> wordsList){
		// On a new thread, fetches each word's image from the stored host plus its picurl and
		// writes it as a full-quality JPEG to propath plus the word id and ".jpg", the name
		// findImgbySrc looks for. A failed or empty fetch skips that word.
		Runnable t = new Runnable() {
    		@Override
    		public void run() {
    			for (int i = 0; i < wordsList.size(); i++) {
    			KBaseWords kb = wordsList.get(i);
    	        String url= preference.getPrvString("wordkinghost", "")+ kb.getPicurl();
    	        String fileName= kb.getWordId()+".jpg";
    	        Bitmap bitmap;
    	        try{
    		        HttpTool  httpTool = new HttpTool();			        
    		        Object tar = httpTool.postData(new HashMap<String, String>() ,"UTF-8",url,HttpTool.BITMAP_DATA);
    		        if(tar==null){
    		        	continue;
    		        }
    		        bitmap =  (Bitmap)tar;
    				} catch (Exception e) {
    						Log.e("eeeeeeeeeeeepic",url);
    						e.printStackTrace();
    						continue;
    				} 
    				String fileTemp=fileName;
    				String newPath =propath+fileTemp;
    				File fnewpath = new File(propath);
    				// The folder is created on first use so the file stream can open.
    				if(!fnewpath.exists()){
    					fnewpath.mkdirs();
    				}
    				File file=new File(newPath);
    				FileOutputStream out;
    				try {
    					out = new FileOutputStream(newPath);
    			        if(bitmap.getWidth()<=0&&bitmap.getWidth()<=0){
    				        file.delete();
    				        
    			        }else{
    						bitmap.compress(Bitmap.CompressFormat.JPEG,100, out);
    				   	}
    					out.close();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		}
    		}
    	};
    	Thread t1 =new Thread(t);
    	t1.start();
			
	}
	//获取排行榜
	private void getRankList(){
		// Highlights the grade tab, checks the network, then fetches the rankings on a pool thread
		// and reports type 7, which draws the grade list.
		progress_bar.setVisibility(View.VISIBLE);
		doTab(tab_1,true);
		checkNetWork();
		Runnable t = new Runnable() {
			@Override
			public void run() {
				kingRankMap = HomeWorkService.getKingRank(context,"50","50");
				String msg=(String)kingRankMap.get("message");
				Message message = new Message();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("result",msg);
		    	bundle.putString("type","7");
		    	message.setData(bundle);
		    	getDataHandler.sendMessage(message); 
			}
		};
		ThreadPoolUtils.execute(t);
	}
	//rank
	private void showRankList(int type){

		// Fills the three own-rank labels and the list for type 1 (grade), 2 (all) or 3 (city).
		if(kingRankMap==null){
			return;
		}

		KingWordRank  rankGrade =(KingWordRank) kingRankMap.get("rankGrade");//年纪排行
		KingWordRank  rankAll =(KingWordRank) kingRankMap.get("rankAll");//全国排名
		KingWordRank  rankCity =(KingWordRank) kingRankMap.get("rankCity");//city
		
		String rankGradeScore = rankGrade.getRanking();
		String rankAllScore = rankAll.getRanking();
		String rankCityScore = rankCity.getRanking();
		
		
		// The city label shows "无排名" unless all three ranks are present; the other two labels only
		// need their own rank.
		if((rankCityScore!=null&&rankAllScore!=null&&rankGradeScore!=null)){
			rankCityScore =rankCity.getRanking();	
		}else{
			rankCityScore ="无排名";
		}
		if(rankGradeScore!=null){
			rankGradeScore = rankGrade.getRanking();
		}else{
			rankGradeScore ="无排名";
		}
		if(rankAllScore!=null){
			rankAllScore = rankAll.getRanking();
		}else{
			rankAllScore ="无排名";
		}
		
		grade_rank_self.setText(rankGradeScore);
		grade_all_self.setText(rankAllScore);
		grade_city_self.setText(rankCityScore);
		
		
		datalist.removeAllViews();
			List<KingWordRank> tarList= new ArrayList<KingWordRank>();
			if(type==1){
				tarList=(List<KingWordRank>)kingRankMap.get("gradeList");
			}else if(type==2){
				tarList=(List<KingWordRank>)kingRankMap.get("allList");
			}else if(type==3){
				tarList=(List<KingWordRank>)kingRankMap.get("cityList");
			}
		
			for (int i = 0; i < tarList.size(); i++) {
				KingWordRank kingWordRank =tarList.get(i);
				String childName=kingWordRank.getChildName();
				String score= kingWordRank.getTopScore();
				View view = getLayoutInflater().inflate(R.layout.student_wordking_rank_item,null);
				ImageView headimg = (ImageView) view.findViewById(R.id.headimg);
				TextView childname = (TextView) view.findViewById(R.id.childname);
				TextView scoretxt = (TextView) view.findViewById(R.id.scoretxt);
				TextView head_txt = (TextView) view.findViewById(R.id.head_txt);
				// The first three rows show medal icons; later rows show their 1-based position,
				// so index 3 shows "4".
				if(i<3){
					head_txt.setVisibility(View.GONE);
					headimg.setVisibility(View.VISIBLE);
					if(i==0){
						headimg.setImageResource(R.drawable.wordking_icon1);
					}else if(i==1){
						headimg.setImageResource(R.drawable.wordking_icon2);
					}else if(i==2){
						headimg.setImageResource(R.drawable.wordking_icon3);
					}
				}else{
					head_txt.setVisibility(View.VISIBLE);
					headimg.setVisibility(View.INVISIBLE);
					head_txt.setText(String.valueOf(i + 1));
				}
				
				childname.setText(childName);
				scoretxt.setText(score);
				datalist.addView(view);
			}
			if(tarList.size()==0){
				score_nodata_div.setVisibility(View.VISIBLE);
			}else{
				score_nodata_div.setVisibility(View.GONE);
			}
			progress_bar.setVisibility(View.GONE);
	}
	
	    
	//异步结果处理
    Handler  getDataHandler=new Handler(){	      
	    // Every worker posts a result and a type: 1 user info, 2 props, 3 words downloaded, 5 time
	    // up, 6 round submitted or prop used, 7 rankings. Results "500" and "0" show error toasts,
	    // "-1" logs the session out, and only "1" moves on by type.
	    public void handleMessage(Message msg) {	
	    	String result=msg.getData().getString("result");
	    	String type = msg.getData().getString("type");
	    	int  progressNum=msg.getData().getInt("height");
	    	if(result.equals("500")){
	    		Toast.makeText(getApplicationContext(), "网络超时或出错!", Toast.LENGTH_LONG).show();
	    		progress_bar.setVisibility(View.GONE);
				if(proDialog!=null){
	    			proDialog.dismiss();
	    		}
	    	}else if(result.equals("0")){
	    		  Toast.makeText(StudentWordKingActivity.this, "连接错误或超时", Toast.LENGTH_LONG).show();
	    		  progress_bar.setVisibility(View.GONE);
	    	}else if(result.equals("1")){
	    		//执行loadding
	    		if(type.equals("1")){
	    			//查询道具
	    			getKingProps();
	    			// Step 27 is shown while the prop request runs.
	    			loadingProess=27;
	    			loadingProgress.setProgress(loadingProess);
	    		}else if(type.equals("2")){
	    			    // The props appear at 500 ms and the word lookup starts at 1000 ms, both
	    			    // on the main thread.
	    			    new Handler().postDelayed(new Runnable() {//延迟出菜单window	
						@Override
						public void run() {
								loadingProess=40;
								loadingProgress.setProgress(loadingProess);
		    					showProp();
							}
					}, 500);
	    			new Handler().postDelayed(new Runnable() {//延迟出菜单window	
						@Override
						public void run() {
							queryKingWordFromDb(NowGradeId);	
						}
					}, 1000);
	    		}else if("3".equals(type)){
	    			loadingProess=55;
					loadingProgress.setProgress(loadingProess);
					queryKingWordFromDb(NowGradeId);
	    		}else if("4".equals(type)){
	    		}else if("5".equals(type)){
	    			actionFinish();
	    		}else if("6".equals(type)){
	    			// Type 6 records rightBaseList in the local database. The prop request also
	    			// reports type 6, and then the list is the one from the last submit.
	    			afterFinish();
	    		}else if("7".equals(type)){
	    			showRankList(1);
	    		}
	    	}else if(result.equals("-1")){
	    		//session过期，重新登陆
	    		PublicUtils.SessionOut(getApplicationContext());
			}
		}
	};
	
	private void checkNetWork(){
		// Status -101 or LTE passes silently; any other value hides the spinner and shows a
		// warning dialog, and the ranking request is still sent afterwards.
		int status=PublicUtils.getNetworkType(getApplicationContext());
		if(status==-101||status==TelephonyManager.NETWORK_TYPE_LTE){
			
		}else{
			progress_bar.setVisibility(View.GONE);
			CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
			resultBuilder.setTitle("警告");
			resultBuilder.setMessage("网络连接错误，请检查网络设置");
			resultBuilder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
	
			resultBuilder.create().show();
		}
		
	}
	
	//设置监听
	private void setListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish_div.setOnClickListener(new View.OnClickListener() {//结束
			@Override
			public void onClick(View v) {
				
			}
		});
		btn_tryagin.setOnClickListener(new View.OnClickListener() {//再来一次
			@Override
			public void onClick(View v) {
				initGame();
				finish_div.setVisibility(View.GONE);
			}
		});
		// A prop responds only while its tag is null. The tag is set to the prop number at once,
		// so a second tap is ignored, and actionUseProp reads that number as the prop type.
		prop_pass.setOnClickListener(new View.OnClickListener() {//通过
			@Override
			public void onClick(View v) {
				if (prop_pass.getTag() == null) {
					v.setTag("1");
					actionUseProp((TextView)v);
				}
			}
		});
		prop_time.setOnClickListener(new View.OnClickListener() {//加时间
			@Override
			public void onClick(View v) {
				if (prop_time.getTag() == null) {
					v.setTag("2");
					actionUseProp((TextView)v);
				}
			}
		});
		prop_finish.setOnClickListener(new View.OnClickListener() {//完成
			@Override
			public void onClick(View v) {
				if (prop_finish.getTag() == null) {
					v.setTag("3");
					actionUseProp((TextView)v);
				}
			}
		});
		
		// Each tab's tag holds the list index that doTab passes on to showRankList.
		tab_1.setOnClickListener(new View.OnClickListener() {//tab
			@Override
			public void onClick(View v) {
				tab_1.setTag(1);
				doTab(tab_1,true);
			}
		});
		tab_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_2.setTag(2);
				doTab(tab_2,true);
			}
		});
		tab_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_3.setTag(3);
				doTab(tab_3,true);
			}
		});
		
		start_btn.setOnClickListener(new View.OnClickListener() {//开始游戏
			@Override
			public void onClick(View v) {
				initGame();
			}
		});
		
		gamereturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReturn();
				finish_div.setVisibility(View.GONE);
			}
		});
		gamereturn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReturn();
			}
		});
	}

	//初始化游戏
	private void initGame(){
		// Resets the round and starts loading through getKingUserInfo. openArray is cleared so a
		// new grade pair is drawn, while gradeCheck is kept, so grades already checked are not
		// read again.
		openArray=null;
		if(backgroundMusic!=null)
	    backgroundMusic.stopBackgroundMusic();
		rank_div.setVisibility(View.GONE);
		layout_loading.setVisibility(View.VISIBLE);
		wordready.setVisibility(View.GONE);
		wordkingtop.setVisibility(View.GONE);
		bottom_Props.setVisibility(View.GONE);
		layout_center.setVisibility(View.GONE);
		img_ready.setImageResource(R.drawable.kword_ready);
		score_text.setText("0");
		loadingProgress.setProgress(0);
		// mainProgress is set back to full here, and progress1 is reset below before the countdown
		// starts.
		mainProgress.setProgress(100);
		progress_bar.setVisibility(View.GONE);
		scoreall.setText("0");
    	combonum.setText("0");
    	rightnum.setText("0");
    	wrongnum.setText("0");
    	wordkingchoice1.setImageResource(R.drawable.wordkingchoiceon);
    	wordkingchoice2.setImageResource(R.drawable.wordkingchoiceon);
    	wordkingchoice3.setImageResource(R.drawable.wordkingchoiceon);
    	wordkingchoice4.setImageResource(R.drawable.wordkingchoiceon);
    	wordkingchoice5.setImageResource(R.drawable.wordkingchoiceon);
		alldiv.setBackgroundResource(R.drawable.bg_wordking);

		nowPage =0;
		choice= 5;//选择机会默认有5次
		rightCombo= 0;//连续答对  最多计算5次
		wrongCombo=0;//连续答错次数
		totalScore =0;//累积得分
		progress1=100;
		hightComboNum = 0;//最高连续答对
		rightNum = 0;//答对
		wrongNum = 0;//答错
		isStop = false;
		getKingUserInfo();
	}

	/**
	 * Returns to the rankings: hides every game panel, stops the music and the countdown, and
	 * fetches the rankings again. onPause and the back key during loading also call it.
	 */
	private void doReturn(){
		finish_div.setVisibility(View.GONE);
		rank_div.setVisibility(View.VISIBLE);
		wordready.setVisibility(View.GONE);
		wordkingtop.setVisibility(View.GONE);
		bottom_Props.setVisibility(View.GONE);
		layout_center.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);
		loadingProgress.setProgress(0);
		if(backgroundMusic!=null)
	    backgroundMusic.stopBackgroundMusic();
		if(mainThread!=null){
			isStop = true;
			mainThread.interrupt();
		}
		getRankList();
	}
	
	//tab请求后改变样式 去掉背景请求列表
	private void doTab(LinearLayout view,boolean isopen){
		// Expects the tab's first child to be its label and its second child its indicator. With
		// isopen, all three tabs are dimmed and then this one is highlighted. A tab whose tag is
		// set redraws the list from the cached kingRankMap.
		TextView text = (TextView) view.getChildAt(0);
		ImageView img = (ImageView) view.getChildAt(1);
		if(!isopen){
			img.setVisibility(View.INVISIBLE);
			text.setTextColor(Color.parseColor("#a8a8a8"));
		}else{
			doTab(tab_1,false);
			doTab(tab_2,false);
			doTab(tab_3,false);
			text.setTextColor(Color.parseColor("#0a95fc"));
			img.setVisibility(View.VISIBLE);
			if(view.getTag()!=null){
				int index =Integer.parseInt(view.getTag().toString()) ;
				showRankList(index);//展示索引
			}
		}
	}

	private void doSubmit(){

	}
	
	/**
	 * doProp applies the effect before the count is lowered here, and checks the count itself. At
	 * a zero count the method returns early and the tag stays set, so the button stays disabled.
	 * Otherwise the icon greys out and a server request reports the use as type 6.
	 */
	private void actionUseProp(TextView textView) {
		final String type= textView.getTag().toString();
		doProp( Integer.parseInt(type));
		if("1".equals(type)){
			if(propPass<=0){
				return;
			}
			propPass--;
			Drawable  topDrawable=getResources().getDrawable(R.drawable.wordking_prop_pass_e);
			 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			 prop_pass.setCompoundDrawables(null, topDrawable, null, null);
			 prop_pass.setTextColor(getResources().getColor(R.color.gray4));
			 prop_pass.setTag("used");
		}
		if("2".equals(type)){
			if(propTime<=0){
				return;
			}
			propTime--;
			Drawable  topDrawable =getResources().getDrawable(R.drawable.wordking_prop_time_e);
			 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			 prop_time.setCompoundDrawables(null, topDrawable, null, null);
			 prop_time.setTextColor(getResources().getColor(R.color.gray4));
			 prop_time.setTag("used");
		}
		if("3".equals(type)){
			if(propFinish<=0){
				return;
			}
			propFinish--;
			Drawable  topDrawable =getResources().getDrawable(R.drawable.wordking_prop_finish_e);
			 topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			 prop_finish.setCompoundDrawables(null, topDrawable, null, null);
			 prop_finish.setTextColor(getResources().getColor(R.color.gray4));
			 prop_finish.setTag("prop_finish");
		}
		
	// This thread replaces the countdown in mainThread.
	mainThread =new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("action", "kingUseProps");
						map.put("type", type);
						String jsonStr = PublicUtils.getHttpResponse(
								ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true,
								context);
						ScoreResultSaxHandler handler = (ScoreResultSaxHandler) PublicUtils
								.getHandler(new ScoreResultSaxHandler(), jsonStr);
	
						String msg="";
			    		try {
			    			JSONObject dataObj = new JSONObject(jsonStr);
			    			msg=dataObj.getString("message");
							} catch (Exception e) {
						}
						//使用道具
						Message message = new Message();
				    	Bundle bundle = new Bundle();
				    	bundle.putString("result",msg);
				    	bundle.putString("type","6");
				    	message.setData(bundle);
				    	getDataHandler.sendMessage(message);
					}
	
				});
	mainThread.start();
	}

	/**
	 * Acts only while time remains. Pass skips the question with no score, and finish scores it as
	 * right through actionRight; both then advance.
	 */
	private void doProp(int type){
		int nowPro = mainProgress.getProgress();
		BackgroundMusic effmusic = new BackgroundMusic(StudentWordKingActivity.this);
		if(nowPro>0){
			switch (type) {
				case 1:
					if(propPass>0){
						effmusic.playBackgroundMusic("kw_pass.mp3", false);
						nowPage++;
						showQuestionPage();	
					}
					break;
				case 2:
					if(propTime>0){
						effmusic.playBackgroundMusic("kw_addtime.mp3", false);
						nowPro = mainProgress.getProgress();
						// Adds 10 seconds on the 60-second scale. At 50 percent, 30000 ms plus
						// 10000 gives 66 percent, capped at 100. progress1 moves too, so the
						// countdown continues from the new value.
						int nowtime =(60000*nowPro)/100;
						int prcent =( (nowtime+10000)*100)/60000;
						if(prcent>=100){
							prcent =100;
						}
						mainProgress.setProgress(prcent);
						progress1=prcent;
					}
					break;
				case 3:
					// The finished question is not marked done, so doKingWordSubmit leaves it out
					// of the right and wrong lists, and rightNum is not raised.
					if(propFinish>0){
						effmusic.playBackgroundMusic("kw_finish.mp3", false);
						int plusScore =actionRight();
						totalScore+=plusScore;
						score_text.setText(String.valueOf(totalScore));
						nowPage++;
						showQuestionPage();	
					}
					break;
			}
		}
	}
	private void doClose(){
		
	}
	/**
	 * perTime is finishSec × speed / total, here 60000 × 1 / 100 = 600 ms per step. progress1 is
	 * not reset here, so initGame resets it first.
	 */
	private void startWithProess(final KingWordMainProgressBar roundPro,int total, final int speed ,final int finishSec){
		// 设置当前进度
		roundPro.setMax(total);
		roundPro.setProgress(total);
		final int perTime=finishSec*speed/total;
		isStop =false;
		mainThread = new Thread(new Runnable() {
			public void run() {
				// The loop ends at zero or on isStop. Only a countdown at 1 or below sends type 5,
				// so a stopped round sends nothing.
				while ( StudentWordKingActivity.this.progress1> 0  &&!isStop) {
					progress1 = progress1- speed;
					System.out.println(progress1);
					roundPro.setProgress(progress1);

					try {
						Thread.sleep(perTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(progress1<=1){//超过总时间
					roundPro.setProgress(0);
					Object  boolType =roundPro.getTag();
						Message message = new Message();
				    	Bundle bundle = new Bundle();
				    	bundle.putString("result","1");
				    	bundle.putString("type","5");
				    	message.setData(bundle);
				    	getDataHandler.sendMessage(message);
				}
			}
		});
		mainThread.start();
	}

	 /**
	  * The back key always sets isStop. On the rankings it closes the activity, while loading it
	  * returns to the rankings, and in play it shows the finish panel and stops the countdown
	  * without submitting. Other keys get the default handling.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

		 boolean result=false;
			if(keyCode==KeyEvent.KEYCODE_BACK){
				isStop = true;
				if(rank_div.getVisibility()==View.VISIBLE){//排行界面时直接退出
					finish();
				}else{
					if(backgroundMusic!=null){
					    backgroundMusic.stopBackgroundMusic();
					 }
					 if(layout_loading.getVisibility()==View.VISIBLE){
						 doReturn();
					 }else{
						 finish_div.setVisibility(View.VISIBLE);
						 if(mainThread!=null){
							mainThread.interrupt();
						 }
					 }
				}
			 }else{
				 result=super.onKeyDown(keyCode,event);
			 }
			 return result;
		 }

  	/**
  	 * Inserts a user row for each word in rightBaseList, keyed by the stored "childid".
  	 */
  	private void afterFinish(){//完成后加入数据库
  		KwordDBManager kwordManager = new KwordDBManager(this);
		String contactId =PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("childid", "");
		for (int i = 0; i < rightBaseList.size(); i++) {//记录答对的单词
			KBaseWords kb = rightBaseList.get(i);
			String kwordId = kb.getId();
			String wordId = kb.getWordId();
			kwordManager.insertkUser(kwordId,wordId,contactId);
		}
  	}
  	//提交本局成绩
  	private void doKingWordSubmit(){
			  // Builds the submit JSON by hand from the answered words: right and wrong hold
			  // {"type":n,"wordId":"id"} entries, and detail holds the per-question scores.
			  // gradeId, score and isOpen are written unquoted. The response is posted as type 6
			  // from a new thread, and a parse failure only prints.
			  HashMap<String, String> map = new HashMap<String, String>();
	     	  if(isOpen.equals("0")){
		   		  KwordDBManager kwordManager = new KwordDBManager(context);
		   		  isOpen=kwordManager.getIsOpen();
		   	  }
	     	  String jsonAll="{";
			  String right ="[";
			  String wrong ="[";
			  String detail="[";
			  rightBaseList.clear();
			  for (int i = 0; i < nowBaseList.size(); i++) {
				  KBaseWords kbw =nowBaseList.get(i);
				  boolean isdo = kbw.isdo();
				  if(isdo){
					  KingWordChoice  kwc = kbw.getWordChoce(); 
					  boolean isright=kwc.getResult();
					  String type =String.valueOf(kbw.getType());
					  String wordId = kbw.getWordId();
					  if(isright){
						  rightBaseList.add(kbw);
						  right+="{\"type\":"+type+",\"wordId\":\""+wordId+"\"},";
					  }else{
						  wrong+="{\"type\":"+type+",\"wordId\":\""+wordId+"\"},";
					  }
					  if(kbw.getScore()!=null){
						  detail+=kbw.getScore()+",";
					  }
				  }
			  }
			  // Every entry ends with "},", so lastIndexOf finds that trailing separator, with the
			  // commas inside entries before it; a list with no entries has no comma and becomes
			  // "[]".
			  if(right.contains(",")){
				  right=right.substring(0,right.lastIndexOf(","));
			  }
			  if(wrong.contains(",")){
				  wrong=wrong.substring(0,wrong.lastIndexOf(","));
			  }
			  if(detail.contains(",")){
				  detail=detail.substring(0,detail.lastIndexOf(","));
			  }
			  right+="]";
			  wrong+="]";
			  detail+="]";
			  map.put("action", "saveKingData");
			  jsonAll +="\"right\":"+right+",";
			  jsonAll +="\"wrong\":"+wrong+",";
			  jsonAll +="\"detail\":"+detail+",";
			  jsonAll +="\"gradeId\":"+NowGradeId+",";
			  jsonAll +="\"score\":"+String.valueOf(totalScore)+",";
			  jsonAll +="\"originalEdition\":true,";
			  jsonAll +="\"isOpen\":"+isOpen;
			  jsonAll+="}";
			  map.put("json", jsonAll);
			  new Thread(new Runnable() {
					@Override
					public void run() {
						String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true,context);
						ScoreResultSaxHandler  handler = (ScoreResultSaxHandler) PublicUtils.getHandler(new ScoreResultSaxHandler(), jsonStr);
						try {
							JSONObject dataObj = new JSONObject(jsonStr);
							String result=dataObj.getString("message");
							Message message = new Message();
					    	Bundle bundle = new Bundle();
					    	bundle.putString("result",result);
					    	bundle.putString("type","6");
					    	message.setData(bundle);
					    	getDataHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}).start();	  
  	}
	private void doNext(){
	}
	    /**
	     * Shows a centred toast; delaytime is passed as the toast's duration flag.
	     */
	    private void showPrompt(String text,int delaytime){
	    	Toast	t = Toast.makeText(getApplicationContext(), text,
						 delaytime);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
	    }
	    //挖空单词中的一个字母并生成选项
	    private  Map<String,Object> cavedWord( List<String> targetList){
	    	//随机选一个替换词
			int[] arraySingle= PublicUtils.randomArray(0,targetList.size()-1,targetList.size());
			// Picks one position at random from the characters matching [a-zA-Z], then four
			// letters from a to z. For example, "cat" with index 1 targets "a". The index is
			// returned under "targetWordIndex" and the options under "wordList".
			List<String> selectList = new ArrayList<String>();	
			List<String> tempList= new ArrayList<String>();
			for(int i =0;i<targetList.size();i++){
				final String tar =targetList.get(i);
				if(tar.matches("[a-zA-Z]")){
					tempList.add(String.valueOf(i));
				}
			}
		    arraySingle =PublicUtils.randomArray(0,tempList.size()-1,1);
		    arraySingle[0]=Integer.parseInt(tempList.get(arraySingle[0]));
		    final  String targetString=targetList.get(arraySingle[0]);
		    String [] wordArry=new String[]{"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
			int[] arrayWord=PublicUtils.randomArray(0,25,4);
			boolean isin =false;
			List<String>tarList= new ArrayList<String>();
			for(int i =0; i< arrayWord.length;i++){
				final String tar =wordArry[arrayWord[i]];
				if(tar.equals(targetString)){
					isin =true;
				}
				selectList.add(tar);//4个随机字母
			}
			// If the drawn letters lack the target, the first letter is dropped, the target is
			// appended and the four are reordered, so the answer is always among the options.
			if(!isin){//如果select不包含当前值
				selectList.remove(0);//取出来
				selectList.add(targetString);//去最后一个为answer
				arrayWord=PublicUtils.randomArray(0,3,4);
				for(int i =0; i< arrayWord.length;i++){
					final String tar  = selectList.get(arrayWord[i]);
					tarList.add(tar);
				}
			}else{
				tarList=selectList;
			}
			Map<String,Object> resMap= new HashMap<String,Object>(); 
			resMap.put("targetWordIndex", arraySingle[0]);
			resMap.put("wordList", tarList);
			return resMap;
	    }
	    //洗牌
	    private  List<KingWordChoice> upsetSelectWord( List<KingWordChoice> selectList){
	    	//随机打乱顺序
			int[] array= PublicUtils.randomArray(0,selectList.size()-1,selectList.size());
			List<KingWordChoice> resultList = new ArrayList<KingWordChoice>();
			for(int i =0;i<array.length;i++){
				KingWordChoice kingWordChoice= selectList.get(array[i]);
				resultList.add(kingWordChoice);
			}
			return  resultList;
	    }
	    
    /**
     * Leaving the screen ends the game: doReturn stops the round without submitting and reloads
     * the rankings.
     */
    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Toast.makeText(this, "游戏退出", Toast.LENGTH_LONG).show();
		doReturn();
	}

    @Override
   	protected void onResume() {
   		super.onResume();
   		StatService.onResume(this);
   	}
    public interface RefreshListener{
		public void onRefresh();
	}
    //图片缓存
    private Drawable findImgbySrc(String imgsrc,int inSampleSize ){
		// Returns the cached JPEG for a word id when the file exists and is not empty; otherwise
		// it returns null, and the caller loads the image from the network.
		long size = new File(propath+imgsrc+".jpg").length();
		Drawable newimg =null;
		if(new File(propath+imgsrc+".jpg").exists()&&size>0){
			 Bitmap newBitmap = BitmapFactory.decodeFile(propath+imgsrc+".jpg");
			 newimg = getCompressImg(newBitmap,inSampleSize);
			 return newimg;
		}else{
			return null;
		}
	}
	/**
	 * Wraps the decoded bitmap in a BitmapDrawable.
	 */
	private static Drawable getCompressImg(Bitmap btp,int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = inSampleSize;
	    BitmapDrawable drawable = new BitmapDrawable(btp);
	    return drawable;
	   }

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
