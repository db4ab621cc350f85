/*
 * Runs a drill over a list of previously misread words, one word at a time: the list is fetched on
 * a pool thread and delivered to the main thread through getDataHandler, which calls showWrongData
 * to load the current word. For each word the learner can hear it spoken by the speech
 * synthesizer, record it through the SingBase engine, and replay the recording. The engine's score
 * arrives in onResult, goes through showResult and readingHandler, and enables the submit button.
 * Submitting either posts the word to the server and marks it right, or just advances. View tags
 * act as shared state flags between the click handlers, handlers and worker threads.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.widget.XCFlowLayout;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;

import com.baidu.mobstat.StatService;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.xs.AIRecorder;
import com.xs.SingEngine;

import java.io.DataOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudentWrongRead_p1 extends Activity implements SingEngine.ResultListener{
	// 错误单词朗读
		private TextView btn_back,unit_title,finish_txt,try_txt,
		txt_date,txt_dics,txt_dicw,txt_read;
		private LinearLayout unit_frame;
		private XCFlowLayout word_subject;
		private String untitTile;
		private XCFlowLayout word_select;
		LayoutInflater inflater;
		private List<Unit> unitList;
		private Context context;
		private String unitId;
		private PreferencesUtils preference;
		private ProgressDialog proDialog;
		private String MOBILENUM="",type;
		private int dialogType=0;
		private String result = "0";
		/**
		 * Filled by HomeWorkService.getWrongwords; the code reads its "message" status and its
		 * "resMapList" word list.
		 */
		private Map<String, Object> resMap = new HashMap<String, Object>();
		/**
		 * 1-based position of the current word in resList; also names the recording file
		 * "wrong_<nowPage>.wav".
		 */
		private int nowPage=1;
		private View line1,line2,line3;
		private IOralEvalSDK oralEvalSDK;
		// 以下是朗读单词使用的参数
		private TextView txtconent,btn_submit;
		private TextView now_textView;// 正确率
		private ImageView now_imgView;
		private LinearLayout reading_score1;
		MediaPlayer mp = new MediaPlayer();
		/**
		 * True while a recording session is active; clearing it stops the progress loop, makes the
		 * delayed recording start return early, and makes showResult drop engine results.
		 */
		private boolean isrunning = false;// 进度条跟随
		private DataOutputStream out = null;		private ProgressBar progressBar;
		/**
		 * The same list object held in resMap under "resMapList", so removals made by redo persist
		 * when showWrongData reads it again.
		 */
		List<Map<String, String>> resList;
		/**
		 * Entry for the word on screen, with keys "content", "times" and, once submitted
		 * correctly, "right".
		 */
		private Map<String, String> nowReobj;
		private String mDir;
		/**
		 * Maps a page number, as a string, to the recording path that playReplay reads.
		 */
		private HashMap<String, String> recorderFiles = new HashMap<String, String>();
		private ImageView ico_close;
		private Button btn_close,btn_contiue,btn_redo;
		private ImageView img_score;
		private RelativeLayout loading,close_div;
		private PlayPcmThread mPlayPcmThread;
		private PlaySystemSound playSystemSound = null;
		/**
		 * Truncated overall score of the latest recording; the submit click reads it to choose
		 * between saving the word and just moving on.
		 */
		private int allScore = 0;// 总分
		private static long engine = 0;
		SingBase singBaseEngine;
		private AIRecorder recorder = null;
		JSONObject params = null;
		private static String  currentEngine = null;
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// findByid must run before setListener, because the listeners attach to the views it
			// looks up; the word fetch is started right away and finishes asynchronously.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.student_wrongword_read);
			PublicUtils.activityList.add(this);
			context = this;
			preference=PreferencesUtils.getnewInstance(context);
			findByid();
			setListener();
			getWrongWordData();
			// The speech utility is set up with the app id before the synthesizer is created, and
			// PublicUtils.setParam configures the synthesizer before any speaking.
			SpeechUtility.createUtility(this,"appid=" + ServerUrl.xunfeiAppId);
			mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
			PublicUtils.setParam(mTts);
			singBaseEngine = new SingBase(this,this);
			singBaseEngine.initSingEngine();
		}

		/**
		 * unitId and type come from the intent extras and stay null when there are none; both are
		 * later sent with the fetch and submit requests.
		 */
		private void findByid() {
			loading=(RelativeLayout)findViewById(R.id.layout_loading);
			progress_replay = (RoundProgressBar) findViewById(R.id.Progress_replay);
			txtconent = (TextView) findViewById(R.id.txtconent);
			btn_submit = (TextView) findViewById(R.id.btn_submit);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			txt_title = (TextView) findViewById(R.id.txt_title);
			reading_score1 = (LinearLayout) findViewById(R.id.reading_score1);
			btn_playing = (RoundProgressBar) findViewById(R.id.btn_playing1);
			btn_reading = (RoundProgressBar) findViewById(R.id.btn_reading1);
			img_score = (ImageView) findViewById(R.id.img_score);
			close_div=(RelativeLayout)findViewById(R.id.close_div);
			ico_close=(ImageView)findViewById(R.id.ico_close);
			btn_contiue=(Button)findViewById(R.id.btn_contiue);
			btn_close=(Button)findViewById(R.id.btn_close);
			btn_redo=(Button)findViewById(R.id.btn_redo);
			reading_score1.setVisibility(View.GONE);
			progress_replay.setProgressText("回放");
			inflater = LayoutInflater.from(this);
			Bundle bundle=getIntent().getExtras();
			if(bundle!=null){
				unitId=bundle.getString("unitId");
				type=bundle.getString("type");
			}
			mDir=PublicUtils.SDCARD_DIR+PublicUtils.AUDIO_DIR;
			playSystemSound = new PlaySystemSound(this);
			img_score.setVisibility(View.INVISIBLE);
		}

		/**
		 * @category 获取错词数据
		 */
		private void getWrongWordData(){
			// The network call runs on the thread pool; its "message" status is handed to
			// getDataHandler with type 1, meaning "word list loaded".
			Runnable t=new Runnable() {
				@Override
				public void run() {
					resMap=HomeWorkService.getWrongwords(context, unitId,type);
					Message message=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("result", resMap.get("message").toString());
                    bundle.putInt("type", 1);
					message.setData(bundle);
					getDataHandler.sendMessage(message);
				}
			};
			ThreadPoolUtils.execute(t);
		}
		
		/**
		 * Runs on the main thread and handles both background tasks: type 1 comes from the list
		 * fetch and type 2 from doSubmit. Status "1" is success, "500" and "0" show error toasts,
		 * "-1" ends the session, and any other value is ignored.
		 */
		Handler getDataHandler=new Handler(){
			public void handleMessage(Message msg) {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					String result = msg.getData().getString("result");
					int type=msg.getData().getInt("type");
					msg.getData().getInt("height");
					if(result.equals("500")){
						 Toast.makeText(getApplicationContext(), "网络超时或出错!", Toast.LENGTH_LONG).show();
				         if(proDialog!=null){
		                	  proDialog.dismiss();
		                }
					}else if(result.equals("0")){
						 Toast.makeText(StudentWrongRead_p1.this, "连接错误或超时", Toast.LENGTH_LONG).show();
					}else if (result.equals("1")) {
						if(type==1){
							showWrongData();
						}else if(type==2){
							// A successful save counts as a correct answer, so handlerSubmit marks
							// the word right before advancing.
							handlerSubmit(true);
						}
					} else if (result.equals("-1")) {
						PublicUtils.SessionOut(getApplicationContext());
					}
				}

		};
		/**
		 * Threshold that progressHandler compares against; readingWithProess is called with the
		 * same total of 100, so a recording ends when its progress reaches 100.
		 */
		private int total = 100;
		
		/**
		 * @category 录音进度条回调
		 */
		Handler progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				int pro=msg.getData().getInt("size");
				btn_reading.setProgress(pro);
				if (pro >= total) {
					stopRecorder();
					btn_reading.setProgress(0);
					btn_reading.setTag(null);
					setReplayBtn(progress_replay, true);
				}
			}
		};
		private TextView txt_title;
		private RoundProgressBar nowRoundPro;
		private Button but_code;
		private TextView answertxt;
		/**
		 * Shows the score sent by showResult. The score row's child 0 is the number and child 2
		 * the level icon. Levels 1 and 2 also slide img_score in and slide it out again after 3000
		 * ms; any other level hides the icon.
		 */
		Handler readingHandler = new Handler() {
			public void handleMessage(Message msg) {
				setNextBtn(btn_submit, true);
				LinearLayout parent = reading_score1;
				reading_score1.setVisibility(View.VISIBLE);
				TextView now_textView = (TextView) parent.getChildAt(0);
				ImageView now_imgView = (ImageView) parent.getChildAt(2);
				parent.setVisibility(View.VISIBLE);
				String result = msg.getData().getString("result");
				//解析result数据

				if (now_textView != null) {
					now_textView.setText(String.valueOf(result));
				}
				int level = PublicUtils.getSoreLevel(Integer.valueOf(result));
				if(now_imgView!=null){
					now_imgView.setVisibility(View.VISIBLE);
					if (level == 1 || level == 2) {
						doImgmoview(img_score, true);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								doImgmoview(img_score, false);
							}
						}, 3000);
					}
					if (level == 1) {
						now_imgView.setImageResource(R.drawable.ico_dohomeworklis_1);
					} else if (level == 2) {
						now_imgView.setImageResource(R.drawable.ico_dohomeworklis_3);
					} else {
						now_imgView.setVisibility(View.GONE);
					}
				}
			}

		};
		private SpeechSynthesizer mTts;
		// 初始化SpeechSynthesizer的回调接口
		private InitListener mTtsInitListener = new InitListener() {
			@Override
			public void onInit(int code) {
			}
		};
		private RoundProgressBar btn_playing,btn_reading,progress_replay;
		/**
		 * @category 合成回调监听。
		 */
		private SynthesizerListener mTtsListener = new SynthesizerListener() {
			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos,
					String info) {
				// 合成进度
			}

			@Override
			public void onSpeakPaused() {
			}

			@Override
			public void onSpeakResumed() {
			}

			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {
				btn_playing.setProgress(percent);
				// 播放进度
			}

			@Override
			public void onSpeakBegin() {
				btn_playing.setMax(100);
				System.out.println("sadf");
			}
			@Override
			public void onCompleted(SpeechError arg0) {
				btn_playing.setTag(null);
				btn_playing.setProgress(0);
			}
			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			}
		};
		
		/**
		 * @category 设置控件  
		 */
		private void setListener() {
			// Tapping play while a recording is running cancels it first. Clearing isrunning ends
			// the progress loop and suppresses the pending score, and the engine is stopped.
			btn_playing.setOnClickListener(new View.OnClickListener() {		//朗读
				@Override
				public void onClick(View v) {
					if (nowReobj != null) {
						String s = nowReobj.get("content");
						Integer.parseInt(nowReobj.get("times"));
						String s1 = ServerUrl.SERVER_URL
								+ "/tts/translate_tts.do?engine=yzt&tl=en&q="
								+ s.toLowerCase();
						// 播放前先停止当前播放的 发音 进度条&录制&回放
						if (btn_reading.getTag() != null && nowRoundPro != null) {
							if (btn_reading.getTag() != null) {
								nowRoundPro.setProgress(0);
							}
							isrunning = false;
							nowRoundPro.setTag(null);
							stopRecorder();
						}
						// The "playing" tag blocks overlapping speech until onCompleted clears it.
						if (btn_playing.getTag() == null) {
							btn_playing.setTag("playing");
							 mTts.startSpeaking(s.toLowerCase(), mTtsListener);
						}
					}
				}
			});
			// Recording starts only when no replay is running (tag not "replay") and no recording
			// is active (btn_reading tag null), and only for the two network status values the
			// check accepts; any other status shows a toast.
			btn_reading.setOnClickListener(new View.OnClickListener() {//发音
				@Override
				public void onClick(View v) {
					if (nowReobj != null) {
						String s = nowReobj.get("content");
						int readTime = Integer.parseInt(nowReobj.get("times"));
						if (progress_replay.getTag() == null || !progress_replay.getTag().equals("replay")) {
							if (btn_reading.getTag() == null) {
								int status=PublicUtils.getNetworkType(getApplicationContext());
								if(status==-101||status==TelephonyManager.NETWORK_TYPE_LTE){
									isrunning = true;
									out = null;
									btn_reading.setTag("playing");
									nowRoundPro = btn_reading;
								 	// Uses 100 steps of 1 and the word's "times" value as the
								 	// duration; for example, times 3000 gives 3000*1/100 = 30 ms
								 	// per step, about 3 s in all.
								 	readingWithProess(s, String.valueOf(nowPage),
								 			btn_reading, 100, 1, readTime);
								}else{
									Toast.makeText(StudentWrongRead_p1.this, "网络连接中断，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			});

			progress_replay.setOnClickListener(new View.OnClickListener() {//回放
				@Override
				public void onClick(View v) {
					if (nowReobj != null) {
						String s = nowReobj.get("content");
						int readTime = Integer.parseInt(nowReobj.get("times"));
						// Replay needs a finished recording (tag "finish", set when progress
						// reaches total) and no active recording. The path built here matches the
						// one startRecorder writes for the same page.
						if (progress_replay.getTag() != null) {
							progress_replay.getTag().toString();
						}
						if (progress_replay.getTag() != null
								&& "finish".equals(progress_replay.getTag()
										.toString())
								&& btn_reading.getTag() == null) {
							progress_replay.setTag("replay");
							String mp3File1 = mDir + "wrong_" + nowPage + ".wav";
							recorderFiles.put(String.valueOf(nowPage), mp3File1);
							// Uses 40 steps, so times 3000 gives 3000/40 = 75 ms per step;
							// playWithProess sets the tag back to "finish" afterwards, which
							// allows repeated replays.
							playReplay(progress_replay, 40, 1, readTime);
						}
					}
				}
			});

			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-null tag means submitting is allowed; setNextBtn sets it after a score
					// arrives, and showWrongData sets it on the last word.
					if (btn_submit.getTag() != null) {
							System.out.println("sadf");
							int level = PublicUtils.getSoreLevel(Integer
									.valueOf(allScore));
							if (level == 1 || level == 2) {
								doSubmit();
							} else {
								handlerSubmit(false);
							}
					}
				}
			});

			ico_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClose();
				}
			});
			
			// The listener consumes taps on the overlay so they do not reach the views underneath
			// it.
			close_div.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//复写空白
				}
			});
			
			btn_contiue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//继续答题
					close_div.setVisibility(View.GONE);
				}
			});
			
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//关闭当前页面
					finish();
				}
			});
			
			btn_redo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//从新做
					redo();
				}
			});
		}
		
		/**
		 * @category 点击从新做，去掉已答对的单词
		 */
		private void redo(){
			// Drops every word marked right so a retry covers only the rest. Decrementing i
			// re-checks the index that the next element moved into: for [A(right), B], removing A
			// at i=0 sets i to -1, and the loop then checks B at 0.
			for(int i=0;i<resList.size();i++){
				Map<String, String> reMap=resList.get(i);
				String right =reMap.get("right");
				if(right!=null&&"true".equals(right)){
					resList.remove(reMap);
					i--;
				}
			}
			close_div.setVisibility(View.GONE);
			nowPage=1;
			showWrongData();
			
		}
		
		/**
		 * @category 提交答对的单词
		 */
		private void doSubmit() {
			// The word is Base64-encoded and posted with action saveRightwords. Any exception,
			// such as a network failure or a reply that is not JSON, reports status "0", which
			// shows an error toast and does not advance.
			Runnable t=new Runnable() {
				@Override
				public void run() {
					try{
				    String content=nowReobj.get("content");
					String words = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("action","saveRightwords"); 
					map.put("unitId", unitId);
					map.put("type", type);
					map.put("words",words);
					String jsonStr =PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, true, context);
					JSONObject jsonres=new JSONObject(jsonStr);
					String msg=jsonres.getString("message");
					Message message=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("result", msg);
                    bundle.putInt("type", 2);
					message.setData(bundle);
					getDataHandler.sendMessage(message);
					}catch(Exception e){
						e.printStackTrace();
						Message message=new Message();
						Bundle bundle=new Bundle();
						bundle.putString("result", "0");
						bundle.putInt("type", 2);
						message.setData(bundle);
						getDataHandler.sendMessage(message);
					}
				}
			};
			ThreadPoolUtils.execute(t);
		}
		
		/**
		 * @category 进入下一题，最后一题时关闭页面
		 */
		private void handlerSubmit(boolean right){
			// The "right" flag is what redo later uses to remove the word. On the last word
			// nowPage equals the list size, for example 5 of 5, and the activity finishes instead
			// of advancing.
			if(right){
				nowReobj.put("right", "true");
			}
			if (nowPage < resList.size()) {
				nowPage++;
				showWrongData();
			} else {
				finish();
			}
		}
		
		/**
		 * @category 点击关闭
		 */
		private void doClose() {
			// Audio is paused before the overlay appears, so nothing keeps playing behind the
			// continue, close and redo choices.
			doPause();
			close_div.setVisibility(View.VISIBLE);
		}
		
		// 导入数据
		private void showWrongData() {
			// Resets the per-word state first (score row, submit, replay, allScore, badge) so
			// nothing carries over from the previous word.
			reading_score1.setVisibility(View.GONE);
			setNextBtn(btn_submit, false);
			setReplayBtn(progress_replay, false);
			allScore = 0;
			img_score.setVisibility(View.INVISIBLE);
			resList = (List<Map<String, String>>) resMap.get("resMapList");
			// On the last word, the submit button gets a non-null tag and its submit label
			// straight away, after setNextBtn has cleared it.
			if(resList.size()==nowPage){
				btn_submit.setTag("finish");
				btn_submit.setText("提交");
			}
			if (resList!=null&&resList.size()>0) {
				String poss = nowPage + "/" + resList.size();
				progressBar.setMax(resList.size());
				txt_title.setText(poss);
				progressBar.setProgress(nowPage);
				// nowPage is 1-based, so page 3 shows index 2, and the title reads "3/10" for a
				// list of ten.
				nowReobj = resList.get(nowPage - 1);
				String content = nowReobj.get("content");
				String s=nowReobj.get("times");
				txtconent.setText(content);
			}
		}
		
		/**
		 * @category 回放按钮初始化
		 * @param replay
		 * @param able
		 */
		private void setReplayBtn(RoundProgressBar replay, boolean able) {
			// Tag "finish" is the flag the replay click checks; null disables replay, and the gray
			// color shows that state.
			if (able) {
				replay.setTextColor(getResources().getColor(R.color.titlebar_blue));
				replay.setTag("finish");
			} else {
				replay.setTextColor(getResources().getColor(R.color.gray4));
				replay.setTag(null);
			}
		}
		
		/**
		 * @category 提交按钮初始化
		 */
		private void setNextBtn(TextView nextBtn, boolean able) {
			// Tag "true" is what the submit click checks; the blue or gray look follows the same
			// state.
			if (able) {
				nextBtn.setTag("true");
				nextBtn.setBackgroundResource(R.drawable.btn_wrongwordsubmit_blue);
				nextBtn.setTextColor(getResources().getColor(R.color.white));
			} else {
				nextBtn.setTag(null);
				nextBtn.setBackgroundResource(R.drawable.btn_wrongwordsubmit_gray);
				nextBtn.setTextColor(getResources().getColor(R.color.lightgray3));
			}
		}

		/**
		 * @category 播放百分比
		 */
		private void playWithProess(final RoundProgressBar roundPro,
				final int total, final int speed, final int finishSec) {
			// Steps from 0 to total by speed and sleeps perTime ms between steps, where perTime =
			// finishSec*speed/total with integer division. For example, 2000 ms over 40 steps of 1
			// gives 50 ms per step.
			roundPro.setMax(total);
			roundPro.setProgress(0);
			final int perTime = finishSec * speed / total;
			new Thread(new Runnable() {
				@Override
				public void run() {
						int progress = 0;
						while (progress < total) {
							progress += speed;
							System.out.println(progress);
							roundPro.setProgress(progress);
							try {
								Thread.sleep(perTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						roundPro.setProgress(0);
						// A replay returns its tag to "finish" so it can be played again; any
						// other use clears the tag.
						Object rp = roundPro.getTag();
						if (rp != null && rp.toString().equals("replay")) {
							roundPro.setTag("finish");
						}else{
							roundPro.setTag(null);
						}
				}
			}).start();
		}
		
		/**
		 * 播放MP3文件
		 */
		void play(final String mp3File, final CompletionCallBack ccb,
				final RoundProgressBar roundPro, final int total,
				final int speed, final int finishSec) {
			try {
				// A TTS URL is not played as a file; the text after "en&q=" (5 characters past the
				// marker's start) is spoken instead, so "...en&q=Apple" speaks "apple".
				if(mp3File.contains("translate_tts.do")){
					String content=mp3File.substring(mp3File.lastIndexOf("en&q=")+5,mp3File.length());
					mTts.startSpeaking(content.toLowerCase(), mTtsListener);
				}else{
					 runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					// Any other path goes to a new MediaPlayer, which is prepared synchronously
					// and started; the listeners report status codes (0,2) on prepare and (0,0) on
					// completion or error to the optional callback.
					mp = new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(mp3File);
					mp.prepare();
					mp.start();// 播放音频
					mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int bufferingProgress) {
							// 缓冲进度bufferingProgress
							System.out.println(bufferingProgress);
						}
					});
					// 监听播放是否完成
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// 播放完成,释放资源
							mp.release();
							if (ccb != null) {
								ccb.callPlayStatus(0, 0);
							}
			                 runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
						}
					});
					// 监听音频播放准备情况
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer player) {
							if (ccb != null) {
								ccb.callPlayStatus(0, 2);
							}
							try {
								// The media duration in ms becomes the progress duration, so the
								// ring fills over the length of the clip.
								int miao =mp.getDuration();
								playWithProess(roundPro, total, speed, miao);
							} catch (Exception e) {
								e.printStackTrace();
								roundPro.setTag(null);
							}
			                 runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
						}
					});
					// 设置错误的监听
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Clearing the tag re-enables the button, and reset returns the player
							// to its idle state after the error.
							roundPro.setTag(null);
							mp.reset();
							if (ccb != null) {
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
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * @category 着色进度
		 */
		private void readingWithProess(final String context,final String currIndex, final RoundProgressBar roundPro, final int total,
				final int speed, final int finishSec) {
			try {
				ThreadPoolUtils.execute(playSystemSound);
				// Gives the prompt sound, started on the pool, one second before recording begins.
				// The rest runs from progressHandler after that delay, so the calling thread is not
				// blocked.
				progressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				// The user may have tapped play during the one-second delay; isrunning is then
				// false and recording never starts.
				if (!isrunning) {
					return;
				}
				out = null;
				roundPro.setMax(total);
				roundPro.setProgress(0);
				// Same integer formula as playWithProess; a "times" value below 100 with these
				// arguments gives 0, so the ticks are sent without any pause.
				final int perTime = finishSec * speed / total;
				startRecorder(currIndex,context);
				Thread progresThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							int progress = 0;
							// Each tick sends its value to progressHandler, which stops the
							// recording when the value reaches total; clearing isrunning ends the
							// loop early.
							while (progress < total && isrunning) {
								progress += speed;
								System.out.println(progress);
							    Message message=new Message();
							    Bundle bundle=new Bundle();
							    bundle.putInt("size", progress);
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
				});
				ThreadPoolUtils.execute(progresThread);
				}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 开始录音
		 */
		private void startRecorder(String currIndex,String context) {
			// The file is named after the page index, for example mDir + "wrong_3.wav", and its
			// parent directories are created if missing. The word text and path are handed to the
			// engine, and any exception is only printed.
			try {
				String rawPath = mDir + "wrong_" + currIndex
						+ ".wav";
				File file = new File(rawPath);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				singBaseEngine.startSingEngine(context,rawPath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Results are dropped unless a recording session is still active. For code 0 the "overall"
		 * value is truncated, so 87.6 becomes 87, and stored in allScore; any other code reports
		 * "0". A parse failure sends nothing, so submit stays disabled.
		 */
		private void showResult(final int code, final String resultJson) {
			if (isrunning) {
				try {
					String score = "0";
					Message message=new Message();
					Bundle bundle=new Bundle();
					if (code == 0) {
						JSONObject json = new JSONObject(resultJson);
						double r = json.getJSONObject("result").getDouble("overall");
						int a = (int) r;
						allScore=a;
						score=String.valueOf(a);
						bundle.putString("result", score);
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
		
		private void stopRecorder() {
			try {
				singBaseEngine.stopEngine();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * @category 播放测试发音文件 回放
		 */
		final void playReplay(final RoundProgressBar roundPro, final int total,
				final int speed, final int finishSec) {
			// A missing or empty path does nothing. Otherwise a PCM player thread plays the file,
			// and its onPrepare callback starts the progress ring.
			String path = recorderFiles.get(String.valueOf(nowPage));
			if(path!=null&&!path.equals("")){
				mPlayPcmThread = new PlayPcmThread(path);
				mPlayPcmThread.setPlayerListener(new IPlayListener() {
					@Override
					public void onPrepare() {
						playWithProess(roundPro, total, speed, finishSec);
					}
					@Override
					public void onPlayEnd() {
						
					}
				});
				mPlayPcmThread.start(); // 开始播放录音
			 }
		}
		
		/**
		 * @category 失去焦点 暂停播放
		 */
		private void doPause(){
			// Stops speech and PCM replay, then pauses the media player if it is playing, or
			// stops, releases and clears it otherwise. Any exception is printed and not rethrown,
			// so the caller continues.
			try{
			mTts.stopSpeaking();
			if(mPlayPcmThread!=null){
				mPlayPcmThread.reqStop();
			 }
			if(mp!=null){
			  if(mp.isPlaying()){
				  mp.pause();
			  }else{
				  mp.stop();
				  mp.release();
				  mp = null;
			  }
			}
			}catch(Exception e){
			    e.printStackTrace();	
			}
		}
		
		@Override
		protected void onPause() {
			// Halting audio here keeps playback from continuing when the activity leaves the
			// foreground; StatService gets the matching pause and resume calls for page
			// statistics.
			doPause();
			super.onPause();
			StatService.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			StatService.onResume(this);
		}

		@Override
		protected void onDestroy() {
			// Removes the activity from the shared list and stops the recording engine and speech
			// before teardown.
			PublicUtils.activityList.remove(this);
			stopRecorder();
			mTts.stopSpeaking();
			super.onDestroy();
		}
		
		/**
		 * @category 弹窗动画
		 * @param fromView
		 * @param isdown
		 */
		private void doImgmoview(final ImageView fromView, final Boolean isdown) {
			// Slides the view vertically with absolute offsets. Showing moves it from -200 dip,
			// converted to pixels, down to 0; hiding moves it from 0 up to -400 raw pixels and
			// then makes it invisible. X goes from 1 to 0 pixels.
			fromView.setVisibility(View.VISIBLE);
			int start = 0, end = 0;
			if (isdown) {
				start = -200;
				end = 0;
			} else {
				start = 0;
				end = -400;
			}
			Animation translateAnimation = new TranslateAnimation(
					1.0f, 0.0f,
					PublicUtils.getPixelByDip(this, start), end);
			translateAnimation.setDuration(1000);
			fromView.startAnimation(translateAnimation);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isdown) {
						fromView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back shows the close overlay and skips super, so the default back handling in
			// onKeyDown does not run; every other key goes to super.
			boolean val = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 点击返回键
				close_div.setVisibility(View.VISIBLE);
			} else {
				val = super.onKeyDown(keyCode, event);
			}
			return val;
		}


		/**
		 * Begin, end, volume, VAD, buffer and readiness callbacks from the engine have empty
		 * bodies; only onResult changes state.
		 */
		@Override
		public void onBegin() {
		}


		
		public interface RefreshListener{
			public void onRefresh();
		}

		@Override
		public void onResult(JSONObject jsonObject) {
			// Engine results are passed on as a JSON string with code 0, so showResult always
			// takes its parsing branch for them.
			String result = jsonObject.toString();
			showResult(0, result);
		}

		@Override
		public void onEnd(int errorCode, String errorMessage) {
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
}
