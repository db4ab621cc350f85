/*
 * Runs a timed listening-and-speaking mock exam: it loads a saved paper, takes the student through
 * the part1 reading, the part2 question flows and the part3 retell and ask flows, records and
 * scores each answer, then converts, uploads and submits the recordings. Each flow is a chain of
 * play() callbacks, startReadingProess countdowns and delayed nowHandler steps. The chain moves
 * past a recording only when onResult or onEnd reaches a deal...Result method, which advances
 * partNum, pos_question and sort_question and picks the next flow. listenType selects the flow,
 * the scorer and what doContinue restarts. clearView saves progress for that restart.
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
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.pojo.listentest.ListenPage;
import cn.teltaren.yzt.pojo.listentest.ListenQuestion;
import cn.teltaren.yzt.pojo.model.ResponseCode;
import cn.teltaren.yzt.pojo.model.SerializableMap;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.Dialog.DialogListenTest;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.LameUtil;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xs.SingEngine;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself as the speech engine's result listener in onCreate. onResult and onEnd are the
 * only callers of the deal...Result methods, so no recording step leads to the next question any
 * other way.
 */
public class ListenTestMainActivity extends BaseActivity implements SingEngine.ResultListener {
	private TextView btn_exit, txt_alltitle, txt_qu_title, txt_qu_score, txt_qu_ready, txt_context, txt_readleft, txt_readtotals, txt_num,
			txt_num_left, txt_num_right, txt_times, txt_uploading, txt_pass_from, txt_pass_to, txt_lasttext, txt_lefttxt, txt_lefttxt_ico,
			btn_startread;
	private LinearLayout layout_test, layout_playing, layout_pass, layout_readproess, layout_readstep, layout_step_num, layout_recording,
			layout_contextqu, btn_start, layout_step, layout_uploaderror;
	private GifImageView gif_playing, gif_step;
	private ScrollView mainScrollView;
	private RelativeLayout layout_upload;
	private Button btn_submit;
	private Button btn_retry;
	/**
	 * Used for the statistics events. A second field, preference, is declared further down and is
	 * the one queryData reads the paper from. Both come from PreferencesUtils.getnewInstance.
	 */
	private PreferencesUtils preferences;
	/** 评测参考文本 */
	private String tarString;
	private KProgressHUD progressHUD;
	/** 进行中标记 **/
	private boolean isRunning = false;
	/** 暂停标记，暂停后忽略评测结果 **/
	private boolean isContinue = false;
	/** 语音评测引擎 */
	SingBase singBaseEngine;
	/** 录音文件目录 */
	private String mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR_LISTENTEST;
	/**
	 * The single shared player. play() releases and replaces it, its completion listener nulls it,
	 * doPauseAction stops it and getAudioTime also replaces it.
	 */
	MediaPlayer mp = new MediaPlayer();
	/** 当前操作类型枚举 */
	public enum ListType {
		/**
		 * READING reads pageMain "part1", FECHING_1 and FECHING_2 read "part2", and REPORT_1 and
		 * REPORT_2 read "part3". The value also picks the scorer in onResult and onEnd. doSubmit
		 * sets it to null, so after submission starts neither callback nor doContinue matches any
		 * branch.
		 */
		READING, FECHING_1, FECHING_2, REPORT_1, REPORT_2
	};

	/** 当前操作类型枚举 */
	ListType listenType;
	private PowerManager.WakeLock wakeLock; // 保持屏幕常亮变量；
	private ProgressBar readingprogress, recordingprogress;
	private ProgressBar updateProgress, upLoadprogress;
	private PlaySystemSound playStart = null;
	private PlaySystemSound playStop = null;
	private Runnable mrunable;
	private MyCountDownTimer mc;
	private Handler mHandler;
	private GifImageView recordingGif;
	private Context ctx;
	private String paperId;
	private boolean isDebug = false;
	/**
	 * sort_question is the number shown to the student. No code here resets it between parts, so
	 * part3 ask questions are numbered after the part2 questions.
	 */
	private int partNum = 0, sort_question = 0, questionNum = 0;/** 当前部分 */
	/**
	 * Written by clearView each time a flow is entered and copied back by doContinue.
	 */
	private int tempParNum = 0, tempSortQuestion = 0, tempQuestionPos = 0;/** 暂存的进度 */
	/** 总试题Map */
	Map<String, Object> pageMain;
	SerializableMap passMap;
	private Map submitMap;
	/**
	 * Set by showListenTestPage(REPORT_2). doReprtingType2Flow plays the page's shared audio only
	 * while it is true and clears it at once, so later questions of the page go straight to their
	 * countdown.
	 */
	boolean isFirst = false;
	/**
	 * pos_question indexes the question inside the current page. pos_answer indexes the answer
	 * used as reference text and is reset to 0 after every scored question.
	 */
	int pos_question = 0, pos_answer = 0;
	/**
	 * Holds the one pending delayed step. Each multi-step chain reassigns nowRannable to its next
	 * step before posting it, so removeCallbacks in doPauseAction cancels whichever step is
	 * currently waiting.
	 */
	Handler nowHandler;
	Runnable nowRannable;
	ListenPage currListenPage;
	DialogListenTest dialogListen;
	private String subJsonStr;
	/**
	 * Length in whole seconds of the passage audio, written by getMp3Second's prepared listener.
	 * It sizes the "audio" progress bar, and the second playing of a passage reuses the value from
	 * the first.
	 */
	int playsecond = 0;
	/**
	 * Built by initAnswerKey and handed to startSingEngineAsk. For every type other than READING
	 * and REPORT_1, initAnswerKey must run before startRecorder so these arrays belong to the
	 * current question.
	 */
	private JSONArray recordingAnswerArr;
	private JSONArray recordingkeyArr;
	private LinearLayout layout_bottom;
	
	/**
	 * Views must be bound before setListener and queryData, because queryData starts the READING
	 * flow at once and every flow touches them. The engine is initialised before any flow can
	 * reach startRecorder.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.listentest_main);
		// Registration in the shared activity list; onDestroy removes it.
		PublicUtils.activityList.add(this);
		preference = PreferencesUtils.getnewInstance(this);
		findById();
		playStart = new PlaySystemSound(this, "startRecord");
		playStop = new PlaySystemSound(this, "stopRecord");
		singBaseEngine = new SingBase(this, this);
		singBaseEngine.initSingEngine();
		setListener();
		queryData();
	}

	/**
	 * 查找 控件
	 */
	private void findById() {

		progressHUD = KProgressHUD.create(ListenTestMainActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true)
				.setAnimationSpeed(2).setDimAmount(0.5f);
		layout_bottom= (LinearLayout) findViewById(R.id.layout_bottom);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_qu_score = (TextView) findViewById(R.id.txt_qu_score);
		txt_qu_title = (TextView) findViewById(R.id.txt_qu_title);
		txt_qu_ready = (TextView) findViewById(R.id.txt_qu_ready);
		txt_context = (TextView) findViewById(R.id.txt_context);
		btn_startread = (TextView) findViewById(R.id.btn_startread);
		txt_readleft = (TextView) findViewById(R.id.txt_readleft);
		txt_pass_from = (TextView) findViewById(R.id.txt_pass_from);
		txt_pass_to = (TextView) findViewById(R.id.txt_pass_to);

		txt_times = (TextView) findViewById(R.id.txt_times);
		txt_num = (TextView) findViewById(R.id.txt_num);
		txt_num_left = (TextView) findViewById(R.id.txt_num_left);
		txt_num_right = (TextView) findViewById(R.id.txt_num_right);
		layout_readstep = (LinearLayout) findViewById(R.id.layout_readstep);
		txt_lasttext = (TextView) findViewById(R.id.txt_lasttext);
		mainScrollView = (ScrollView) findViewById(R.id.scrollMain);
		txt_uploading = (TextView) findViewById(R.id.txt_uploading);
		txt_readtotals = (TextView) findViewById(R.id.txt_readtotals);
		btn_exit = (TextView) findViewById(R.id.btn_exit);
		layout_upload = (RelativeLayout) findViewById(R.id.layout_upload);
		layout_step_num = (LinearLayout) findViewById(R.id.layout_step_num);
		layout_contextqu = (LinearLayout) findViewById(R.id.layout_contextqu);
		layout_recording = (LinearLayout) findViewById(R.id.layout_recording);
		layout_playing = (LinearLayout) findViewById(R.id.layout_playing);
		layout_uploaderror = (LinearLayout) findViewById(R.id.layout_uploaderror);
		layout_test = (LinearLayout) findViewById(R.id.layout_test);
		layout_pass = (LinearLayout) findViewById(R.id.layout_pass);
		btn_start = (LinearLayout) findViewById(R.id.btn_start);
		layout_readproess = (LinearLayout) findViewById(R.id.layout_readproess);
		layout_step = (LinearLayout) findViewById(R.id.layout_step);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		recordingGif = (GifImageView) findViewById(R.id.img_recording);
		gif_playing = (GifImageView) findViewById(R.id.gif_playing);
		gif_step = (GifImageView) findViewById(R.id.gif_step);
		readingprogress = (ProgressBar) findViewById(R.id.readingprogress);
		recordingprogress = (ProgressBar) findViewById(R.id.recordingprogress);
		upLoadprogress = (ProgressBar) findViewById(R.id.upLoadprogress);
		txt_lefttxt = (TextView) findViewById(R.id.txt_lefttxt);
		img_pass_from = (ImageView) findViewById(R.id.img_pass_from);
		img_pass_to = (ImageView) findViewById(R.id.img_pass_to);
		txt_lefttxt_ico = (TextView) findViewById(R.id.txt_lefttxt_ico);
		img_thinking = (ImageView) findViewById(R.id.img_thinking);
		// Each GIF view gets its resource set before its drawable is cast to GifDrawable. The
		// casts rely on these resources producing GIF drawables.
		recordingGif.setImageResource(R.drawable.gif_recording);
		MediaController mc = new MediaController(this);
		mc.setMediaPlayer((GifDrawable) recordingGif.getDrawable());
		mc.setAnchorView(recordingGif);
		gif_playing.setImageResource(R.drawable.gif_step);
		MediaController mc1 = new MediaController(this);
		mc1.setMediaPlayer((GifDrawable) gif_playing.getDrawable());
		mc1.setAnchorView(gif_playing);
		gif_step.setImageResource(R.drawable.gif_step);
		MediaController mc2 = new MediaController(this);
		mc2.setMediaPlayer((GifDrawable) gif_step.getDrawable());
		mc2.setAnchorView(gif_step);
		preferences = PreferencesUtils.getnewInstance(this);
		// Must come last, since it changes views bound above. It also stores the starting progress
		// snapshot, with all counters at 0.
		clearView();
	}

