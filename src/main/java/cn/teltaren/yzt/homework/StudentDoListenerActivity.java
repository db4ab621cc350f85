/*
 * Runs a dictation exercise: a worker thread loads the items, and getDataHandler then builds one
 * shuffled page per item on the UI thread and shows the pages one at a time. Tapping a choice in
 * word_select makes a floating copy fly to the answer area word_subject, and tapping an answer
 * sends it back. Submitting compares the chosen texts, with spaces removed, to the item's word.
 * Three misses force the next item, and the last page posts all per-item scores and then opens
 * StudentHomeworkListen. Shared state (nowPage, nowcount, nowWordTextList, nowWordSelectMap and
 * the tags on btn_submit and btn_confirm) carries the flow between the click listeners. Audio
 * comes from a MediaPlayer, or from the speech synthesizer when the play URL is a text-to-speech
 * one.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.XCFlowLayout;
import cn.teltaren.yzt.util.widget.XCFlowLayout.LineListener;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 学生做听写
 */
public class StudentDoListenerActivity extends Activity {

	// 弹窗类型
	private int dialogType = 0;
	private String result = "0";
	private boolean isRunning = false; // 是否运行
	private XCFlowLayout word_subject;// 显示词的区域
	private XCFlowLayout word_select;// 显示词的区域
	private Context context;// 上下文
	private ProgressDialog proDialog;
	private PreferencesUtils preference; // preference

	private int size = 0;
	private int allSize = 60;

	/**
	 * Filled on the worker thread by HomeWorkService.getHomeWorkListen. It is read on the UI
	 * thread only after the type "1" message arrives. Keys used here are "message", "dicObjet" and
	 * "dataList", which is a List of DaysWord in page order.
	 */
	private Map<String, Object> resMap = new HashMap<String, Object>();

	/**
	 * Answer-area TextViews in display order. For type 1 there is one slot per position, built up
	 * front; a slot's tag is the Integer choice index when filled, null when open, or "empty" for
	 * a space position. For type 2, entries are appended as choices are picked and removed as they
	 * are tapped back.
	 */
	private List<TextView> nowWordTextList = new ArrayList<TextView>();
	/**
	 * Choice index to choice TextView for the current page. Each view's tag is the choice text,
	 * which doSelectWord copies into the answer area.
	 */
	private Map<Integer, TextView> nowWordSelectMap = new HashMap<Integer, TextView>();
	/**
	 * Dictation record from the load reply; doSubmit reads its "id" and "classId".
	 */
	private Map<String, String> dicObjet = new HashMap<String, String>();

	private TextView txt_title; // 第几题/总题数
	private ProgressBar progressBar; // 进度条
	private ImageView btn_play;// 播放按钮
	private Button btn_redo;// 重做按钮
	private ImageView btn_submit;// 提交按钮
	private Button btn_contiue;// 小结弹窗继续答题按钮
	private Button btn_close;// 小结弹窗关闭按钮
	private ImageView ico_close;// 关闭按钮
	private ImageView btn_confirm;// 底部确定按钮
	private RelativeLayout close_div;// 关闭弹出遮罩层
	private RelativeLayout submit_div;// 提交弹出遮罩层
	private TextView right_txt; // 正确
	private TextView try_txt;// 错误提示
	private TextView finish_txt;// 错误最后一题提示
	private TextView txt_date;// 听写类型标题
	private EditText txt_mobile;// 手机号输入框
	private EditText txt_code;// 短信验证输入框
	private Button but_code;// 发送短信验证按钮
	private TextView answertxt;

	RelativeLayout bottom_error;
	RelativeLayout bottom_success;
	private RelativeLayout alldiv;

	/**
	 * scoreId, type, isadd and dateStr come from the intent extras. type 1 splits each item into
	 * single characters and type 2 splits it into space-separated words; the split also selects
	 * the layout code paths below.
	 */
	String scoreId = "";
	int type = 0;
	String isadd = "";

	/**
	 * One map per item: "selectKey" is the shuffled choice list, "wordData" is the DaysWord and
	 * "score" is "1" or "0". The score starts at "1" and a wrong submit sets it to "0"; the
	 * correct branch does not write it.
	 */
	private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
	private int nowPage = 0; // 当前题目索引

	/**
	 * Replaced by a new player on every non-speech play. onDestroy releases whichever instance is
	 * current.
	 */
	MediaPlayer mp = new MediaPlayer();

	/**
	 * Reset per page in showWordSubjectPage. At 3, the confirm button moves on (or submits on the
	 * last page) instead of allowing another retry.
	 */
	private int nowcount = 0; // 本题已答错次数

	/**
	 * Top margin in dp of the first divider drawn in the type 2 answer area when it is empty.
	 */
	private int lineMarginTop = 53; // 当前首条横线距离上边界高度
	/**
	 * Milliseconds used both as the fly animation's duration and as the delay before a returned
	 * choice gets its normal look back, so both finish together.
	 */
	private int moveSpeed = 100;// 移动的速度

	private PlaySystemSound playSystemSoundRight = null;

	private PlaySystemSound playSystemSoundWrong = null;

	/** 语音合成对象 */
	private SpeechSynthesizer mTts;

