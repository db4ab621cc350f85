/*
 * Shows a student's latest homework score and a per-item breakdown, loaded by two independent
 * requests whose results both arrive on getDataHandler. loadData starts getScoreResult for the
 * unit/subject/item tree and getLastScoreData for the summary ScoreBean, and the handler routes
 * each message to showLastScoreView or showHomeWorkList. Those builders share offheight and
 * homeWorkHeight, which measureFrame_bg adds to allHeight to size the background frame. The
 * summary can play a recording through MiniPlayer, and wrong words or tapped sentence words play a
 * server text-to-speech clip. Pull-to-refresh reruns loadData.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.HomeWorkService;
import cn.teltaren.yzt.homework.HomeworkBean;
import cn.teltaren.yzt.homework.ScoreBean;
import cn.teltaren.yzt.homework.SubjectBean;
import cn.teltaren.yzt.homework.UnitBean;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.MiniPlayer;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.WordClickPlayCallBack;
import cn.teltaren.yzt.util.widget.RTPullScrollView;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.SSBuilder;
import cn.teltaren.yzt.util.yzs.Word;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 学生成绩页面
 */
public class StudentScoreActivity extends Activity implements RTPullScrollView.RefreshListener {

	private RTPullScrollView home_scrollview;
	private LinearLayout headloading;
	private ImageView score_result_img,scoreplyimg;
	private TextView score_resultname_txt,score_num_txt;
	private TextView score_datetime;
	private Button score_name_btn;
	private TextView txt_score_isadd;
	private TextView btn_back;
	
	private TextView txt_scoretitle;
	private RelativeLayout layout_userinfo;
	private RelativeLayout score_frame_bg;
	private RelativeLayout playbtn;
	private LinearLayout scorerasing_div,scorerasing_div_nodata;
	private RelativeLayout score_data_div,score_headdata_div,score_nodata_div,score_warning_div;
	
	private TextView txt_bad;
	private PreferencesUtils preference;
	private UserBean userBean = null;
	//孩子数据
	private List<ChildBean> childList=null;
	
	private ChildBean childBean;
	/**
	 * Written by the background task in getLastScoreData and read on the UI thread by
	 * showLastScoreView and the play button; it stays null until the first summary load returns.
	 */
	private ScoreBean lastscoreBean;
	/**
	 * Set by the getScoreResult callback only when the service returns a bean; read by
	 * showHomeWorkList.
	 */
	private HomeworkBean homeworkBean;
	
	private Context context;
	LayoutInflater inflater;

	private LinearLayout scoretitle3;
	String dateStr=null;
	private String currDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Width in pixels from index 0 of PublicUtils.getDisplay; showLastScoreView compares it with
	 * 600 to pick a 65 dip or 60 dip row height.
	 */
	int screenWidth = 0;
	
	private LinearLayout frame_score_result;
	private TextView txt_comment;
	
	/**
	 * Created on the first play-button click and reused afterwards; onPause pauses it and
	 * onDestroy destroys it.
	 */
	private MiniPlayer player;
	private CompletionCallBack callback;

