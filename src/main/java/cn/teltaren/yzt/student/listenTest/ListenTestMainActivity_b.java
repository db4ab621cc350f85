/*
 * Runs a three-part spoken English listening test on one screen. The paper is parsed from cached
 * JSON into pageMain, and each do…Flow method chains clip playback (play), timed countdowns
 * (startReadingProess) and recording (startRecorder) through nested callbacks. The scoring engine
 * reports back through onResult or onEnd. Those route by listenType to a deal…Result method, which
 * scores the answer, advances partNum or pos_question and starts the next flow. After the last
 * part, doSubmit builds a result list, passes each recording to LameUtil, uploads the files in
 * parallel and posts the base64 answer JSON once every upload has counted in.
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
 * Implements SingEngine.ResultListener so the scoring engine's callbacks arrive here. Most hooks
 * are empty or only log; onResult and onEnd are the ones that move the test forward.
 */
public class ListenTestMainActivity_b extends BaseActivity implements
		SingEngine.ResultListener {
	private Context ctx;
	private ImageView img_pass_from;
	private ImageView img_pass_to;
	private TextView txt_pass_from;
	private TextView txt_pass_to;
	private LinearLayout layout_uploaderror;

	private TextView txt_alltitle;
	private TextView txt_qu_score;
	private TextView txt_qu_title;
	private TextView txt_qu_ready;
	private LinearLayout layout_contextqu;
	private TextView txt_context;

	private TextView btn_startread;
	private TextView txt_readleft;
	private TextView txt_readtotals;
	private GifImageView recordingGif;
	private GifImageView gif_playing;
	private LinearLayout layout_recording;
	private LinearLayout layout_readstep;
	private GifImageView gif_step;
	private TextView txt_times;

	private TextView txt_num;
	private LinearLayout layout_test;
	private LinearLayout layout_readproess;
	private LinearLayout layout_pass;
	private LinearLayout layout_playing;
	private LinearLayout btn_start;
	private LinearLayout layout_bottom;
	private RelativeLayout layout_upload;

	private LinearLayout layout_step_num;
	private TextView txt_num_left;
	private TextView txt_num_right;

	private ProgressBar readingprogress;
	private ProgressBar recordingprogress;
	private ProgressBar upLoadprogress;
	/**
	 * Hold the most recent delayed step of a flow so doPauseAction can remove it. Every flow
	 * overwrites both fields, so only the latest step scheduled this way can be cancelled.
	 */
	private Handler nowHandler;
	private Runnable nowRannable;
	private LinearLayout layout_step;
	private ScrollView mainScrollView;

	private TextView btn_exit;
	private Button btn_submit;
	private Button btn_retry;

	private TextView txt_lefttxt;
	private TextView txt_lefttxt_ico;
	private ImageView img_thinking;

	private String paperId;
	private KProgressHUD progressHUD;

	private PreferencesUtils preference;
	/**
	 * Directory for recordings and per-paper audio. Passage clips are named paperId plus a part
	 * suffix such as p2_1.mp3, and recordings are named listentest_ plus an item index.
	 */
	private String mDir = PublicUtils.SDCARD_DIR
			+ PublicUtils.AUDIO_DIR_LISTENTEST;

	private TextView txt_uploading;
	private TextView txt_lasttext;
	/**
	 * Wraps the scoring engine. It is created in onCreate with this activity as listener and is
	 * stopped by stopRecorder.
	 */
	SingBase singBaseEngine;
	/**
	 * Shared player reused by play(), which releases the previous instance first so that only one
	 * clip sounds at a time.
	 */
	MediaPlayer mp = new MediaPlayer();

	/**
	 * Best result map seen so far while one recording is rescored against each reference answer.
	 * It is cleared when a question is finished and when doContinue restarts a flow.
	 */
	private Map maxResult;

	/**
	 * Index into the part2 or part3 page list for the passage now running.
	 */
	private int partNum = 0;
	/**
	 * Running question number shown to the user, counted across pages. It is not reset between
	 * part2 pages, so numbering continues, e.g. 1–2, 3–4, 5–6.
	 */
	private int sort_question = 0;
	private int questionNum = 0;

	/**
	 * Set by doPauseAction and cleared by startRecorder. While it is true, engine results are
	 * dropped so that a paused recording does not advance the test.
	 */
	private boolean isContinue = false;
	private boolean isRunning = false;
	private PowerManager.WakeLock wakeLock;
	private PlaySystemSound playStart = null;
	private PlaySystemSound playStop = null;

	/**
	 * When true, the part1 passage clip and the part2 intro clips get no path, so play reports
	 * failure at once and the flow goes straight on.
	 */
	private boolean isDebug = false;
	/**
	 * Snapshot of partNum, sort_question and pos_question taken by clearView when a flow starts.
	 * doContinue restores these values to rerun that flow.
	 */
	private int tempParNum = 0;
	private int tempSortQuestion = 0;
	private int tempQuestionPos = 0;
	/**
	 * Pause and exit dialog. Many steps check isShowing so they do not start playback or recording
	 * while it is up.
	 */
	private DialogListenTest dialogListen;
	/**
	 * Parsed paper: part1 maps to one ListenPage, while part2 and part3 map to lists of
	 * ListenPage.
	 */
	Map<String, Object> pageMain;
	ListenPage currListenPage;
	SerializableMap passMap;
	/**
	 * Set when REPORT_2 is entered so its passage audio plays only before the first question of
	 * the page.
	 */
	boolean isFirst = false;
	/**
	 * Index of the question within the current page's question list.
	 */
	int pos_question = 0;
	/**
	 * Index of the reference answer the current recording is being scored against. At 0 the live
	 * recording from startRecorder is being scored; higher values are rescorings of the saved
	 * file.
	 */
	int pos_answer = 0;

	/**
	 * Built by doSubmit. It holds a list with one map per recording, plus scoreDetail, totalScore
	 * and paperId. Upload tasks write their results back into the list entries.
	 */
	private Map submitMap;
	private String subJsonStr;
	/**
	 * Countdown worker started by startReadingProess. It is volatile because stopRecorder clears
	 * it from the UI thread while the worker may still run.
	 */
	public volatile Thread readingThread;

	ListType listenType;
	/**
	 * Part order: READING is part1, FECHING_1 and FECHING_2 are the two kinds of part2 pages, and
	 * REPORT_1 and REPORT_2 are the retell and ask pages of part3.
	 */
	public enum ListType{
		READING,FECHING_1,FECHING_2,REPORT_1,REPORT_2
	}

	/**
	 * Length in whole seconds of the clip last measured by getMp3Second. It is used as the
	 * duration of the playback progress bar.
	 */
	int playsecond = 0;
	/**
	 * Finish callback of the countdown now running. Each startReadingProess call replaces it, so
	 * the callback of an earlier, interrupted countdown is never called.
	 */
	private ListenHandler readHandler;
	/**
	 * Receives step messages from readingThread on the main thread. An audio step moves only
	 * recordingprogress; any other step updates the seconds label and readingprogress.
	 */
	Handler readingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int readPoss = msg.getData().getInt("readPoss");
			String type = msg.getData().getString("type");
			if("audio".equals(type)){
				recordingprogress.setProgress(readPoss);
			}else{
				txt_readleft.setText(String.valueOf(left) + "秒");
				readingprogress.setProgress(readPoss);
			}
			// Only the hundredth step ends a countdown. The worker still posts a 101st step, which
			// pushes progress past the maximum but does not call finish again.
			if (readPoss == 100) {
				if (mHandler != null) {
					mHandler.removeCallbacks(mrunable);
				}
				readHandler.finish();
			}
		}
	};
	/**
	 * Counters shared by readingThread, which writes them, and readingHandler, which reads them.
	 * left is read when a message is handled, so it can be one step ahead of the readPoss carried
	 * in that message.
	 */
	int readPoss = 0;
	int useTime=0;
	int left=0;

	/**
	 * Views must be bound before setListener and queryData, because queryData starts the reading
	 * flow at once, and that flow touches both the views and the engine.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ctx = this;
		setContentView(R.layout.listentest_main);
		PublicUtils.activityList.add(this);
		preference = PreferencesUtils.getnewInstance(this);
		findById();

		playStart = new PlaySystemSound(this, "startRecord");
		playStop = new PlaySystemSound(this, "stopRecord");
		// The engine is created with this activity as its listener before any flow can start
		// recording.
		singBaseEngine = new SingBase(this, this);
		singBaseEngine.initSingEngine();

		setListener();
		queryData();
	}

	/**
	 * Binds every view and attaches each GIF drawable to a MediaController. It ends with clearView
	 * so that every section widget starts hidden.
	 */
	private void findById() {

		progressHUD = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);

		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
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

		recordingGif.setImageResource(R.drawable.gif_recording);
		MediaController mc = new MediaController(this);
		GifDrawable drawable = (GifDrawable) recordingGif.getDrawable();
		mc.setMediaPlayer(drawable);
		mc.setAnchorView(recordingGif);

		gif_playing.setImageResource(R.drawable.gif_step);
		MediaController mc1 = new MediaController(this);
		GifDrawable drawable1 = (GifDrawable) gif_playing.getDrawable();
		mc1.setMediaPlayer(drawable1);
		mc1.setAnchorView(gif_playing);

		gif_step.setImageResource(R.drawable.gif_step);
		MediaController mc2 = new MediaController(this);
		GifDrawable drawable2 = (GifDrawable) gif_step.getDrawable();
		mc2.setMediaPlayer(drawable2);
		mc2.setAnchorView(gif_step);

		// encodeToMp3 and UpdateFile read this instance for the childid they attach to stat
		// events.
		preferences = PreferencesUtils.getnewInstance(this);

		clearView();
	}

	/**
	 * Switches to a part. It records the new listenType, resets the page and then picks the flow.
	 * FECHING_1 and REPORT_1 start from the first page of their part, while FECHING_2 keeps
	 * partNum so it continues along the part2 list.
	 */
	private void showListenTestPage(ListType listType) {

		this.listenType = listType;

		clearView();
		System.gc();

		if (ListType.READING == listType) {
			doReadingFlow();
		} else if (ListType.FECHING_1 == listType) {
			partNum = 0;
			doFechingFlow();
		} else if (ListType.FECHING_2 == listType) {
			doFechingFlow();
		} else if (ListType.REPORT_1 == listType) {
			partNum = 0;
			doReprtingFlow();
		} else if (ListType.REPORT_2 == listType) {
			isFirst = true;
			doReprtingType2Flow();
		}

	}

	/**
	 * Part1: shows the passage, plays its audio and gives a 50 s reading countdown. After a 2 s
	 * wait it plays the start cue and records for up to 50 s against the passage text, then stops.
	 * The engine's result comes back to dealReadingResult.
	 */
	private void doReadingFlow() {

		clearView();
		this.txt_qu_title.setVisibility(View.VISIBLE);
		this.txt_context.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		gif_playing.setVisibility(View.VISIBLE);
		layout_playing.setVisibility(View.VISIBLE);

		currListenPage = (ListenPage) pageMain.get("part1");
		final String content = currListenPage.getContent();

		String audioPath = "";
		if (!isDebug) {
			// The part1 passage audio is read from the preparing activity's directory, under
			// paperId plus p1.mp3.
			audioPath = ListenTestReadyActivity.mDir + paperId + "p1.mp3";
		}
		txt_qu_title.setText(R.string.listen_read);
		txt_alltitle.setText("一、模仿朗读（8分）");
		txt_context.setText(content);
		play(audioPath, new CompletionCallBack() {

			@Override
			public void changePosition(int id, int position, int duration) {
			}

			@Override
			public void callPlayStatus(int id, int type) {
				// Status 0 means completion and status 1 means failure. Both continue the flow, so
				// a missing clip does not block the test. Status 2 (prepared) is ignored.
				if (type == 0 || type == 1) {

					new Handler().post(new Runnable() {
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
							// 加定时器

							new Handler().post(new Runnable() {
								public void run() {
									mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});

							nowHandler = new Handler();
							nowRannable = new Runnable() {
								@Override
								public void run() {

									new Handler().post(new Runnable() {
										public void run() {
											mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});

									// Skips recording while the pause dialog is open; when the
									// dialog is dismissed, doContinue reruns the whole flow
									// instead.
									if (dialogListen != null && dialogListen.isShowing()) {
										return;
									} else {
										btn_start.setVisibility(View.GONE);
										ThreadPoolUtils
												.execute(playStart);
										// Blocks this thread for 2.5 s so the start cue can play
										// before the engine begins recording.
										try {
											Thread.sleep(2500);
										} catch (Exception e) {

										}
										startRecorder("part1", content);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												recordingGif
														.setVisibility(View.VISIBLE);
												btn_start
														.setVisibility(View.GONE);
												layout_recording
														.setVisibility(View.VISIBLE);
												// The 50 s countdown is reused as the recording
												// limit. When it ends, the stop cue plays and
												// stopRecorder stops the engine.
												startReadingProess(
														50, new ListenHandler() {
															@Override
															public void finish() {

																ThreadPoolUtils
																		.execute(playStop);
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
								}
							};
							// 2 s gap between the reading countdown and recording. It is kept in
							// nowHandler and nowRannable so doPauseAction can cancel it.
							nowHandler.postDelayed(nowRannable, 2000);
						}

					}, "reading");

				}
			}

		});
	}

	/**
	 * Runs one part2 page. It lists the page's questions and plays an optional intro and a
	 * per-page prompt. Next it gives a reading countdown (10 s for FECHING_1, 15 s for FECHING_2)
	 * and plays the passage twice with a playback bar. After two 2 s delays it hands the first
	 * question to doFeachReacording.
	 */
	private void doFechingFlow() {
		clearView();
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);
		this.txt_qu_title.setVisibility(View.VISIBLE);
		txt_qu_ready.setVisibility(View.VISIBLE);
		layout_contextqu.setVisibility(View.VISIBLE);

		List pageList = (List) pageMain.get("part2");
		ListenPage listPage = (ListenPage) pageList.get(partNum);
		final List<ListenQuestion> questions = listPage.getQuestionList();

		// A page with no questions ends here and nothing further is scheduled, so the test stays
		// on this page.
		if (questions.size() == 0) {
			return;
		}

		// Question range for the instructions. For example, sort_question 2 with 2 questions gives
		// startQ 3 and endQ 4.
		int startQ = sort_question + 1;
		int endQ = startQ + questions.size() - 1;

		// Part2 total is the sum of question scores on LISTEN_LISTEN pages plus those on
		// LISTEN_REPLY pages.
		txt_alltitle.setText("信息获取("
				+ (getToatalScore(ListenPage.LISTEN_LISTEN, "part2") + (getToatalScore(
						ListenPage.LISTEN_REPLY, "part2"))) + "分)");

		int partScore = (listPage.getQuestionList().get(0)).getScore()
				* (listPage.getQuestionList().size());
		// Instructions and the section score are written only before the first question of a page.
		// The score line multiplies by size*3: one point per question with 2 questions shows
		// 1*6=6.
		if (listenType == ListType.FECHING_1&&pos_question==0) {
			txt_qu_title
					.setText("听3段对话，每段播放两遍。各段播放前你有10秒钟的阅题时间。各段播放后有两个问题，请根据听到的问题和括号内的提示，选择正确的信息在8秒钟内口头回答。") ;
			txt_qu_ready.setText("听第" + (partNum + 1)
					+ "段对话，回答第" + startQ + "~" + endQ + ""
					+ PublicUtils.getCH(endQ - startQ + 1)
					+ "个问题，现在你有10秒钟的阅题时间。");
			txt_qu_score.setText("第一节  听选信息（"
					+ listPage.getQuestionList().get(0).getScore() + "*"
					+ (listPage.getQuestionList().size() * 3)
					+ "="
					+ listPage.getQuestionList().get(0).getScore()
					* (listPage.getQuestionList().size() * 3) + "分）");
		}

		// Shows questions*score, e.g. 5 questions of 2 points shows 5*2=10.
		if (listenType == ListType.FECHING_2&&pos_question==0) {

			txt_qu_title.setText("听下面一段独白，录音播放两遍请根据所听内容回答第"
					+ startQ
					+ "~"
					+ endQ
					+ ""
					+ PublicUtils.getCH(endQ - startQ + 1)
					+ "个问题。当听到“开始录音”的信号后，请在6秒钟内口头回答。现在你有15秒钟的时间阅读这"
					+ PublicUtils.getCH(endQ - startQ + 1) + "个问题。");
			txt_qu_ready.setVisibility(View.GONE);
			txt_qu_score.setText("第二节  回答问题（"
					+ questions.size()
					+ "*"
					+ questions.get(0).getScore()
					+ "="
					+ questions.get(0).getScore()
					* questions.size() + "分）");
		}

		// Adds one TextView per question, numbered from sort_question so numbers continue across
		// pages. FECHING_1 adds the keyword hint on a second line.
		for (int q = 0; q < questions.size(); q++) {
			ListenQuestion question = questions.get(q);
			TextView txtQText = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, PublicUtils.getPixelByDip(this, 5), 0, 0);
			txtQText.setLayoutParams(lp);

			String keys = "";
			if (listenType == ListType.FECHING_1) {
				keys = question.getKeys();
			}
			txtQText.setText((sort_question + q + 1) + "、"
					+ question.getContent() + "\n" + keys);
			txtQText.setTextColor(this.getResources()
					.getColor(R.color.black));
			txtQText.setTextSize(15);
			txtQText.setTextColor(Color.parseColor("#757575"));
			txtQText.setLineSpacing(0, 1.2f);

			layout_contextqu.addView(txtQText);
		}

		// The intro clip plays only for the first FECHING_1 page and for the FECHING_2 page at
		// index 3. Elsewhere no path is set, play reports failure at once and the flow moves on to
		// the prompt.
		String path = "";
		if (listenType == ListType.FECHING_1) {
			if (partNum == 0 && !isDebug) {
				path = String.valueOf(R.raw.listen_part2_title);
			}
		}
		if (listenType == ListType.FECHING_2) {
			if (partNum == 3 && !isDebug) {
				path = String.valueOf(R.raw.listen_part2_ask);
			}
		}

		// Passage audio for this page; it is played twice below.
		final String audioPath = mDir + paperId + "p2_" + partNum + ".mp3";

		play(path, new CompletionCallBack() {

			@Override
			public void changePosition(int id, int position, int duration) {

			}

			@Override
			public void callPlayStatus(int id, int type) {
				if (type == 0 || type == 1) {

					// 加问题
					String titlepath = "";
					// Only pages 0 to 2 have a prompt clip. For other pages play fails at once and
					// the flow continues directly to the countdown.
					if (partNum == 0) {
						titlepath = String
								.valueOf(R.raw.listen_part2_q12);
					}
					if (partNum == 1) {
						titlepath = String
								.valueOf(R.raw.listen_part2_q34);
					}
					if (partNum == 2) {
						titlepath = String
								.valueOf(R.raw.listen_part2_q56);
					}

					play(titlepath, new CompletionCallBack() {

						@Override
						public void changePosition(int id, int position,
								int duration) {
						}

						@Override
						public void callPlayStatus(int id, int type) {
							if (type == 0 || type == 1) {
								btn_startread.setVisibility(View.VISIBLE);
								layout_step_num.setVisibility(View.GONE);

								btn_startread.setFocusable(true);
								btn_startread.setFocusableInTouchMode(true);
								btn_startread.requestFocus();

								int time = 0;
								if (listenType == ListType.FECHING_1) {
									time = 10;
								} else if (listenType == ListType.FECHING_2) {
									time = 15;
								}
								startReadingProess(time,
										new ListenHandler() {
											@Override
											public void finish() {
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
													}
												},1000);
												txt_times
														.setText("第一遍录音播放");

												txt_num_left.setText("1");
												txt_num_right.setText("2");
												layout_readproess
														.setVisibility(View.GONE);
												btn_startread
														.setVisibility(View.GONE);
												layout_step
														.setVisibility(View.VISIBLE);
												layout_readstep
														.setVisibility(View.VISIBLE);
												txt_times
														.setVisibility(View.VISIBLE);
												txt_times.setFocusable(true);
												txt_times.setFocusableInTouchMode(true);
												txt_times.requestFocus();

												// Measures the passage length so the audio bar spans
												// one playback. The duration is read from playsecond
												// inside the callback, not from the return value.
												getMp3Second(audioPath,
														new ListenHandler() {
															@Override
															public void finish() {
																startReadingProess(
																		playsecond,
																		new ListenHandler() {
																			@Override
																			public void finish() {

																			}
																		}, "audio");
															}
														});

												play(audioPath,
														new CompletionCallBack() {
															@Override
															public void changePosition(
																	int id,
																	int position,
																	int duration) {
															}

															@Override
															public void callPlayStatus(
																	int id,
																	int type) {
																if (type == 0
																		|| type == 1) {
																	new Handler().postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
																		}
																	},1000);
																	txt_times
																			.setText("第二遍录音播放");
																	txt_num_left
																			.setText("2");
																	txt_num_right
																			.setText("题");

																	// The second playback reuses playsecond from the
																	// earlier measurement.
																	startReadingProess(
																			playsecond,
																			new ListenHandler() {
																				@Override
																				public void finish() {
																				}
																			}, "audio");
																	play(audioPath,
																			new CompletionCallBack() {

																				@Override
																				public void changePosition(
																						int id,
																						int position,
																						int duration) {
																				}

																				@Override
																				public void callPlayStatus(
																						int id,
																						int type) {
																					if (type == 0
																							|| type == 1) {

																						// After the second playback the flow waits 2 s,
																						// shows the start button, waits 2 s more and then
																						// starts the first question. The inner runnable
																						// replaces nowRannable, so a pause cancels whichever
																						// of the two delays is pending.
																						nowHandler = new Handler();
																						nowRannable = new Runnable() {
																							@Override
																							public void run() {
																								new Handler().postDelayed(new Runnable() {
																									@Override
																									public void run() {
																										mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
																									}
																								},1000);

																								layout_readstep.setVisibility(View.GONE);
																								btn_start.setVisibility(View.VISIBLE);
																								layout_step.setVisibility(View.GONE);

																								nowRannable = new Runnable() {
																									@Override
																									public void run() {
																										// 开始答题
																										if (dialogListen == null
																												|| !dialogListen
																												.isShowing()) {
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
																			});
																}

															}
														});
											}
										}, "reading");
							}

						}
					});
				}
			}
		});
	}

	/**
	 * Records the answer to question pos_question of the current part2 page. It shows the next
	 * number, waits 2 s, plays the question clip and the start cue, then records against the first
	 * reference answer for 8 s (FECHING_1) or 6 s (FECHING_2). The result goes to
	 * dealFeching1Result.
	 */
	private void doFeachReacording(List questionList) {

		// Raised once per question shown. clearView's snapshot lets doContinue undo these
		// increments when a page is rerun.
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

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (dialogListen == null || !dialogListen.isShowing()) {
							gif_step.setVisibility(View.VISIBLE);
							txt_times.setVisibility(View.GONE);
							// The question clip is named per page and question, e.g. paperId +
							// p2_p1_q_0.mp3 for page 1, question 0.
							String audioPathQ = mDir + paperId + "p2_p"
									+ partNum + "_q_" + pos_question + ".mp3";

							play(audioPathQ, new CompletionCallBack() {
								@Override
								public void changePosition(int id, int position,
										int duration) {
								}

								@Override
								public void callPlayStatus(int id, int type) {
									if (type == 0 || type == 1) {
										// 答题
										if (dialogListen == null
												|| !dialogListen.isShowing()) {
											layout_step.setVisibility(View.GONE);
											layout_recording
													.setVisibility(View.VISIBLE);
											recordingGif
													.setVisibility(View.VISIBLE);

											// pos_answer is 0 here, so the live recording is
											// scored against the first reference answer. The
											// remaining answers are scored later from the saved
											// file.
											String answertext = (String) answerList
													.get(pos_answer);

											ThreadPoolUtils
													.execute(playStart);
											try {
												Thread.sleep(2500);
											} catch (Exception e) {

											}

											startRecorder("part2_p_" + partNum
													+ "q_" + pos_question,
													answertext);

											// 录音多长时间

											int time = 0;
											// Recording limit matches the instructions: 8 s for
											// FECHING_1, 6 s for FECHING_2. Any other listenType
											// gives a zero-length countdown.
											if (listenType == ListType.FECHING_1) {
												time = 8;
											} else if (listenType == ListType.FECHING_2) {
												time = 6;
											}

											startReadingProess(time,
													new ListenHandler() {
														@Override
														public void finish() {

															ThreadPoolUtils
																	.execute(playStop);
															try {
																Thread.sleep(1000);
															} catch (Exception e) {

															}

															stopRecorder();
															new Handler()
																	.postDelayed(
																			new Runnable() {
																				@Override
																				public void run() {
																				}
																			},
																			2000);
														}
													}, "recording");
										}
									}
								}
							});
						}
					}
				});

			}
		}, 2000);
	}

	/**
	 * Part3 retell page. It shows the mind-map image, plays two intro clips and gives 15 s to
	 * read. It then plays the passage twice and a ready clip, and shows the memo during a 50 s
	 * preparation countdown. After 2 s more it records for up to 50 s against the page's first
	 * answer.
	 */
	private void doReprtingFlow() {

		clearView();
		this.txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);

		img_thinking.setVisibility(View.VISIBLE);
		txt_qu_ready.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);

		List pageListPart3 = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageListPart3.get(partNum);

		// Header total is this page's own score plus every question score on all part3 pages. For
		// example, a page score of 4 plus three 2-point questions shows 10.
		int scoreAll = (int) listPage.getScore();
		for (int p = 0; p < pageListPart3.size(); p++) {
			ListenPage lp = (ListenPage) pageListPart3.get(p);

			List<ListenQuestion> qList = lp.getQuestionList();
			for (int q = 0; q < qList.size(); q++) {
				ListenQuestion lquest = qList.get(q);
				scoreAll = scoreAll + lquest.getScore();
			}
		}

		txt_alltitle.setText("三、信息转述及询问(" + scoreAll + "分)");
		txt_qu_title.setText(listPage.getContent() + "");

		txt_qu_score.setText("第一节 信息转述（" + (int) listPage.getScore()
				+ "分）");
		txt_qu_ready.setText("现在你有15秒钟的时间阅读思维导图");
		btn_startread.setVisibility(View.GONE);
		txt_lefttxt.setVisibility(View.GONE);
		txt_lefttxt_ico.setVisibility(View.VISIBLE);

		final String audioPath = mDir + paperId + "p3_" + partNum + ".mp3";
		// The second intro clip always comes from the p3_0_t file, whatever partNum is.
		final String part3_title2 = mDir + paperId + "p3_0_t" + ".mp3";
		final String part3_title1 = String
				.valueOf(R.raw.listen_part3_title1);
		String imgPath = listPage.getImgUrl();
		ImageLoader il = ImageUtils.getImageLoader(this);
		il.displayImage(imgPath, img_thinking, ImageUtils.getImageOption(this));

		play(part3_title1, new CompletionCallBack() {
			@Override
			public void changePosition(int id, int position, int duration) {
			}

			@Override
			public void callPlayStatus(int id, int type) {
				if (type == 0 || type == 1) {
					play(part3_title2, new CompletionCallBack() {
						@Override
						public void changePosition(int id, int position,
								int duration) {
						}

						@Override
						public void callPlayStatus(int id, int type) {
							if (type == 0 || type == 1) {
								layout_step_num.setVisibility(View.GONE);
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

										getMp3Second(audioPath,
												new ListenHandler() {
													@Override
													public void finish() {
														startReadingProess(
																playsecond,
																new ListenHandler() {
																	@Override
																	public void finish() {

																	}
																}, "audio");
													}
												});
										play(audioPath, new CompletionCallBack() {
											@Override
											public void changePosition(int id,
													int position, int duration) {
											}

											@Override
											public void callPlayStatus(int id,
													int type) {
												if (type == 0 || type == 1) {
													txt_times.setVisibility(View.VISIBLE);
													txt_times.setText("第二遍录音播放");
													txt_num_left.setText("2");
													txt_num_right.setText("题");
													startReadingProess(
															playsecond,
															new ListenHandler() {
																@Override
																public void finish() {
																}
															}, "audio");
													play(audioPath,
															new CompletionCallBack() {
																@Override
																public void changePosition(
																		int id,
																		int position,
																		int duration) {
																}

																@Override
																public void callPlayStatus(
																		int id,
																		int type) {
																	if (type == 0
																			|| type == 1) {
																		layout_step
																				.setVisibility(View.GONE);
																		layout_readstep
																				.setVisibility(View.GONE);
																		String readypath = String
																				.valueOf(R.raw.listen_part3_ready);

																		play(readypath,
																				new CompletionCallBack() {

																					@Override
																					public void changePosition(
																							int id,
																							int position,
																							int duration) {
																					}

																					@Override
																					public void callPlayStatus(
																							int id,
																							int type) {
																						if (type == 0
																								|| type == 1) {
																							layout_playing
																									.setVisibility(View.GONE);
																							layout_step
																									.setVisibility(View.GONE);

																							txt_lasttext
																									.setVisibility(View.VISIBLE);
																							txt_lasttext
																									.setText(listPage
																											.getMemo());

																							startReadingProess(
																									50,
																									new ListenHandler() {
																										@Override
																										public void finish() {
																											txt_lasttext
																													.setVisibility(View.GONE);
																											btn_startread
																													.setVisibility(View.GONE);
																											gif_playing
																													.setVisibility(View.GONE);
																											layout_playing
																													.setVisibility(View.GONE);
																											layout_readproess
																													.setVisibility(View.GONE);
																											btn_start
																													.setVisibility(View.VISIBLE);

																											new Handler()
																													.postDelayed(
																															new Runnable() {
																																@Override
																																public void run() {
																																	// 开始答题
																																	if (dialogListen == null
																																			|| !dialogListen
																																			.isShowing()) {
																																		// Recording starts only if the page has reference
																																		// answers; otherwise nothing further is scheduled.
																																		if (listPage
																																				.getAnswerList() != null) {

																																			String answer = (String) listPage
																																					.getAnswerList()
																																					.get(0);

																																			ThreadPoolUtils
																																					.execute(playStart);
																																			try {
																																				Thread.sleep(
																																						2500);
																																			} catch (Exception e) {

																																			}

																																			startRecorder(
																																					"part3_p_"
																																							+ partNum,
																																					answer);

																																			runOnUiThread(new Runnable() {
																																				@Override
																																				public void run() {

																																					recordingGif
																																							.setVisibility(View.VISIBLE);
																																					btn_start
																																							.setVisibility(View.GONE);

																																					txt_lefttxt
																																							.setVisibility(View.VISIBLE);
																																					txt_lefttxt_ico
																																							.setVisibility(View.GONE);
																																					layout_recording
																																							.setVisibility(View.VISIBLE);
																																					startReadingProess(
																																							50,
																																							new ListenHandler() {
																																								@Override
																																								public void finish() {

																																									ThreadPoolUtils
																																											.execute(playStop);
																																									try {
																																										Thread.sleep(
																																												1000);
																																									} catch (Exception e) {

																																									}

																																									stopRecorder();
																																									new Handler()
																																											.postDelayed(
																																													new Runnable() {
																																														@Override
																																														public void run() {
																																														}
																																													},
																																													2000);
																																								}
																																							},
																																							"recording");
																																				}
																																			});
																																		}
																																	}
																																}
																															},
																													2000);
																										}
																									}, "reading");
																						}
																					}
																				});

																	}
																}
															});

														}
													}
												});
								}
							}, "reading");
						}
						}
					});
				}
			}
		});
	}

	/**
	 * Part3 ask page, run once per question. It shows only question pos_question and plays the
	 * passage before the first question. It gives 15 s to prepare, then records an 8 s question
	 * against that question's first reference answer. dealReportResultType2 calls it again for
	 * each following question.
	 */
	private void doReprtingType2Flow() {
		clearView();
		txt_qu_title.setVisibility(View.VISIBLE);
		layout_pass.setVisibility(View.GONE);
		layout_test.setVisibility(View.VISIBLE);
		txt_qu_score.setVisibility(View.VISIBLE);

		layout_contextqu.setVisibility(View.VISIBLE);

		layout_playing.setVisibility(View.GONE);
		btn_startread.setVisibility(View.VISIBLE);

		List pageListPart3 = (List) pageMain.get("part3");
		ListenPage listPage = (ListenPage) pageListPart3.get(partNum);
		final List<ListenQuestion> questionlist = listPage.getQuestionList();

		txt_qu_title
				.setText("请根据以下提示提"
						+ PublicUtils.getCH(questionlist.size())
						+ "个问题。每个问题有15秒钟准备时间和8秒钟的提问时间");
		txt_qu_score.setText("第二节 信息询问(" + questionlist.size() + "*"
				+ questionlist.get(0).getScore() + "="
				+ questionlist.get(0).getScore() * questionlist.size() + "分）");

		final ListenQuestion question = questionlist
				.get(pos_question);
		TextView txtQText = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, PublicUtils.getPixelByDip(this, 5), 0, 0);
		txtQText.setLayoutParams(lp);

		txtQText.setText((sort_question + 1) + "、" + question.getContent());
		txtQText.setTextColor(this.getResources().getColor(R.color.black));
		txtQText.setTextSize(15);
		txtQText.setTextColor(Color.parseColor("#757575"));
		txtQText.setLineSpacing(0, 1.2f);
		layout_contextqu.addView(txtQText);

		String audioPath = "";
		// isFirst is consumed here, so later questions of the page skip the passage and go
		// straight to the countdown.
		if (isFirst) {
			audioPath = mDir + paperId + "p3_" + partNum + ".mp3";
			isFirst = false;
		}
		play(audioPath, new CompletionCallBack() {

			@Override
			public void changePosition(int id, int position, int duration) {

			}

			@Override
			public void callPlayStatus(int id, int type) {
				if (type == 0 || type == 1) {
					startReadingProess(15, new ListenHandler() {
						@Override
						public void finish() {
							layout_readproess.setVisibility(View.GONE);

							layout_step.setVisibility(View.GONE);
							// Needs at least one reference answer; the live recording is scored
							// against answer 0.
							String answerString = (String) question
									.getAnswerList().get(0);
							ThreadPoolUtils.execute(playStart);
							try {
								Thread.sleep(2500);
							} catch (Exception e) {

							}
							startRecorder("part3_p_" + partNum + "_q"
									+ pos_question, answerString);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									recordingGif.setVisibility(View.VISIBLE);
									btn_start.setVisibility(View.GONE);
									txt_lefttxt.setVisibility(View.VISIBLE);
									layout_recording.setVisibility(View.VISIBLE);
									btn_startread.setVisibility(View.GONE);
									// 录音8秒钟
									startReadingProess(8, new ListenHandler() {
										@Override
										public void finish() {

											ThreadPoolUtils.execute(playStop);
											try {
												Thread.sleep(1000);
											} catch (Exception e) {

											}

											new Handler().postDelayed(
													new Runnable() {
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
					}, "reading"); // 阅读15秒

				}
			}
		});
	}

	/**
	 * Prepares a throwaway player on the file to read its duration into playsecond, then calls
	 * listHandler.finish. The return value is taken before the prepared callback has run, so
	 * callers read playsecond inside finish.
	 */
	private int getMp3Second(String mp3File, final ListenHandler listHandler) {
		playsecond = 0;
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(mp3File);
			player.prepare();// 缓冲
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
				// size / 1000 is integer division before rounding, so 45,800 ms gives 45 s.
				playsecond = Math.round(size / 1000);
				listHandler.finish();
				player.stop();
				player.release();
			}
		});

		return playsecond;
	}

	/**
	 * Shows the screen between parts unless the pause dialog is up, and resets partNum for the
	 * next part. Only READING and FECHING_2 set captions; any other type keeps the captions
	 * already shown.
	 */
	private void showPassPage() {

		if (dialogListen == null || !dialogListen.isShowing()) {
			layout_pass.setVisibility(View.VISIBLE);
			layout_test.setVisibility(View.GONE);
			partNum = 0;
			if (listenType == ListType.READING) {

				img_pass_from.setImageResource(R.drawable.icon_lis_pop);
				img_pass_to.setImageResource(R.drawable.icon_lis_report);

				txt_pass_from.setText("第一部分 模仿朗读 已完成");
				txt_pass_to.setText("第二部分 信息获取 即将开始");
			} else {
				if (listenType == ListType.FECHING_2) {

					img_pass_from.setImageResource(R.drawable.icon_lis_report);
					img_pass_to.setImageResource(R.drawable.icon_lis_msg);

					txt_pass_from.setText("第二部分 信息获取 已完成");
					txt_pass_to.setText("第三部分 信息转述 即将开始");
				}

			}
		}
	}

	/**
	 * Starts a 100-step countdown of second seconds on a worker thread. readingHandler turns each
	 * step into progress and calls readHandler.finish at step 100. The type picks the bar: reading
	 * and recording use readingprogress with the time label, audio uses recordingprogress. Without
	 * a network it shows the network dialog and starts no countdown, so the flow waits for
	 * continue.
	 */
	private void startReadingProess(final int second,
			ListenHandler readHandler, final String type) {
		this.readHandler = readHandler;
		isRunning = true;

		txt_readtotals.setText(second + "秒");
		if(PublicUtils.getNetworkType(this.getApplicationContext())==-1){
			showAlertDialog(1);
		}else{
			Log.e("ReadingProess--", String.valueOf(second));

			if ("reading".equals(type)) {
				txt_lefttxt.setText("阅读时间剩余");
			} else if ("recording".equals(type)) {
				// Early submit is offered only for the long recordings of part1 and the retell
				// pages.
				if (listenType == ListType.READING || listenType == ListType.REPORT_1) {
					btn_submit.setVisibility(View.VISIBLE);
				} else {
					btn_submit.setVisibility(View.GONE);
				}
				txt_lefttxt.setText("时间剩余");
			}
			if (!type.equals("audio")) {
				layout_readproess.setVisibility(View.VISIBLE);
				readingprogress.setVisibility(View.VISIBLE);
			} else {
				recordingprogress.setVisibility(View.VISIBLE);
			}
			layout_bottom.setFocusable(true);
			layout_bottom.setFocusableInTouchMode(true);
			layout_bottom.requestFocus();

			mainScrollView.scrollTo(0, PublicUtils.getPixelByDip(this, 1000));
			readingprogress.setProgress(0);
			readingprogress.setMax(100);
			recordingprogress.setProgress(0);
			recordingprogress.setMax(100);

			readPoss = 0;
			useTime = 0;
			// Step length in ms. For example, 50 s gives 500 ms and 8 s gives 80 ms, so 100 steps
			// cover the full time.
			final int perTime = (second * 1000 * 1) / 100;
			// Only one countdown runs at a time. The previous worker is interrupted, its sleep
			// throws, and its loop ends before reaching step 100.
			if (readingThread != null) {
				readingThread.interrupt();
			}
			readingThread = new Thread(new Runnable() {
				public void run() {
					try {
						do {
							 // Seconds left for the label. With second 50 it starts at 50, since
							 // perTime/1000 is 0 for 500 ms steps. After 20 steps useTime is
							 // 10,000, giving 40.
							 left = second-(useTime/1000)+(perTime/1000);
							 readPoss++;
							 useTime=useTime+perTime;
							Thread.sleep(perTime);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("readPoss", readPoss);
							// Audio steps carry a type so that the handler moves only
							// recordingprogress.
							if("audio".equals(type)){
								bundle.putString("type", "audio");
							}
							message.setData(bundle);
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


	/**
	 * Takes the resume snapshot and hides every section widget. Each flow calls it first, so
	 * doContinue rewinds to the start of the page, or for REPORT_2 the question, whose flow last
	 * began. doFeachReacording does not call it.
	 */
	private void clearView() {

		tempParNum = partNum;
		tempQuestionPos = pos_question;
		tempSortQuestion = sort_question;
		new Handler().post(new Runnable() {
			public void run() {
				mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		// Removes the question TextViews added by the previous page.
		layout_contextqu.removeAllViews();
		// Re-enables the submit button that an early stop disabled.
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
	 * Wires the four buttons: retry upload, early submit, retry by tapping the percent label, and
	 * exit.
	 */
	private void setListener() {
		// 重新上传

		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry runs uploadFilesHttp on the calling thread, while the label click below
				// runs it on the pool. Both reset the counter and resubmit every entry; entries
				// already marked uploaded skip the network call.
				uploadFilesHttp();
			}

		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ends the recording early. stopRecorder interrupts the countdown so its finish
				// callback never runs, leaving the engine's result to move the test on.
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
				showAlertDialog(0);

			}

		});
	}

	/**
	 * Pauses everything first. Action 0 asks the user to confirm leaving, and action 1 reports
	 * that there is no network. Back finishes the activity; continue calls doContinue.
	 */
	private void showAlertDialog(int action) {

		doPauseAction();

		String contextStr = "";
		if(action==0){
			 contextStr = "考试还没结束哦，退出后将无法保存已完成内容，确定退出吗?";
		}else if(action==1){
			contextStr = "网络未连接，请检查网络后继续。";
		}

		DialogListenTest.Builder resultBuilder = new DialogListenTest.Builder(
				this, contextStr,
				new DialogListenTest.Handler() {

					@Override
					public void backAction() {
						finish();
					}

					@Override
					public void contiune() {
						doContinue();
					}
				});

		dialogListen = resultBuilder.create();
		dialogListen.show();
	}

	/**
	 * Restores the clearView snapshot, drops partial scoring (pos_answer, maxResult) and reruns
	 * the current listenType's flow from its start. It runs on every resume, including the first
	 * one after onCreate. Once doSubmit has set listenType to null, no branch matches.
	 */
	private void doContinue() {

		partNum = tempParNum;
		sort_question = tempSortQuestion;
		pos_question = tempQuestionPos;
		pos_answer = 0;
		maxResult = null;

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

	private String tarString;

	/**
	 * Starts engine recording for the current item and stores its wav and mp3 paths on the page or
	 * question being answered, where doSubmit reads them later. It does nothing without a network
	 * or while the dialog shows.
	 */
	private void startRecorder(String currIndex, String context) {
		try {
			if(PublicUtils.getNetworkType(this.getApplicationContext())==-1){

			}else{
				isContinue = false;
				if (dialogListen == null) {
					// do nothing
				} else {
					if (dialogListen.isShowing()) {
						return;
					}
				}

				// For example, currIndex part2_p_1q_0 gives listentest_part2_p_1q_0.wav and the
				// matching .mp3 in mDir.
				String wavPath = mDir + "listentest_" + currIndex + ".wav";
				String mp3Path = mDir + "listentest_" + currIndex + ".mp3";

				if (listenType == ListType.READING) {
					currListenPage.setRecordPath(wavPath);
					currListenPage.setRecordPathMp3(mp3Path);
				}else if (listenType == ListType.FECHING_1 || listenType == ListType.FECHING_2) {
					List pageList = (List) pageMain.get("part2");
					ListenPage listPage = (ListenPage) pageList.get(partNum);
					ListenQuestion listenQ = listPage
							.getQuestionList().get(pos_question);

					listenQ.setRecordUrl(wavPath);
					listenQ.setRecordUrlMp3(mp3Path);
				}else if (listenType == ListType.REPORT_1) {
					List pageList = (List) pageMain.get("part3");
					ListenPage listPage = (ListenPage) pageList.get(partNum);
					listPage.setRecordPath(wavPath);
					listPage.setRecordPathMp3(mp3Path);
				}else if (listenType == ListType.REPORT_2) {
					List pageList = (List) pageMain.get("part3");
					ListenPage listPage = (ListenPage) pageList.get(partNum);
					ListenQuestion listenQ = listPage
							.getQuestionList().get(pos_question);
					listenQ.setRecordUrl(wavPath);
					listenQ.setRecordUrlMp3(mp3Path);
				}
				// Creates the recording directory on first use so the engine can write the wav
				// file.
				File file = new File(mp3Path);
				File dir = file.getParentFile();
				if (!dir.exists())// 判断文件是否存在
				{
					dir.mkdirs();// 创建文件夹
				}

				// Part1 and retell pages use the engine's pred mode; part2 questions and ask
				// questions use the plain mode.
				if (listenType == ListType.READING || listenType == ListType.REPORT_1) {
					singBaseEngine.startSingEngineWithPred(context, wavPath);
				} else {
					singBaseEngine.startSingEngine(context, wavPath);
				}
				// Kept for getResult, which splits this reference text into words to match the
				// engine's details.
				tarString = context;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rescores an existing recording against another reference text instead of recording again. It
	 * stops the engine first so only one session is active.
	 */
	private void startRecorderWitchPcm(String filePath, String context) {
		try {

			stopRecorder();
			singBaseEngine.startSingEngineWithPcm(context, filePath);
			tarString = context;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	 @Override
	public void onBegin() {
	}

	@Override
	public void onRecordingBuffer(byte[] buffer) {

	}
	/**
	 * A nonzero id sends a fixed result (overall 20, no details) to the same part handler that
	 * onResult uses, so the test still advances. As in onResult, results are dropped while paused
	 * or while the dialog shows.
	 */
	@Override
	public void onEnd(int id, String filePathID) {
		Log.e("record----", "onEnd:"+filePathID+",id"+id);
		if(id!=0){
			 try{
				 if(isContinue){
					 return;
				 }else{
					 if (dialogListen == null) {
							// do nothing
						} else {
							if (dialogListen.isShowing()) {
								return;
							}
						}
				 }

				 String res = "{result:{overall:20,details:[]}}";
					if (ListType.READING == listenType) {
						dealReadingResult(new JSONObject(res));
					} else if (ListType.FECHING_1 == listenType
							|| ListType.FECHING_2 == listenType) {
						dealFeching1Result(new JSONObject(res));
					} else if (ListType.REPORT_1 == listenType) {
						dealReportResult(new JSONObject(res));
					} else if (ListType.REPORT_2 == listenType) {
						dealReportResultType2(new JSONObject(res));
					}
			 }catch(Exception e){
				 e.printStackTrace();
			 }

		}
	}


	/**
	 * Routes each engine result to the handler for the current part. Results are dropped after a
	 * pause (isContinue) or while the dialog is open.
	 */
	@Override
	public void onResult(JSONObject objc) {

		if(isContinue){
			return;
		}else{
			if (dialogListen == null) {
				// do nothing
			} else {
				if (dialogListen.isShowing()) {
					return;
				}
			}
		}

		if (ListType.READING == listenType) {
			dealReadingResult(objc);
		} else if (ListType.FECHING_1 == listenType
				|| ListType.FECHING_2 == listenType) {
			dealFeching1Result(objc);
		} else if (ListType.REPORT_1 == listenType) {
			dealReportResult(objc);
		} else if (ListType.REPORT_2 == listenType) {
			dealReportResultType2(objc);
		}
	}

	/**
	 * Called once per scoring of the current part2 question. The first call covers the live
	 * recording against answer 0, and each later call rescores the saved file against the next
	 * answer. The best overall is kept. After the last answer the question score is computed from
	 * the best result, and the flow moves to the next question, page or part.
	 */
	private void dealFeching1Result(JSONObject objc) {
		List pageList = (List) pageMain.get("part2");
		ListenPage listPage = (ListenPage) pageList.get(partNum);
		final ListenQuestion listenQ = listPage
				.getQuestionList().get(pos_question);

		final JSONObject tarObjc = objc;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getResult reads tarString, which startRecorder or startRecorderWitchPcm set to
				// the answer this result was scored against.
				Map result = getResult(tarObjc);
				double score = (Double) result.get("overall");

				if (maxResult != null) {
					double maxScore = (Double) maxResult.get("overall");
					if (score > maxScore) {
						maxResult = result;
					}
				} else {
					maxResult = result;
				}

				// Moves past answer 0, which the live recording has already used.
				if (pos_answer == 0) {
					pos_answer = 1;
				}

				final List answerList = listenQ.getAnswerList();
				// With three answers, call 1 starts answer 1, call 2 starts answer 2, and call 3
				// finishes the question.
				if (pos_answer < answerList.size()) {
					// 当前的正确答案
					String answer = (String) answerList.get(pos_answer);
					startRecorderWitchPcm(listenQ.getRecordUrl(), answer);
					pos_answer++;
				} else {
					// 这一局测试完毕
					// 计算得分
					final List<Map> keyList = listenQ.getKeyList();
					final List wordArr = (List) maxResult.get("detailArr");
					double overScore = (Double) maxResult.get("overall");
					int totalScore = listenQ.getScore();
					// Scales the best overall (0–100) to the question's points. For example, 2
					// points at overall 70 gives 1.4.
					double resScore = totalScore * overScore / 100;

					float keyscore = 0;// 关键字分数
					// Sums each recognised word's score once for every keyword it contains, then
					// divides by the keyword count. A word matching two keywords counts twice, so
					// the average can exceed 100 and then falls in no band.
					for (int i = 0; i < wordArr.size(); i++) {
						Map wordMap = (Map) wordArr.get(i);
						String wordStr = (String) wordMap.get("word");
						int wordScore = (Integer) wordMap.get("score");
						for (int y = 0; y < keyList.size(); y++) {
							Map keyMap = keyList.get(y);
							double key_score = Double.parseDouble(keyMap
									.get("score").toString());
							String keyword = keyMap.get("context").toString();
							if (wordStr.contains(keyword)) {
								keyscore = keyscore + wordScore;
							}
						}
					}
					// An empty keyList makes this a float division by zero, giving NaN or
					// Infinity. That matches no band below, so no adjustment is made.
					keyscore = keyscore / keyList.size();

					// The keyword band adjusts the base score. For example, 1.4 with an average of
					// 85 becomes 1.9. Averages from 60 to 75, and an average of 0, leave the score
					// unchanged.
					if (0 < keyscore && keyscore <= 20) {
						resScore = resScore - 0.8;
					} else if (20 < keyscore && keyscore <= 40) {
						resScore = resScore - 0.5;
					} else if (40 < keyscore && keyscore <= 60) {
						resScore = resScore - 0.3;
					} else if (60 < keyscore && keyscore <= 75) {

					} else if (75 < keyscore && keyscore <= 80) {
						resScore = resScore + 0.3;
					} else if (80 < keyscore && keyscore <= 90) {
						resScore = resScore + 0.5;
					} else if (90 < keyscore && keyscore <= 100) {
						resScore = resScore + 0.8;
					}

					// Keeps the result within 0 and the question's points.
					if (resScore < 0) {
						resScore = 0;
					}

					if (resScore > totalScore) {
						resScore = totalScore;
					}

					listenQ.setResScore(resScore);
					pos_answer = 0;
					// Advances to the next question of this page, or to the next page when this
					// one is done.
					pos_question++;
					maxResult = null;
					// 小题
					if (pos_question < listPage.getQuestionList().size()) {
						doFeachReacording(listPage.getQuestionList());
					} else {
						partNum++;
						pos_question = 0;

						// After the last part2 page, listenType switches to FECHING_2 first so
						// showPassPage shows the part2-to-part3 captions. REPORT_1 starts 2 s
						// later.
						if (partNum >= ((List) pageMain.get("part2")).size()) {
							listenType = ListType.FECHING_2;
							showPassPage();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {

									showListenTestPage(ListType.REPORT_1);

								}
							}, 2000);

						} else {

							layout_contextqu.removeAllViews();
							ListenPage listPageNext = (ListenPage) pageList
									.get(partNum);
							// The next page's type picks the part2 variant. A LISTEN_REPLY page
							// switches to FECHING_2; any other page keeps the current type.
							if (listPageNext.getType() != null
									&& (listPageNext.getType()
											.equals(ListenPage.LISTEN_REPLY))) {
								listenType = ListType.FECHING_2;
								doFechingFlow();
							} else {
								doFechingFlow();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Same best-of-answers rescoring as part2, but for a whole retell page. The overall first goes
	 * through PublicUtils.adjustScore100 and is then scaled to the page's score.
	 */
	private void dealReportResult(JSONObject objc) {
		List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);

		final JSONObject tarObjc = objc;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResult(tarObjc);
				double score = (Double) result.get("overall");

				if (maxResult != null) {
					double maxScore = (Double) maxResult.get("overall");
					if (score > maxScore) {
						maxResult = result;
					}
				} else {
					maxResult = result;
				}

				if (pos_answer == 0) {
					pos_answer = 1;
				}

				final List<String> answerList = listPage.getAnswerList();
				if (pos_answer < answerList.size()) {
					// 当前的正确答案
					String answer = answerList.get(pos_answer);
					startRecorderWitchPcm(listPage.getRecordPath(), answer);
					pos_answer++;
				} else {
					// 这一局测试完毕
					// 计算得分
					final List keyList = listPage.getKeyList();
					final List wordArr = (List) maxResult.get("detailArr");
					double overScore = (Double) maxResult.get("overall");
					overScore = PublicUtils.adjustScore100((int) overScore);
					int totalScore = (int) listPage.getScore();
					double resScore = totalScore * overScore / 100;

					float keyscore = 0;// 关键字分数
					for (int i = 0; i < wordArr.size(); i++) {
						Map wordMap = (Map) wordArr.get(i);
						String wordStr = (String) wordMap.get("word");
						int wordScore = (Integer) wordMap.get("score");
						for (int y = 0; y < keyList.size(); y++) {
							Map keyMap = (Map) keyList.get(y);
							double key_score = Double.parseDouble(keyMap
									.get("score").toString());
							String keyword = keyMap.get("context").toString();
							if (wordStr.contains(keyword)) {
								keyscore = keyscore + wordScore;
							}
						}
					}
					keyscore = keyscore / keyList.size();

					if (0 < keyscore && keyscore <= 20) {
						resScore = resScore - 0.8;
					} else if (20 < keyscore && keyscore <= 40) {
						resScore = resScore - 0.5;
					} else if (40 < keyscore && keyscore <= 60) {
						resScore = resScore - 0.3;
					} else if (60 < keyscore && keyscore <= 75) {

					} else if (75 < keyscore && keyscore <= 80) {
						resScore = resScore + 0.3;
					} else if (80 < keyscore && keyscore <= 90) {
						resScore = resScore + 0.5;
					} else if (90 < keyscore && keyscore <= 100) {
						resScore = resScore + 0.8;
					}

					if (resScore < 0) {
						resScore = 0;
					}

					if (resScore > totalScore) {
						resScore = totalScore;
					}

					listPage.setResScore(resScore);
					pos_answer = 0;
					partNum++;

					// Past the last part3 page the test is submitted after 2 s. A LISTEN_ASK page
					// starts REPORT_2 from its first question; any other page runs another retell
					// page.
					if (partNum >= ((List) pageMain.get("part3")).size()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								doSubmit();
							}
						}, 2000);
					} else {

						layout_contextqu.removeAllViews();
						ListenPage listPageNext = (ListenPage) pageList
								.get(partNum);
						if (listPageNext.getType() != null
								&& listPageNext.getType().equals(
										ListenPage.LISTEN_ASK)) {
							pos_question = 0;
							showListenTestPage(ListType.REPORT_2);

						} else {
							doReprtingFlow();
						}
					}
				}
			}
		});
	}

	/**
	 * Same best-of-answers scoring for one ask question. After the last question of the page it
	 * submits immediately, without looking at later part3 pages.
	 */
	private void dealReportResultType2(JSONObject objc) {
		List pageList = (List) pageMain.get("part3");
		final ListenPage listPage = (ListenPage) pageList.get(partNum);
		final ListenQuestion listenQ = listPage
				.getQuestionList().get(pos_question);

		final JSONObject tarObjc = objc;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Map result = getResult(tarObjc);
				double score = (Double) result.get("overall");

				if (maxResult != null) {
					double maxScore = (Double) maxResult.get("overall");
					if (score > maxScore) {
						maxResult = result;
					}
				} else {
					maxResult = result;
				}

				if (pos_answer == 0) {
					pos_answer = 1;
				}

				final List answerList = listenQ.getAnswerList();
				if (pos_answer < answerList.size()) {
					// 当前的正确答案
					String answer = (String) answerList.get(pos_answer);
					startRecorderWitchPcm(listenQ.getRecordUrl(), answer);
					pos_answer++;
				} else {
					// 这一局测试完毕
					// 计算得分
					final List<Map> keyList = listenQ.getKeyList();
					final List wordArr = (List) maxResult.get("detailArr");
					double overScore = (Double) maxResult.get("overall");
					int totalScore = listenQ.getScore();
					double resScore = totalScore * overScore / 100;

					float keyscore = 0;// 关键字分数
					for (int i = 0; i < wordArr.size(); i++) {
						Map wordMap = (Map) wordArr.get(i);
						String wordStr = (String) wordMap.get("word");
						int wordScore = (Integer) wordMap.get("score");
						for (int y = 0; y < keyList.size(); y++) {
							Map keyMap = keyList.get(y);
							double key_score = Double.parseDouble(keyMap
									.get("score").toString());
							String keyword = keyMap.get("context").toString();
							if (wordStr.contains(keyword)) {
								keyscore = keyscore + wordScore;
							}
						}
					}
					keyscore = keyscore / keyList.size();

					if (0 < keyscore && keyscore <= 20) {
						resScore = resScore - 0.8;
					} else if (20 < keyscore && keyscore <= 40) {
						resScore = resScore - 0.5;
					} else if (40 < keyscore && keyscore <= 60) {
						resScore = resScore - 0.3;
					} else if (60 < keyscore && keyscore <= 75) {

					} else if (75 < keyscore && keyscore <= 80) {
						resScore = resScore + 0.3;
					} else if (80 < keyscore && keyscore <= 90) {
						resScore = resScore + 0.5;
					} else if (90 < keyscore && keyscore <= 100) {
						resScore = resScore + 0.8;
					}

					if (resScore < 0) {
						resScore = 0;
					}

					if (resScore > totalScore) {
						resScore = totalScore;
					}

					listenQ.setResScore(resScore);
					pos_answer = 0;
					layout_contextqu.removeAllViews();
					pos_question++;
					// 小题
					if (pos_question < listPage.getQuestionList().size()) {
						// Raises the displayed number and reruns the ask flow, which reads the new
						// pos_question.
						sort_question++;
						doReprtingType2Flow();
					} else {
						pos_question = 0;
						doSubmit();
System.out.print("11");
					}
				}
			}
		});
	}

	/**
	 * Uses getResultPre, whose word-level details are stored on the part1 page for submission. It
	 * then shows the pass screen and starts FECHING_1 after 2 s.
	 */
	private void dealReadingResult(JSONObject objc) {

		final JSONObject tarObjc = objc;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Map result = getResultPre(tarObjc);

				ListenPage listP = (ListenPage) pageMain.get("part1");
				List wordDetailArr = (List) result.get("worddetailArr");
				listP.setScoreDetails(wordDetailArr);
				double score = (Double) result.get("overall");

				// Part1 is worth 8 points: overall 75 gives 8.0*75/100 = 6.0 before formatDouble.
				double scorefinal = PublicUtils.formatDouble(8.0 * score / 100.0, null);
				System.out.print(scorefinal);
				if (scorefinal == 0) {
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
	 * Sums the question scores on a part's pages whose type equals type; pages of other types add
	 * nothing.
	 */
	private int getToatalScore(String type, String part) {
		List pageList = (List) pageMain.get(part);
		int total = 0;
		for (int i = 0; i < pageList.size(); i++) {
			ListenPage listPage = (ListenPage) pageList.get(i);
			List<ListenQuestion> questionList = listPage.getQuestionList();
			if (listPage.getType().equals(type)) {

				for (int b = 0; b < questionList.size(); b++) {
					ListenQuestion lq = questionList.get(b);
					int score = lq.getScore();
					total = total + score;
				}

			}
		}
		return total;
	}

	/**
	 * Ends the test. It swaps to the upload view and builds submitMap's list with one entry per
	 * recording, and logs the part totals and overall score. Conversion and upload then run on the
	 * pool.
	 */
	private void doSubmit() {
		try {

			System.gc();
			// With listenType null, late engine results match no branch, and doContinue reruns
			// nothing.
			listenType = null;
			mainScrollView.setVisibility(View.GONE);
			layout_uploaderror.setVisibility(View.GONE);
			layout_upload.setVisibility(View.VISIBLE);

			submitMap = new HashMap();
			List<Map> objList = new ArrayList<Map>();

			submitMap.put("list", objList);

			ListenPage listP = (ListenPage) pageMain.get("part1");
			submitMap.put("scoreDetail", listP.getScoreDetails());

			Map resMapPart1 = new HashMap();
			resMapPart1.put("part", "1");
			resMapPart1.put("score", listP.getResScore());
			resMapPart1.put("questionId", "");
			resMapPart1.put("audio", listP.getRecordPath());
			resMapPart1.put("infoId", "0");
			resMapPart1.put("mp3audio", listP.getRecordPathMp3());
			Double part1Score = listP.getResScore();
			objList.add(resMapPart1);

			Double part2Score = 0.0;
			List pageList = (List) pageMain.get("part2");
			for (int p = 0; p < pageList.size(); p++) {
				ListenPage listenPage = (ListenPage) pageList.get(p);
				List<ListenQuestion> questionList = listenPage.getQuestionList();
				for (int q = 0; q < questionList.size(); q++) {
					ListenQuestion listenQ = questionList.get(q);

					Map resMapPart2 = new HashMap();
					resMapPart2.put("part", "2");
					resMapPart2.put("score", listenQ.getResScore());
					resMapPart2.put("questionId", listenQ.getId());
					resMapPart2.put("audio", listenQ.getRecordUrl());
					resMapPart2.put("mp3audio", listenQ.getRecordUrlMp3());
					resMapPart2.put("infoId", listenPage.getInfoId());

					objList.add(resMapPart2);

					part2Score = new BigDecimal(part2Score).add(
							new BigDecimal(listenQ.getResScore())).doubleValue();
				}
			}
			Double part3Score = 0.0;
			List pageListPart3 = (List) pageMain.get("part3");
			for (int p = 0; p < pageListPart3.size(); p++) {
				ListenPage listenPage = (ListenPage) pageListPart3.get(p);
				// Part3 adds one entry per LISTEN_RETALL page and one per question of a LISTEN_ASK
				// page; pages of other types add nothing.
				if (ListenPage.LISTEN_RETALL.equals(listenPage.getType())) {
					Map resMapPart3_R = new HashMap();
					resMapPart3_R.put("part", "3");
					resMapPart3_R.put("score", listenPage.getResScore());
					resMapPart3_R.put("questionId", "");
					resMapPart3_R.put("audio", listenPage.getRecordPath());
					resMapPart3_R.put("infoId", listenPage.getInfoId());
					resMapPart3_R.put("mp3audio", listenPage.getRecordPathMp3());

					part3Score = new BigDecimal(part3Score).add(
							new BigDecimal(listenPage.getResScore()))
							.doubleValue();
					objList.add(resMapPart3_R);
				} else if (ListenPage.LISTEN_ASK
						.equals(listenPage.getType())) {
					List<ListenQuestion> questionList = listenPage
							.getQuestionList();
					for (int q = 0; q < questionList.size(); q++) {
						ListenQuestion listenQ = questionList.get(q);

						Map resMapPart3_a = new HashMap();
						resMapPart3_a.put("part", "3");
						resMapPart3_a.put("score", listenQ.getResScore());
						resMapPart3_a.put("questionId", listenQ.getId());
						resMapPart3_a.put("audio", listenQ.getRecordUrl());
						resMapPart3_a.put("mp3audio", listenQ.getRecordUrlMp3());
						resMapPart3_a.put("infoId", listenPage.getInfoId());

						part3Score = new BigDecimal(part3Score).add(
								new BigDecimal(listenQ.getResScore()))
								.doubleValue();
						objList.add(resMapPart3_a);
					}
				}
			}
			Log.e("part1Score1----", String.valueOf(part1Score));
			Log.e("part1Score2----", String.valueOf(part2Score));
			Log.e("part1Score3----", String.valueOf(part3Score));
			// Negative part totals count as 0 in the overall score.
			if (part1Score <= 0) {
				part1Score = 0.0;
			}
			if (part2Score <= 0) {
				part2Score = 0.0;
			}
			if (part3Score <= 0) {
				part3Score = 0.0;
			}

			Double total = PublicUtils
					.formatDouble(
							new BigDecimal(part1Score).add(
									new BigDecimal(part2Score)).add(
									new BigDecimal(part3Score)).doubleValue(),
							null);
			Log.e("total----", String.valueOf(total));
			submitMap.put("totalScore", total);
			submitMap.put("paperId", paperId);

			Log.e("jsontotalScore----", String.valueOf(total));
			Gson gson = new Gson();
			// This JSON is only logged. UpdateFile serialises submitMap again after uploading,
			// when audio holds the server paths.
			subJsonStr = gson.toJson(submitMap);

			System.out.print(objList);
			Log.e("json----", subJsonStr);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					encodeToMp3();
					uploadFilesHttp();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of entries confirmed uploaded in the current round. uploadFilesHttp resets it, and
	 * each UpdateFile raises it under the activity's lock.
	 */
	int updateFileCount = 0;

	/**
	 * Resets the counter, shows the upload screen, creates one UpdateFile per list entry and runs
	 * them all on the thread pool. The final submit happens in whichever task brings the count up
	 * to the list size.
	 */
	private void uploadFilesHttp() {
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
			ArrayList<UpdateFile> threadList = new ArrayList<UpdateFile>();
			for (int index = 0; index < sbumitList.size(); index++) {
				Map resMap = sbumitList.get(index);
				UpdateFile u = new UpdateFile();
				u.index = index;
				u.filepath = (String) resMap.get("mp3audio");
				Log.e("uploadFilesHttpFile----", index + ":" + u.filepath);
				// Entries uploaded in an earlier round are marked so their task skips the network
				// call but still counts toward the total.
				if (resMap.get("isupdate") != null
						&& "1".equals(resMap.get("isupdate"))) {
					u.update = true;
				} else {
					u.update = false;
				}
				threadList.add(u);

				try {
					// Short pause between building consecutive tasks.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Log.e("uploadFilesHttpFile----", "e:" + e.getMessage());
					e.printStackTrace();
				}
			}

			// Tasks run in parallel and finish in any order, so progress counts successes rather
			// than positions.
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
	 * Main-thread receiver for upload progress. A finish message shows a success toast, a fail
	 * message offers a retry dialog, and any other value is the uploaded count.
	 */
	Handler submitHomeworkHandler = new Handler() {
		public void handleMessage(Message msg) {
			String submitResult = msg.getData().getString("submitResult");
			if (submitResult.equals("finish")) {
				Toast.makeText(getApplicationContext(), "提交成功！",
						Toast.LENGTH_SHORT).show();

			} else if (submitResult.equals("fail")) {
				CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
						ListenTestMainActivity_b.this);
				resultBuilder.setTitle("上传失败");
				resultBuilder
						.setMessage("请检查网络连接，确认连接正常后点击重试，继续提交？                                                                       ");
				resultBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				resultBuilder.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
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

			} else {

				final List<Map> sbumitList = (List) submitMap.get("list");
				// Shows count*100/size minus 10, clamped to 0..100, so the bar tops out at 90
				// until the submit succeeds and sets 100. For example, 5 of 10 shows 40 and 1 of
				// 20 shows 0.
				int pos = (Integer.valueOf(submitResult) * 100)
						/ sbumitList.size() - 10;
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
	private PreferencesUtils preferences;

	/**
	 * Passes each entry's wav and mp3 paths to LameUtil.convertmp3. It sends a stat event with
	 * both file sizes if no mp3 file exists afterward.
	 */
	void encodeToMp3() {
		final List<Map> sbumitList = (List) submitMap.get("list");

		if (sbumitList != null && sbumitList.size() > 0) {

			for (Map resMap : sbumitList) {

				try {
					String mp3PathLocal = resMap.get("mp3audio").toString();
					String wavPathLocal = resMap.get("audio").toString();
					final File file = new File(mp3PathLocal);
					File rawFile = new File(wavPathLocal);
					LameUtil mLameUtils = new LameUtil();
					// A failing entry, such as one with a null path, is reported and skipped, and
					// the rest are still processed.
					mLameUtils.convertmp3(wavPathLocal, mp3PathLocal);
					Thread.sleep(10);
					File outUploadLocal = new File(mp3PathLocal);
					if (!outUploadLocal.exists()) {
						StatService.onEvent(this, "mp3Process", preferences.getPrvString("childid", "0")
								+ "mp3转化后不存在2："
								+ ((!file.exists()) ? "mp3 not exists" : ";mp3 exists length="
										+ file.length())
								+ ((!rawFile.exists()) ? ";raw not exists"
										: ";raw exists length="
												+ rawFile.length()));
					}
				} catch (Exception e) {
					StatService.onEvent(this, "mp3Process", preferences.getPrvString("childid", "0")
							+ "raw转mp3异常2："
							+ e.toString().replace("\"", "").replace("\n", ""));
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Upload task for one submitMap list entry. It uploads the entry's mp3 unless update is set,
	 * records the outcome on the entry, and counts successes. The task that brings the count to
	 * the list size sends the final answer JSON.
	 */
	class UpdateFile implements Runnable {
		int index = 0;
		String filepath = "";
		boolean update = false;

		@Override
		public void run() {
			Log.e("HttpUploadFile--", "Start");
			final List<Map> sbumitList = (List) submitMap.get("list");
			if (!update) {
				HttpTool httpTool = new HttpTool();
				HashMap<String, String> mapPara = new HashMap<String, String>();
				mapPara.put("audiotype", "mp3");
				String tempUrl = "";

				// Picks the upload host by which marker the configured server host contains,
				// falling back to ServerUrl.DEALMOBILE_URL.
				if (ServerUrl.SERVER_IP.contains(".m.")) {
					tempUrl = "http://203.0.113.1/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m1.")) {
					tempUrl = "http://203.0.113.2/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m2.")) {
					tempUrl = "http://203.0.113.3/dealmobile.do";
				} else if (ServerUrl.SERVER_IP.contains(".m3.")) {
					tempUrl = "http://203.0.113.4/dealmobile.do";
				} else {
					tempUrl = ServerUrl.DEALMOBILE_URL;
				}

				final String res = httpTool.uploadFile(mapPara, tempUrl
						+ "?action=submithomeworkaudio", filepath);
				// Reports a stat event whenever the response does not mention mp3.
				if(res ==null || !res.contains("mp3")){
					StatService.onEvent(ListenTestMainActivity_b.this, "upfileEnvent", preferences.getPrvString("childid", "0") + "服务器端返回：ip:"+ServerUrl.DEALMOBILE_URL+"|returnurl==" + res);
				}
				HashMap<String, Object> map = (HashMap<String, Object>) sbumitList
						.get(index);
				Log.e("HttpUploadFile--", String.valueOf(res));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A timeout reply switches straight to the upload error view so the user
						// can retry.
						if (res != null && res.contains("timeout")) {
							layout_upload.setVisibility(View.GONE);
							layout_uploaderror.setVisibility(View.VISIBLE);
						}
					}
				});


				// A reply counts as success only if it contains .mp3 and is under 80 characters.
				// On success both httpfile and audio take the server path, so the submitted JSON
				// refers to uploaded files.
				if (res != null && res.contains(".mp3") && res.length() < 80) {
					map.put("httpfile", res);
					map.put("isupdate", "1");
					map.put("audio", res);
				} else {
					map.put("isupdate", "0");
				}
			}
			Log.e("HttpUploadFile--", "after");
			HashMap<String, Object> curr_map = (HashMap<String, Object>) sbumitList
					.get(index);
			// By this point isupdate is set, either here or in an earlier round. Success also
			// needs a non-empty httpfile.
			if (!"0".equals(curr_map.get("isupdate").toString())&& !"".equals(curr_map.get("httpfile").toString())) {
				final int updateNum;
				// Locking on the activity gives each increment a unique value, so within one round
				// exactly one task sees the count reach the list size.
				synchronized (ListenTestMainActivity_b.this) {
					updateFileCount=updateFileCount+1;
					updateNum = updateFileCount;
				}
				String pro = String.valueOf(updateNum);
				Message message = new Message();
				Bundle bundle = new Bundle();
				Log.e("uploading-----", pro);
				bundle.putString("submitResult", pro);
				message.setData(bundle);
				submitHomeworkHandler.sendMessage(message);
				if (updateNum >= sbumitList.size()) {
					Gson gson = new Gson();
					subJsonStr = gson.toJson(submitMap);

					Map map = new HashMap();
					Log.e("submittotal--", submitMap.get("totalScore").toString());
					Log.e("json----", subJsonStr);
					// Answer JSON is base64 encoded and posted as answerjson to the submit
					// endpoint.
					String base64Str = new String(Base64.encode(
							subJsonStr.getBytes(), Base64.DEFAULT));
					Log.e("jsonBase64----", base64Str);
					map.put("answerjson", base64Str);
					final String json = PublicUtils.getHttpResponse(
							ServerUrl.SERVER_IP_NEW + "/speekTest/submit.do",
							HttpTool.POST_DATA, map, false,
							ListenTestMainActivity_b.this);
					Log.e("submitRes----", json);
					JSONObject jObj;
					jObj = ResponseCode.getResult(json, ListenTestMainActivity_b.this);
					try {
						// A parsed response with scoreId opens the result page in
						// StudentWebDetailActivity and closes this screen. Otherwise the upload
						// error view is shown for retry.
						if (jObj != null) {
							String suc = jObj.getString("scoreId");
							Log.e("socreId----", suc);
							final String socreId = suc;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									upLoadprogress.setProgress(100);
									Intent intent = new Intent();

									String url = ServerUrl.URL_LISTENRESLUT+"?scoreId="+socreId;
									intent.putExtra("url", url);

									Log.e("socreIdURL----", url);
									intent.setClass(ListenTestMainActivity_b.this,
											StudentWebDetailActivity.class);

									intent.putExtra("title", "听说模拟考试");
									finish();
									startActivity(intent);
								}
							});

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									layout_upload.setVisibility(View.GONE);
									layout_uploaderror.setVisibility(View.VISIBLE);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// A failed upload is reported with its flags, and the error view and a toast are
				// shown.
				if (curr_map.get("httpfile") == null || !String.valueOf(curr_map.get("httpfile")).contains("mp3")) {
					StatService.onEvent(ListenTestMainActivity_b.this, "upfileEnvent", preferences.getPrvString("childid", "0")
							+ "上传文件失败："
							+ "isupdate==" + curr_map.get(
							"isupdate") + ":update=="
							+ update + ":httpfile" + "==" + curr_map.get("httpfile"));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							layout_upload.setVisibility(View.GONE);
							layout_uploaderror.setVisibility(View.VISIBLE);

							Toast.makeText(ListenTestMainActivity_b.this,
									"上传失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	// 解析评测结果
	private Map getResultPre(JSONObject objc) {
		// Parses a part1 result. overall goes into overall; each detail's text and score go into
		// detailArr; each snt_details entry's char and score go into worddetailArr. On a parse
		// error it returns whatever was filled so far.
		Map allResult = new HashMap();
		try {
			JSONObject resAll = objc;
			JSONObject obj = resAll.getJSONObject("result");
			double score = obj.getDouble("overall");
			allResult.put("overall", score);
			String res = ("总分：" + score + "\n");
			List scoreDetails = new ArrayList();
			List wordDetails = new ArrayList();

			JSONArray array = obj.getJSONArray("details");
			allResult.put("detailArr", scoreDetails);
			allResult.put("worddetailArr", wordDetails);
			int arrayLength = array.length();
			String texts[] = tarString.split(" ");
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


	// 解析评测结果
	private Map getResult(JSONObject objc) {
		// Parses a result for keyword scoring: overall, then detailArr as word and score pairs
		// matched from tarString. The map has no worddetailArr. A parse error returns what was
		// filled so far.
		Map allResult = new HashMap();
		try {
			JSONObject resAll = objc;
			JSONObject obj = resAll.getJSONObject("result");
			double score = obj.getDouble("overall");
			allResult.put("overall", score);
			String res = ("总分：" + score + "\n");
			List scoreDetails = new ArrayList();

			JSONArray array = obj.getJSONArray("details");
			allResult.put("detailArr", scoreDetails);
			int arrayLength = array.length();
			String texts[] = tarString.split(" ");
			// Each space-separated word of the reference text, with commas, question marks and
			// exclamation marks removed, takes the first detail whose char it contains. A word
			// matching no detail adds nothing.
			for (int i = 0; i < texts.length; i++) {
				String text = texts[i];
				String lt = text.replace(",", "").replace("?", "")
						.replace("!", "");
				for (int k = 0; k < arrayLength; k++) {
					JSONObject jw = array.getJSONObject(k);
					String rt = jw.getString("char");
					if ("longer".equals(text)) {
						System.out.println("33");
					}
					// Matching is by substring. For example, book, becomes book and matches char
					// book, and a one-letter char matches any word containing that letter.
					if (lt.contains(rt)) {
						Map wordMap = new HashMap();
						int s = jw.getInt("score");
						wordMap.put("score", s);
						wordMap.put("word", rt);
						scoreDetails.add(wordMap);
						res += (lt + ":" + s + "分" + "   ");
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
	 * Loads the paper JSON cached under listen_ plus paperId, parses it into pageMain with
	 * ListenPage.json2Obj and starts part1. A parse failure leaves pageMain null and is only
	 * printed.
	 */
	private void queryData() {
		paperId = getIntent().getExtras().getString("paperId");
		String jsonStr = preference.getPrvString("listen_" + paperId, null);
		Log.e("jsonData--------", jsonStr);
		JSONObject data = null;
		try {
			data = new JSONObject(jsonStr);
			ListenPage lpPage = new ListenPage();
			pageMain = lpPage.json2Obj(data, paperId);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		showListenTestPage(ListType.READING);
	}

	private Handler mHandler;
	private Runnable mrunable;

	/**
	 * Replaces the shared mp field with a new player for the file and releases it after reading
	 * its duration. Any exception gives 0.
	 */
	int getAudioTime(String mp3File) {

		int time = 0;
		try {
			mp = new MediaPlayer();
			mp.setDataSource(mp3File);
			mp.prepareAsync();
			time = mp.getDuration();
			mp.release();
		} catch (Exception e) {
			time = 0;
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Plays one clip and reports through ccb.callPlayStatus: 2 when prepared, 0 on completion, and
	 * 1 on error or when setup throws. The previous player is released first.
	 */
	void play(final String mp3File, CompletionCallBack ccb) {


		try {

			if (mp != null) {
				mp.release();
			}
			if (mp3File.contains("mp3")) {
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(mp3File);
				mp.prepareAsync();
			} else {
				// A path not containing mp3 is parsed as a raw resource id and started at once. A
				// non-numeric path throws here, and the catch reports status 1, so callers simply
				// skip that clip.
				mp = MediaPlayer.create(ListenTestMainActivity_b.this,
						Integer.parseInt(mp3File));
				mp.start();
			}

			final MediaPlayer mpfinal = mp;

			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
					Log.e("Progress", String.valueOf(bufferingProgress));
					System.out.println(bufferingProgress);
				}
			});
			// 设置播放完回调的函数
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clears the shared field so the next play call has no finished player to
					// release.
					ListenTestMainActivity_b.this.mp.release();
					ListenTestMainActivity_b.this.mp = null;
					mp.release();

					if (ccb != null) {
						ccb.callPlayStatus(0, 0);
					}
				}
			});

			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer paramMediaPlayer) {
					if (ccb != null) {
						ccb.callPlayStatus(0, 2);
					}
					mpfinal.start();
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(ListenTestMainActivity_b.this, "音频播放失败",
							Toast.LENGTH_LONG).show();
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

	/**
	 * Freezes the test: marks incoming results to be dropped, stops the countdown and the engine,
	 * stops playback and cancels the pending nowRannable step.
	 */
	private void doPauseAction() {
		try {
			isContinue = true;
			stopRecorder();
			if (mp != null) {
				mp.stop();
			}

			if (nowHandler != null && nowRannable != null) {
				nowHandler.removeCallbacks(nowRannable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaving the screen pauses the test the same way the dialog does.
	 */
	@Override
	protected void onPause() {
		doPauseAction();
		super.onPause();
	}
	/**
	 * Returning restarts the current section through doContinue and keeps the screen on while no
	 * wake lock is held in the field.
	 */
	@Override
	protected void onResume() {
		doContinue();
		if (wakeLock == null) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onResume();
	}

	/**
	 * Back pauses the test first, then lets the default key handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doPauseAction();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Interrupts and clears the countdown thread, so its finish callback never fires. It also
	 * removes mHandler's runnable, cancels the MyCountDownTimer if one is held, and asks the
	 * engine to stop.
	 */
	private void stopRecorder() {
		try {
			if(readingThread!=null){
				readingThread.interrupt();
				readingThread=null;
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

	private MyCountDownTimer mc;

	/**
	 * CountDownTimer that updates the seconds label and readingprogress on each tick and calls
	 * readHandler.finish when time runs out.
	 */
	class MyCountDownTimer extends CountDownTimer {

		long millisInFuture;
		ListenHandler readHandler;

		public MyCountDownTimer(long millisInFuture, long countDownInterval,
								ListenHandler readHandler) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.readHandler = readHandler;
		}

		@Override
		public void onFinish() {
			try {
				if (readHandler != null) {
					readHandler.finish();
					mc.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long left = millisUntilFinished / 1000;
			txt_readleft.setText(String.valueOf(left) + "秒");
			final float totalSeconds = millisInFuture / 1000.0f;
			final float secondsLeft = left;
			// For example, millisInFuture 10,000 with 7 s left gives (10-7)/10*100 = 30.
			int pos = (int) (((totalSeconds - secondsLeft) / totalSeconds) * 100);
			readingprogress.setProgress(pos);
			Log.i("MainActivity", "" + millisUntilFinished);
		}
	}

	/**
	 * Single callback that a countdown or duration probe calls when it is done.
	 */
	abstract interface ListenHandler {
		public void finish();
	}

	@Override
	public void onUpdateVolume(int volume) {
	}

	/**
	 * Voice activity timeouts are only logged; they neither stop nor score the recording.
	 */
	@Override
	public void onFrontVadTimeOut() {
		Log.e("record----", "FrontTimeOut");
	}

	@Override
	public void onBackVadTimeOut() {

		Log.e("record----", "BackTimeOut");
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onRecordLengthOut() {

	}

	@Override
	public void onPlayCompeleted() {

	}


	/**
	 * Removes this screen from the shared activity list that onCreate added it to.
	 */
	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