	/** 防止播放多次同时播放 */
	private boolean isPlaying = false;
	/**
	 * Assignment date from the extras. It is inserted into the redirect URL after a successful
	 * submit.
	 */
	private String dateStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_dolistener);
		PublicUtils.activityList.add(StudentDoListenerActivity.this);
		context = StudentDoListenerActivity.this;
		preference = PreferencesUtils.getnewInstance(context);
		findByid();
		setListener();
		// The load runs on another thread, but its reply is handled on this main thread only after
		// onCreate returns. So mTts, created below, is set before play can reach it.
		getHomeWorkData();
		// 语音合成
		SpeechUtility.createUtility(this, "appid=" + ServerUrl.xunfeiAppId);
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		PublicUtils.setParam(mTts);
	}

	/**
	 * Binds the views, creates the right and wrong sound players and installs the row listeners
	 * that resize both flow layouts. It also reads the extras that fix type for the rest of the
	 * screen.
	 */
	private void findByid() {
		word_subject = (XCFlowLayout) findViewById(R.id.word_subject);
		word_select = (XCFlowLayout) findViewById(R.id.word_select);
		txt_title = (TextView) findViewById(R.id.txt_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btn_play = (ImageView) findViewById(R.id.btn_play);
		btn_submit = (ImageView) findViewById(R.id.btn_submit);
		btn_confirm = (ImageView) findViewById(R.id.btn_confirm);
		ico_close = (ImageView) findViewById(R.id.ico_close);
		bottom_error = (RelativeLayout) findViewById(R.id.bottom_error);
		bottom_success = (RelativeLayout) findViewById(R.id.bottom_success);
		close_div = (RelativeLayout) findViewById(R.id.close_div);
		submit_div = (RelativeLayout) findViewById(R.id.submit_div);
		alldiv = (RelativeLayout) findViewById(R.id.alldiv);
		answertxt = (TextView) findViewById(R.id.answertxt);
		try_txt = (TextView) findViewById(R.id.try_txt);
		finish_txt = (TextView) findViewById(R.id.finish_txt);
		txt_date = (TextView) findViewById(R.id.txt_date);
		btn_contiue = (Button) findViewById(R.id.btn_contiue);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_redo = (Button) findViewById(R.id.btn_redo);
		right_txt = (TextView) findViewById(R.id.right_txt);
		playSystemSoundRight = new PlaySystemSound(this, "dicRight");
		playSystemSoundWrong = new PlaySystemSound(this, "dicWrong");
		close_div.setClickable(false);
		submit_div.setClickable(false);
		// 设置自定义控件完成监听器
		word_select.setTag("select");
		// The flow layout reports its row count after each layout pass. The height becomes rows
		// times 70dp. For type 2 the height is 75dp per row on a pass where the count changed, and
		// one divider is queued per new row. Example: going from 1 to 3 rows queues 2 dividers and
		// sets the height to 3×75dp.
		word_subject.setLineLister(new LineListener() {

			@Override
			public void viewFinish(int rowNum) {
				int typeHight = 70;
				if (rowNum != oldRow && type == 2) {
					typeHight = 75;
					int addcount = rowNum - oldRow;
					// When rows shrink, the layout clears its own line list and this pass returns
					// without touching the height.
					if (rowNum < oldRow) {
						word_subject.clearLineList();
						oldRow = rowNum;
						return;
					}
					oldRow = rowNum;
					for (int i = 0; i < addcount; i++) {
						View view = new ImageView(StudentDoListenerActivity.this);
						ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 1));
						view.setBackgroundColor(Color.parseColor("#DBDBDB"));
						nowLine = view;
						// The divider is added from the handler after this callback returns. The
						// handler adds the view carried by the message.
						Message message = new Message();
						message.obj = view;
						Bundle bundle = new Bundle();
						bundle.putString("result", "1");
						bundle.putString("type", "3");
						message.setData(bundle);
						getDataHandler.sendMessage(message);
						word_subject.invalidate();
					}
					System.out.println(rowNum);
				}

				int height = rowNum * PublicUtils.getPixelByDip(StudentDoListenerActivity.this, typeHight);
				word_subject.getLayoutParams().height = height;

			}
		});

		word_select.setLineLister(new LineListener() {

			@Override
			public void viewFinish(int rowNum) {
				// Selection area height is rows×70dp and is updated only when the row count
				// changes; oldRowS is reset to 0 on every new page.
				if (rowNum != oldRowS) {
					oldRowS = rowNum;
					int height = rowNum * PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 70);
					word_select.getLayoutParams().height = height;
				}
			}
		});

		// Without extras, scoreId and isadd keep their empty defaults and type stays 0. A type of
		// 0 matches neither split branch in showInitdata.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scoreId = bundle.getString("scoreId");
			type = bundle.getInt("type");
			isadd = bundle.getString("isadd");
			dateStr = bundle.getString("dateStr");
			if (type == 1) {
				txt_date.setText("听写单词");
			} else {
				txt_date.setText("听写课文");
			}
		}

	}

	/**
	 * Shows the progress dialog unless one is already showing, then loads on the thread pool. The
	 * result is passed back as a type "1" message so that the views are built on the UI thread.
	 */
	private void getHomeWorkData() {
		if (proDialog == null || !proDialog.isShowing())
			proDialog = ProgressDialog.show(StudentDoListenerActivity.this, "", "数据查找中...请稍后...", false);
		Runnable t = new Runnable() {

			@Override
			public void run() {
				resMap = HomeWorkService.getHomeWorkListen(scoreId, type);
				String result = (String) resMap.get("message");
				dicObjet = (Map<String, String>) resMap.get("dicObjet");

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString("type", "1");
				message.setData(bundle);
				getDataHandler.sendMessage(message);

			}
		};
		ThreadPoolUtils.execute(t);
	}

	/**
	 * Messages carry "result": "1" means success, "0" or "500" means failure, and "-1" goes to
	 * PublicUtils.SessionOut. They also carry "type": "1" for data loaded, "2" for submission
	 * saved, "3" to add the divider in obj, "4" to play a sound, and "5" to apply "height" to
	 * the answer area.
	 */
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message re-enables confirm, which doSubmit disables. It also closes the
			// loading dialog, so a failed submit or load leaves the screen usable again.
			btn_confirm.setClickable(true);
			if (proDialog != null) {
				proDialog.dismiss();
			}
			String result = msg.getData().getString("result");
			String type = msg.getData().getString("type");
			// getInt returns 0 when the message has no "height" entry, which is the case for every
			// message except type "5".
			int hight = msg.getData().getInt("height");
			if (result.equals("500")) {
				Toast.makeText(getApplicationContext(), "网络超时或出错!", 2).show();
				if (proDialog != null)
					proDialog.dismiss();
			} else if (result.equals("0")) { // 显示加载失败提示
				Toast.makeText(StudentDoListenerActivity.this, "连接错误或超时", Toast.LENGTH_LONG).show();
			} else if (result.equals("1")) { // 服务器正常返回、显示数据
				if (type.equals("1")) {// 查找数据
					showInitdata();
				} else if (type.equals("2")) {
					// The stored token has "+" and "/" percent-encoded so that they survive as a
					// query parameter in the redirect URL.
					String enCodeParam = PreferencesUtils.getnewInstance(getApplicationContext()).getPrvString("yzttoken", "").replace(
							"+", "%2B").replace("/", "%2F");
					String url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date="+dateStr+"&dicType="
							+ StudentDoListenerActivity.this.type + "&yzttoken=" + enCodeParam;
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("isadd", isadd);
					intent.setClass(StudentDoListenerActivity.this, StudentHomeworkListen.class);
					startActivity(intent);
					// After a successful submit this screen is replaced by the result page, so
					// Back does not return to the finished dictation.
					finish();
				} else if ("3".equals(type)) {
					// The divider is 1dp tall, and the parent is word_subject, whose height the
					// row listener keeps in step with the row count.
					ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 1));
					((View) msg.obj).setBackgroundColor(Color.parseColor("#DBDBDB"));
					word_subject.addView((View) msg.obj, lpLine);
				} else if ("4".equals(type)) {
					PlaySystemSound playSystemSound = new PlaySystemSound(StudentDoListenerActivity.this, "dic");
					ThreadPoolUtils.execute(playSystemSound);
				} else if ("5".equals(type)) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							word_subject.getLayoutParams().height = hight;
						}
					}, 1);
				}

			} else if (result.equals("-1")) {
				PublicUtils.SessionOut(getApplicationContext());
			}
		}
	};

	/**
	 * 初始化监听
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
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
			isPlaying = false;
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Rebuilds the screen for pageList[nowPage]: it resets the per-page counters and tags, clears
	 * both areas, builds answer slots and choice tiles, then schedules the prompt audio.
	 * showInitdata must have filled pageList first.
	 */
	private void showWordSubjectPage() {
		oldRow = 0;
		nowcount = 0;
		oldRowS = 0;
		try_txt.setText("错误 再试一次");
		// This local map is the page entry and shadows the resMap field. The field is still read
		// below as this.resMap for the original item text.
		Map<String, Object> resMap = pageList.get(nowPage);
		DaysWord wordData = (DaysWord) resMap.get("wordData");
		List<String> datalist = (List<String>) resMap.get("selectKey");
		btn_submit.setTag(null);
		word_subject.removeAllViews();
		word_select.removeAllViews();
		btn_confirm.setTag(null);
		nowWordTextList.clear();
		nowWordSelectMap.clear();
		// 宽高设置
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 实例化此宽高参数的布局参数lp
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 20;
		lp.bottomMargin = 20;
		// Start at one answer row and two choice rows; the row listeners grow them as children
		// wrap.
		int hight = PublicUtils.getPixelByDip(this, 70) * 1;
		word_subject.getLayoutParams().height = hight;
		hight = PublicUtils.getPixelByDip(this, 70) * 2;
		word_select.getLayoutParams().height = hight;
		word_subject.isLine = true;
		View viewline = new ImageView(StudentDoListenerActivity.this);
		ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				PublicUtils.getPixelByDip(this, 1));
		lpLine.setMargins(0, PublicUtils.getPixelByDip(this, lineMarginTop), 0, 0);
		viewline.setTag("fristLine");
		viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
		// Type 2 starts with just the first divider; word views are added only as they are picked.
		if (type == 2) {
			word_subject.addView(viewline, lpLine);
		}

		// Drops single-space entries from the stored choice list in place. The index steps back
		// after each removal so the next entry is not skipped. Repeated visits find none left.
		for (int i = 0; i < datalist.size(); i++) {
			String word = datalist.get(i);
			if (" ".equals(word)) {
				datalist.remove(i);
				i--;
			}
		}

		List<DaysWord> wordsentceData = (List<DaysWord>) this.resMap.get("dataList");
		String contentArray = wordsentceData.get(nowPage).getWord();
		List<String> wordsentce = new ArrayList<String>();
		for (int j = 0; j < contentArray.length(); j++) {
			wordsentce.add(String.valueOf(contentArray.charAt(j)));
		}

		List<String> targetdatalist = new ArrayList<String>();

		int count = 0;
		for (int i = 0; i < wordsentce.size(); i++) {
			String str = wordsentce.get(i);

			if (count < datalist.size() && !" ".equals(str)) {
				targetdatalist.add(datalist.get(count));
				count++;
			} else {

				if (" ".equals(str) && type == 1) {
					targetdatalist.add(" ");
				}
			}
		}

		// For type 1 each entry becomes a hidden answer slot with an underline matching its text
		// width; a " " entry becomes an "empty" slot without an underline. For type 2 nothing is
		// added here.
		for (int i = 0; i < targetdatalist.size(); i++) {
			String word = targetdatalist.get(i);
			View convertView = getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			final TextView view = (TextView) convertView.findViewById(R.id.content_txt);
			final ImageView imageLine = (ImageView) convertView.findViewById(R.id.contentline);
			view.setText(word);
			if (" ".equals(word)) {
				imageLine.setVisibility(View.GONE);
				view.setTag("empty");
			}
			// measure(0, 0) uses unspecified constraints, so the width is the text's natural width
			// before the view is attached.
			view.measure(0, 0);
			int txtWidth = view.getMeasuredWidth();
			view.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lpline = (RelativeLayout.LayoutParams) imageLine.getLayoutParams();
			lpline.width = txtWidth;

			if (type == 2) {
				imageLine.setVisibility(View.GONE);
			} else {
				word_subject.addView(convertView, lp);
				nowWordTextList.add(view);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeSelectWord(view);

				}
			});

		}

		// Choice tiles for every non-space entry. The " " entries still go into nowWordSelectMap,
		// so for type 1 the map can be larger than the number of tiles shown.
		for (int i = 0; i < targetdatalist.size(); i++) {
			String word = targetdatalist.get(i);
			View convertView = getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			if (!word.equals(" "))
				word_select.addView(convertView, lp);
			final TextView view = (TextView) convertView.findViewById(R.id.content_txt);
			final ImageView view1 = (ImageView) convertView.findViewById(R.id.contentline);
			nowWordSelectMap.put(i, view);
			view.setText(word);
			view.setTag(word);
			final int pos = i;
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doSelectWord(view, pos);
				}
			});
		}

		String audioFile = wordData.getAudiourl_usa();
		String content = wordData.getWord();
		// Only the text after a full-width colon is spoken or looked up.
		if (content.contains("：")) {
			content = content.substring(content.indexOf("：") + 1);
		}
		String playUrl = "";
		// With no audio file, or one named "tts", the URL is a text-to-speech request carrying the
		// lower-cased text; play later pulls that text back out of the URL. Otherwise the file
		// path is appended under the server's album folder.
		if (!"".equals(content) && (audioFile == null || "".equals(audioFile) || "tts".equals(audioFile))) {
			playUrl = ServerUrl.SERVER_URL + "/tts/translate_tts.do?engine=yzt&tl=en&q=" + content.toLowerCase();
		} else {
			playUrl = ServerUrl.SERVER_URL + File.separator + "album" + audioFile;
		}

		btn_play.setTag(playUrl);
		final String s = playUrl;
		// Plays the prompt automatically 500 ms after the page is built. This path does not set
		// isPlaying, so the play button stays usable.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				play(s, null);
			}
		}, 500);

	}

	/**
	 * Turns each loaded DaysWord into a page entry with a shuffled choice list and the score "1",
	 * sets the progress to 1/N and shows the first page. It appends to pageList, which is filled
	 * once here.
	 */
	private void showInitdata() {
		nowPage = 0;

		List<DaysWord> wordsentce = (List<DaysWord>) this.resMap.get("dataList");

		if (type == 1) {
			for (int i = 0; i < wordsentce.size(); i++) {
				Map<String, Object> resMap = new HashMap<String, Object>();
				DaysWord wordDaydata = wordsentce.get(i);
				String content = wordDaydata.getWord();
				List<String> selectList = new ArrayList<String>();
				for (int j = 0; j < content.length(); j++) {
					char target = content.charAt(j);
					selectList.add(String.valueOf(target));
				}
				List<String> targetdatalist = new ArrayList<String>();
				List<String> finalData = upsetSelectWord(selectList);
				resMap.put("selectKey", finalData);
				resMap.put("wordData", wordDaydata);
				resMap.put("score", "1");
				pageList.add(resMap);
				System.out.println(finalData);
			}
		} else if (type == 2) {
			// Splitting on a single space yields an empty string for each extra space, and those
			// become choices too.
			for (int i = 0; i < wordsentce.size(); i++) {
				Map<String, Object> resMap = new HashMap<String, Object>();
				DaysWord wordDaydata = wordsentce.get(i);
				String content = wordDaydata.getWord();
				List<String> selectList = new ArrayList<String>();
				String[] StringArray = content.split(" ");
				for (int j = 0; j < StringArray.length; j++) {
					String target = StringArray[j];
					selectList.add(String.valueOf(target));
				}
				List<String> targetdatalist = new ArrayList<String>();
				List<String> finalData = upsetSelectWord(selectList);
				resMap.put("selectKey", finalData);
				resMap.put("wordData", wordDaydata);
				resMap.put("score", "1");
				pageList.add(resMap);
				System.out.println(finalData);
			}
		}

		// The progress bar's maximum is the page count, and its value is the 1-based page number.
		if (pageList != null && pageList.size() > 0) {
			int all = pageList.size();
			String poss = "1/" + all;
			progressBar.setMax(all);
			progressBar.setProgress(1);
			txt_title.setText(poss);
		}

		showWordSubjectPage();

	}

	/**
	 * 打乱后的数组
	 * 
	 * @param selectList
	 *            待打乱的列表
	 * @return
	 */
	private List<String> upsetSelectWord(List<String> selectList) {
		// Picks entries from selectList at the indexes PublicUtils.randomArray returns for the
		// range 0 to size-1. The result has as many entries as that array.
		int[] array = PublicUtils.randomArray(0, selectList.size() - 1, selectList.size());
		List<String> resultList = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			resultList.add(selectList.get(array[i]));
		}
		return resultList;
	}

	private View nowLine;

	/**
	 * Last row counts seen by the answer and selection layouts, used to tell when rows change.
	 * Each new page resets them to 0.
	 */
	int oldRow = 0;
	int oldRowS = 0;

	private void setListener() {

		btn_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPlaying blocks a second start from the button until the speech or media
				// completion clears it.
				if (!isPlaying && btn_play.getTag() != null) {
					isPlaying = true;
					String s = null;
					if (btn_play.getTag() != null)
						s = btn_play.getTag().toString();
					play(s, null);
				}
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is set only by doSelectWord once every slot is filled, so an incomplete
				// answer is ignored.
				if (btn_submit.getTag() != null) {
					submit_div.setVisibility(View.VISIBLE);
					btn_submit.setVisibility(View.GONE);
					Map<String, Object> resMap = pageList.get(nowPage);
					DaysWord wordData = (DaysWord) resMap.get("wordData");
					String answer = wordData.getWord();
					String select = "";
					// The answer is the concatenated text of the answer views in order. Spaces are
					// removed before comparing, so "empty" slots and word gaps do not matter.
					for (int i = 0; i < nowWordTextList.size(); i++) {
						TextView t = nowWordTextList.get(i);
						select += t.getText();
					}

					// 回复旧有UI效果
					bottom_error.setVisibility(View.INVISIBLE);
					bottom_success.setVisibility(View.INVISIBLE);
					String[] StringArray = answer.split(" ");
					String compareAnswer = "";
					if (type == 2) {
						for (int i = 0; i < StringArray.length; i++) {
							compareAnswer += StringArray[i];
						}
					} else {
						compareAnswer = wordData.getWord();
					}

					select = select.replace(" ", "");
					if (!compareAnswer.replace(" ", "").equals(select)) {
						resMap.put("score", "0");
						ThreadPoolUtils.execute(playSystemSoundWrong);
						bottom_error.setVisibility(View.VISIBLE);
						answertxt.setText(answer);
						btn_confirm.setImageResource(R.drawable.dictation_again);
						btn_confirm.setVisibility(View.VISIBLE);
						// On the third miss the button switches to next. On the last page it
						// becomes submit and returns early, so the tag "retry" below is never set
						// there.
						nowcount++;
						if (nowcount == 3) {
							try_txt.setText("错误 直接进入下一题吧！");
							btn_confirm.setImageResource(R.drawable.dictation_next);
							if (nowPage == pageList.size() - 1) {
								try_txt.setText("错误 点击右边按钮提交吧！");
								btn_confirm.setImageResource(R.drawable.dictation_submit1);
								finish_txt.setVisibility(View.VISIBLE);
								btn_confirm.setTag("submit");
								return;
							}
						}
						// On the third miss off the last page the tag is still "retry", but
						// confirm checks nowcount == 3 first and advances.
						btn_confirm.setTag("retry");
					} else {

						try {
							ThreadPoolUtils.execute(playSystemSoundRight);
							bottom_success.setVisibility(View.VISIBLE);
							btn_confirm.setVisibility(View.VISIBLE);
							btn_confirm.setImageResource(R.drawable.dictation_next);
							if (nowPage == pageList.size() - 1) {
								btn_confirm.setImageResource(R.drawable.dictation_submit1);
								right_txt.setText("正确 ");
								finish_txt.setVisibility(View.VISIBLE);
								btn_confirm.setTag("submit");
							} else {
								btn_confirm.setTag("next");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					System.out.println(select);
				}
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is "retry", "next" or "submit", written by the submit handler just
				// before the confirm button is shown.
				String tag = btn_confirm.getTag().toString();
				submit_div.setVisibility(View.GONE);
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setBackgroundResource(R.drawable.dictation_submit);
				if (nowcount == 3 && !"submit".equals(tag)) {
					doNext();
				} else if (tag.equals("retry")) {
					btn_submit.setTag(null);

					// Retry puts every choice tile back to the unpicked frame and text color.
					Iterator<Entry<Integer, TextView>> it = nowWordSelectMap.entrySet().iterator();
					while (it.hasNext()) {
						Entry<Integer, TextView> entryTxt = it.next();
						TextView wordSelect = entryTxt.getValue();
						wordSelect.setBackgroundResource(R.drawable.dictation_frame);
						wordSelect.setTextColor(Color.parseColor("#333333"));
						wordSelect.setPadding(PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 11), 0,
								PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 11), 0);
					}

					// Type 1 keeps its slots but empties them. An "empty" marker is kept so that
					// space positions still never receive a choice.
					if (type == 1) {
						for (int i = 0; i < nowWordTextList.size(); i++) {
							TextView wordView = nowWordTextList.get(i);
							wordView.setVisibility(View.INVISIBLE);
							Object emptyTag = wordView.getTag();
							if (emptyTag != null && "empty".equals(emptyTag)) {
								wordView.setTag("empty");
							} else {
								wordView.setTag(null);
							}
							wordView.setText("");
						}
					} else {
						// Type 2 drops every answer view and starts again with the first divider
						// alone, with the row count back to 0.
						nowWordTextList.clear();
						word_subject.removeAllViews();
						View viewline = new ImageView(StudentDoListenerActivity.this);
						ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 1));
						lpLine.setMargins(0, PublicUtils.getPixelByDip(StudentDoListenerActivity.this, lineMarginTop), 0, 0);
						viewline.setTag("fristLine");
						viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
						word_subject.addView(viewline, lpLine);
						oldRow = 0;
					}

					bottom_error.setVisibility(View.INVISIBLE);
					btn_confirm.setVisibility(View.GONE);

				} else if (tag.equals("next")) {
					doNext();
				} else if (tag.equals("submit")) {
					doSubmit();
				}
			}
		});

		// Setting a click listener makes a view clickable, so these no-op listeners make the
		// overlays absorb taps instead of letting them reach the views behind.
		close_div.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		submit_div.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ico_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		btn_contiue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close_div.setVisibility(View.GONE);
			}
		});

		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_redo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reDo();
			}
		});

	}

	/**
	 * Restarts at the first page and resets the progress and overlays. pageList and its stored
	 * scores are kept as they are.
	 */
	private void reDo() {
		nowPage = 0;
		showWordSubjectPage();
		int pageView = nowPage + 1;
		String poss = pageView + "/" + pageList.size();
		txt_title.setText(poss);
		progressBar.setProgress(pageView);
		submit_div.setVisibility(View.GONE);
		close_div.setVisibility(View.GONE);
		bottom_success.setVisibility(View.INVISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		btn_submit.setBackgroundResource(R.drawable.dictation_submit);
		btn_confirm.setVisibility(View.GONE);
		bottom_error.setVisibility(View.INVISIBLE);
	}

	private void doClose() {
		close_div.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the close overlay instead of calling the default handling; other keys go to
		// super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close_div.setVisibility(View.VISIBLE);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Builds the score payload from pageList on the UI thread and posts it on the thread pool.
	 * Confirm stays disabled until getDataHandler handles the type "2" reply.
	 */
	private void doSubmit() {
		final PreferencesUtils preferences = PreferencesUtils.getnewInstance(getApplicationContext());
		final Map<String, Object> resMap = new HashMap<String, Object>();
		final List<Map<String, String>> wordDataList = new ArrayList<Map<String, String>>();
		btn_confirm.setClickable(false);
		btn_submit.setBackgroundResource(R.drawable.dictation_submit);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				btn_submit.setBackgroundResource(R.drawable.dictation_submit1);
			}
		}, 450);
		int rightCount = 0;
		int wrongCount = 0;
		// Each item counts as right only if its score is still "1", that is, it was never
		// submitted wrong.
		for (int i = 0; i < pageList.size(); i++) {
			Map<String, Object> dataMap = pageList.get(i);
			DaysWord wordData = (DaysWord) dataMap.get("wordData");
			String score = (String) dataMap.get("score");
			String id = wordData.getId();
			if ("1".equals(score)) {
				rightCount++;
			} else {
				wrongCount++;
			}
			Map<String, String> jMap = new HashMap<String, String>();
			jMap.put("id", id);
			jMap.put("result", score);
			wordDataList.add(jMap);
		}
		int size = pageList.size();
		// Float division, then truncation: 3 of 4 right gives 75, and 2 of 3 gives 66.
		float avg = (float) rightCount / size;
		int totalScore = (int) (avg * 100);
		String dicId = dicObjet.get("id");
		String classId = dicObjet.get("classId");
		String contactId = preferences.getPrvString("childid", "");
		// The member id comes from the static childBean in MainTabActivity, and the contact id
		// from the "childid" preference.
		String memberId = MainTabActivity.childBean.getMemberid();
		resMap.put("scores", wordDataList);
		resMap.put("scoreId", scoreId);
		resMap.put("classId", classId);
		resMap.put("dicId", dicId);
		resMap.put("score", totalScore);
		resMap.put("rightTotal", rightCount);
		resMap.put("wrongTotal", wrongCount);
		resMap.put("isAdd", isadd);
		resMap.put("memberId", memberId);
		resMap.put("contactId", contactId);
		// Gson serializes the map, with the per-item id/result list under "scores".
		final String submitScoreJson = new Gson().toJson(resMap);
		System.out.println(submitScoreJson);
		Runnable t = new Runnable() {

			@Override
			public void run() {
				String result = "";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "saveDictation");
				map.put("type", String.valueOf(type));
				map.put("scoreId", scoreId);
				map.put("scoreResult", submitScoreJson);
				// The "message" field of the server reply becomes the result code that
				// getDataHandler dispatches on.
				String jsonStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
				try {
					// If the reply cannot be parsed, result becomes "0". The handler then shows
					// the connection error and re-enables the button.
					result = new JSONObject(jsonStr).getString("message");
				} catch (Exception e) {
					e.printStackTrace();
					result = "0";
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString("type", "2");
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);
	}

	/**
	 * Both callers skip the last page: the "next" tag and the three-miss path are set only when
	 * nowPage is before the last index. The counter advances before the page is built.
	 */
	private void doNext() {
		nowPage++;
		int pageView = nowPage + 1;
		showWordSubjectPage();
		String poss = pageView + "/" + pageList.size();
		txt_title.setText(poss);
		progressBar.setProgress(pageView);
		btn_confirm.setVisibility(View.GONE);
		btn_confirm.setImageResource(R.drawable.dictation_again);
		btn_confirm.setTag(null);
		bottom_success.setVisibility(View.INVISIBLE);
		bottom_error.setVisibility(View.INVISIBLE);
		// Blanks every new slot's text and keeps "empty" markers, so slots show nothing until a
		// choice is placed.
		for (int i = 0; i < nowWordTextList.size(); i++) {
			TextView wordView = nowWordTextList.get(i);
			wordView.setVisibility(View.INVISIBLE);
			Object emptyTag = wordView.getTag();
			if (emptyTag != null && "empty".equals(emptyTag)) {
				wordView.setTag("empty");
			} else {
				wordView.setTag(null);
			}
			wordView.setText("");
		}

	}

	/******************************************
	 * 
	 * ******功能***** 播放音频 ******参数***** mp3File:音频地址 ******返回***** N/A
	 * *****************************************
	 */
	void play(final String mp3File, final RefreshListener ccb) {
		// A text-to-speech URL is never fetched. The text after "en&q=" (5 characters) is spoken
		// locally instead.
		if (mp3File.contains("translate_tts.do")) {
			String content = mp3File.substring(mp3File.lastIndexOf("en&q=") + 5, mp3File.length());
			mTts.startSpeaking(content.toLowerCase(), mTtsListener);
		} else {

			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
				// Each play makes a fresh player. The listeners are attached right after
				// prepareAsync returns, before preparation can report on this thread.
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

				mp.setDataSource(mp3File);
				// prepareAsync() returns at once, and playback starts in the prepared listener.
				mp.prepareAsync();

				mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Log.e("Progress", String.valueOf(percent));
						System.out.println(percent);
					}

				});

				// Completion releases this player and clears isPlaying, then notifies ccb if one
				// was given.
				mp.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						isPlaying = false;
						if (ccb != null) {
							ccb.onRefresh();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				});
				mp.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer paramMediaPlayer) {
						paramMediaPlayer.start();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});
					}
				});

				mp.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.reset();
						isPlaying = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});
						// Returning false tells MediaPlayer the error was not handled, so it then
						// calls the completion listener, which releases the player.
						return false;
					}
				});

			} catch (Exception ex) {
				// If setDataSource or setup throws, the player is released at once and the button
				// is unlocked.
				isPlaying = false;
				Toast.makeText(StudentDoListenerActivity.this, "音频播放失败", Toast.LENGTH_LONG).show();

				mp.release();
				if (ccb != null) {
					ccb.onRefresh();
				}

				ex.printStackTrace();
			}
		}
	}

	/**
	 * Callback that play runs after the audio completes or fails to start; the calls here pass
	 * null.
	 */
	public static interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * 移除页面上面的选中词
	 * 
	 * @param view
	 */
	private void removeSelectWord(final TextView view) {
		// Any removal makes the answer incomplete, so submit is locked until doSelectWord sees
		// every slot filled again.
		btn_submit.setBackgroundResource(R.drawable.dictation_submit);
		btn_submit.setClickable(false);
		btn_submit.setTag(null);
		if (view != null) {

			// The answer view's tag must hold the Integer choice index that doSelectWord set.
			final int pos = (Integer) view.getTag();
			final TextView wordSelect = nowWordSelectMap.get(pos);
			// The choice tile gets its normal look back after moveSpeed ms, when the flying copy
			// arrives.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					wordSelect.setBackgroundResource(R.drawable.dictation_frame);
					wordSelect.setTextColor(Color.parseColor("#333333"));
					wordSelect.setPadding(PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 11), 0,
							PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 11), 0);
				}
			}, moveSpeed);

			// Type 2 removes the word from the answer list. The view itself is removed from the
			// layout 1 ms later, so domoview below can still read its on-screen position.
			if (type == 2) {
				final TextView tView = view;
				nowWordTextList.remove(view);
				// Removing the last word rebuilds the empty answer area with the first divider.
				if (nowWordTextList.size() == 0) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							word_subject.removeAllViews();
							oldRow = 0;
							View viewline = new ImageView(StudentDoListenerActivity.this);
							ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									PublicUtils.getPixelByDip(StudentDoListenerActivity.this, 1));
							lpLine.setMargins(0, PublicUtils.getPixelByDip(StudentDoListenerActivity.this, lineMarginTop), 0, 0);
							viewline.setTag("fristLine");
							viewline.setBackgroundColor(Color.parseColor("#DBDBDB"));
							word_subject.addView(viewline, lpLine);
						}
					}, 1);

				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							word_subject.removeView((View) tView.getParent());
						}
					}, 1);
				}
				domoview(tView, wordSelect, false);
			} else {
				// Type 1 only frees the slot, clearing its tag so the next pick can fill it, and
				// hides it while the copy flies back.
				view.setTag(null);
				view.setVisibility(View.INVISIBLE);
				domoview(view, wordSelect, false);
			}

		}

	}

	/**
	 * 底部的字选择到答案区的词
	 * 
	 * @param view
	 */
	private void doSelectWord(final TextView view, final int pos) {
		// 该词已在答案区时不再处理
		for (int i = 0; i < nowWordTextList.size(); i++) {
			TextView wordView = nowWordTextList.get(i);
			if (wordView.getTag() != null && String.valueOf(wordView.getTag()).equals(String.valueOf(pos))) {
				return;
			}
		}
		// The picked tile is shown dimmed; removeSelectWord and retry restore the normal frame.
		view.setBackgroundResource(R.drawable.dictation_frame1);
		view.setTextColor(Color.parseColor("#E6E6E6"));
		view.setPadding(PublicUtils.getPixelByDip(this, 11), 0, PublicUtils.getPixelByDip(this, 11), 0);
		String text = view.getTag().toString();
		boolean isIn = false;

		// Type 1 fills the first slot whose tag is null, skipping "empty" spaces and filled slots.
		if (type == 1) {
			for (int j = 0; j < nowWordTextList.size(); j++) {
				TextView wordViewSub = nowWordTextList.get(j);
				Object tag = wordViewSub.getTag();
				if (wordViewSub.getTag() == null && !"empty".equals(tag)) {
					wordViewSub.setText(text);
					wordViewSub.setTag(pos);
					domoview(view, wordViewSub, true);
					break;
				}
			}
		} else if (type == 2) {
			// 宽高设置
			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 实例化此宽高参数的布局参数lp
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 20;
			lp.bottomMargin = 5;
			// The first divider is removed once a word is placed; removeSelectWord puts it back
			// when the last word leaves.
			for (int j = 0; j < word_subject.getChildCount(); j++) {
				View viewWord = word_subject.getChildAt(j);
				if (viewWord.getTag() != null) {
					if (viewWord.getTag().equals("fristLine")) {
						word_subject.removeView(viewWord);
					}
				}
			}
			View convertView = getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
			final TextView textview = (TextView) convertView.findViewById(R.id.content_txt);
			final ImageView imageLine = (ImageView) convertView.findViewById(R.id.contentline);
			textview.setText(text);
			imageLine.setVisibility(View.INVISIBLE);
			view.measure(0, 0);
			int txtWidth = view.getMeasuredWidth();
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeSelectWord(textview);

				}
			});

			word_subject.addView(convertView, lp);
			// The tag is the choice index, which the early return above uses to reject a second
			// pick of the same tile.
			textview.setTag(pos);
			nowWordTextList.add(textview);
			textview.setVisibility(View.INVISIBLE);
			final TextView ViewFrom = view;
			// The animation starts 1 ms later so the new view has been laid out and has a real
			// screen position.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					domoview(ViewFrom, textview, true);
				}
			}, 1);
		}

		// Completeness check: type 1 is complete when no slot has a null tag; type 2 is complete
		// when the answer count equals nowWordSelectMap's size. Example: three words are complete
		// after the third pick, at 3 == 3.
		if (type == 1) {
			for (int j = 0; j < nowWordTextList.size(); j++) {
				TextView wordViewA = nowWordTextList.get(j);
				if (wordViewA.getTag() == null) {
					isIn = true;
				}
			}
		} else {
			int size = nowWordSelectMap.size();
			if (nowWordTextList.size() == nowWordSelectMap.size()) {

			} else {
				isIn = true;
			}

		}
		if (!isIn) {
			btn_submit.setBackgroundResource(R.drawable.dictation_submit1);
			btn_submit.setTag(true);
			btn_submit.setClickable(true);
		} else {
			btn_submit.setBackgroundResource(R.drawable.dictation_submit);
			btn_submit.setTag(null);
		}
	}

	/**
	 * 物体移动
	 */
	private void domoview(TextView fromView, final TextView toView, boolean isHide) {

		// Both locations are screen coordinates read before anything moves, so callers must run it
		// while both views are still laid out.
		int[] location = new int[2];
		fromView.getLocationOnScreen(location);
		int xFrom = location[0];
		int yFrom = location[1];

		toView.getLocationOnScreen(location);
		int xTo = location[0];
		int yTo = location[1];

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// When isHide is set the target is hidden during the flight and shown when the copy lands.
		if (isHide)
			toView.setVisibility(View.INVISIBLE);

		final View convertView = getLayoutInflater().inflate(R.layout.student_dolistener_item, null);
		final TextView textview = (TextView) convertView.findViewById(R.id.content_txt);
		final ImageView imageLine = (ImageView) convertView.findViewById(R.id.contentline);
		String content = fromView.getText().toString();
		textview.setText(content);
		imageLine.setVisibility(View.INVISIBLE);
		textview.measure(0, 0);
		int i1 = textview.getMeasuredWidth() - 4;
		int offheight = textview.getMeasuredHeight() - 5;
		// The copy is placed in alldiv at the source's screen position, shifted left 2 px and up
		// by its measured height minus 5.
		lp.setMargins(xFrom - 2, yFrom - offheight, 0, 0);
		alldiv.addView(convertView, lp);
		// The animation moves by the screen delta: from (100, 800) to (40, 300) it moves by (-60,
		// -500) over moveSpeed ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, xTo - xFrom, 0, yTo - yFrom);
		translateAnimation.setDuration(moveSpeed);
		convertView.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The copy is hidden at once, but its removal from alldiv is posted rather than
				// done inside the animation callback.
				convertView.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						alldiv.removeView(convertView);
					}
				}, 1);
				toView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Centered toast with the given text and duration.
	 */
	private void showPrompt(String info, int duration) {
		Toast t = Toast.makeText(getApplicationContext(), info, duration);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	protected void onPause() {
		// Speech is stopped when the screen leaves the foreground, and the statistics service is
		// told of the pause.
		mTts.stopSpeaking();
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
		// Leaves the shared activity list, releases the current media player and stops any speech.
		PublicUtils.activityList.remove(this);
		mp.release();
		if (mTts != null) {
			mTts.stopSpeaking();
		}
		super.onDestroy();
	}

}