	private ProgressDialog proDialog;
	/**
	 * Base frame height; it starts as 400 in dip and is converted to pixels once in findView, so
	 * later code treats it as pixels.
	 */
	private int allHeight = 400;
	/**
	 * Extra frame height in pixels for the wrong-word rows, rebuilt by each showLastScoreView
	 * call.
	 */
	private int offheight = 0;
	/**
	 * Extra frame height for the homework list; it is summed in dip inside showHomeWorkList and
	 * converted to pixels at its end.
	 */
	private int homeWorkHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_score);
		// Registers in the shared activity list so doBackAction can finish it together with other
		// screens; onDestroy removes it again.
		PublicUtils.activityList.add(this);
		context=this;
		// Views must be found before listeners attach and before loadData, whose handler writes
		// into them.
		findView();
		setListener();
		loadData();
	}
	
	private void findView() {
		home_scrollview=(RTPullScrollView)findViewById(R.id.home_scrollview);
		
		headloading = (LinearLayout)findViewById(R.id.headloading);
		
		score_result_img=(ImageView)findViewById(R.id.score_result_img);
		scoreplyimg=(ImageView)findViewById(R.id.scoreplyimg);
		score_resultname_txt=(TextView)findViewById(R.id.score_resultname_txt);
		score_num_txt=(TextView)findViewById(R.id.score_num_txt);
		score_datetime=(TextView)findViewById(R.id.score_datetime);
		score_name_btn=(Button)findViewById(R.id.score_name_btn);
		txt_score_isadd=(TextView)findViewById(R.id.txt_score_isadd);
		btn_back=(TextView)findViewById(R.id.btn_back);
		txt_scoretitle=(TextView)findViewById(R.id.txt_scoretitle);
		txt_bad=(TextView)findViewById(R.id.txt_bad);
		
		layout_userinfo=(RelativeLayout)findViewById(R.id.layout_userinfo);
		score_frame_bg=(RelativeLayout)findViewById(R.id.score_frame_bg);
		
		playbtn=(RelativeLayout)findViewById(R.id.score_bluelightbtn);
		scorerasing_div=(LinearLayout)findViewById(R.id.scorerasing_div);
		score_nodata_div=(RelativeLayout)findViewById(R.id.score_nodata_div);
		score_data_div=(RelativeLayout)findViewById(R.id.score_data_div);
		score_headdata_div=(RelativeLayout)findViewById(R.id.score_headdata_div);
		scorerasing_div_nodata=(LinearLayout)findViewById(R.id.scorerasing_div_nodata);
		score_warning_div=(RelativeLayout)findViewById(R.id.score_warning_div);
		
		scoretitle3=(LinearLayout)findViewById(R.id.scoretitle3);
		frame_score_result=(LinearLayout)findViewById(R.id.frame_score_result);
		
		txt_comment=(TextView)findViewById(R.id.txt_comment);
		
		// The selected child comes from a static field on MainTabActivity; when it is null the
		// name button keeps its layout text.
		childBean= MainTabActivity.childBean;
		if(childBean!=null){
			score_name_btn.setText(childBean.getChildname());
		}
		txt_bad.setVisibility(View.GONE);
 
		home_scrollview.setHeadView(headloading);
		// Sized again after each load, once offheight or homeWorkHeight have changed.
		measureFrame_bg();
		screenWidth =PublicUtils.getDisplay(this)[0];
		
		
		allHeight=PublicUtils.getPixelByDip(this, allHeight);
		offheight=PublicUtils.getPixelByDip(this, offheight);
		
		inflater=LayoutInflater.from(this);
		
		// Hidden until loadData shows it; showHomeWorkList hides it again when there are no units.
		scoretitle3.setVisibility(View.GONE);
	}
	

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				doBackAction();
			}
			
		});
		
		//下拉刷新监听
		home_scrollview.setRefreshListener(this);
		
		playbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh one-element play list is built on every click and handed to the player
				// when playback starts.
				ArrayList<String> paths = new ArrayList<String>();
					// lastscoreBean is filled only by the background load, so the button does
					// nothing until a score has loaded.
					if (lastscoreBean == null) {
						return;
					}
					String mp3path = ServerUrl.SERVER_URL + lastscoreBean.getMp3path();
					// Only a non-empty recording path enables playback; otherwise the warning area
					// is shown and the button is greyed, until showLastScoreView resets both.
					if (lastscoreBean.getMp3path() != null
							&& lastscoreBean.getMp3path().length() > 0) {
						if(mp3path!=null && !"".equals(mp3path)){
							if(mp3path.matches("http:.*")){
								
							}
							else{
								mp3path = ServerUrl.SERVER_URL + mp3path;
							}
							paths.add(mp3path);
						}
					
						// The player and its callback are made once; the callback shows the pause
						// icon while the status is PLAYING and the play icon for every other
						// status.
						if (player == null) {
							player = new MiniPlayer(paths);
							player.setContext(context);
							callback = new CompletionCallBack() {
	
								@Override
								public void callPlayStatus(int curModul,int playStatus) {
									switch (playStatus) {
									case MiniPlayer.PLAYING:
										scoreplyimg
												.setBackgroundResource(R.drawable.ico_scorepause);
										break;
									default:
										scoreplyimg
												.setBackgroundResource(R.drawable.ico_scoreplay);
										break;
									}
								}

								@Override
								public void changePosition(int curModul, int max,
										int current) {
	
								}
							};
							player.setCallBack(callback);
						}
						// Acts as a toggle: a playing recording is paused, and in any other state
						// the current list is played.
						if (player.getPlayStatus() == MiniPlayer.PLAYING) {
							scoreplyimg.setBackgroundResource(R.drawable.ico_scoreplay);
							player.onPaused();
						} else {
							player.setPlayList(paths);
							scoreplyimg.setBackgroundResource(R.drawable.ico_scorepause);
							player.onPlay(true);
						}
					} else {
						score_warning_div.setVisibility(View.VISIBLE);
						playbtn.setBackgroundResource(R.drawable.btn_homeworkgray1);
					}
			}
		}); 

	} 

	/**
	 * When the screen was opened with the "isdohomeWork" extra set, every registered activity
	 * other than MainTabActivity is finished, the first MainTabActivity found is started again,
	 * the shared list is cleared and this screen finishes. Without that extra, or with no extras
	 * at all, it just finishes.
	 */
	private void doBackAction() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			boolean ishomework = bundle.getBoolean("isdohomeWork");
			
			if(ishomework) {
				// finish() returns before onDestroy runs, so the list is not shrunk by onDestroy
				// while this loop walks it.
				for (int i = 0; i < PublicUtils.activityList.size(); i++) {
				    Activity act = PublicUtils.activityList.get(i);
				    if(!(act instanceof MainTabActivity)) {
				        act.finish();
				    }
				}
				
				for (int i = 0; i < PublicUtils.activityList.size(); i++) {
				    Activity act = PublicUtils.activityList.get(i);
				    if(act instanceof MainTabActivity) {
				        Intent inte = new Intent();
				        inte.setClass(this, act.getClass());
				        startActivity(inte);
				        
				        PublicUtils.activityList.clear();
				        this.finish();
				        break;
				    }
				}
				return;
			}
		}
		finish();
	}
	
	/**
	 * Sets the frame's layout height to allHeight + offheight + homeWorkHeight, all in pixels when
	 * used; for example 800 + 260 + 400 gives 1460 px.
	 */
	private void measureFrame_bg() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) score_frame_bg
				.getLayoutParams();
		int chanageHeight = allHeight
				+ offheight+homeWorkHeight;
		lp.height = chanageHeight;
		score_frame_bg.setLayoutParams(lp);
	}

	/**
	 * Shows the homework title row and fires both requests; it runs on create and on every
	 * pull-to-refresh, and each builder clears its container first so reruns don't duplicate
	 * views.
	 */
	private void loadData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			bundle.getBoolean("isdohomeWork");
		}
		scoretitle3.setVisibility(View.VISIBLE);
		
		getScoreResult();
		getLastScoreData();
	}

	/**
	 * 获取作业结果
	 */
	private void getScoreResult() {
		// The optional "dateStr" extra selects which day's result is fetched; a null date is
		// passed to the service as is, and with no extras at all the back button is hidden.
		Bundle bundle = getIntent().getExtras();
		dateStr=null;
		if(bundle!=null){
			dateStr=bundle.getString("dateStr");
		}else{
			btn_back.setVisibility(View.GONE);
		}
		// The result reaches the UI through getDataHandler with type 2, which for result "1" skips
		// the summary and only rebuilds the homework list.
		HomeWorkService.getScoreResult(context,dateStr,new HomeWorkService.ReturnHandler(){

			@Override
			public void doSuccess(HomeworkBean homeworkBean) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				if(homeworkBean == null) {
					bundle.putString("result", "500");
				} else {
					bundle.putString("result", "1");
					bundle.putInt("type", 2);
					message.setData(bundle);
					// Stored before the message is sent so showHomeWorkList sees it when the
					// handler runs.
					StudentScoreActivity.this.homeworkBean = homeworkBean;
				}
				getDataHandler.sendMessage(message);
			}
			
		});
	}

	
	/**
	 * Same date rule as getScoreResult; the date is copied to a final local because the Runnable
	 * runs later on the pool, while dateStr is reset by each load.
	 */
	private void getLastScoreData() {
		Bundle bundle = getIntent().getExtras();
		dateStr=null;
		if(bundle!=null){
			dateStr=bundle.getString("dateStr");
		}else{
			btn_back.setVisibility(View.GONE);
		}
		final String dateFinal = dateStr;
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the map's "scoreBean" fills lastscoreBean and its
				// "message" code is what the handler interprets: "1" data, "0" none, "500" error,
				// "-1" session out.
				Map<String, Object> resMap = HomeWorkService.getscorebydate(StudentScoreActivity.this,dateFinal);
				lastscoreBean = (ScoreBean) resMap.get("scoreBean");
				String result = (String) resMap.get("message");
				Message message= new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				// Type 1 tells the handler to draw the summary before the homework list.
				bundle.putInt("type", 1);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(runable);

	}

	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views even when sent from a pool thread. Every message hides the pull header; "500"
	 * and "0" draw the error or empty summary, "1" draws the summary for type 1 and then the
	 * homework list for types 1 and 2, and "-1" goes to PublicUtils.SessionOut. Other types with
	 * "1" return without drawing.
	 */
	Handler getDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			headloading.setVisibility(View.GONE);
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			if (result != null) {
				if (result.equals("500")) {
					showLastScoreView(-1);
					Toast.makeText(getApplicationContext(), "网络超时或出错!",
							2).show();
					if (proDialog != null) {
						proDialog.dismiss();
					}
				} else if (result.equals("0")) {
					showLastScoreView(0);
					if (proDialog != null) {
						proDialog.dismiss();
					}
				} else if (result.equals("1")) {
					switch (type) {
					case 1: 
						showLastScoreView(1);
						break;
					case 2: 
						break;
					default:
						return;
					}

					showHomeWorkList();
				}else if (result.equals("-1")) {
					PublicUtils.SessionOut(context);
				}
			}
		}
	};

	/**
	 * 
	 * @param type
	 *            -1 请求出错, 0 没有数据, 1 显示成绩
	 */
	private void showLastScoreView(int type) {
		// Resets everything an earlier call changed (warning, button background, word rows,
		// offheight) and ends the pull refresh, then resizes the frame, so types -1 and 0 only
		// leave this reset state.
		txt_bad.setVisibility(View.GONE);
		score_resultname_txt.setVisibility(View.VISIBLE);
		score_result_img.setVisibility(View.VISIBLE);
		offheight = 0;
		score_warning_div.setVisibility(View.GONE);
		playbtn.setBackgroundResource(R.drawable.ico_score_lightbulebtn);
		scorerasing_div.removeAllViews();
		home_scrollview.finishRefresh();
		measureFrame_bg();
		// Only type 1 or above reads lastscoreBean, which must then be non-null with numeric score
		// and isadd strings, since Integer.valueOf throws otherwise.
		if (type >= 1) {
			score_nodata_div.setVisibility(View.GONE);
			score_data_div.setVisibility(View.VISIBLE);
			score_headdata_div.setVisibility(View.VISIBLE);
			score_datetime.setText(lastscoreBean.getDate());
			txt_scoretitle.setText(lastscoreBean.getHomework());
			String levelStr=lastscoreBean.getLevel();
			// A level text of "差" is shown as "已完成" instead.
			if(levelStr!=null && levelStr.equals("差")){
				levelStr="已完成";
			}
			score_resultname_txt.setText("成绩 : "+levelStr);
			int score = Integer.valueOf(lastscoreBean.getScore());
			// The numeric score decides icon and comment: levels 1 to 3 each get an image, and any
			// other level hides the image and level text and shows txt_bad.
			int level=PublicUtils.getSoreLevel(score);
			String order = lastscoreBean.getSubmitorder();
			int isadd = Integer.valueOf(lastscoreBean.getIsadd());
			String[] warnWords = null;
			// Wrong words arrive as one comma-separated string; an empty string splits to a single
			// empty element, which the check below treats as no words.
			if (lastscoreBean.getWrongword() != null) {
				warnWords = lastscoreBean.getWrongword().split(",");
			}
			
			if (level == 1) {
				score_result_img.setBackgroundResource(R.drawable.ico_score_results);
				txt_comment.setText(ScoreResultUtil.getScoreResultStr(1));
			} else if (level == 2) {
				score_result_img.setBackgroundResource(R.drawable.ico_score_results1);
				txt_comment.setText(ScoreResultUtil.getScoreResultStr(2));
			} else if (level == 3) {
				txt_comment.setText(ScoreResultUtil.getScoreResultStr(3));
				score_result_img.setBackgroundResource(R.drawable.ico_score_results2);
			} else {
				txt_comment.setText(ScoreResultUtil.getScoreResultStr(3));
				score_result_img.setVisibility(View.INVISIBLE);
				score_resultname_txt.setVisibility(View.INVISIBLE);
				txt_bad.setVisibility(View.VISIBLE);
			}
			score_num_txt.setText(order);
			if (isadd == 0) {
				txt_score_isadd.setText("按时完成");
			} else {
				txt_score_isadd.setText("补交完成");
			}
			
			if (warnWords != null && warnWords.length > 0&& warnWords[0].length() > 0) {
				scorerasing_div_nodata.setVisibility(View.GONE);
				scorerasing_div.setVisibility(View.VISIBLE);
				int allSize = warnWords.length;
				int pageSize = 2;
				// Ceiling division lays the words out two per row: 5 words give (5 + 1) / 2 = 3
				// rows, and the last row's second cell (index 5) is made invisible so both cells
				// keep equal weight.
				int totalPage = (allSize + pageSize - 1) / pageSize;
				offheight = 0;
				for (int i = 0; i < totalPage; i++) {
					LinearLayout alllayout = new LinearLayout(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 20, 0, PublicUtils.getPixelByDip(this, 8));
					alllayout.setOrientation(LinearLayout.HORIZONTAL);
					alllayout.setLayoutParams(lp);
					int nowcount = pageSize * i;
					scorerasing_div.addView(alllayout);
					for (int j = nowcount; j < nowcount + pageSize; j++) {
						View scoreView = getLayoutInflater().inflate(R.layout.student_score_item1, null);
						alllayout.addView(scoreView);
						LinearLayout.LayoutParams lpchild = (LinearLayout.LayoutParams) scoreView.getLayoutParams();
						lpchild.weight = 1.0f;
						lpchild.setMargins(0, 0, 20, 0);
						scoreView.setLayoutParams(lpchild);
						TextView scoreTxt = (TextView) scoreView.findViewById(R.id.score_txt);
						ImageView img_play = (ImageView) scoreView.findViewById(R.id.img_play);
						// The cell's background must be an AnimationDrawable; frame 2 is shown at
						// rest and is restored whenever word playback stops.
						final AnimationDrawable anim = (AnimationDrawable) img_play.getBackground(); 
						anim.selectDrawable(2);
						if (j < allSize) {
							final String words = warnWords[j];
							scoreTxt.setText(words);
							scoreView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each tap creates its own MediaPlayer, released on completion
									// or error, so taps on different words play independently.
									MediaPlayer mediaPlayer = new MediaPlayer();
									anim.stop(); 
									anim.start(); 
									try {
										// The word is URL-encoded into the text-to-speech query;
										// prepareAsync keeps the UI thread free and onPrepared
										// starts playback.
										String url = ServerUrl.SERVER_URL + "/tts/translate_tts.do?engine=yzt&tl=en&q=" + URLEncoder.encode(words, "UTF-8");
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
											@Override
											public void onPrepared(MediaPlayer arg0) {
												arg0.start();
											}
										});
										mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
											@Override
											public boolean onError(MediaPlayer arg0, int what, int extra) {
												stopWordPlay(arg0, anim);
												return true;
											}
										});
										mediaPlayer.setDataSource(url);
										mediaPlayer.prepareAsync();
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
											@Override
											public void onCompletion(MediaPlayer arg0) {
												anim.stop();
												anim.selectDrawable(2);
												arg0.stop();
												arg0.reset();
												arg0.release();
											}
										});
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
										stopWordPlay(mediaPlayer, anim);
									} catch (IllegalStateException e) {
										e.printStackTrace();
										stopWordPlay(mediaPlayer, anim);
									} catch (IOException e) {
										e.printStackTrace();
										stopWordPlay(mediaPlayer, anim);
									}

								}
							});
						} else {
							scoreView.setVisibility(View.INVISIBLE);
						}
					}
					// Each row adds 65 dip to the frame on screens at most 600 px wide and 60 dip
					// otherwise; 3 rows on a 480 px screen add 195 dip.
					if(screenWidth<=600){
						offheight+=PublicUtils.getPixelByDip(this, 65);
					}else{
						offheight+=PublicUtils.getPixelByDip(this, 60);
					}
				}
			} else {
				// With no wrong words, one row's height is still reserved for the no-data message.
				if(screenWidth<=600){
					offheight+=PublicUtils.getPixelByDip(this, 65);
				}else{
					offheight+=PublicUtils.getPixelByDip(this, 60);
				}
				scorerasing_div_nodata.setVisibility(View.VISIBLE);
				scorerasing_div.setVisibility(View.GONE);
			}
			measureFrame_bg();
		}
	}

	/**
	 * Releases the player and returns the animation to its resting frame; shared by a word cell's
	 * error listener and its exception paths.
	 */
	private void stopWordPlay(MediaPlayer mp, AnimationDrawable anim) {
		mp.release();
		anim.stop();
		anim.selectDrawable(2);
	}

	// 点击单词时高亮并朗读该单词
	private void setTextTochListener(final TextView textView, final SpannableString span){
		// On touch down the tap is mapped to a character offset through the TextView layout; the
		// word search runs on the pool, and returning false lets other touch handling continue.
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v instanceof TextView) {
						Layout layout = ((TextView) v).getLayout();
						int x = (int) event.getX();
						int y = (int) event.getY();
						final int line = layout.getLineForVertical(y);
						final int characterOffset = layout.getOffsetForHorizontal(line, x);
						
						final String ss = ((TextView) v).getText().toString();

						ThreadPoolUtils.execute(new Runnable() {
							
							@Override
							public void run() {
								int size = 0; 
								String[] strs = ss.toString().split( " "); 
								for(String s:strs ){
									size += s.length()+1; 
									if(size < characterOffset){
										continue; 
									}
									final int start = size-s.length()-1; 
									final int end = size-1;
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Span changes touch the TextView, so they are posted
											// to the UI thread; the grey background marks the word
											// while it plays.
											span.setSpan(new BackgroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
											textView.setText(span);
										}
									});
									
									WordClickPlayCallBack wordClickPlayCallBack = new WordClickPlayCallBack(span, start, end);
									
									// Digits are dropped and, when a full-width colon is present,
									// only the text after the first one is kept, so a "name：word"
									// token speaks just the word; the result is lower-cased before
									// it goes into the query.
									s = s.replaceAll("\\d+", ""); 
									if(s.contains("：")){
										s = s.split("：", -1)[1];
									}
									String mp3File = ServerUrl.SERVER_URL + "/tts/translate_tts.do?engine=yzt&tl=en&q=" +s.toLowerCase();
									// Called on the pool thread, which play needs because it
									// prepares synchronously.
									play(mp3File, wordClickPlayCallBack, span, start, end, textView);
									break; 
								}
							}
						});
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Plays one clip using a blocking prepare() followed by start(), so callers run it off the UI
	 * thread. The completion and error listeners and the exception path each reset the word's span
	 * to a white background and, when ccb is non-null, report status 0 to it.
	 */
	void play(String mp3File,final CompletionCallBack ccb,final SpannableString span, final int start, final int end, final TextView tv) {

		final MediaPlayer mp = new MediaPlayer();
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mp3File);
			mp.prepare();
			mp.start();
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp,
						int bufferingProgress) {
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					span.setSpan(new BackgroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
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
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) { 
					mp.reset();//重置为初始状态
					if(ccb!=null){
						ccb.callPlayStatus(0, 0);
					}
					span.setSpan(new BackgroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
					tv.setText(span);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					return false;
				}
			});
		} catch (Exception ex) {
			// Any failure during setup, such as a bad URL or a network error in prepare, releases
			// the player and restores the span on the UI thread.
			ex.printStackTrace();
			mp.release();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					span.setSpan(new BackgroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
					tv.setText(span);
					if(ccb!=null){
						ccb.callPlayStatus(0, 0);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the homework tree: each unit gets a header view, each subject a title view, and
	 * each item a content view whose text SSBuilder builds from per-word scores and which is made
	 * tappable. Height is tallied in dip as 40 per unit, 40 per subject and 60 per item; one unit
	 * with one subject and two items gives 40 + 40 + 120 = 200 dip.
	 */
	@SuppressWarnings("deprecation")
	private void showHomeWorkList() {
		homeWorkHeight = 0;
		scoretitle3.setVisibility(View.GONE);
		// Cleared first so a refresh doesn't append a second copy of the list.
		frame_score_result.removeAllViews();
		if (homeworkBean != null) {
			// getUnitList must be non-null here; an empty list leaves the title row hidden.
			if (homeworkBean.getUnitList().size() > 0) {
				scoretitle3.setVisibility(View.VISIBLE);
				List<UnitBean> unitList = homeworkBean.getUnitList();
				String titleAll = "";
				for (int i = 0; i < unitList.size(); i++) {
					UnitBean uBean = unitList.get(i);
					View view_deeds = inflater.inflate(
							R.layout.student_dohomework_unit, null);
					TextView txt_unit = (TextView) view_deeds
							.findViewById(R.id.txt_unit);
					LinearLayout layout_subject = (LinearLayout) view_deeds
							.findViewById(R.id.layout_subject);
					String unitTitle = uBean.getTitle();
					txt_unit.setText(unitTitle);
					frame_score_result.addView(view_deeds);
					titleAll += unitTitle;
					
					List<SubjectBean> subjectList=uBean.getSubjectList();
					
					homeWorkHeight += 40;
					if(subjectList!=null && subjectList.size()>0){
						for(int j=0;j<subjectList.size();j++){
							homeWorkHeight += 40;
							SubjectBean subjectData=subjectList.get(j);
							View subView = inflater.inflate(
									R.layout.student_dohomework_context, null);
							TextView txt_title = (TextView) subView
									.findViewById(R.id.txt_title);
							TextView view1 = (TextView) subView
									.findViewById(R.id.txt_context);
							RelativeLayout layout = (RelativeLayout) subView.findViewById(R.id.layout_subject_title);
							RelativeLayout layout_content = (RelativeLayout) subView.findViewById(R.id.layout_subject_content);
							String subTitleStr=subjectData.getName();
							titleAll+=subTitleStr;
							txt_title.setText(subTitleStr);
							layout_content.setVisibility(View.GONE);
							layout_subject.addView(subView);
							List<ItemBean> subItemList=subjectData.getUserItemList();
							if(subItemList!=null && subItemList.size()>0){
								for(ItemBean itemBean:subItemList){
									View itemView = inflater.inflate(
											R.layout.student_dohomework_context, null);
									TextView view2 = (TextView) itemView
											.findViewById(R.id.txt_title);
									TextView txt_context_item = (TextView) itemView
											.findViewById(R.id.txt_context);
									TextView txt_score = (TextView) itemView
											.findViewById(R.id.txt_score);
									txt_score.setVisibility(View.VISIBLE);
									RelativeLayout layout_title1 = (RelativeLayout) itemView.findViewById(R.id.layout_subject_title);
									RelativeLayout layout1 = (RelativeLayout) itemView.findViewById(R.id.layout_subject_content);
									RoundProgressBar bar = (RoundProgressBar)itemView.findViewById(R.id.roundProgressBar);
									layout_title1.setVisibility(View.GONE);
									String content = itemBean.getName();
									String author = itemBean.getAuthor();
									layout_subject.addView(itemView);
									if(author!=null && author.length()>0){
										content=author+":"+content;
									}
									// Scores arrive as decimal strings and are truncated for
									// display: "87.6" shows as 87.
									int totalScore = (int)Double.parseDouble(itemBean.getScore());
									txt_score.setText(String.valueOf(totalScore));
									txt_context_item.setText(content);
									txt_context_item.measure(0, 0);
									int height = txt_context_item.getMeasuredHeight();
									homeWorkHeight += 60;
									List<ItemBean> wordList=itemBean.getItemList();
									
									ArrayList<Word> words = new ArrayList<Word>();
									
									// getItemList must be non-null for every item; each entry
									// becomes a one-syllable Word carrying its own score.
									for(int k=0;k<wordList.size();k++){
										ItemBean wordBean=wordList.get(k);
										String text = wordBean.getName();
										int score = (int)Double.parseDouble(wordBean.getScore());
										Word word = new Word();
										word.addSyllable(text, score, 0L, 0L, true);
										words.add(word);
									}
									if(author != null && author.length()>0){
										author=author+" : ";
									};
									Word[] word = new Word[words.size()];
									words.toArray(word);
									// Replaces the plain "author:content" text set above with the
									// scored spannable, and the same span object goes to the touch
									// listener, so later highlights change what is displayed.
									SpannableString ss = SSBuilder.buildStringScore((Context)StudentScoreActivity.this, author, word);
									txt_context_item.setText(ss);
									setTextTochListener(txt_context_item,ss);
								}
							}
						}
					}
				}
			}
		}
		// Converted once here, after the loops, so measureFrame_bg adds pixels.
		homeWorkHeight = PublicUtils.getPixelByDip(this, homeWorkHeight);
		measureFrame_bg();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the recording player and unregisters from the shared list, so doBackAction no
		// longer sees this screen.
		if (player != null) {
			player.onDestroy();
		}
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing on leave keeps the recording from playing in the background; word clips started
		// from the cells are not paused here.
		if (player != null) {
			player.onPaused();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The hardware back key goes through the same unwinding as the on-screen back button and
		// is not passed to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			doBackAction();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	public void onRefresh(RTPullScrollView view) {
		loadData();
	}

}