	/**
	 * 显示听说考试模块
	 * 
	 * @param type
	 */
	private void showListenTestPage(ListType type) {
		// FECHING_1 and REPORT_1 start at page 0 of their part. FECHING_2 keeps the current
		// partNum. REPORT_2 sets isFirst so the page audio plays before its first question.
		listenType = type;
		clearView();
		System.gc();
		if (ListType.READING == type) {
			doReadingFlow();
		} else if (ListType.FECHING_1 == type) {
			partNum = 0;
			doFechingFlow();
		} else if (ListType.FECHING_2 == type) {
			doFechingFlow();
		} else if (ListType.REPORT_1 == type) {
			partNum = 0;
			doReprtingFlow();
		} else if (ListType.REPORT_2 == type) {
			isFirst = true;
			doReprtingType2Flow();
		}
	}

	/**
	 * Plays the part1 audio, then runs a 50 s reading countdown and shows the start button. After
	 * 2 s the start tone plays, and 2.5 s later recording begins against the page content with a
	 * 50 s countdown. The result continues in dealReadingResult.
	 */
	private void doReadingFlow() {
		clearView();
		txt_qu_title.setVisibility(View.VISIBLE);
		txt_context.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		gif_playing.setVisibility(View.VISIBLE);
		layout_playing.setVisibility(View.VISIBLE);
		currListenPage = (ListenPage) pageMain.get("part1");
		final String content = currListenPage.getContent();
		// 播放音频
		String audioPath = "";
		// "p" + 1 concatenates to "p1", giving ListenTestReadyActivity.mDir + paperId + "p1.mp3".
		// With isDebug the path stays empty, play() reports failure at once, and the flow skips to
		// the countdown.
		if (!isDebug) {
			audioPath = ListenTestReadyActivity.mDir + paperId + "p" + 1 + ".mp3";
		}
		txt_qu_title.setText(R.string.listen_read);
		txt_alltitle.setText("一、模仿朗读（8分）");
		txt_context.setText(content);
		// Status 0 and status 1 both advance the flow, so a missing or broken audio file still
		// moves the exam on.
		play(audioPath, new CompletionCallBack() {
			@Override
			public void callPlayStatus(int position, int statusType) {
				// 播放状态 0播放完成 1播放异常 2播放开始
				if (statusType == 0 || statusType == 1) {
					// Posted instead of run directly, so the scroll happens in a later main-thread
					// message, after the visibility changes made below in this callback.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					layout_playing.setVisibility(View.GONE);
					btn_startread.setVisibility(View.VISIBLE);
					startReadingProess(50, new ListenHandler() {
						@Override
						public void finish() {
							gif_playing.setVisibility(View.GONE);
							layout_playing.setVisibility(View.GONE);
							layout_readproess.setVisibility(View.GONE);
							btn_start.setVisibility(View.VISIBLE);
							btn_startread.setVisibility(View.GONE);
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
							// The 2 s step runs only while no dialog is showing. It then replaces
							// nowRannable with the recording step before posting it, so a pause
							// during the 2.5 s wait cancels the recording step rather than the
							// finished one.
							nowHandler = new Handler();
							nowRannable = new Runnable() {
								@Override
								public void run() {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
									if (null == dialogListen || !dialogListen.isShowing()) {
										btn_start.setVisibility(View.GONE);
										// The start tone runs on the thread pool, so posting the
										// next step is not held up by playback.
										ThreadPoolUtils.execute(playStart);
										nowRannable = new Runnable() {
											@Override
											public void run() {
										// "part1" becomes the file stem listentest_part1.wav and
										// listentest_part1.mp3 in startRecorder.
										startRecorder("part1", content);

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												recordingGif.setVisibility(View.VISIBLE);
												btn_start.setVisibility(View.GONE);
												layout_recording.setVisibility(View.VISIBLE);

												startReadingProess(50, new ListenHandler() {
													@Override
													public void finish() {
														// The stop tone is launched, the main thread then
														// sleeps one second, and only after that does
														// stopRecorder stop the engine.
														ThreadPoolUtils.execute(playStop);
														try {
															Thread.sleep(1000);
														} catch (Exception e) {

														}
														stopRecorder();
													}
												}, "recording");
											}
										});
											}
										};
										nowHandler.postDelayed(nowRannable, 2500);
									}
								}
							};
							nowHandler.postDelayed(nowRannable, 2000);
						}
					}, "reading");
				}
			}

