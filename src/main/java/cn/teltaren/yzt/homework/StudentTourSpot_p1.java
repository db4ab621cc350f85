/*
 * Runs a guided city-tour lesson screen. It fetches one tour spot from the homework service on a
 * pool thread, then renders it according to its template code as an intro page, a listen-and-read
 * or listen-and-record sequence, a multiple-choice quiz, or a city summary page. Audio steps are
 * chained through play(), whose completion status (0) starts the next step, so most pages advance
 * without taps. Recording runs the SingBase engine against a timed progress ring; the score comes
 * back through onResult and showResult to readingHandler, and finishRecording then decides whether
 * to replay, retry or advance. Background work reports to the UI thread through getDataHandler as
 * a result string plus a numeric type, and the isPuase flag set by the pause button and onPause is
 * checked along these chains to stop further steps.
 */
package cn.teltaren.yzt.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tt.SSound;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.xs.AIRecorder;
import com.xs.SingEngine;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives callbacks from both the oral evaluation SDK (IOralEvalSDK.ICallback) and the SingEngine
 * result listener; of these, only onResult, onError, onStop, onVolume and onAudioData do real
 * work.
 */
public class StudentTourSpot_p1 extends FragmentActivity implements IOralEvalSDK.ICallback,SingEngine.ResultListener{
    private TextView txt_go,question_tx1,question_tx2,question_tx3,question_tx4,lab_title,type1_score,alert_title,type1_questcn;
	private LinearLayout spot_type0,spot_type1,area_question_tx,area_question;
	private RelativeLayout question_1,question_2,question_3,question_4,alert_div,layout_center;
	private TextView type0_contentcn,type0_contenten,type1_contexten,type1_contextcn;
	private ImageView type0_bg,type1_bg;
	private TextView btn_back,tou_play;
	private UserBean userBean = null;
	private RoundProgressBar nowRoundPro;
	private ImageView type1_img;
	private Button btn_resback;
    private TextView txt_restitle,txt_restitleen,txt_res_memo,txt_precent,txt_res_sen,txt_res_word;
    private RelativeLayout layout_result;
    private Context context;
    private View titlebar_view;
    private RelativeLayout layout_top;
    /**
     * Index of the spot in mainSpot's spot list (or of the question, on quiz pages) and index of
     * the word within that spot; the handlers that advance the lesson read and increment these.
     */
    private int nowSpot,nowWord;
    private TourSpotBean nowTourSpot;
    /**
     * Current player; play() releases and replaces it for every clip, so other code must re-read
     * this field rather than keep its own reference.
     */
    MediaPlayer mp = new MediaPlayer();
	ArrayList<View> fragments = new ArrayList<View>();
	private RelativeLayout mLoadingLayout;
	private PreferencesUtils preference;
	private PreferencesUtils preferences; //偏好设置类
	private String cityId,spotId,areaId,paramSpot,cityName;
	/**
	 * Key of the current recording in the form spotIndex_wordIndex, e.g. spot 1 word 2 gives
	 * "1_2"; it names the output file and is the lookup key in recorderFiles.
	 */
	private String currItemIndex;
	/**
	 * Maps each recording key to the wav path handed to the engine, so finishRecording can play
	 * the learner's own voice back after scoring.
	 */
	private HashMap<String,String> recorderFiles =new HashMap<String,String>();
	private TextView txtbtn_left,txtbtn_right;
	private ProgressDialog proDialog;
	private ImageView res_headimg;
	private DataOutputStream out = null;
	/**
	 * firstPage holds the spot id of the last intro page shown (template 1); the "study again"
	 * alert button reloads the lesson from it.
	 */
	private String tourHost,firstPage="";
	/**
	 * Ceiling that progressHandler compares each progress step against; it matches the 100 that
	 * both callers pass to readingWithProess.
	 */
	private int total=100;
	/**
	 * True from the end of the model audio until the next page render; it keeps the progress loop
	 * ticking and lets showResult accept a score.
	 */
	private boolean isrunning;
	/**
	 * False only while the 60-second wait for a score runs after the progress ring fills; setting
	 * it true ends that wait thread.
	 */
	private boolean timoutEnd;
	private String mDir;//保存文件路径
	//语音评测
	private AIRecorder recorder = null;
	JSONObject params = null;
	/**
	 * Spot detail from the last fetch, assigned on the pool thread before the type 1 message is
	 * posted, and read by every page and navigation step.
	 */
	private TourSpotBean mainSpot;
	/**
	 * Thread playing back the learner's recording, kept so doPauseAction can ask it to stop.
	 */
	private PlayPcmThread mPlayPcmThread;
	private PlaySystemSound playSystemSound=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.student_tour_spot);
		 PublicUtils.activityList.add(this);
		 context=this;
		 // findView must run before getCitySpotData because it reads the intent extras (cityId,
		 // spotId) that the fetch uses.
		 findView();
		 setListener();
		 getCitySpotData();
		
		 // The engine is created with this activity as its listener, so scores arrive in onResult.
		 singBaseEngine = new SingBase(this,this);
		 singBaseEngine.initSingEngine();
	}
	private void findView() {
		preference = PreferencesUtils.getnewInstance(context);
		btn_back=(TextView)findViewById(R.id.btn_back);
        
		
		type0_bg=(ImageView)findViewById(R.id.bg_type0);//0类型显示图片
        type1_bg=(ImageView)findViewById(R.id.type1_bg);
        type1_img=(ImageView)findViewById(R.id.type1_img);
        type0_contenten=(TextView)findViewById(R.id.contenten_type0);
        type0_contentcn=(TextView)findViewById(R.id.contentcn_type0);
        mLoadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);//加载中进度条
        spot_type0=(LinearLayout)findViewById(R.id.spot_type0);
        spot_type1=(LinearLayout)findViewById(R.id.spot_type1);
        area_question=(LinearLayout)findViewById(R.id.area_question);
        area_question_tx=(LinearLayout)findViewById(R.id.area_question_tx);
        txt_go=(TextView)findViewById(R.id.txt_go);
        alert_div=(RelativeLayout)findViewById(R.id.alert_div);
        layout_top=(RelativeLayout)findViewById(R.id.layout_top); 
        titlebar_view=findViewById(R.id.titlebar_view); 
    	layout_center=(RelativeLayout)findViewById(R.id.layout_center); 
        question_1=(RelativeLayout)findViewById(R.id.question_1);
        question_2=(RelativeLayout)findViewById(R.id.question_2);
        question_3=(RelativeLayout)findViewById(R.id.question_3);
        question_4=(RelativeLayout)findViewById(R.id.question_4);
        question_tx1=(TextView)findViewById(R.id.question_tx1);
        question_tx2=(TextView)findViewById(R.id.question_tx2);
        question_tx3=(TextView)findViewById(R.id.question_tx3);
        question_tx4=(TextView)findViewById(R.id.question_tx4);
        tou_play=(TextView)findViewById(R.id.tou_play);
        nowRoundPro=(RoundProgressBar)findViewById(R.id.roundProgressBar);
	    layout_result=(RelativeLayout)findViewById(R.id.layout_result);
	    txt_restitle=(TextView)findViewById(R.id.txt_restitle);
	    txt_restitleen=(TextView)findViewById(R.id.txt_restitleen);
	    txt_res_memo=(TextView)findViewById(R.id.txt_res_memo);
	    res_headimg=(ImageView)findViewById(R.id.res_headimg);

	    btn_resback=(Button)findViewById(R.id.btn_resback);
	    type1_contexten= (TextView)findViewById(R.id.type1_contexten);
	    type1_contextcn= (TextView)findViewById(R.id.type1_contextcn);
	    type1_score= (TextView)findViewById(R.id.type1_score);
	    alert_title= (TextView)findViewById(R.id.alert_title);
	    txtbtn_left= (TextView)findViewById(R.id.txtbtn_left);
	    txtbtn_right= (TextView)findViewById(R.id.txtbtn_right);
	    type1_questcn=(TextView)findViewById(R.id.type1_questcn);
	    txt_precent=(TextView)findViewById(R.id.txt_precent);
	    txt_res_word=(TextView)findViewById(R.id.txt_res_word);
	    txt_res_sen=(TextView)findViewById(R.id.txt_res_sen);
	    
	    lab_title=(TextView)findViewById(R.id.lab_title);
	    MainTabActivity.childBean.getChildname();
	    cityId=getIntent().getStringExtra("cityId");
	    spotId=getIntent().getStringExtra("spotId");
	    paramSpot=getIntent().getStringExtra("nowSpot");
	    cityName=getIntent().getStringExtra("cityName");
	    lab_title.setText(cityName);
	    // When the "nowSpot" extra is present it replaces spotId, so the lesson opens at that spot
	    // instead.
	    if(paramSpot!=null){
	    	this.spotId=paramSpot;
	    }
	    System.out.println("12");
	    mLoadingLayout.setVisibility(View.VISIBLE);
	    // Base folder for recordings; startRecorder appends tour_<key>.wav to it.
	    mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR;//文件夹
	    playSystemSound=new PlaySystemSound(this);
	}
	//获取
	private void getCitySpotData() {
		// Every content area is hidden and the loading layout shown until the handler renders the
		// newly fetched spot.
		spot_type0.setVisibility(View.GONE);
        txt_go.setVisibility(View.GONE);
        spot_type1.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        nowRoundPro.setVisibility(View.GONE);
        area_question.setVisibility(View.GONE);
        type1_questcn.setVisibility(View.GONE);
        area_question_tx.setVisibility(View.GONE);
        area_question.setVisibility(View.GONE);	
		
        // The fetch runs off the UI thread; mainSpot is assigned there, and message type 1 makes
        // getDataHandler render page (0,0), but only when the service's message string is "1".
        Runnable t = new Runnable() {
            public void run() {
                Map<String,Object> resMap = HomeWorkService.getTourSpotDetail(StudentTourSpot_p1.this, spotId,cityId);
                Message message = new Message();
                String msg = (String)resMap.get("message");
                mainSpot = (TourSpotBean)resMap.get("dataObj");
                Bundle bundle = new Bundle();
                bundle.putString("result", msg);
                bundle.putInt("type", 1);
                message.setData(bundle);
                getDataHandler.sendMessage(message);
            }
			
        };
        ThreadPoolUtils.execute(t);
	}
	private TourCityBean resTourCity;
	private void getCityInfo() {
		layout_result.setVisibility(View.GONE);
		spot_type0.setVisibility(View.GONE);
        txt_go.setVisibility(View.GONE);
        spot_type1.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    	nowRoundPro.setVisibility(View.GONE);
        area_question.setVisibility(View.GONE);
        type1_questcn.setVisibility(View.GONE);
        area_question_tx.setVisibility(View.GONE);
        area_question.setVisibility(View.GONE);	
		
        Runnable t = new Runnable() {
            public void run() {
                Map<String,Object> resMap = HomeWorkService.getTourCityInfo(context,cityId);
                Message message = new Message();
                String msg = (String)resMap.get("message");
                List<TourCityBean> tourList= (List<TourCityBean>)resMap.get("dataObj");
                 // Only the first city record is kept; an empty list leaves resTourCity as it was,
                 // and showResultPage skips filling the summary while it is null.
                 if(tourList.size()>0){
                	 resTourCity=tourList.get(0);
                 }
                Bundle bundle = new Bundle();
                bundle.putString("result", msg);
                bundle.putInt("type", 2);
                message.setData(bundle);
                getDataHandler.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(t);
	}
	private boolean isRefresh;
	private void doSubmitSpotData() {
		
		 Runnable t = new Runnable() {
	            public void run() {
	            	
	                // Reports the completed quiz for this plate and city with the setTourPassTest
	                // action.
	                String plate_id=mainSpot.getPlate_id();
	            	
					HashMap<String, String> map = new HashMap<String, String>();
					String jsonStr;
					map.put("action", "setTourPassTest");
					map.put("plate_id",plate_id);
					map.put("city_id",cityId);
					jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, context);
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						String message = (String) jsonObj.get("message");
						// isRefresh becomes true once the reply parses as JSON, which later makes
						// backAction ask the calling screen to refresh.
						isRefresh=true;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				
	            }
	        };
	        ThreadPoolUtils.execute(t);
	}
	/**
	 * Plays either a path/URL or an asset descriptor and reports through ccb.callPlayStatus: 2
	 * when prepared (just before start), 0 on completion, 1 on error or setup failure. Callers
	 * chain the next step only on status 0, so a failed clip ends its sequence.
	 */
	void play(String mp3File,AssetFileDescriptor fd,CompletionCallBack ccb) {
		try {
			// Releasing the earlier player first also silences any clip still playing when a new
			// one is requested.
			if(mp!=null){
				mp.release();
			}
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if(mp3File!=null){
				mp.setDataSource(mp3File);
			}
			if(fd!=null){
				mp.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
				// The asset descriptor is closed right after it is handed to the player.
				fd.close();
			}
			mp.prepare();
			final MediaPlayer mpfinal = mp;
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {

					Log.e("Progress",String.valueOf(bufferingProgress));
					System.out.println(bufferingProgress);

				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The finished player releases itself; the mp field still refers to it until
					// the next play() replaces it.
					mp.release();
					if(ccb!=null){
						ccb.callPlayStatus(0,0);
					}
					runOnUiThread(new Runnable() { //runOnUiThread()方法//

						@Override
						public void run() {
						}
					});
				}
			});
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer preparedPlayer) {
					if(ccb!=null){
						ccb.callPlayStatus(0,2);
					}
					// Playback begins only here, after the status 2 callback has been delivered.
					mpfinal.start();
					runOnUiThread(new Runnable() { //runOnUiThread()方法//

						@Override
						public void run() {
						}
					});

				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// 处理播放出错的情况
					Toast.makeText(StudentTourSpot_p1.this, "音频播放失败", Toast.LENGTH_LONG).show();

					// Returning true marks the error as handled, so MediaPlayer does not also
					// invoke the completion listener and no status 0 follows.
					mp.reset();


					if(ccb!=null){
						ccb.callPlayStatus(0,1);
					}
					return true;
				}
			});
		} catch(Exception ex) {

			Toast.makeText(this, "音频播放失败", Toast.LENGTH_LONG).show();
			mp.release();
			if(ccb!=null){
				ccb.callPlayStatus(0,1);
			}
			ex.printStackTrace();
		}
	}

	/**
	 * Number of failed recording attempts on the current sentence; reset when a page is shown
	 * without the resume flag and when the learner cancels the skip alert.
	 */
	int count=0;
	/**
	 * Renders the page for a spot and word index according to mainSpot's template code: 1 intro, 0
	 * or 2 read/record, 3 quiz, 4 city summary. Nothing is drawn while paused or before mainSpot
	 * is loaded. ispause true keeps the failure count, which doPauseAction relies on when
	 * resuming.
	 */
	private void showCitySpotDataPage(int spotIndex,int wordIndex,boolean ispause){
		ImageLoader il= ImageUtils.getImageLoader(this);
		if(ispause==false){
			count=0;
		}
		// The pending score timeout is cancelled and the recording gate closed before drawing, so
		// a late score from the previous page is ignored by showResult.
		timoutEnd=true;
		isrunning=false;
		nowRoundPro.setProgress(0);
		if(isPuase==false&&mainSpot !=null){
			type1_score.setVisibility(View.INVISIBLE);			
			mLoadingLayout.setVisibility(View.GONE);
			List<TourSpotBean> tourList=mainSpot.getSpotList();
			String templeType=mainSpot.getSpot_template();
			String Spot_next=mainSpot.getSpot_next();
			String spotName=mainSpot.getSpot_name();
			nowSpot=spotIndex;
			nowWord=wordIndex;
			tou_play.setVisibility(View.VISIBLE);
			if("1".equals(templeType)){//引语页
				lab_title.setText("引语");
				tou_play.setVisibility(View.GONE);
				layout_center.setVisibility(View.VISIBLE);
				spot_type1.setVisibility(View.GONE);
				// Remembering the intro page lets a failed quiz send the learner back to the start
				// of the lesson.
				firstPage=spotId;//重刷首页
				layout_result.setVisibility(View.GONE);
				spot_type0.setVisibility(View.VISIBLE);
		        txt_go.setVisibility(View.VISIBLE);
				// The intro page uses only the first word of the first spot; its picture URL gets
				// the _c suffix through getMobileUrl.
				TourSpotBean spotBean=tourList.get(0);
	            TourSpotBean typ0Word=spotBean.getWordList().get(0);
	            String picUrl=typ0Word.getWord_picUrl();
	            picUrl=getMobileUrl(picUrl);
	            il.displayImage(StudentTourCity.tourHost+picUrl, type0_bg, ImageUtils.getImageOption(this));
	            type0_contentcn.setText(typ0Word.getWord_content_cn());
	            type0_contenten.setText(typ0Word.getWord_content_en());
	       
	            txt_go.setOnClickListener(new  OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				// The go button loads the spot named by spot_next, replacing the current
	     				// one.
	     				spotId = Spot_next;
	     				getCitySpotData();
	     			}
	     		});	  
			}else if("0".equals(templeType)||"2".equals(templeType)){
				  spot_type1.setVisibility(View.VISIBLE);
				   TourSpotBean spotBean=tourList.get(spotIndex);
				   layout_result.setVisibility(View.GONE);
				   //判断单词当前个数，是否跳转到下一步
				   List<TourSpotBean> spotWordList = spotBean.getWordList();
				   TourSpotBean spotWord=spotWordList.get(wordIndex);
                   String word_contentType=spotWord.getWord_contentType();
                   String picBg=spotBean.getSpot_bgpic();
                   String wordUrl=spotWord.getWord_picUrl();
                   String picTxt = spotBean.getSpot_bgpic();
                   lab_title.setText(spotName);
                   // Template 2 adds the word's own picture over the spot background; template 0
                   // hides it.
                   if("2".equals(templeType)){
                	   type1_img.setVisibility(View.VISIBLE);
                	   il.displayImage(StudentTourCity.tourHost+wordUrl, type1_img, ImageUtils.getImageOption(this));
                   }else{
                	   type1_img.setVisibility(View.GONE);
                   }
                   spot_type1.setVisibility(View.VISIBLE);
                   il.displayImage(StudentTourCity.tourHost+picBg, type1_bg, ImageUtils.getImageOption(this));
                   nowTourSpot=spotWord;
                   if("0".equals(word_contentType)){//阅读
	                   // City 1, spot 3, spot index 3 is a special reading page: besides the text
	                   // it shows a picture choice built from word index 1 of the first three
	                   // spots, and the learner leaves it by tapping one of those pictures rather
	                   // than by the audio finishing.
	                   if("1".equals(cityId)&&spotId.equals("3") && spotIndex == 3) {
	               		area_question.setVisibility(View.VISIBLE);
	               		List<TourSpotBean> quList = new ArrayList<TourSpotBean>();
	               		for (int i = 0; i < 3; i++) {
	               			TourSpotBean question = new TourSpotBean();
	               			String question_tx = 
	               					tourList.get(i).getWordList().get(1).getWord_content_en();//单词
	               			String question_picUrl = 
	               					tourList.get(i).getWordList().get(1).getWord_picUrl();//单词
	               			question.setOption_tx(question_tx);
	               			question.setOption_pic_url(question_picUrl);
	               			quList.add(question);
	               		}
	               		showQuestionPicView(quList,true);//问题视图
	               }
	                   // After the English and then the Chinese clip finish, readSuccessed
	                   // advances: to spot_next when this is the last word of the last spot, to
	                   // word 0 of the next spot when it is the last word of its spot, otherwise
	                   // to the next word. With 3 spots of 2 words each, (0,1) goes to (1,0) and
	                   // (2,1) loads the next spot.
	                   showReadingContext(spotWord,new TourReadSuccessed(){
						@Override
						public void readSuccessed() {
						    int indexspot=spotIndex;
      						int indexword=wordIndex;
      						//城市1景点3的第4项由选题跳转，此处不跳转
      						if(!("1".equals(cityId)&&spotId.equals("3") 
      							 && spotIndex == 3)){
	     						if(indexspot>=tourList.size()-1&&indexword==spotWordList.size()-1){//跳转下一页
	     							String Spot_next=mainSpot.getSpot_next();
	     							spotId = Spot_next;
	     							getCitySpotData();
	     						}else if(indexspot<tourList.size()&&indexword==spotWordList.size()-1){
	     							indexspot++;
	     							showCitySpotDataPage(indexspot,0,false);
	     						}else if(indexspot<tourList.size()&&indexword<spotWordList.size()){
	     							indexword++;
	     							showCitySpotDataPage(spotIndex,indexword,false);
	     						}
      						}
						}});
                   }else if("1".equals(word_contentType)){//录音评测
	            	   // The key is stored before recording starts so startRecorder and
	            	   // finishRecording address the same file.
	            	   currItemIndex = spotIndex+"_"+wordIndex;
	            	   showRecordingAction(spotWord);
                   }

			}else if("3".equals(templeType)){//选择题
				tou_play.setVisibility(View.GONE);
				lab_title.setText(spotName);
				layout_result.setVisibility(View.GONE);
				type1_questcn.setVisibility(View.VISIBLE);
				spot_type1.setVisibility(View.VISIBLE);
				// On quiz pages spotIndex selects the question, and the correct answer is kept in
				// the question label's tag for doQuestionAction to compare against.
				List<TourSpotBean> questionList=mainSpot.getQuestionList(); 
				TourSpotBean questionBean=questionList.get(spotIndex);
				String picBg=questionBean.getQuestion_bgpic();
				String context_cn=questionBean.getQuestion_tx();
				String optionPic=questionBean.getOptionList().get(0).getOption_pic_url();
				type1_contextcn.setText("");
				type1_contexten.setText("");
				type1_questcn.setText(context_cn);
				type1_questcn.setTag(questionBean.getQuestion_aw());
				il.displayImage(StudentTourCity.tourHost+picBg, type1_bg, ImageUtils.getImageOption(this));
				// A picture grid is used when the first option has a picture URL; otherwise the
				// options are shown as text.
				if(optionPic.length()>0){
					showQuestionPicView(questionBean.getOptionList(),false);//问题视图
				}else{
					showQuestionTxtView( questionBean.getOptionList());
				}
			}else if("4".equals(templeType)){

                //城市信息页
				tou_play.setVisibility(View.GONE);
				lab_title.setText(spotName);
			    layout_result.setVisibility(View.VISIBLE);
			    layout_center.setVisibility(View.GONE);
				TourSpotBean spotBean=tourList.get(spotIndex);
				List<TourSpotBean> spotWordList = spotBean.getWordList();
				TourSpotBean spotWord=spotWordList.get(wordIndex);
				// The city page reads its word with no follow-up callback and separately fetches
				// city info, which showResultPage displays when message type 2 arrives.
				showReadingContext(spotWord,null);
				getCityInfo();
			}
		}
	}

	/**
	 * Shows the sentence, plays the recording-prompt asset, then the English model audio, and only
	 * after both complete starts the timed recording.
	 */
	private void showRecordingAction(TourSpotBean word) {
		String context_en=word.getWord_content_en();
		String context_cn=word.getWord_content_cn();
		type1_contexten.setText(context_en);
		type1_contextcn.setText(context_cn);
		final String time=word.getWord_Time();
        nowRoundPro.setVisibility(View.VISIBLE);
        try {
			AssetFileDescriptor afd=getAssets().openFd("tour/CNyindao.mp3"); 
				play(null,afd,new CompletionCallBack(){
					@Override
					public void callPlayStatus(int index, int statusType) {
						if(isPuase==false&&statusType==0){
			     			   String audio_en=StudentTourCity.tourHost+nowTourSpot.getWord_audio_en();
			     			   play(audio_en,null,new CompletionCallBack(){
									@Override
									public void callPlayStatus(int index, int statusType) {
										if(isPuase==false&&statusType==0){
											// isrunning must be set before readingWithProess,
											// because its delayed task and progress loop run only
											// while it is true.
											isrunning=true;
											// Word time is a string of seconds: "3.5" gives 3500
											// ms, the full run of the progress ring; a non-numeric
											// value throws NumberFormatException here.
											float wordTime=Float.parseFloat(time);
											int afTime=(int) (wordTime *1000);
											readingWithProess(context_en,String.valueOf(currItemIndex),nowRoundPro,100,1,afTime);
				     			   }
									}
									@Override
									public void changePosition(int index, int max,
											int curr) {
										
									}});
						}
					}

					@Override
					public void changePosition(int index, int max, int curr) {
						
					}});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Branches on the score. A score of 70 or more plays the pass and listen prompts, replays the
	 * learner's recording, then posts type 5 to advance. A lower score plays the fail prompt and
	 * either replays the model audio and the recording, then posts type 6 for a retry, or shows
	 * the skip alert. scoreStr must be an integer string, as readingHandler passes it.
	 */
	private void finishRecording(String scoreStr) {
		if(Integer.parseInt(scoreStr)>=70){
			try{
				AssetFileDescriptor afd=getAssets().openFd("tour/CNPASS.mp3"); 
					afd.getFileDescriptor();
					play(null,afd,new CompletionCallBack(){
						@Override
						public void callPlayStatus(int index, int statusType) {
							if(isPuase==false&&statusType==0){
								  try {
										AssetFileDescriptor afd=getAssets().openFd("tour/CNLISTEN.mp3"); 
										afd.getFileDescriptor();
										play(null,afd,new CompletionCallBack(){
													@Override
													public void callPlayStatus(int index, int statusType) {
														if(isPuase==false&&statusType==0){
														     
												     			 // The recording is looked up by currItemIndex, the
												     			 // key startRecorder stored it under.
												     			 String path=recorderFiles.get(currItemIndex);
												     			mPlayPcmThread = new PlayPcmThread(path);
												    			mPlayPcmThread.setPlayerListener(new IPlayListener() {
																	
																	@Override
																	public void onPrepare() {
																		
																	}
																	
																	@Override
																	public void onPlayEnd() {
																		// Advancing is skipped if the learner paused during
																		// playback.
																		if(!isPuase){
																			Message message = new Message();
																            Bundle bundle = new Bundle();
																            bundle.putString("result", "1");
																            bundle.putInt("type", 5);
																            message.setData(bundle);
																            getDataHandler.sendMessage(message);
																		}
																	}
																});
												    			mPlayPcmThread.start();
												     			   String time=nowTourSpot.getWord_Time();
																	float wordTime=Float.parseFloat(time);
																	int afTime=(int) (wordTime *1000);
															}
													}
													@Override
													public void changePosition(int index,
															int max, int curr) {
														
													}});
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						
						}
						@Override
						public void changePosition(int index, int max, int curr) {
							
						}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				AssetFileDescriptor afd=getAssets().openFd("tour/CNBAD.mp3"); 
				afd.getFileDescriptor();
					play(null,afd,new CompletionCallBack(){
						@Override
						public void changePosition(int index, int max,
								int curr) {
						}
						@Override
						public void callPlayStatus(int index, int statusType) {
							if(statusType==0){
								try {
									  // The count test runs before count++, so the alert appears
									  // on the third failure: the first two attempts replay with
									  // count at 0 and then 1, leaving it at 2.
									  if(count>=2){
										    showAlert(1);
									  }else{
	 							   final String audio_en=StudentTourCity.tourHost+nowTourSpot.getWord_audio_en();
	 							   play(audio_en,null,new CompletionCallBack(){
										@Override
										public void callPlayStatus(int index, int statusType) {
											if(statusType==0){
												String path=recorderFiles.get(currItemIndex);
												mPlayPcmThread = new PlayPcmThread(path);
												mPlayPcmThread.setPlayerListener(new IPlayListener() {
															@Override
															public void onPrepare() {
																
															}
															@Override
															public void onPlayEnd() {
																
																		Message message = new Message();
															            Bundle bundle = new Bundle();
															            bundle.putString("result", "1");
															            bundle.putInt("type", 6);
															            message.setData(bundle);
															            getDataHandler.sendMessage(message);
															}
														});
												mPlayPcmThread.start();
												   String time=nowTourSpot.getWord_Time();
													float wordTime=Float.parseFloat(time);
													int afTime=(int) (wordTime *1000);
											}
										}
										@Override
										public void changePosition(int index,
												int max, int curr) {
											
										}});count++;
						}}catch (Exception e) {
							e.printStackTrace();count++;
					  }
						}
					}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows both texts, plays English then Chinese audio, and calls readSucces after the Chinese
	 * clip completes; a null callback just ends the chain there. The pause flag is checked only on
	 * entry.
	 */
	private void showReadingContext(TourSpotBean word,final TourReadSuccessed readSucces){
		if(isPuase==false){
		String context_en=word.getWord_content_en();
		String context_cn=word.getWord_content_cn();
		final String audio_cn=StudentTourCity.tourHost+word.getWord_audio_cn();
		String audio_en=StudentTourCity.tourHost+word.getWord_audio_en();
		type1_contexten.setText(context_en);
		type1_contextcn.setText(context_cn);
		//自动播放当前语音，添加监听
	   play(audio_en,null,new CompletionCallBack(){
		@Override
		public void callPlayStatus(int index, int statusType) {
			if(statusType==0){
				play(audio_cn,null,new CompletionCallBack(){
					@Override
					public void callPlayStatus(int index, int statusType) {
						if(statusType==0){
							if(readSucces!=null){
								readSucces.readSuccessed();
							}
						}
					}
					@Override
					public void changePosition(int index, int max, int curr) {
						
					}});
			}
		}
		@Override
		public void changePosition(int index, int max, int curr) {
			
		}});
		}
	}
	/**
	 * Fills up to four fixed picture slots from the list; slots past the list's size stay
	 * invisible and entries past the fourth are ignored. In each slot the first child is the image
	 * and the second the caption, which is shown only on the special page. The option's sign is
	 * stored as the slot's tag for the answer check.
	 */
	private void showQuestionPicView(List<TourSpotBean> questionList,final boolean isSpecial){
		area_question.setVisibility(View.VISIBLE);
		area_question_tx.setVisibility(View.GONE);
		 question_1.setVisibility(View.INVISIBLE);
		 question_2.setVisibility(View.INVISIBLE);
		 question_3.setVisibility(View.INVISIBLE);
		 question_4.setVisibility(View.INVISIBLE);
		 ImageLoader il= ImageUtils.getImageLoader(this);
		 for(int i=0;i<questionList.size();i++){
			 TourSpotBean option=questionList.get(i);
			 String url = option.getOption_pic_url();
			 String tx = option.getOption_tx();
			 // getMobileUrl needs a dot in the URL; without one, lastIndexOf gives -1 and
			 // substring throws.
			 url = getMobileUrl(url);
			 switch (i) {
			 case 0:
				 question_1.setVisibility(View.VISIBLE);
					ImageView picView=(ImageView) question_1.getChildAt(0);
					TextView txView=(TextView) question_1.getChildAt(1);
					question_1.setTag(option.getOption_sigin());
					doQuestionAction(question_1,isSpecial);
					il.displayImage(StudentTourCity.tourHost+url, picView, ImageUtils.getImageOption(this));
					txView.setText(tx);
					if(!isSpecial){
						txView.setVisibility(View.GONE);
					}
				 break;
			 case 1:
				 question_2.setVisibility(View.VISIBLE);
					question_2.setTag(option.getOption_sigin());
					ImageView picView1=(ImageView) question_2.getChildAt(0);
					TextView txView1=(TextView) question_2.getChildAt(1);
					doQuestionAction(question_2,isSpecial);
					il.displayImage(StudentTourCity.tourHost+url, picView1, ImageUtils.getImageOption(this));
					txView1.setText(tx);
					if(!isSpecial){
						txView1.setVisibility(View.GONE);
					}
				 break;
			case 2:
				 question_3.setVisibility(View.VISIBLE);
				    question_3.setTag(option.getOption_sigin());
					ImageView picView2=(ImageView) question_3.getChildAt(0);
					TextView txView2=(TextView) question_3.getChildAt(1);
					doQuestionAction(question_3,isSpecial);
					 il.displayImage(StudentTourCity.tourHost+url, picView2, ImageUtils.getImageOption(this));
					txView2.setText(tx);
					if(!isSpecial){
						txView2.setVisibility(View.GONE);
					}
				 break;
			case 3:
				 question_4.setVisibility(View.VISIBLE);
				    question_4.setTag(option.getOption_sigin());
					ImageView picView3=(ImageView) question_4.getChildAt(0);
					TextView txView3=(TextView) question_4.getChildAt(1);
					doQuestionAction(question_4,isSpecial);
					 il.displayImage(StudentTourCity.tourHost+url, picView3, ImageUtils.getImageOption(this));
					txView3.setText(tx);
					if(!isSpecial){
						txView3.setVisibility(View.GONE);
					}
				 break;
			default:
				break;
			 }
		 }
	
	}
	
	/**
	 * Same four-slot layout as the picture grid but with text options; each text view carries its
	 * option sign as its tag, and the answer check is never the special variant.
	 */
	private void showQuestionTxtView(List<TourSpotBean> questionList){
		area_question_tx.setVisibility(View.VISIBLE);
		area_question.setVisibility(View.GONE);
		 question_tx1.setVisibility(View.INVISIBLE);
		 question_tx2.setVisibility(View.INVISIBLE);
		 question_tx3.setVisibility(View.INVISIBLE);
		 question_tx4.setVisibility(View.INVISIBLE);
		 for(int i=0;i<questionList.size();i++){
			 TourSpotBean option=questionList.get(i);
			 String tx = option.getOption_tx();
			 switch (i) {
			 case 0:
				 question_tx1.setVisibility(View.VISIBLE);
				    question_tx1.setText(tx);
				    question_tx1.setTag(option.getOption_sigin());
					doQuestionAction(question_tx1,false);
				 break;
			 case 1:
				 question_tx2.setVisibility(View.VISIBLE);
				    question_tx2.setText(tx);
				    question_tx2.setTag(option.getOption_sigin());
					doQuestionAction(question_tx2,false);
				 break;
			case 2:
				 question_tx3.setVisibility(View.VISIBLE);
				    question_tx3.setText(tx);
				    question_tx3.setTag(option.getOption_sigin());
					doQuestionAction(question_tx3,false);
				 break;
			case 3:
				 question_tx4.setVisibility(View.VISIBLE);
				    question_tx4.setText(tx);
				    question_tx4.setTag(option.getOption_sigin());
					doQuestionAction(question_tx4,false);
				 break;
			default:
				break;
			 }
		 }
	}
	
	/**
	 * Runs on the UI thread and dispatches on the result string: "500" shows the network error,
	 * "0" only closes the dialog, "-1" ends the session, and "1" picks an action by type: 1 render
	 * the new spot, 2 show the city summary, 5 advance after a passed recording, 6 retry the
	 * recording, 7 pause after the score timeout.
	 */
	Handler getDataHandler = new Handler(){
    	@SuppressWarnings("unchecked")
    	public void handleMessage(Message msg) {
        	@SuppressWarnings("unused")
    		String res = msg.getData().getString("res"); 
        	String result = msg.getData().getString("result");
        	int type = msg.getData().getInt("type");           
            if (result != null) {
            	if (result.equals("500")){
            		Toast.makeText(getApplicationContext(), "网络超时或出错!", Toast.LENGTH_LONG).show();
            		if(proDialog != null)
                		proDialog.dismiss();
            	}else if(result.equals("0")){
            		if(proDialog != null)
                		proDialog.dismiss();
            	}else if (result.equals("1")){
            		switch(type){
	            		case 1:
	            			showCitySpotDataPage(0,0,false);
	                		break;
		            	case 2:
		            		showResultPage();
		            		break;
		            	case 5:
		            		try {
		            			List<TourSpotBean> tourList=mainSpot.getSpotList();
		            			TourSpotBean spotBean=tourList.get(nowSpot);
		            			List<TourSpotBean> spotWordList = spotBean.getWordList();
		            			// Same advance rule as readSuccessed, but applied to the nowSpot
		            			// and nowWord fields so the next render starts from them.
		            			if(nowSpot>=mainSpot.getSpotList().size()-1&&nowWord==spotWordList.size()-1){//跳转下一页
		     						String Spot_next=mainSpot.getSpot_next();
		     						spotId = Spot_next;
		     						getCitySpotData();
		     					}else if(nowSpot<tourList.size()&&nowWord==spotWordList.size()-1){
		     						nowSpot++;
		     						showCitySpotDataPage(nowSpot,0,false);
		     					}else if(nowSpot<tourList.size()&&nowWord<spotWordList.size()){
		     						nowWord++;
		     						showCitySpotDataPage(nowSpot,nowWord,false);
		     					}
		            		} catch (Exception e) {
		            			e.printStackTrace();
							} 
		            		
		            		
		            		break;
		            	case 6:
		            		try {
								// Type 6 plays the try-again prompt and then records the same
								// sentence again under the same key.
								AssetFileDescriptor afd=getAssets().openFd("tour/CNAGAIN.mp3"); 		
								play(null,afd,new CompletionCallBack(){
									@Override
									public void callPlayStatus(int index, int statusType) {
										if(statusType==0){
											  String context_en=nowTourSpot.getWord_content_en();
							     			   String time=nowTourSpot.getWord_Time();
											    float wordTime=Float.parseFloat(time);
												int afTime=(int) (wordTime *1000);
							     			   readingWithProess(context_en,String.valueOf(currItemIndex),nowRoundPro,100,1,afTime);
										}
									}
									@Override
									public void changePosition(int index, int max, int curr) {
										
									}});
							}catch (Exception e) {
								e.printStackTrace();
							}
		            		break;
		            	case 7:
		            		doPauseAction(true);
		            		break;
	            	}
            	}else if(result.equals("-1")){
            		PublicUtils.SessionOut(context);
            	}
            }
    	}
	};
	/**
	 * Fills the summary from resTourCity, joining the conversation and word lists with a space
	 * before each item (["a","b"] becomes " a b") and removing <br/> tags from the info text.
	 */
	private void showResultPage() {
		mLoadingLayout.setVisibility(View.GONE);
		layout_result.setVisibility(View.VISIBLE);
	    if(resTourCity!=null){
	    	String wordCn=resTourCity.getCityName();
	    	String wordEn=resTourCity.getCityNameEn();
	        String wordMemo=resTourCity.getInfo();
	        String picUrl=resTourCity.getPicurl();
	        String onTop=resTourCity.getOnTop();
	        List<String> conversation=resTourCity.getConversation();
	        List<String> wordList=resTourCity.getWord();
	        String conversationStr="";
	        String wordStr="";
	        for(int i=0;i<conversation.size();i++){
	        	conversationStr=conversationStr+" "+conversation.get(i);
	        }
	        for(int i=0;i<wordList.size();i++){
	        	wordStr=wordStr+" "+wordList.get(i);
	        }
	        wordMemo=wordMemo.replace("<br/>","");
	        txt_restitle.setText(wordCn);
	        txt_restitleen.setText(wordEn);
	        txt_res_memo.setText(wordMemo);
        	txt_precent.setText(onTop);
	        txt_res_sen.setText(conversationStr);
	        txt_res_word.setText(wordStr);
			ImageLoader il= ImageUtils.getImageLoader(this);
			il.displayImage(StudentTourCity.tourHost+picUrl, res_headimg, ImageUtils.getImageOption(this));
	    }
	}

	/**
	 * Binds the answer check. On the special page any tap moves to spot_next. Otherwise the tapped
	 * tag is compared with the stored answer: a right answer plays a chime and shows the next
	 * question, or after the last one submits the pass and loads spot_next; a wrong one plays a
	 * buzzer and then shows the retry alert.
	 */
	private void doQuestionAction(final View qView,final boolean isSpecial) {
		qView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String select=(String) v.getTag();
				String aw=(String) type1_questcn.getTag();
				if(isSpecial){
					String Spot_next=mainSpot.getSpot_next();
						spotId = Spot_next;
						getCitySpotData();
				}else{
					
					if(select.equals(aw)){
						try {
							AssetFileDescriptor afd=getAssets().openFd("tour/testright.mp3"); 
							afd.getFileDescriptor();
							play(null,afd,new CompletionCallBack(){
								@Override
								public void callPlayStatus(int index, int statusType) {
									if(statusType==0){
										List<TourSpotBean> spotQuestionList=mainSpot.getQuestionList();
										// nowSpot indexes questions here; with 3 questions,
										// answering index 2 correctly makes it 3 and ends the
										// quiz.
										nowSpot++;
										if(nowSpot<spotQuestionList.size()){
											showCitySpotDataPage(nowSpot,nowWord,false);
										}else{
											doSubmitSpotData();
											spotId = mainSpot.getSpot_next();
											getCitySpotData();
										}
									}
								}
								@Override
								public void changePosition(int index, int max, int curr) {
									
								}});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							AssetFileDescriptor afd=getAssets().openFd("tour/testwrong.mp3"); 
							afd.getFileDescriptor();
							play(null,afd,new CompletionCallBack(){
								@Override
								public void callPlayStatus(int index, int statusType) {
								      if(statusType==0){
								    	  showAlert(2);
								      }
								}
								@Override
								public void changePosition(int index, int max, int curr) {
									
								}});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}		
		});
		
	}
	private void setListener() {
		
		// Giving the overlay a click listener makes it consume taps, so views beneath the alert
		// cannot be pressed.
		alert_div.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}		
		});
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				backAction();
			}		
		});
		
	
		tou_play.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isPuase==true){
					doPauseAction(false);
				}else{
					doPauseAction(true);
				}
			}		
		});
		// The result page's back button always asks the caller to refresh, whereas backAction does
		// so only after a submit.
		btn_resback.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					doPauseAction(true);
					Intent intent = new Intent();
					intent.putExtra("refresh", 1);
				    setResult(RESULT_OK, intent);
					finish();
				}			
			});

	}
	private boolean isPuase=false;
	/**
	 * Pausing sets the flag that the audio chains check, stops the PCM playback and the recorder,
	 * and either pauses a playing clip or stops and releases an idle player. Resuming clears the
	 * flag and redraws the current page from its start, keeping the failure count.
	 */
	private void doPauseAction(boolean isPause) {
		if(isPause){
			isPuase=true;
			if(mPlayPcmThread!=null){
				mPlayPcmThread.reqStop();
			}
			nowRoundPro.setVisibility(View.GONE);
			stopRecorder();
			try{
				// A clip that is playing is only paused; a resume does not continue it, because
				// the redraw calls play(), which releases this player.
				if(mp!=null){
					if(mp.isPlaying()){
						mp.pause();
					}else{
						mp.stop();
						mp.release();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			Drawable drawable = getResources().getDrawable(R.drawable.study_tour_play);
			 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			 tou_play.setCompoundDrawables(drawable, null, null, null);
			 tou_play.setText("继续");
		}else{
			isPuase=false;
			  Drawable drawable = getResources().getDrawable(R.drawable.study_tour_stop);
			    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tou_play.setCompoundDrawables(drawable, null, null, null);
		   showCitySpotDataPage(nowSpot,nowWord,true);
		   tou_play.setText("暂停");
		}

	}
	
	//开始录音评测
	private void startRecorder(String currIndex,String context) {
		try {
			type1_score.setVisibility(View.INVISIBLE);
			nowRoundPro.setVisibility(View.VISIBLE);
			String currFilePre = currIndex;
			String rawPath=mDir + "tour_"+currFilePre + ".wav"; 
			String mp3Path=mDir + "tour_"+currFilePre + ".mp3";
			recorderFiles.put(currIndex, rawPath);
			File file = new File(rawPath);
			File parentFile = file.getParentFile();
			if(!parentFile.exists()) {
				parentFile.mkdirs();
			}
			singBaseEngine.startSingEngine(context,rawPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private IOralEvalSDK oralEvalSDK;
	/**
	 * Stops both the SingBase engine and the SSound engine; an exception is only logged, so
	 * callers such as doPauseAction carry on.
	 */
	private void stopRecorder() {
		try {
			singBaseEngine.stopEngine();
			SSound.ssound_stop(engine);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    /**
     * Plays the system start sound, then after one second, if still unpaused and running, starts
     * recording and a pool thread that moves the ring forward by speed every perTime ms, posting
     * each step to progressHandler. perTime = finishSec*speed/total; for 3500 ms, speed 1 and
     * total 100 it is 35 ms, so 100 steps take about 3.5 s. Integer division drops the remainder:
     * 2550 ms gives 25.
     */
    private void readingWithProess(String context,String currIndex,RoundProgressBar  roundPro,int total,int        speed,final int finishSec){
		try {  
			   if(isPuase==false){
		    	      type1_score.setVisibility(View.INVISIBLE);
			          ThreadPoolUtils.execute(playSystemSound);
			          progressHandler.postDelayed(new Runnable() {
			          public void run() {
			          if(isPuase==false&&isrunning){
			           // Clearing out makes onAudioData open a fresh stream for this attempt.
			           out=null;
					   roundPro.setMax(total);
					   roundPro.setProgress(0);
					   currItemIndex = currIndex;
					  final int perTime=finishSec*speed/total;
					 startRecorder(currIndex,context);
				          Thread progresThread =new Thread(new Runnable() {  
				        	  public void run() { 
				        		  try {
				        			    int i=0;
							        	// The loop also stops early once isrunning is cleared, for
							        	// instance when a new page is rendered.
							        	while(i<total&&isrunning){
							        		i=i+speed;
							        		System.out.println(i);
							        		roundPro.setProgress(i);
							        		 Message message = new Message();
									            Bundle bundle = new Bundle();
									            bundle.putInt("size", i);
									            message.setData(bundle);
									            progressHandler.sendMessage(message);
									            try {
													Thread.sleep(perTime);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
							        	}
						        	} catch (Exception e) {
										e.printStackTrace();
									}
			        	  }
				          });ThreadPoolUtils.execute(progresThread); 
			          }}}, 1000);
				         
			   }
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	/**
	 * When a step reaches total, it stops recording, clears the ring and its tag, and starts a
	 * thread that waits up to 60 s for showResult to set timoutEnd; if no score arrives, it posts
	 * type 7, which pauses the lesson.
	 */
	Handler progressHandler = new Handler(){
		public void handleMessage(final Message msg) {
		    	int pro=msg.getData().getInt("size");
		    	if(pro>=total){//进度走完，停止录音并开始超时计时
		    		stopRecorder();
		    		nowRoundPro.setProgress(0);					      
		    		// With the tag cleared, onVolume keeps the ring at 0.
		    		nowRoundPro.setTag(null);
		    		timoutEnd=false;
		    		Thread thread=new Thread(new Runnable(){
						@Override
						public void run() {
							long ll=System.currentTimeMillis();
							while(timoutEnd==false){
								System.out.println("倒计时开始！");
								long l=System.currentTimeMillis();
								// The 60000 ms limit is measured from when this thread starts,
								// that is, just after the ring fills.
								if((l-ll)>=60000&&(timoutEnd==false)){
									 Message message = new Message();
							            Bundle bundle = new Bundle();
							            bundle.putString("result", "1");
							            bundle.putInt("type", 7);
							            message.setData(bundle);
							            getDataHandler.sendMessage(message);
									break;
								}
							}
						}});
		    		thread.start();
		    	}
		
		}
	};
	
	/**
	 * Accepted only while unpaused and running; it cancels the timeout and posts the score to
	 * readingHandler. On success the score is result.overall truncated, e.g. 69.8 becomes 69; an
	 * error code posts "0". If the JSON cannot be parsed, the exception is logged and nothing is
	 * posted.
	 */
	private void showResult(int code,String resultJson) {
		if(isPuase==false&&isrunning==true){
		timoutEnd=true;
		try {
			 Message message = new Message();
	         Bundle bundle = new Bundle();
	         int score=0;
	   		 if(code==0){//没有错误提示
	   			JSONObject jsonObj=new JSONObject(resultJson);
	   		    JSONObject result = jsonObj.getJSONObject("result");
	   		    double fl=result.getDouble("overall");
	   		    score=(int)fl;
	   		    bundle.putString("result", String.valueOf(score));
	   		 }else{
	   			bundle.putString("result", "0");
	   		 }
	         message.setData(bundle);
             readingHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Inserts _c before the last extension: "pic/a.jpg" becomes "pic/a_c.jpg".
	 */
	private String getMobileUrl(String url){
		String urlHead = url.substring(0,url.lastIndexOf("."));
		String houzhui = url.substring(url.lastIndexOf("."), url.length());
		return urlHead+"_c"+houzhui;
	}
	/**
	 * Shows the shared alert overlay and rebinds both buttons each time. Operation 1 follows
	 * repeated reading failures: the right button skips the sentence using the same advance rule
	 * as type 5, and the left one resets the count and restarts the recording sequence. Operation
	 * 2 follows a wrong quiz answer: the right button reloads the lesson from firstPage, and the
	 * left one only closes the alert.
	 */
	private void showAlert(int operation){
		if(operation==1){
			alert_div.setVisibility(View.VISIBLE);
			alert_title.setText("你已经读错几次了，是否跳过这个句子的朗读?");
			txtbtn_left.setText("取消");
			txtbtn_right.setText("确定");
			txtbtn_right.setOnClickListener(new  OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				List<TourSpotBean> tourList=mainSpot.getSpotList();
	     				TourSpotBean spotBean=tourList.get(nowSpot);
	     				alert_div.setVisibility(View.GONE);
	     				List<TourSpotBean> spotWordList = spotBean.getWordList();
	     				if(nowSpot>=mainSpot.getSpotList().size()-1&&nowWord==spotWordList.size()-1){//跳转下一页
	     						String Spot_next=mainSpot.getSpot_next();
	     						spotId = Spot_next;
	     						getCitySpotData();
	     				}else if(nowSpot<tourList.size()&&nowWord==spotWordList.size()-1){
	     						nowSpot++;
	     						showCitySpotDataPage(nowSpot,0,false);
	     				}else if(nowSpot<tourList.size()&&nowWord<spotWordList.size()){
	     						nowWord++;
	     						showCitySpotDataPage(nowSpot,nowWord,false);
	     				}
					}
	     	});
			
			txtbtn_left.setOnClickListener(new  OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				count=0;
	     				type1_score.setVisibility(View.INVISIBLE);
	     				alert_div.setVisibility(View.GONE);
	     				showRecordingAction(nowTourSpot);
	     				doPauseAction(false);
					}
	     	});
		}else if(operation==2){
			alert_div.setVisibility(View.VISIBLE);
			alert_title.setText("很遗憾,你的测试未通过！");
			txtbtn_left.setText("再测一次");
			txtbtn_right.setText("再学一次");
			txtbtn_right.setOnClickListener(new  OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				alert_div.setVisibility(View.GONE);
	     				spotId =firstPage;
	     				getCitySpotData();
					}
	     	});
			
			txtbtn_left.setOnClickListener(new  OnClickListener() {
	     			@Override
	     			public void onClick(View v) {
	     				alert_div.setVisibility(View.GONE);
					}
	     	});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backAction, which finishes the activity, and returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backAction();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Stops audio and recording before finishing, and adds refresh=1 only after a quiz pass has
	 * been submitted.
	 */
	private void backAction() {
		Intent intent = new Intent();
		if(isRefresh){
			intent.putExtra("refresh", 1);
		}
		doPauseAction(true);
	    setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Opens the output stream on the first chunk after readingWithProess cleared out, using the
	 * path stored for the current key, or a .raw path when that entry is an empty string. The
	 * bytes are consumed two at a time through PublicUtils.byteToShort.
	 */
	@Override
	public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
		try {
			if(out==null){
				String currFilePre = currItemIndex;
				String rawPath = recorderFiles.get(String.valueOf(currItemIndex));
				String mp3Path = "";
				if("".equals(rawPath)){
					rawPath=mDir + "tour_"+currFilePre + ".raw";
					mp3Path=mDir + "tour_"+currFilePre + ".mp3";
				}
				File file = new File(rawPath);
				File parentFile = file.getParentFile();
				if(!parentFile.exists()) {
					parentFile.mkdirs();
				}
				out = new DataOutputStream(new  BufferedOutputStream(new FileOutputStream(file)));
			}
			
			for (int i = 0; i < bytes.length; i += 2) {
				// note: the audio data is 16bit
				try {
					if(out != null)
					out.writeShort(PublicUtils.byteToShort(bytes[i],bytes[i+1]));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static long engine = 0;
	private static String currentEngine = null;
	/**
	 * Created in onCreate; startRecorder and stopRecorder drive it.
	 */
	SingBase singBaseEngine;
	@Override
	public void onResult(JSONObject jsonObject) {
		String result=jsonObject.toString();
		showResult(0,result);
	}
	@Override
	public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
		// SDK errors post a score of "0", which readingHandler treats as a failed attempt.
		showResult(1,sdkError.toString());
	}
	@Override
	public void onStart(IOralEvalSDK sdk, int index) {
		System.out.println("asdf");
	}
	@Override
	public void onStop(IOralEvalSDK iOralEvalSDK, String s,boolean offline, String text,final IOralEvalSDK.EndReason stoptype) {
		showResult(0,s);
		System.out.println("sadfas");
	}
	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
	// The ring shows the volume only while it carries a tag; once progressHandler clears the tag,
	// the ring stays at 0.
	if(nowRoundPro.getTag()!=null){
			nowRoundPro.setProgress(volume);
		}else{
			nowRoundPro.setProgress(0);
		}	
		System.out.println(volume);
	}
	/**
	 * Shows the score in red when it is below 70, hides the ring, and passes the same string to
	 * finishRecording, which applies the same 70 threshold.
	 */
	Handler readingHandler = new Handler(){
		public void handleMessage(final Message msg) {
		    	String result=msg.getData().getString("result");	
		    	type1_score.setVisibility(View.VISIBLE);
	    		if(Integer.parseInt(result)<70){
	    			type1_score.setText(Html.fromHtml("<font color='red'>"+result+"</font> "));
	    		}else{
	    			type1_score.setText(result);
	    		}
	    		nowRoundPro.setVisibility(View.GONE);
	    		finishRecording(result);
		}
	};
	
	
	
	
	@Override
	public void onBegin() {
		
	}
	@Override
	public void onEnd(int readResult, String resultType) {
		
	}
	@Override
	public void onUpdateVolume(int volume) {
		
	}
	@Override
	public void onFrontVadTimeOut() {
		
	}
	@Override
	public void onBackVadTimeOut() {
		
	}
	@Override
	public void onRecordingBuffer(byte[] mBuffer) {
		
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

	@Override
	protected void onPause() {
        // Leaving the screen pauses the lesson, so on return the learner must press play to
        // resume.
        doPauseAction(true);
        StatService.onPause(this); //调用StatService.onPause(this)统计页面结束.
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);//调用StatService.onResume(this)统计页面开始 
		super.onResume();

	}
	/**
	 * Callback that showReadingContext invokes after both clips of a word have finished.
	 */
	interface TourReadSuccessed{
		void readSuccessed();
	}


	@Override
	protected void onDestroy() {
		// Removes this activity from the shared list that onCreate added it to.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