			@Override
			public void changePosition(int position, int total, int currPostion) {

			}
		});
	}

	/**
	 * For the page at partNum, it shows the questions and plays an optional intro and a per-page
	 * prompt. A 10 or 15 s reading countdown follows, then the passage plays twice with an audio
	 * progress bar. After two further 2 s delays it hands over to doFeachReacording.
	 */
	private void doFechingFlow() {
		clearView();
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);
		txt_qu_title.setVisibility(View.VISIBLE);
		txt_qu_ready.setVisibility(View.VISIBLE);
		layout_contextqu.setVisibility(View.VISIBLE);
		List pageList = (List) pageMain.get("part2");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		final List<ListenQuestion> questions = listPage.getQuestionList();
		// A page without questions returns here with the view cleared and nothing scheduled.
		if (questions.size() == 0) {
			return;
		}
		// The range continues from sort_question. For example, sort_question 2 and a page of 2
		// questions gives startQ 3 and endQ 4.
		int startQ = sort_question + 1;
		int endQ = startQ + questions.size() - 1;
		txt_alltitle.setText("信息获取("
				+ (getToatalScore(ListenPage.LISTEN_LISTEN, "part2") + getToatalScore(ListenPage.LISTEN_REPLY, "part2")) + "分)");
		int scoreSum = listPage.getQuestionList().get(0).getScore() * listPage.getQuestionList().size();
		// Titles are written only for the first question of a page (pos_question 0).
		if (listenType == ListType.FECHING_1 && pos_question == 0) {
			txt_qu_title.setText("听3段对话，每段播放两遍。各段播放前你有10秒钟的阅题时间。各段播放后有两个问题，请根据听到的问题和括号内的提示，选择正确的信息在8秒钟内口头回答。");
			String readyText = "听第" + (partNum + 1) + "段对话，回答第" + startQ + "~" + endQ + "" + PublicUtils.getCH(endQ - startQ + 1) + "个问题，"
					+ "现在你有10秒钟的阅题时间。";
			txt_qu_ready.setText(readyText);
			// Multiplies by a fixed 3, not by the number of part2 pages. A first-question score of
			// 1 on a 2-question page prints "1*6=6".
			txt_qu_score
					.setText("第一节  听选信息（" + (listPage.getQuestionList().get(0).getScore()) + "*" + listPage.getQuestionList().size() * 3 + "="
							+ listPage.getQuestionList().get(0).getScore() * listPage.getQuestionList().size() * 3 + "分）");
		}
		if (listenType == ListType.FECHING_2 && pos_question == 0) {
			txt_qu_title.setText("听下面一段独白，录音播放两遍请根据所听内容回答第" + startQ + "~" + endQ + "" + PublicUtils.getCH(endQ - startQ + 1)
					+ "个问题。当听到“开始录音”的信号后，请在6秒钟内口头回答。现在你有15秒钟的时间阅读这" + PublicUtils.getCH(endQ - startQ + 1) + "个问题。");
			txt_qu_ready.setVisibility(View.GONE);
			txt_qu_score.setText("第二节  回答问题（" + questions.size() + "*" + questions.get(0).getScore() + "="
					+ questions.size() * questions.get(0).getScore() + "分）");

		}
		// One TextView per question, numbered from sort_question + 1. Only FECHING_1 appends the
		// question's keys.
		for (int qi = 0; qi < questions.size(); qi++) {
			ListenQuestion question = questions.get(qi);
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, PublicUtils.getPixelByDip(this, 5), 0, 0);
			textView.setLayoutParams(layoutParams);
			String keys = "";
			if (listenType == ListType.FECHING_1) {
				keys = question.getKeys();
			}
			textView.setText((sort_question + qi + 1) + "、" + question.getContent() + "\n" + keys);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setTextSize(15);
			textView.setTextColor(Color.parseColor("#757575"));
			textView.setLineSpacing(0, 1.2f);
			layout_contextqu.addView(textView);
		}
		// 播放音频
		String path = "";
		// The intro sound exists only for FECHING_1 page 0 and FECHING_2 page 3. Any other case
		// passes an empty path, which play() reports as failed at once, so the flow moves straight
		// on.
		if (listenType == ListType.FECHING_1 && partNum == 0 && !isDebug) {
			path = String.valueOf(R.raw.listen_part2_title);
		}
		if (listenType == ListType.FECHING_2 && partNum == 3 && !isDebug) {
			path = String.valueOf(R.raw.listen_part2_ask);
		}
		// Passage file per page, for example paperId + "p2_1.mp3" for partNum 1.
		final String audioPath = mDir + paperId + "p2_" + partNum + ".mp3";

		// 读题
		play(path, new CompletionCallBack() {
			@Override
			public void callPlayStatus(int position, int statusType) {
				// 播放状态 0播放完成 1播放异常 2播放开始
				if (statusType == 0 || statusType == 1) {
					// 听
					String titlepath = "";
					// Prompt sounds exist for pages 0 to 2. Any later page keeps the empty path
					// and skips this step.
					if (partNum == 0) {
						titlepath = String.valueOf(R.raw.listen_part2_q12);
					}
					if (partNum == 1) {
						titlepath = String.valueOf(R.raw.listen_part2_q34);
					}
					if (partNum == 2) {
						titlepath = String.valueOf(R.raw.listen_part2_q56);
					}
					play(titlepath, new CompletionCallBack() {
						@Override
						public void callPlayStatus(int position, int statusType) {
							// 播放状态 0播放完成 1播放异常 2播放开始
							if (statusType == 0 || statusType == 1) {
								// 倒计时阅读(开始录音时间取决于阅题时间)
								btn_startread.setVisibility(View.VISIBLE);
								layout_step_num.setVisibility(View.GONE);
								btn_startread.setFocusable(true);
								btn_startread.setFocusableInTouchMode(true);
								btn_startread.requestFocus();

								// Reading time depends on the type: 10 s for FECHING_1 and 15 s
								// for FECHING_2. Any other type would give 0.
								int time = 0;
								if (listenType == ListType.FECHING_1) {
									time = 10;
								} else if (listenType == ListType.FECHING_2) {
									time = 15;
								}
								startReadingProess(time, new ListenHandler() {
									@Override
									public void finish() {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
											}
										}, 1000);
										txt_times.setText("第一遍录音播放");
										txt_num_left.setText("1");
										txt_num_right.setText("2");
										layout_readproess.setVisibility(View.GONE);
										btn_startread.setVisibility(View.GONE);
										layout_step.setVisibility(View.VISIBLE);
										layout_readstep.setVisibility(View.VISIBLE);
										txt_times.setVisibility(View.VISIBLE);
										txt_times.setFocusable(true);
										txt_times.setFocusableInTouchMode(true);
										txt_times.requestFocus();
										// getMp3Second measures the same file that play() starts
										// just below, and starts the audio progress bar from its
										// own callback once playsecond is known.
										getMp3Second(audioPath, new ListenHandler() {
											@Override
											public void finish() {
												startReadingProess(playsecond, new ListenHandler() {
													@Override
													public void finish() {

													}
												}, "audio");
											}
										});
										play(audioPath, new CompletionCallBack() {
											@Override
											public void callPlayStatus(int position, int statusType) {
												// 播放状态 0播放完成 1播放异常 2播放开始
												if (statusType == 0 || statusType == 1) {
													// 第二遍
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
														}
													}, 1000);
													txt_times.setText("第二遍录音播放");
													txt_num_left.setText("2");
													txt_num_right.setText("题");
													startReadingProess(playsecond, new ListenHandler() {
														@Override
														public void finish() {
														}
													}, "audio");
													play(audioPath, new CompletionCallBack() {
														@Override
														public void callPlayStatus(int position, int statusType) {
															// 播放状态 0播放完成 1播放异常 2播放开始
															if (statusType == 0 || statusType == 1) {
																// After the second playing, a 2 s step shows the
																// start button and posts a further 2 s step that
																// calls doFeachReacording. Each waiting step sits in
																// nowRannable so a pause can cancel it.
																nowHandler = new Handler();
																nowRannable = new Runnable() {
																	@Override
																	public void run() {
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
																	}
																}, 1000);
																layout_readstep.setVisibility(View.GONE);
																btn_start.setVisibility(View.VISIBLE);
																layout_step.setVisibility(View.GONE);
																// 准备
																nowRannable = new Runnable() {
																	@Override
																	public void run() {

																if (null == dialogListen || !dialogListen.isShowing()) {
																	doFeachReacording(questions);
																}
																	}
																};
																nowHandler.postDelayed(nowRannable, 2000);
																	}
																};
																nowHandler.postDelayed(nowRannable, 2000);

															}
														}

														@Override
														public void changePosition(int position, int total, int currPostion) {
														}
													});
												}
											}

											@Override
											public void changePosition(int position, int total, int currPostion) {
											}
										});

									}
								}, "reading");
							}
						}

						@Override
						public void changePosition(int position, int total, int currPostion) {
						}
					});

				}
			}

			@Override
			public void changePosition(int position, int total, int currPostion) {

			}
		});

	}

	/**
	 * 答题流程
	 */
	private void doFeachReacording(final List questionList) {
		// Incremented before display, so the number shown is that of the question about to be
		// asked.
		sort_question++;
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
		txt_num.setText(String.valueOf(sort_question));
		btn_start.setVisibility(View.GONE);
		final ListenQuestion question = (ListenQuestion) questionList.get(pos_question);
		final List answerList = question.getAnswerList();
		// Waits 2 s before playing the question audio. The handler already runs on the main
		// thread, so the inner runOnUiThread executes its body immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 准备到录音通知
						if (null == dialogListen || !dialogListen.isShowing()) {
							gif_step.setVisibility(View.VISIBLE);
							txt_times.setVisibility(View.GONE);
							// Question audio per page and question, for example paperId +
							// "p2_p1_q_0.mp3" for partNum 1 and pos_question 0.
							String audioPathQ = mDir + paperId + "p2_" + "p" + partNum + "_" + "q_" + pos_question + ".mp3";
							play(audioPathQ, new CompletionCallBack() {
								@Override
								public void callPlayStatus(int position, int statusType) {
									// 播放状态 0播放完成 1播放异常 2播放开始
									if (statusType == 0 || statusType == 1) {
										if (null == dialogListen || !dialogListen.isShowing()) {
											layout_step.setVisibility(View.GONE);
											layout_recording.setVisibility(View.VISIBLE);
											recordingGif.setVisibility(View.VISIBLE);
											// Read before the 2.5 s delay. The answer and key
											// lists are fetched again inside the step to build the
											// engine arrays.
											final String answertext = (String) answerList.get(pos_answer);
											// 播放开始音
											ThreadPoolUtils.execute(playStart);
											nowHandler = new Handler();
											nowRannable = new Runnable() {
												@Override
												public void run() {
											List answerList1 = question.getAnswerList();
											List<Map> keyList = question.getKeyList();
											initAnswerKey(answerList1, keyList);
											// initAnswerKey runs first because startRecorder
											// passes the answer and key arrays to the engine for
											// these types. The stem looks like "part2_p_1q_0".
											startRecorder("part2_" + "p_" + partNum + "q_" + pos_question, answertext);
											// Answer time depends on the type: 8 s for FECHING_1
											// and 6 s for FECHING_2.
											int time = 0;
											if (listenType == ListType.FECHING_1) {
												time = 8;
											} else if (listenType == ListType.FECHING_2) {
												time = 6;
											}
											startReadingProess(time, new ListenHandler() {
												@Override
												public void finish() {
													// 播放结束音
													ThreadPoolUtils.execute(playStop);
													try {
														Thread.sleep(1000);
													} catch (Exception e) {

													}

													// The engine stops about one second after the stop
													// tone is launched. dealFeching1Result then advances
													// to the next question.
													stopRecorder();
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
														}
													}, 2000);
												}
											}, "recording");
												}
											};
											nowHandler.postDelayed(nowRannable, 2500);
										}
									}
								}

								@Override
								public void changePosition(int position, int total, int currPostion) {
								}
							});
						}
					}
				});
			}
		}, 2000);
	}

	/**
	 * 听力下半部分流程
	 */
	private void doReprtingFlow() {
		// Plays two intro sounds and shows the page's image, then runs a 15 s reading countdown.
		// The passage plays twice, a ready prompt follows, and the memo is shown during a 50 s
		// countdown. After 2 s more, recording runs for 50 s.
		clearView();
		txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		img_thinking.setVisibility(View.VISIBLE);
		txt_qu_ready.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);
		List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		// Adds every question score of every part3 page to the current page's own score. For
		// example, a page score of 8 plus one ask page with 4 questions of 2 gives 16.
		int scoreAll = (int) listPage.getScore();
		for (int i = 0; i < pageList.size(); i++) {
			ListenPage lq = (ListenPage) pageList.get(i);
			List<ListenQuestion> qList = lq.getQuestionList();
			for (int q = 0; q < qList.size(); q++) {
				ListenQuestion lquest = qList.get(q);
				scoreAll = scoreAll + lquest.getScore();
			}
		}
		txt_alltitle.setText("三、信息转述及询问(" + scoreAll + "分)");
		txt_qu_title.setText("" + listPage.getContent());
		txt_qu_score.setText("第一节 信息转述（" + (int) listPage.getScore() + "分）");
		txt_qu_ready.setText("现在你有15秒钟的时间阅读思维导图");
		btn_startread.setVisibility(View.GONE);
		txt_lefttxt.setVisibility(View.GONE);
		txt_lefttxt_ico.setVisibility(View.VISIBLE);

		final String audioPath = mDir + paperId + "p3_" + partNum + ".mp3";
		// The second intro always uses page 0's "p3_0_t.mp3", whatever partNum is. The first intro
		// is a raw resource id passed as a string.
		final String part3_title2 = mDir + paperId + "p3_" + 0 + "_" + "t" + ".mp3";
		final String part3_title1 = String.valueOf(R.raw.listen_part3_title1);
		// The image is loaded by the image loader and is not awaited. The audio below starts at
		// once.
		String imgPath = listPage.getImgUrl();
		ImageLoader il = ImageUtils.getImageLoader(ListenTestMainActivity.this);
		il.displayImage(imgPath, img_thinking, ImageUtils.getImageOption(ListenTestMainActivity.this));

		play(part3_title1, new CompletionCallBack() {
			@Override
			public void callPlayStatus(int position, int statusType) {
				// 播放状态 0播放完成 1播放异常 2播放开始
				if (statusType == 0 || statusType == 1) {
					play(part3_title2, new CompletionCallBack() {
						@Override
						public void callPlayStatus(int position, int statusType) {
							// 播放状态 0播放完成 1播放异常 2播放开始
							if (statusType == 0 || statusType == 1) {
								// 准备图片
								layout_step_num.setVisibility(View.GONE);
								// 15 s reading time for the image.
								startReadingProess(15, new ListenHandler() {
									@Override
									public void finish() {
										layout_readproess.setVisibility(View.GONE);
										btn_startread.setVisibility(View.GONE);
										layout_playing.setVisibility(View.GONE);
										gif_playing.setVisibility(View.VISIBLE);
										layout_step.setVisibility(View.VISIBLE);
										layout_readstep.setVisibility(View.VISIBLE);
										txt_times.setVisibility(View.VISIBLE);
										txt_times.setText("第一遍录音播放");
										txt_num_left.setText("1");
										txt_num_right.setText("2");
										getMp3Second(audioPath, new ListenHandler() {
											@Override
											public void finish() {
												startReadingProess(playsecond, new ListenHandler() {
													@Override
													public void finish() {
													}
												}, "audio");
											}
										});

										play(audioPath, new CompletionCallBack() {
											@Override
											public void callPlayStatus(int position, int statusType) {
												// 播放状态 0播放完成 1播放异常 2播放开始
												if (statusType == 0 || statusType == 1) {
													// 第二遍
													txt_times.setVisibility(View.VISIBLE);
													txt_times.setText("第二遍录音播放");
													txt_num_left.setText("2");
													txt_num_right.setText("题");
													startReadingProess(playsecond, new ListenHandler() {
														@Override
														public void finish() {
														}
													}, "audio");

													play(audioPath, new CompletionCallBack() {
														@Override
														public void callPlayStatus(int position, int statusType) {
															// 播放状态 0播放完成 1播放异常 2播放开始
															if (statusType == 0 || statusType == 1) {
																layout_step.setVisibility(View.GONE);
																layout_readstep.setVisibility(View.GONE);
																String readypath = String.valueOf(R.raw.listen_part3_ready);
																play(readypath, new CompletionCallBack() {
																	@Override
																	public void callPlayStatus(int position, int statusType) {
																		// 播放状态 0播放完成 1播放异常 2播放开始
																		if (statusType == 0 || statusType == 1) {
																			layout_playing.setVisibility(View.GONE);
																			layout_step.setVisibility(View.GONE);
																			txt_lasttext.setVisibility(View.VISIBLE);
																			txt_lasttext.setText(listPage.getMemo());
																			startReadingProess(50, new ListenHandler() {
																				@Override
																				public void finish() {
																					txt_lasttext.setVisibility(View.GONE);
																					btn_startread.setVisibility(View.GONE);
																					gif_playing.setVisibility(View.GONE);
																					layout_playing.setVisibility(View.GONE);
																					layout_readproess.setVisibility(View.GONE);
																					btn_start.setVisibility(View.VISIBLE);
																					new Handler().postDelayed(new Runnable() {
																						@Override
																						public void run() {
																							if (null == dialogListen || !dialogListen.isShowing()) {
																								// Recording is scheduled only when the page has an
																								// answer list. Its first entry becomes the reference
																								// text.
																								if (listPage.getAnswerList() != null) {
																									final String answer = (String) listPage.getAnswerList().get(0);
																									// 播放开始音
																									ThreadPoolUtils.execute(playStart);
																									nowHandler = new Handler();
																									nowRannable = new Runnable() {
																										@Override
																										public void run() {
																									List<String> answerList = listPage.getAnswerList();
																									List keyList = listPage.getKeyList();
																									initAnswerKey(answerList, keyList);
																									// File stem "part3_p_<partNum>". REPORT_1 scores
																									// against this reference text; the answer and key
																									// arrays are built but not used by the engine call.
																									startRecorder("part3_" + "p_" + partNum, answer);
																									runOnUiThread(new Runnable() {

																										@Override
																										public void run() {
																											recordingGif.setVisibility(View.VISIBLE);
																											btn_start.setVisibility(View.GONE);
																											txt_lefttxt.setVisibility(View.VISIBLE);
																											txt_lefttxt_ico.setVisibility(View.GONE);
																											layout_recording.setVisibility(View.VISIBLE);
																											startReadingProess(50, new ListenHandler() {
																												@Override
																												public void finish() {
																													// 播放结束音
																													ThreadPoolUtils.execute(playStop);
																													try {
																														Thread.sleep(1000);
																													} catch (Exception e) {

																													}

																													stopRecorder();
																													new Handler().postDelayed(new Runnable() {
																														@Override
																														public void run() {
																														}
																													}, 2000);
																												}
																											}, "recording");

																										}
																									});

																										}
																									};
																									nowHandler.postDelayed(nowRannable, 2500);
																								}
																							}
																						}
																					}, 2000);

																				}
																			}, "reading");
																		}
																	}

																	@Override
																	public void changePosition(int position, int total, int currPostion) {
																	}
																});
															}
														}

														@Override
														public void changePosition(int position, int total, int currPostion) {
														}
													});
												}
											}

											@Override
											public void changePosition(int position, int total, int currPostion) {
											}
										});
									}
								}, "reading");
							}
						}

						@Override
						public void changePosition(int position, int total, int currPostion) {
						}
					});
				}
			}

			@Override
			public void changePosition(int position, int total, int currPostion) {
			}
		});
	}

	/**
	 * 听力下半部分流程（信息询问）
	 */
	private void doReprtingType2Flow() {
		// Handles one question of an ask page per call, and dealReportResultType2 calls it again
		// for the next one. The page audio plays only before the first question. Each question
		// gets 15 s of preparation and 8 s of recording.
		clearView();
		txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);
		layout_contextqu.setVisibility(View.VISIBLE);
		layout_playing.setVisibility(View.GONE);
		btn_startread.setVisibility(View.VISIBLE);
		List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		final List<ListenQuestion> questionlist = listPage.getQuestionList();
		// The count text and score label use the question list size and the first question's
		// score. The page must have at least one question here.
		txt_qu_title.setText("请根据以下提示提" + PublicUtils.getCH(questionlist.size()) + "个问题。每个问题有15秒钟准备时间和8秒钟的提问时间");
		txt_qu_score.setText("第二节 信息询问(" + questionlist.size() + "*" + (questionlist.get(0).getScore()) + "="
				+ questionlist.get(0).getScore() * questionlist.size() + "分）");
		final ListenQuestion question = questionlist.get(pos_question);
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, PublicUtils.getPixelByDip(this, 5), 0, 0);
		textView.setLayoutParams(layoutParams);
		// Only the current question is shown, numbered sort_question + 1. clearView has removed
		// earlier ones.
		textView.setText((sort_question + 1) + "、" + question.getContent());
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setTextSize(15);
		textView.setTextColor(Color.parseColor("#757575"));
		textView.setLineSpacing(0, 1.2f);
		layout_contextqu.addView(textView);

		String audioPath = "";
		if (isFirst == true) {
			audioPath = mDir + paperId + "p3_" + partNum + ".mp3";
			isFirst = false;
		}

		play(audioPath, new CompletionCallBack() {
			@Override
			public void callPlayStatus(int position, int statusType) {
				// 播放状态 0播放完成 1播放异常 2播放开始
				if (statusType == 0 || statusType == 1) {
					// 倒计时阅读(开始录音时间取决于阅题时间)
					startReadingProess(15, new ListenHandler() {
						@Override
						public void finish() {
							layout_readproess.setVisibility(View.GONE);
							layout_step.setVisibility(View.GONE);
							// The question's first answer is the reference text for the engine.
							final String answerString = (String) question.getAnswerList().get(0);
							// 准备完毕

							// 播放开始音
							ThreadPoolUtils.execute(playStart);
							nowHandler = new Handler();
							nowRannable = new Runnable() {
								@Override
								public void run() {
							List answerListq = question.getAnswerList();
							List<Map> keyListq = question.getKeyList();
							initAnswerKey(answerListq, keyListq);
							// The stem includes page and question, for example "part3_p_1_q0".
							startRecorder("part3_" + "p_" + partNum + "_q" + pos_question, answerString);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									recordingGif.setVisibility(View.VISIBLE);
									btn_start.setVisibility(View.GONE);
									txt_lefttxt.setVisibility(View.VISIBLE);
									layout_recording.setVisibility(View.VISIBLE);
									btn_startread.setVisibility(View.GONE);
									startReadingProess(8, new ListenHandler() {
										@Override
										public void finish() {
											// 播放结束音
											ThreadPoolUtils.execute(playStop);
											try {
												Thread.sleep(1000);
											} catch (Exception e) {

											}
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
												}
											}, 2000);
											stopRecorder();
										}
									}, "recording");
								}
							});
								}
							};
							nowHandler.postDelayed(nowRannable, 2500);

						}
					}, "reading");
				}
			}

			@Override
			public void changePosition(int position, int total, int currPostion) {
			}
		});
	}

	/**
	 * 获取MP3 时长
	 * 
	 * @param mp3File
	 * @return
	 */
	private int getMp3Second(String mp3File, final ListenHandler listHandler) {
		// Resets playsecond to 0 and prepares a temporary player for the file. The prepared
		// listener converts the duration to whole seconds, calls the handler and releases the
		// player. Callers here ignore the return value and wait for the handler.
		playsecond = 0;
		final MediaPlayer player = new MediaPlayer();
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
				int size = player.getDuration();
				// Integer division happens before rounding. For example, 65432 ms gives 65.
				playsecond = Math.round(size / 1000);
				listHandler.finish();
				player.stop();
				player.release();

			}
		});
		return playsecond;
	}

	private ImageView img_pass_from, img_pass_to;

	/**
	 * 显示阶段过渡页
	 */
	private void showPassPage() {
		// 手动设置显示数据
		if (null == dialogListen || !dialogListen.isShowing()) {
			// Skipped entirely while the exit or network dialog is showing. partNum is reset so
			// the next part starts at its first page.
			layout_pass.setVisibility(View.VISIBLE);
			layout_test.setVisibility(View.GONE);
			partNum = 0;
			// dealFeching1Result sets listenType to FECHING_2 before calling here, so the second
			// branch shows the part2-to-part3 transition.
			if (listenType == ListType.READING) {
				img_pass_from.setImageResource(R.drawable.icon_lis_pop);
				img_pass_to.setImageResource(R.drawable.icon_lis_report);
				txt_pass_from.setText("第一部分 模仿朗读 已完成");
				txt_pass_to.setText("第二部分 信息获取 即将开始");
			} else if (listenType == ListType.FECHING_2) {
				img_pass_from.setImageResource(R.drawable.icon_lis_report);
				img_pass_to.setImageResource(R.drawable.icon_lis_msg);
				txt_pass_from.setText("第二部分 信息获取 已完成");
				txt_pass_to.setText("第三部分 信息转述 即将开始");
			}
		}
	}

	private ImageView img_thinking;
	/**
	 * At most one countdown thread is kept. Each startReadingProess call replaces it, and
	 * stopRecorder interrupts and clears it.
	 */
	public volatile Thread readingThread;
	/**
	 * Callback of the most recent countdown. readingHandler reads this field when tick 100
	 * arrives.
	 */
	private ListenHandler readHandler;

	/**
	 * 开始倒计时进度
	 */
	private void startReadingProess(final int second, final ListenHandler readHandler, final String type) {
		// Assigned first, so the newest countdown's finish is the only one readingHandler will
		// call.
		this.readHandler = readHandler;
		isRunning = true;
		txt_readtotals.setText(second + "秒");
		// 获取不到网络类型时为-1
		int netWorkType = PublicUtils.getNetworkType(getApplicationContext());
		// Without a network, showAlertDialog pauses everything and no countdown starts. The step
		// stays stopped until the dialog's continue action reruns it through doContinue.
		if (netWorkType == -1) {
			showAlertDialog(1);
		} else {
			Log.e("ReadingProess--", String.valueOf(second));

			if ("reading".equals(type)) {
				txt_lefttxt.setText("阅读时间剩余");

			}
			else {
				if ("recording".equals(type)) {
					// The early-submit button appears only for recordings in READING and REPORT_1.
					if (listenType == ListType.READING || listenType == ListType.REPORT_1) {
						btn_submit.setVisibility(View.VISIBLE);
					}
					else {
						btn_submit.setVisibility(View.GONE);
					}

					txt_lefttxt.setText("时间剩余");

				}
			}
			// "audio" countdowns drive recordingprogress. Reading and recording countdowns drive
			// readingprogress and show the remaining seconds.
			if (!type.equals("audio")) {
				layout_readproess.setVisibility(View.VISIBLE);
				readingprogress.setVisibility(View.VISIBLE);
			}
			else {
				recordingprogress.setVisibility(View.VISIBLE);
			}
			
			layout_bottom.setFocusable(true);
			layout_bottom.setFocusableInTouchMode(true);
			layout_bottom.requestFocus();
			mainScrollView.scrollTo(0,PublicUtils.getPixelByDip(ListenTestMainActivity.this, 1000));
			readingprogress.setProgress(0);
			readingprogress.setMax(100);
			recordingprogress.setProgress(0);
			recordingprogress.setMax(100);

			readPoss = 0;
			useTime = 0;
			// Each of the 100 steps lasts one hundredth of the total. For example, 50 s gives 500
			// ms and 8 s gives 80 ms. A 0 s countdown, such as a playsecond of 0, gives 0 ms ticks
			// and finishes almost at once.
			final int perTime = second * 1000 * 1 / 100;

			if (readingThread != null) {
				// Interrupting makes the old thread's sleep throw, which ends its loop. That
				// countdown then sends no further ticks.
				readingThread.interrupt();
			}
			readingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// These locals shadow the fields of the same name. The field resets above do
					// not affect the thread; only left is shared with the handler.
					int readPoss = 0, useTime = 0;
					try {
						do {
							// For a 15 s countdown, perTime is 150 ms and perTime/1000 is 0. left
							// is 15 at the first tick and 14 once useTime reaches 1500.
							left = second - useTime / 1000 + perTime / 1000;
							readPoss++;
							useTime = useTime + perTime;
							Thread.sleep(perTime);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("readPoss", readPoss);
							if ("audio".equals(type)) {
								bundle.putString("type", "audio");
							}
							message.setData(bundle);
							// readPoss is checked after it is incremented, so ticks 1 through 101
							// are sent. Only tick 100 triggers finish.
							readingHandler.sendMessage(message);
						} while (readPoss <= 100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			readingThread.start();
		}
	}

	int readPoss = 0, useTime = 0, left = 0;
	// 阅读线程处理
	Handler readingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int poss = msg.getData().getInt("readPoss");
			String type = msg.getData().getString("type");

			if ("audio".equals(type)) {
				recordingprogress.setProgress(poss);
			}
			else {
				txt_readleft.setText(String.valueOf(left) + "秒");
				readingprogress.setProgress(poss);
			}
			// Removes the mrunable callback when mHandler is set, then calls the readHandler field
			// as it stands at this moment.
			if (poss == 100) {
				if (mHandler != null) {
					mHandler.removeCallbacks(mrunable);
				}
				readHandler.finish();
			}
		}
	};

	/**
	 * 初始化显示
	 */
	private void clearView() {
		// Every flow entry calls this first, so doContinue restarts the current flow with the
		// counters it was last entered with.
		tempParNum = partNum;
		tempQuestionPos = pos_question;
		tempSortQuestion = sort_question;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		layout_contextqu.removeAllViews();
		// Re-enabled here because a submit click disables it.
		btn_submit.setEnabled(true);
		txt_lefttxt_ico.setVisibility(View.GONE);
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
	 * 设置点击事件
	 */
	private void setListener() {
		// btn_retry calls uploadFilesHttp on the main thread, including its 20 ms sleep per entry.
		// txt_uploading runs it on the pool. Both paths resend only entries not yet marked
		// uploaded.
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadFilesHttp();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stopRecorder also interrupts the countdown, so its finish never runs. The flow
				// continues only from the engine callbacks.
				stopRecorder();
				btn_submit.setEnabled(false);
			}
		});

		txt_uploading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upLoadprogress.setProgress(0);
				ThreadPoolUtils.execute(new Runnable() {
					@Override
					public void run() {
						uploadFilesHttp();
					}
				});
			}
		});

		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit confirmation, which first pauses everything.
				showAlertDialog(0);
			}
		});

	}

	/**
	 * 退出提示Dialog
	 * 
	 * @param action
	 *            0退出 1网络未连接
	 */
	private void showAlertDialog(int action) {
		// Pauses first, so the recording in progress is dropped by onResult. Leaving finishes the
		// activity; continuing reruns the current step.
		doPauseAction();
		String contextStr = "";
		if (action == 0) {
			contextStr = "考试还没结束哦，退出后将无法保存已完成内容，确定退出吗?";
		} else if (action == 1) {
			contextStr = "网络未连接，请检查网络后继续。";
		}
		DialogListenTest.Builder resultBuilder = new DialogListenTest.Builder(ListenTestMainActivity.this, contextStr,
				new DialogListenTest.Handler() {
					@Override
					public void backAction() {
						ListenTestMainActivity.this.finish();
					}

					@Override
					public void contiune() {
						doContinue();
					}
				});
		// Stored in dialogListen, whose isShowing state many flow steps check before starting
		// audio or recording.
		dialogListen = resultBuilder.create();
		dialogListen.show();
	}

	/**
	 * 继续答题，恢复暂存的进度
	 */
	private void doContinue() {
		// Restores the counters saved by clearView and reruns the flow for listenType. With
		// listenType null, after submission, nothing runs.
		partNum = tempParNum;
		sort_question = tempSortQuestion;
		pos_question = tempQuestionPos;
		if (ListType.READING == listenType) {
			doReadingFlow();
		} else if (ListType.FECHING_1 == listenType) {
			doFechingFlow();
		} else if (ListType.FECHING_2 == listenType) {
			doFechingFlow();
		} else if (ListType.REPORT_1 == listenType) {
			doReprtingFlow();
		} else if (ListType.REPORT_2 == listenType) {
			doReprtingType2Flow();
		}
	}

	/**
	 * 启动录音
	 * 
	 */
	private void startRecorder(String currIndex, String context) {
		// Does nothing without a network or while the dialog is showing. Clearing isContinue first
		// lets onResult accept results again after a pause.
		try {
			int netWorkType = PublicUtils.getNetworkType(getApplicationContext());
			if (netWorkType != -1) {
				isContinue = false;
				if (null == dialogListen || !dialogListen.isShowing()) {
					// Both files go to mDir with the given stem. For example, "part2_p_1q_0" gives
					// mDir + "listentest_part2_p_1q_0.wav" and its ".mp3" twin.
					String wavPath = mDir + "listentest_" + currIndex + ".wav";
					String mp3Path = mDir + "listentest_" + currIndex + ".mp3";

					// The paths are stored on the page or question being answered. doSubmit later
					// reads them into "audio" and "mp3audio".
					if (listenType == ListType.READING) {
						currListenPage.setRecordPath(wavPath);
						currListenPage.setRecordPathMp3(mp3Path);
					} else if (listenType == ListType.FECHING_1 || listenType == ListType.FECHING_2) {
						List pageList = (List) pageMain.get("part2");
						ListenPage listPage = (ListenPage) pageList.get(partNum);
						ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
						listenQ.setRecordUrl(wavPath);
						listenQ.setRecordUrlMp3(mp3Path);
					} else if (listenType == ListType.REPORT_1) {
						List pageList = (List) pageMain.get("part3");
						ListenPage listPage = (ListenPage) pageList.get(partNum);
						listPage.setRecordPath(wavPath);
						listPage.setRecordPathMp3(mp3Path);
					} else if (listenType == ListType.REPORT_2) {
						List pageList = (List) pageMain.get("part3");
						ListenPage listPage = (ListenPage) pageList.get(partNum);
						ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
						listenQ.setRecordUrl(wavPath);
						listenQ.setRecordUrlMp3(mp3Path);
					}
					File file = new File(mp3Path);
					File dir = file.getParentFile();
					// Creates the shared directory of the wav and mp3 files if it is missing.
					if (!dir.exists())
						dir.mkdirs();
					// 朗读和转述按参考文本评测，其余按答案和关键词评测
					if (listenType == ListType.READING || listenType == ListType.REPORT_1) {
						singBaseEngine.startSingEngineWithPred(context, wavPath);
					} else {
						singBaseEngine.startSingEngineAsk(recordingAnswerArr, recordingkeyArr, wavPath);
					}
					// Set after the engine starts. getResult and getResultPre split it on spaces.
					tarString = context;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 用pcm转录比较
	 * 
	 * @param filePath
	 * @param context
	 */
	private void startRecorderWitchPcm(String filePath, String context) {
		try {
			// Stops the current recording before scoring the given PCM file against the text.
			stopRecorder();
			singBaseEngine.startSingEngineWithPcm(context, filePath);
			tarString = context;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private PreferencesUtils preference;

	/**
	 * 查询列表
	 */
	private void queryData() {
		// Needs the "paperId" extra. The paper JSON must already be saved in preferences under
		// "listen_" + paperId.
		paperId = getIntent().getExtras().getString("paperId");
		String jsonStr = preference.getPrvString("listen_" + paperId, null);
		Log.e("jsonData--------", jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);
			ListenPage lpPage = new ListenPage();
			// The flows expect "part1" to hold a ListenPage and "part2" and "part3" to hold lists
			// of ListenPage.
			pageMain = lpPage.json2Obj(data, paperId);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 根据需求步骤读取模拟测试列表
		showListenTestPage(ListType.READING);
	}

	/**
	 * Replaces the shared mp field, which play() and doPauseAction also use.
	 */
	int getAudioTime(String mp3File) {

		try {
			mp = new MediaPlayer();
			mp.setDataSource(mp3File);
			mp.prepareAsync();
			int time = mp.getDuration();
			mp.release();
			return time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 播放音频(网络或本地)
	 * 
	 * @param mp3File
	 */
	void play(String mp3File, final CompletionCallBack ccb) {
		try {
			// Any previous player is released before a new one is made, so only one exam sound
			// plays at a time.
			if (mp != null) {
				mp.release();
			}
			// A path containing "mp3" is played as a file or URL and prepared asynchronously.
			// Anything else is parsed as a raw resource id. An empty or non-numeric string throws
			// in parseInt and lands in the catch block, which reports status 1 so the caller moves
			// on.
			if (mp3File.contains("mp3")) {
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(mp3File);
				mp.prepareAsync();
			} else {
				mp = MediaPlayer.create(ListenTestMainActivity.this, Integer.parseInt(mp3File));
				mp.start();
			}
			// Captured so onPrepared starts the player made by this call, even if the mp field has
			// been replaced since.
			final MediaPlayer mpfinal = mp;
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
					Log.e("Progress", String.valueOf(bufferingProgress));
					System.out.println(bufferingProgress);
				}
			});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the shared player and the finished one, then reports status 0 to
					// the caller.
					ListenTestMainActivity.this.mp.release();
					ListenTestMainActivity.this.mp = null;
					mp.release();
					if (ccb != null) {
						ccb.callPlayStatus(0, 0);
					}
				}

			});

			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer preparedPlayer) {
					if (ccb != null) {
						// Status 2 is reported before playback starts.
						ccb.callPlayStatus(0, 2);
					}
					mpfinal.start();
					ListenTestMainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});

				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(ListenTestMainActivity.this, "音频播放失败", Toast.LENGTH_LONG).show();
					if (mp != null) {
						mp.release();
					}
					if (ccb != null) {
						ccb.callPlayStatus(0, 1);
					}
					return false;
				}
			});

		} catch (Exception ex) {
			if (mp != null) {
				mp.release();
			}
			if (ccb != null) {
				ccb.callPlayStatus(0, 1);
			}
			ex.printStackTrace();
		}
	}

	private void doPauseAction() {
		try {
			// Set first, so any engine result from the recording being stopped is ignored by
			// onResult and onEnd.
			isContinue = true;
			stopRecorder();
			if (mp != null) {
				mp.stop();
			}
			if (nowHandler != null && nowRannable != null) {
				// Cancels the waiting step of whichever chain is running. The chain is rebuilt
				// from its start by doContinue.
				nowHandler.removeCallbacks(nowRannable);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		// 释放资源
		doPauseAction();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 继续答题
		doContinue();
		if (wakeLock == null) {
			// 保持屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pauses the exam before the default back-key handling.
			doPauseAction();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 停止点读识别
	 */
	private void stopRecorder() {
		// Ends the countdown thread so its finish will not fire, removes the pending mrunable,
		// cancels the timer and stops the engine. Called by the submit button, doPauseAction and
		// each recording countdown's finish.
		try {
			if (readingThread != null) {
				readingThread.interrupt();
				readingThread = null;
			}

			if (mHandler != null) {
				mHandler.removeCallbacks(mrunable);
			}
			isRunning = false;
			if (mc != null) {
				mc.cancel();
			}
			if (singBaseEngine != null) {
				singBaseEngine.stopEngine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onResult(final JSONObject jsonObject) {
		// 已手动点击退出不进行后续动作
		if (!isContinue) {
			// Results are dropped while paused or while the dialog is showing. doContinue later
			// redoes the dropped step.
			if (null != dialogListen && dialogListen.isShowing()) {
				return;
			}
		} else {
			return;
		}
		if (ListType.READING == listenType) {
			dealReadingResult(jsonObject);
		} else if (ListType.FECHING_1 == listenType || ListType.FECHING_2 == listenType) {
			dealFeching1Result(jsonObject);
		} else if (ListType.REPORT_1 == listenType) {
			dealReportResult(jsonObject);
		} else if (ListType.REPORT_2 == listenType) {
			dealReportResultType2(jsonObject);
		}

	}

	private void dealFeching1Result(final JSONObject jsonObject) {
		// The page and question are read now, on the callback's thread. Scoring and the next step
		// run on the main thread.
		final List pageList = (List) pageMain.get("part2");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResult(jsonObject);
				double score = (Double) result.get("overall");
				// Maps the engine's overall to this question's 2 points. For example, 75 gives
				// 1.5.
				score = (double) (score * 2 / 100.0);
				score = PublicUtils.formatDouble(score, null);
				listenQ.setResScore(score);
				pos_answer = 0;
				// 判断问题、跳跃播放
				pos_question++;
				maxResult = null;

				// Moves to the next question on the same page, otherwise to the next page. After
				// the last part2 page it shows the transition and starts REPORT_1 after 2 s.
				if (pos_question < listPage.getQuestionList().size()) {
					doFeachReacording(listPage.getQuestionList());
				} else {
					partNum++;
					pos_question = 0;
					if (partNum >= ((List) pageMain.get("part2")).size()) {
						// 跳转页面
						listenType = ListType.FECHING_2;
						showPassPage();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showListenTestPage(ListType.REPORT_1);
							}
						}, 2000);
					} else {
						// 下个试题、单独提示请看试题。
						layout_contextqu.removeAllViews();
						ListenPage listPageNext = (ListenPage) pageList.get(partNum);
						// A next page of type LISTEN_REPLY switches to FECHING_2. That changes the
						// titles, the reading time to 15 s, the answer time to 6 s and hides the
						// keys.
						if (listPageNext.getType() != null && listPageNext.getType().equals(ListenPage.LISTEN_REPLY)) {
							listenType = ListType.FECHING_2;
							doFechingFlow();
						} else {
							doFechingFlow();
						}
					}
				}
			}
		});
	}

	private void dealReportResult(final JSONObject jsonObject) {
		final List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResult(jsonObject);
				double score = (Double) result.get("overall");
				// A retell page is worth 8 points. For example, an overall of 75 gives 6.0.
				score = (double) (score * 8 / 100.0);
				score = PublicUtils.formatDouble(score, null);
				listPage.setResScore(score);
				partNum++;
				// After the last part3 page the exam submits after 2 s. An ask page next switches
				// to REPORT_2 from its first question; any other page reruns the retell flow.
				if (partNum >= ((List) pageMain.get("part3")).size()) {
					// 直接提交
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							doSubmit();
						}
					}, 2000);
				} else {
					// 下个试题、单独提示请看试题。
					layout_contextqu.removeAllViews();
					ListenPage listPageNext = (ListenPage) pageList.get(partNum);
					if (listPageNext.getType() != null && listPageNext.getType().equals(ListenPage.LISTEN_ASK)) {
						pos_question = 0;
						showListenTestPage(ListType.REPORT_2);
					} else {
						doReprtingFlow();
					}
				}
			}
		});
	}

	private void dealReportResultType2(final JSONObject jsonObject) {
		List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		final ListenQuestion listenQ = listPage.getQuestionList().get(pos_question);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResult(jsonObject);
				double score = (Double) result.get("overall");

				score = (double) (score * 2 / 100.0);
				score = PublicUtils.formatDouble(score, null);
				// Scores below zero after formatting are stored as 0.
				if (score < 0) {
					score = 0;
				}
				listenQ.setResScore(score);
				pos_answer = 0;
				layout_contextqu.removeAllViews();
				// 判断问题、跳跃播放
				pos_question++;
				if (pos_question < listPage.getQuestionList().size()) {
					// Only this flow advances sort_question here. doFeachReacording advances it
					// itself for part2.
					sort_question++;
					doReprtingType2Flow();
				} else {
					// 跳转直接提交
					pos_question = 0;
					doSubmit();
					System.out.print("11");
				}
			}
		});
	}

	private void dealReadingResult(final JSONObject jsonObject) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResultPre(jsonObject);
				ListenPage listP = (ListenPage) pageMain.get("part1");
				// Word details from the engine are kept on the part1 page. doSubmit sends them as
				// "scoreDetail".
				List wordDetailArr = (List) result.get("worddetailArr");
				listP.setScoreDetails(wordDetailArr);
				double score = (Double) result.get("overall");
				double scorefinal = (double) (score * 8 / 100.0);
				scorefinal = PublicUtils.formatDouble(scorefinal, null);
				System.out.print(scorefinal);
				// -0 is the int 0, so this matches both 0.0 and -0.0 and stores positive zero.
				if (scorefinal == -0) {
					scorefinal = 0;
				}
				listP.setResScore(scorefinal);
				showPassPage();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showListenTestPage(ListType.FECHING_1);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Wraps each answer string and each key map's "context" value as {"text": ...} entries. For
	 * example, answers ["It is red"] and one key with context "red" give [{"text":"It is red"}]
	 * and [{"text":"red"}].
	 */
	private void initAnswerKey(List answerList, List keyList) {
		JSONArray answerFinal = new JSONArray();
		JSONArray keyFinal = new JSONArray();
		try {
			// 答案
			for (int i = 0; i < answerList.size(); i++) {
				JSONObject answerJson = new JSONObject();
				answerJson.put("text", answerList.get(i));
				answerFinal.put(answerJson);
			}

			for (int i = 0; i < keyList.size(); i++) {
				JSONObject keyJson = new JSONObject();
				keyJson.put("text", ((Map) keyList.get(i)).get("context"));
				keyFinal.put(keyJson);
			}
			// Assigned only after both loops finish. If an entry throws, the arrays from the
			// previous question stay in place.
			recordingAnswerArr = answerFinal;
			recordingkeyArr = keyFinal;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one entry per recording in submitMap "list", holding part, score, questionId, local
	 * wav "audio", "mp3audio" and infoId. It sums the three part scores and hands off to a worker
	 * that converts and uploads.
	 */
	private void doSubmit() {
		try {
			System.gc();
			// Nulling the type stops late engine callbacks and doContinue from restarting a flow
			// while the upload runs.
			listenType = null;
			mainScrollView.setVisibility(View.GONE);
			layout_uploaderror.setVisibility(View.GONE);
			layout_upload.setVisibility(View.VISIBLE);
			submitMap = new HashMap();
			List<Map> objList = new ArrayList<>();
			submitMap.put("list", objList);
			// 一部分 阅读朗读
			ListenPage listP = (ListenPage) pageMain.get("part1");
			submitMap.put("scoreDetail", listP.getScoreDetails());
			Map resMapPart1 = new HashMap();
			resMapPart1.put("part", "1");
			resMapPart1.put("score", listP.getResScore());
			resMapPart1.put("questionId", "");
			resMapPart1.put("audio", listP.getRecordPath());
			resMapPart1.put("infoId", "0");
			resMapPart1.put("mp3audio", listP.getRecordPathMp3());
			double part1Score = listP.getResScore();
			objList.add(resMapPart1);

			// 第二部分 信息获取
			double part2Score = 0;
			List pageList = (List) pageMain.get("part2");
			for (int i = 0; i < pageList.size(); i++) {
				ListenPage listenPage = (ListenPage) pageList.get(i);
				List<ListenQuestion> questionList = listenPage.getQuestionList();
				for (int y = 0; y < questionList.size(); y++) {
					ListenQuestion listenQ = questionList.get(y);
					Map resMapPart2 = new HashMap();
					resMapPart2.put("part", "2");
					resMapPart2.put("score", listenQ.getResScore());
					resMapPart2.put("questionId", listenQ.getId());
					resMapPart2.put("audio", listenQ.getRecordUrl());
					resMapPart2.put("mp3audio", listenQ.getRecordUrlMp3());
					resMapPart2.put("infoId", listenPage.getInfoId());
					objList.add(resMapPart2);
					// Sums are carried through BigDecimal built from the doubles and converted
					// back after each addition.
					part2Score = new BigDecimal(part2Score).add(new BigDecimal(listenQ.getResScore())).doubleValue();
				}
			}
			// 第三部分
			double part3Score = 0;
			List pageListPart3 = (List) pageMain.get("part3");
			for (int i = 0; i < pageListPart3.size(); i++) {
				ListenPage listenPage = (ListenPage) pageListPart3.get(i);
				// Only LISTEN_RETALL pages and the questions of LISTEN_ASK pages are submitted and
				// counted. Part3 pages of any other type are skipped.
				if (ListenPage.LISTEN_RETALL.equals(listenPage.getType())) {
					Map resMapPart3_R = new HashMap();
					resMapPart3_R.put("part", "3");
					resMapPart3_R.put("score", listenPage.getResScore());
					resMapPart3_R.put("questionId", "");
					resMapPart3_R.put("audio", listenPage.getRecordPath());
					resMapPart3_R.put("infoId", listenPage.getInfoId());
					resMapPart3_R.put("mp3audio", listenPage.getRecordPathMp3());
					part3Score = new BigDecimal(part3Score).add(new BigDecimal(listenPage.getResScore())).doubleValue();
					objList.add(resMapPart3_R);
				} else if (ListenPage.LISTEN_ASK.equals(listenPage.getType())) {
					List<ListenQuestion> questionList = listenPage.getQuestionList();
					for (int y = 0; y < questionList.size(); y++) {
						ListenQuestion listenQ = questionList.get(y);
						Map resMapPart3_a = new HashMap();
						resMapPart3_a.put("part", "3");
						resMapPart3_a.put("score", listenQ.getResScore());
						resMapPart3_a.put("questionId", listenQ.getId());
						resMapPart3_a.put("audio", listenQ.getRecordUrl());
						resMapPart3_a.put("mp3audio", listenQ.getRecordUrlMp3());
						resMapPart3_a.put("infoId", listenPage.getInfoId());
						part3Score = new BigDecimal(part3Score).add(new BigDecimal(listenQ.getResScore())).doubleValue();
						objList.add(resMapPart3_a);
					}
				}
			}
			Log.e("part1Score1----", String.valueOf(part1Score));
			Log.e("part1Score2----", String.valueOf(part2Score));
			Log.e("part1Score3----", String.valueOf(part3Score));
			// Each part total below zero counts as 0 before the three are added.
			if (part1Score <= 0) {
				part1Score = 0;
			}
			if (part2Score <= 0) {
				part2Score = 0;
			}
			if (part3Score <= 0) {
				part3Score = 0;
			}
			double total = new BigDecimal(part1Score).add(new BigDecimal(part2Score)).add(new BigDecimal(part3Score)).doubleValue();
			total = PublicUtils.formatDouble(total, null);
			Log.e("total----", String.valueOf(total));
			submitMap.put("totalScore", total);
			submitMap.put("paperId", paperId);
			Log.e("jsontotalScore----", String.valueOf(total));
			Gson gson = new Gson();
			subJsonStr = gson.toJson(submitMap);
			System.out.print(objList);
			Log.e("json----", subJsonStr);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// Conversion runs before upload in the same worker, so every mp3 has been
					// attempted before any upload starts.
					encodeToMp3();
					uploadFilesHttp();
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	int updateFileCount = 0;

	// 上传文件
	private void uploadFilesHttp() {
		// Reset on every run. Entries already marked isupdate "1" skip the network but still
		// count, so a retry resends only the failures and can still reach the full count.
		updateFileCount = 0;
		try {
			Log.e("uploadFilesHttp----", "start");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.gc();
					mainScrollView.setVisibility(View.GONE);
					layout_uploaderror.setVisibility(View.GONE);
					layout_upload.setVisibility(View.VISIBLE);
					txt_uploading.setText("0%");
					upLoadprogress.setProgress(0);
				}
			});

			final List<Map> sbumitList = (List) submitMap.get("list");
			ArrayList<UpdateFile> threadList = new ArrayList<>();
			for (int i = 0; i < sbumitList.size(); i++) {
				Map resMap = sbumitList.get(i);
				UpdateFile u = new UpdateFile();
				u.index = i;
				u.filepath = (String) resMap.get("mp3audio");
				Log.e("uploadFilesHttpFile----", i + ":" + u.filepath);
				// "1" is written by a successful UpdateFile run on an earlier attempt.
				if (resMap.get("isupdate") != null && "1".equals(resMap.get("isupdate"))) {
					u.update = true;
				} else {
					u.update = false;
				}
				threadList.add(u);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Log.e("uploadFilesHttpFile----", "e:" + e.getMessage());
					e.printStackTrace();
				}
			}
			for (int i = 0; i < threadList.size(); i++) {
				Log.e("uploadFilesthread----", i + ":" + "start");
				ThreadPoolUtils.execute(threadList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("uploadFilesthread----", "e:" + e.getMessage());
		}
	}

	/**
	 * Uploads one entry's mp3, records the server's file name in that entry and counts
	 * completions. The worker that completes the last entry posts the whole answer JSON.
	 */
	class UpdateFile implements Runnable {
		int index = 0;
		String filepath = "";
		boolean update = false;

		@Override
		public void run() {
			Log.e("HttpUploadFile--", "Start");
			final List sbumitList = (List) submitMap.get("list");
			if (!update) {
				HttpTool httpTool = new HttpTool();
				HashMap<String, String> mapPara = new HashMap<String, String>();
				mapPara.put("audiotype", "mp3");
				String tempUrl = "";
				// The upload address is chosen by which marker SERVER_IP contains, checked in this
				// order. Otherwise DEALMOBILE_URL is used.
				if (ServerUrl.SERVER_IP.contains(".m.")) {
					tempUrl = "http://203.0.113.10/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m1.")) {
					tempUrl = "http://203.0.113.11/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m2.")) {
					tempUrl = "http://203.0.113.12/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m3.")) {
					tempUrl = "http://203.0.113.13/dealmobile.do";
				} else {
					tempUrl = ServerUrl.DEALMOBILE_URL;
				}
				final String res = httpTool.uploadFile(mapPara, tempUrl+ "?action=submithomeworkaudio", filepath);
				// A response lacking "mp3" is reported to the statistics service with the response
				// text.
				if (null == res || !res.contains("mp3")) {
					StatService.onEvent(ListenTestMainActivity.this, "upfileEnvent",
							preferences.getPrvString("childid", "0") + "服务器端返回：" + "ip:" + ServerUrl.DEALMOBILE_URL + "|" + "returnurl=="
									+ res);
				}
				HashMap<String, Object> map = (HashMap<String, Object>) sbumitList.get(index);
				Log.e("HttpUploadFile--", String.valueOf(res));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (res != null && res.contains("timeout")) {
							layout_upload.setVisibility(View.GONE);
							layout_uploaderror.setVisibility(View.VISIBLE);
						}
					}
				});

				// A response counts as success only when it contains ".mp3" and is shorter than 80
				// characters. It then replaces the local wav path in "audio", so the submitted
				// JSON carries the server's name.
				if (res != null && res.contains(".mp3") && res.length() < 80) {
					map.put("httpfile", res);
					map.put("isupdate", "1");
					map.put("audio", res);
				} else {
					map.put("isupdate", "0");
				}
			}
			Log.e("HttpUploadFile--", "after");
			HashMap<String, Object> curr_map = (HashMap<String, Object>) sbumitList.get(index);
			// isupdate is checked first, so httpfile is read only after a success has stored it.
			if (!"0".equals(curr_map.get("isupdate").toString()) && !"".equals(curr_map.get("httpfile").toString())) {
				int updateNum;
				// Locked on the activity so concurrent workers each get a distinct count. With 10
				// entries, the worker that gets 10 submits.
				synchronized (ListenTestMainActivity.this) {
					updateFileCount = updateFileCount + 1;
					updateNum = updateFileCount;
				}
				String pro = String.valueOf(updateNum);
				// 单个文件上传结束，通知界面进度
				Message message = new Message();
				Bundle bundle = new Bundle();
				Log.e("uploading-----", pro);
				bundle.putString("submitResult", pro);
				message.setData(bundle);
				submitHomeworkHandler.sendMessage(message);
				// 所有音频文件上传完毕
				if (updateNum >= sbumitList.size()) {
					Gson gson = new Gson();
					subJsonStr = gson.toJson(submitMap);
					Map map = new HashMap();
					Log.e("submittotal--", submitMap.get("totalScore").toString());
					Log.e("json----", subJsonStr);
					// The JSON, which now holds the uploaded file names, is Base64-encoded and
					// sent as the "answerjson" form value.
					String base64Str = new String(Base64.encode(subJsonStr.getBytes(), Base64.DEFAULT));
					Log.e("jsonBase64----", base64Str);
					map.put("answerjson", base64Str);
					String json = PublicUtils.getHttpResponse(ServerUrl.SERVER_IP_NEW + "/speekTest/submit.do", HttpTool.POST_DATA, map, false,
							ListenTestMainActivity.this);
					Log.e("submitRes----", json);
					JSONObject jObj = ResponseCode.getResult(json, ListenTestMainActivity.this);
					try {
						if (null != jObj) {
							final String socreId = jObj.getString("scoreId");
							Log.e("socreId----", socreId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									upLoadprogress.setProgress(100);
									Intent intent = new Intent();
									String url = ServerUrl.URL_LISTENRESLUT + "?scoreId=" + socreId;
									intent.putExtra("url", url);
									Log.e("socreIdURL----", url);
									intent.setClass(ListenTestMainActivity.this, StudentWebDetailActivity.class);
									intent.putExtra("title", "听说模拟考试");
									// The activity finishes, then the result page opens with the
									// returned scoreId appended to the result URL.
									ListenTestMainActivity.this.finish();
									startActivity(intent);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed or rejected submission shows the upload error
									// layout, from which btn_retry reruns uploadFilesHttp.
									layout_upload.setVisibility(View.GONE);
									layout_uploaderror.setVisibility(View.VISIBLE);
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (!(curr_map.get("httpfile") != null && String.valueOf(curr_map.get("httpfile")).contains("mp3"))) {
				// 文件上传失败
				StatService.onEvent(ListenTestMainActivity.this, "upfileEnvent",
						preferences.getPrvString("childid", "0") + "上传文件失败：" + "isupdate==" + curr_map.get("isupdate") + ":" + "update=="
								+ update + ":" + "httpfile==" + curr_map.get("httpfile"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layout_upload.setVisibility(View.GONE);
						layout_uploaderror.setVisibility(View.VISIBLE);
						Toast.makeText(ListenTestMainActivity.this, "上传失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * UpdateFile sends the completed count as the "submitResult" string.
	 */
	Handler submitHomeworkHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 三种情况：完成、失败、过程
			String submitResult = msg.getData().getString("submitResult");
			// finish代表提交完成
			if (submitResult.equals("finish")) {
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
			}
			// fail代表提交失败
			else if (submitResult.equals("fail")) {
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(ListenTestMainActivity.this);
				resultBuilder.setTitle("上传失败");
				resultBuilder.setMessage("请检查网络连接，确认连接正常后点击重试，继续提交？                                                                       ");
				resultBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				resultBuilder.setPositiveButton("重试", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upLoadprogress.setProgress(0);
						ThreadPoolUtils.execute(new Runnable() {
							@Override
							public void run() {
								uploadFilesHttp();
							}
						});
					}
				});

				resultBuilder.create().show();
			}
			// 其他返回为已上传的文件数，更新进度
			else {
				List sbumitList = (List) submitMap.get("list");
				// The shown progress is 10 points below the real share and clamped to 0–100. For
				// example, 5 of 10 files shows 40% and 10 of 10 shows 90%; the success path then
				// sets the bar to 100.
				final int perc = (Integer.valueOf(submitResult) * 100) / sbumitList.size();
				int pos = perc - 10;
				if (pos < 0) {
					pos = 0;
				}
				if (pos >= 100) {
					pos = 100;
				}

				txt_uploading.setText(String.valueOf(pos) + "%");
				upLoadprogress.setProgress(pos);
			}
		}
	};

	@Override
	public void onEnd(int i, String s) {
		Log.e("record----", "onEnd:" + s + ",id" + i);
		// A nonzero code means the engine ended without a normal result. The same pause and dialog
		// guards as onResult apply.
		if (i != 0) {

			try {
				// 已手动点击退出不进行后续动作
				if (!isContinue) {
					if (null != dialogListen && dialogListen.isShowing()) {
						return;
					}
				} else {
					return;
				}
				// org.json accepts the unquoted keys. This fixed result is scored like an engine
				// result, so the exam still advances; for example, a reading gives 20*8/100 = 1.6
				// and a part2 question gives 0.4.
				String res = "{result:{overall:20,details:[]}}";

				if (ListType.READING == listenType) {
					dealReadingResult(new JSONObject(res));
				} else if (ListType.FECHING_1 == listenType || ListType.FECHING_2 == listenType) {
					dealFeching1Result(new JSONObject(res));
				} else if (ListType.REPORT_1 == listenType) {
					dealReportResult(new JSONObject(res));
				} else if (ListType.REPORT_2 == listenType) {
					dealReportResultType2(new JSONObject(res));
				}

			}

			catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	@Override
	public void onUpdateVolume(int i) {

	}

	@Override
	public void onFrontVadTimeOut() {
		Log.e("record----", "FrontTimeOut");
	}

	@Override
	public void onBackVadTimeOut() {
		Log.e("record----", "BackTimeOut");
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

	/** Map小分 **/
	Map maxResult;

	/**
	 * 获取分值
	 * 
	 * @param jsonObject
	 */
	private Map getResultPre(JSONObject jsonObject) {
		// Returns "overall" plus "worddetailArr", one word and score per "snt_details" entry
		// across all sentences in "details". If parsing fails partway, the map keeps whatever was
		// added before the failure.
		Map allResult = new HashMap();
		try {
			JSONObject resAll = jsonObject;
			JSONObject result = resAll.getJSONObject("result");
			double score = (double) result.getDouble("overall");
			allResult.put("overall", score);
			String res = "总分：" + score + "\n";
			List<Map> scoreDetails = new ArrayList<>();
			List<Map> wordDetails = new ArrayList<>();
			JSONArray array = result.getJSONArray("details");
			allResult.put("detailArr", scoreDetails);
			allResult.put("worddetailArr", wordDetails);
			int arrayLength = array.length();
			String[] texts = tarString.split(" ");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				String preText = jsonObj.getString("text");
				int prescore = jsonObj.getInt("score");
				JSONArray wordArr = jsonObj.getJSONArray("snt_details");
				Map scoreMap = new HashMap();
				scoreMap.put("word", preText);
				scoreMap.put("score", prescore);
				scoreDetails.add(scoreMap);
				for (int w = 0; w < wordArr.length(); w++) {
					JSONObject jsonwObj = wordArr.getJSONObject(w);
					String wordText = jsonwObj.getString("char");
					int wordscore = jsonwObj.getInt("score");
					Map wordMap = new HashMap();
					wordMap.put("word", wordText);
					wordMap.put("score", wordscore);
					wordDetails.add(wordMap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allResult;
	}

	/**
	 * 获取分值
	 * 
	 * @param jsonObject
	 */
	private Map getResult(JSONObject jsonObject) {
		// Returns "overall" and "detailArr". For each space-separated word of tarString, with
		// commas, question marks and exclamation marks removed, it records the first detail whose
		// "char" the word contains. Callers in this class read only "overall".
		Map allResult = new HashMap();
		try {
			JSONObject resAll = jsonObject;
			JSONObject result = resAll.getJSONObject("result");
			double score = (double) result.getDouble("overall");
			allResult.put("overall", score);
			String res = "总分：" + score + "\n";
			List<Map> scoreDetails = new ArrayList<>();
			JSONArray array = result.getJSONArray("details");
			allResult.put("detailArr", scoreDetails);
			int arrayLength = array.length();
			String[] texts = tarString.split(" ");
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				String lt = text.replace(",", "").replace("?", "").replace("!", "");
				for (int y = 0; y < arrayLength; y++) {
					JSONObject jw = array.getJSONObject(y);
					String rt = jw.getString("char");
					if ("longer".equals(text)) {
						System.out.println("33");
					}
					// Matching is by substring and stops at the first hit. A short detail such as
					// "is" therefore also matches a word like "This".
					if (lt.contains(rt)) {
						Map wordMap = new HashMap();
						int s = jw.getInt("score");
						wordMap.put("score", s);
						wordMap.put("word", rt);
						scoreDetails.add(wordMap);
						res = res + lt + ":" + s + "分" + "   ";
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allResult;
	}

	/**
	 * A CountDownTimer that shows whole seconds left and fills readingprogress, then calls its
	 * handler on finish.
	 */
	class MyCountDownTimer extends CountDownTimer {
		ListenHandler readHandler;
		long millisInFuture;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)}
		 *            callbacks.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval, ListenHandler readHandler) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.readHandler = readHandler;

		}

		@Override
		public void onFinish() {
			try {
				if (readHandler != null) {
					readHandler.finish();
					// Cancels the activity's mc field, not necessarily this timer.
					mc.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			final long left = (millisUntilFinished / 1000);
			txt_readleft.setText(String.valueOf(left) + "秒");
			float totalSeconds = (millisInFuture / 1000f);
			float secondsLeft = left;
			// Progress is the elapsed share of the total. For example, a 50000 ms timer with 20 s
			// left gives (50 - 20) / 50 * 100 = 60.
			int pos = (int) (((totalSeconds - secondsLeft) / totalSeconds) * 100);
			readingprogress.setProgress(pos);
			Log.i("MainActivity", millisUntilFinished + "");
		}
	}

	/**
	 * Callback run when a countdown or a duration lookup completes.
	 */
	interface ListenHandler {
		public void finish();
	}

	/**
	 * 将wav 转换成 mp3
	 */
	void encodeToMp3() {
		List<Map> sbumitList = (List) submitMap.get("list");
		if (sbumitList != null && sbumitList.size() > 0) {
			for (Map resMap : sbumitList) {
				try {
					String mp3Path = resMap.get("mp3audio").toString();
					String rawPath = resMap.get("audio").toString();
					final File mp3File = new File(mp3Path);
					final File rawFile = new File(rawPath);
					LameUtil lameUtils = new LameUtil();
					lameUtils.convertmp3(rawPath, mp3Path);
					Thread.sleep(10);
					// A missing mp3 after conversion is reported along with whether each file
					// exists and its length.
					if (!new File(mp3Path).exists()) {
						StatService.onEvent(ListenTestMainActivity.this, "mp3Process", preferences.getPrvString("childid", "0") + "mp3转化后不存在2："
								+ (!mp3File.exists() ? "mp3 not exists" : ";mp3 exists length=" + mp3File.length())
								+ (!rawFile.exists() ? ";raw not exists" : ";raw exists length=" + rawFile.length()));
					}
				} catch (Exception e) {
					StatService.onEvent(ListenTestMainActivity.this, "mp3Process", preferences.getPrvString("childid", "0") + "raw转mp3异常2："
							+ e.toString().replace("\"", "").replace("\n", ""));
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sums question scores over pages of the given type in the given part. Every page of the part
	 * needs a non-null type here.
	 */
	private int getToatalScore(String type, String part) {
		List pageList = (List) pageMain.get(part);
		int total = 0;
		for (int i = 0; i < pageList.size(); i++) {
			ListenPage listPage = (ListenPage) pageList.get(i);
			final List<ListenQuestion> questionList = listPage.getQuestionList();
			if (listPage.getType().equals(type)) {
				for (int q = 0; q < questionList.size(); q++) {
					ListenQuestion lq = questionList.get(q);
					int score = lq.getScore();
					total = total + score;
				}
			}
		}
		return total;
	}


	@Override
	protected void onDestroy() {
		// Removes the activity from the list it joined in onCreate.
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
