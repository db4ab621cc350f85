/*
 * Builds a student's home screen and runs a read-aloud practice on daily word cards. onResume and
 * pull-to-refresh start worker threads that load today's homework, the homework history and the
 * banners. Those workers post results to getDataHandler, which routes them by type: 1 for history,
 * 2 for banner and 3 for recommendations. Each card plays reference audio with MediaPlayer,
 * records the student through SingBase, shows the score from onResult and replays the saved
 * recording. The shared fields currItemIndex, nowRoundPro, isrunning and out, together with views
 * keyed like "2_1", link a click to the callbacks that arrive later. View tags hold state:
 * "playing", "replay", "finish", null, or a Boolean for open panes.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.homework.DaysWord;
import cn.teltaren.yzt.homework.HomeWorkService;
import cn.teltaren.yzt.homework.ScoreBean;
import cn.teltaren.yzt.homework.StudentDohomeWorkList;
import cn.teltaren.yzt.homework.StudentPractise;
import cn.teltaren.yzt.homework.StudentTourCity;
import cn.teltaren.yzt.homework.StudentWrongWordList;
import cn.teltaren.yzt.homework.TodayScoreBean;
import cn.teltaren.yzt.homework.UnitBean;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.DialogSummerVocation;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.ImageUtils;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ResultSaxHandler;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.RTPullScrollView;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.xs.AIRecorder;
import com.xs.SingEngine;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements RefreshListener so pull-to-refresh calls onRefresh. It also implements the
 * IOralEvalSDK and SingEngine callbacks, so results from the scoring engines come back through the
 * methods at the end of this class.
 */
public class HomeworkIndexActivity_p1 extends Activity implements RTPullScrollView.RefreshListener,
		IOralEvalSDK.ICallback, SingEngine.ResultListener {

	/**
	 * Equal to REQUEST_CALL_PHONE, so the permission request made in onCreate is answered in the
	 * REQUEST_CODE case.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * The message "what" that adImgsHandler acts on; initAdData and onDestroy remove pending ones
	 * so that only one auto-scroll chain runs.
	 */
	public static final int WHAT_AUTO_SCROLL = 1;

	private LinearLayout repay_list_div, headloading;
	private LinearLayout homeworktext_div, homeworktext_div2;
	private Button btn_unfinish, btn_unfinishs3;
	/**
	 * One ImageView per banner, rebuilt by initAdData and served by myAdapter. Position i matches
	 * adImgs, adUrls, params and bannerList at i.
	 */
	private List<ImageView> adImageViewList = new ArrayList<ImageView>();
	private TextView home_date_text;
	private RTPullScrollView home_scrollview;
	private LinearLayout linearPointGroup;
	private ViewPager viewpager;
	RelativeLayout repay_list_div_data_div, repay_list_div_nodata, homework_status_unfinish,
			homework_status_finish, homework_status_nodata;
	private ImageView home_recommend_btn1, headicon;
	private ImageView home_recommend_btn2;
	/**
	 * The display width in pixels from PublicUtils.getDisplay. At 600 or less, findById forces the
	 * pager height to 107 dip.
	 */
	int screenWidth = 0;
	/**
	 * Milliseconds between automatic banner advances, so 10000 means one page every ten seconds.
	 */
	int scrollTime = 10000;// 广告播放间隔
	/**
	 * The index of the banner page shown, updated by onPageSelected. adImgsHandler moves to pos +
	 * 1 and sets pos to -1 on the last page, so the carousel wraps to page 0.
	 */
	private int pos;

	private ImageView ico_scoreres;
	/**
	 * One dot view per banner, kept in step with adImageViewList, so pointList.get(position) is
	 * valid for each pager position.
	 */
	private List<View> pointList = new ArrayList<View>();// 圆点列表
	/**
	 * Dot sizes in dip. findById converts both to pixels in place, so findById must run only once
	 * or the values would be converted twice.
	 */
	int normalWidth = 3;
	int selectWidth = 5;
	private PlaySystemSound playSystemSound = null;

	RelativeLayout home_ad_1, home_ad;
	RelativeLayout home_recommend_div1, home_recommend_div2,
			home_recommend_div3, home_recommend_div4, home_recommend_div5;

	RelativeLayout reading_data_div1, reading_data_div2, reading_data_div3;
	RelativeLayout reading_div1, reading_div2, reading_div3;
	RelativeLayout home_recommend;
	ImageView reading_tips1, reading_tips2, reading_tips3;
	TextView index_readingtest_tv1, index_readingtest_tv2,
			index_readingtest_tv3;

	LinearLayout index_gains_div;
	LinearLayout index_readingtest;
	HorizontalScrollView repay_list_div_data;

	TextView homework_text3, homework_text3_s2, homework_text4_s2;
	ScrollView mainscrollview;

	private PreferencesUtils preference;
	private ProgressDialog proDialog;
	/**
	 * While true, adImgsHandler neither advances nor reschedules, so auto-scroll stays stopped
	 * until initAdData posts a new message.
	 */
	private boolean isTouch = false;
	private Context context;
	/**
	 * The worker threads replace these lists whole rather than editing them; the show methods read
	 * whatever list is current when the message is handled.
	 */
	List<BannerBean> bannerList = new ArrayList<BannerBean>();
	List<ScoreBean> historyList = new ArrayList<ScoreBean>();
	TodayScoreBean todayScoreBean = new TodayScoreBean();
	List<ScoreBean> gainsList = new ArrayList<ScoreBean>();
	View headimg3_line;
	/**
	 * The candidate tiles from which showRadandomView picks two to show; each one starts hidden.
	 */
	List<View> randomListenList = new ArrayList<View>();
	List<DaysWord> recommendList = new ArrayList<DaysWord>();
	/**
	 * Parallel arrays sized to bannerList on the UI thread in getBannerData and filled by
	 * showBannerData. myAdapter indexes them by page position.
	 */
	String[] adImgs = null;
	String[] adUrls = new String[] { "www.baidu.com" };
	String[] params = new String[] { "" };// 参数
	MediaPlayer mp;
	/**
	 * Server time set by getSystemDate and read by dealSqAction. It stays null if the date request
	 * fails, and then dealSqAction only prints the exception.
	 */
	Date systemDate;
	LayoutInflater inflater;
	GifImageView gifImgBtn;

	private IOralEvalSDK oralEvalSDK;
	// 存放流数据
	private DataOutputStream out = null;
	/**
	 * The directory prefix for recordings; each item is saved as mDir + "homer_" + key + ".wav".
	 */
	private String mDir;// 语音路径
	/**
	 * Maps an item key such as "2_1" (card 2, word) or "2_2" (card 2, example) to its wav path;
	 * playReplay reads it.
	 */
	private HashMap<String, String> recorderFiles = new HashMap<String, String>();// 录音路径

	/**
	 * These maps use the same item keys as recorderFiles. progressHandler looks up the replay
	 * button here, and showResult and readingHandler look up the score container.
	 */
	private HashMap<String, RoundProgressBar> replayViewMaps = new HashMap<String, RoundProgressBar>();// 进度条
	private HashMap<String, View> scoreViewMaps = new HashMap<String, View>();// 返回成绩显示

	/**
	 * The key of the item being recorded or replayed. Results arrive later through callbacks and
	 * are drawn into the views found with this key, so starting another item before a score
	 * arrives sends that score to the new item.
	 */
	private String currItemIndex; // 当前评测的所以
	private String nowWord;
	/**
	 * progressHandler ends a recording once a reported step reaches this value; the reading
	 * buttons pass the same 100 as their step count.
	 */
	private int total = 100;
	private int perstep = 1;
	private PlayPcmThread mPlayPcmThread; // 播放音频线程
	/**
	 * True from a reading click until a listen button cancels the session. Clearing it skips the
	 * delayed recorder start and ends the progress loop, and showResult ignores scores while it is
	 * false.
	 */
	private boolean isrunning;
	/**
	 * nowRoundPro is the reading button of the active recording; startRecorder, onVolume and
	 * progressHandler all write its progress.
	 */
	private RoundProgressBar nowRoundPro, srpb;

	private static String currentEngine = null;
	private static long engine = 0;

	private AIRecorder recorder = null;
	JSONObject paramsxs = null;
	public int REQUEST_CALL_PHONE = 1; // 定义访问请求码

	/**
	 * Created in onCreate with this activity as its listener. startRecorder and stopRecorder drive
	 * it, and scores come back through onResult.
	 */
	SingBase singBaseEngine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkindex2);
		PublicUtils.activityList.add(this);
		inflater = LayoutInflater.from(HomeworkIndexActivity_p1.this);
		context = HomeworkIndexActivity_p1.this;
		preference = PreferencesUtils
				.getnewInstance(HomeworkIndexActivity_p1.this);
		// Views must be bound before the loaders and listeners start, since every later result is
		// drawn into the views bound here. Recommendations load once here, and homework and
		// banners load in onResume.
		findById();
		getRecommendData();
		setListenser();
		showRadandomView();
		getAppUpdateInfo();
		getSystemDate();

		// The engine is built after the views exist, because its callbacks write into the card
		// views through showResult.
		singBaseEngine = new SingBase(HomeworkIndexActivity_p1.this,this);
		singBaseEngine.initSingEngine();

		// Asks for CALL_PHONE only when it is not yet granted; the answer arrives in
		// onRequestPermissionsResult.
		int permission = ContextCompat.checkSelfPermission(this,
				"android.permission.CALL_PHONE");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, REQUEST_CALL_PHONE);
		}
	}

	/**
	 * Runs on the UI thread once getSystemDate has set systemDate. For city codes that do not
	 * contain "101101", the gift image is hidden and the NEW dialog is offered until a fixed
	 * cutoff. Otherwise the gift image shows until a second cutoff, and the VIP or NOVIP dialog is
	 * offered by membership. After that cutoff the image is hidden and no dialog is offered. Parse
	 * errors and null fields are printed and otherwise ignored.
	 */
	private void dealSqAction() {
		try {

			boolean isVip = MainTabActivity.childBean.isVip();
			String cityCode = MainTabActivity.childBean.getCityCode();

			Date nowDate = systemDate;

			if (!cityCode.contains("101101")) {
				gifImgBtn.setVisibility(View.GONE);
				Date DateNew = new SimpleDateFormat("yyyy-MM-dd")
						.parse("2017-07-05");
				// The cutoff parses to midnight at its start and after() is strict, so any server
				// time later that day already counts as after the cutoff.
				if (!nowDate.after(DateNew)) {
					showSqWin(DialogSummerVocation.AlertType.NEW);
				}

			} else {
				Date DateNew = new SimpleDateFormat("yyyy-MM-dd")
						.parse("2017-08-25");
				gifImgBtn.setVisibility(View.VISIBLE);
				if (nowDate.after(DateNew)) {
					gifImgBtn.setVisibility(View.GONE);
				} else {
					// showSqWin still decides whether anything appears, since it shows at most one
					// dialog per child.
					if (isVip) {
						// vip
						showSqWin(DialogSummerVocation.AlertType.VIP);
					} else {
						// not vip
						showSqWin(DialogSummerVocation.AlertType.NOVIP);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the update dialog from getAppUpdateInfo. It also sets the per-child "sqRead" flag, so
	 * a later showSqWin for the same child shows nothing.
	 */
	private void showUpGradeWin(String title, String context, String type,
			String downURl) {

		try {
			preference.putPrvBoolean("sqRead"
					+ MainTabActivity.childBean.getChildid(), true);

			DialogUpdate.Builder resultBuilder = new DialogUpdate.Builder(
					HomeworkIndexActivity_p1.this, downURl);

			resultBuilder
					.setPositiveButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
					.setNegativeButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			resultBuilder.create().show();
			resultBuilder.setTitle(title);

			// Type "1" calls hideCloseBtn; any other type keeps the close button.
			if ("1".equals(type)) {
				resultBuilder.hideCloseBtn();
			}

			// The server text carries literal backslash-n pairs, which become real line breaks
			// here, so "A\nB" is shown on two lines.
			resultBuilder.setContext(context.replace("\\n", "\n"));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Sends action checkupdate with the installed versionName to DEALMOBILE_URL on a plain thread
	 * and parses the XML reply with ResultSaxHandler. Only message "1" leads to a dialog; "0" or
	 * any other value does nothing. Errors while reading the package info are swallowed, and no
	 * request is sent.
	 */
	private void getAppUpdateInfo() {
		try {
			String curVersionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "checkupdate");
			map.put("version", curVersionName + "");
			if ("yzt".equals("yzt.plug")) {
				map.put("client_type", "4");
			} else {
				map.put("client_type", "2");
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					String xmlStr = PublicUtils.getHttpResponse(
							ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, context);

					ResultSaxHandler handler = (ResultSaxHandler) PublicUtils
							.getHandler(new ResultSaxHandler(), xmlStr);

					final String downurl = handler.getUrl();
					final String version = handler.getLastversion();
					final String remark = handler.getRemark();
					final String type = handler.getType();

					if (!handler.getMessage().equals("0")) {

						if (handler.getMessage().equals("1")) {

							// The dialog has to be built on the UI thread, so the reply values are
							// captured as finals and handed over here.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String title = "发现新版本V" + version;

									showUpGradeWin(title, remark, type, downurl);
								}
							});

						}
					}
				}
			}).start();

		} catch (Exception e) {

		}
	}

	/**
	 * Shows the promotion dialog at most once per child: the key "sqRead" + childid is set to true
	 * before showing, so every later call with the same child returns without a dialog.
	 */
	private void showSqWin(DialogSummerVocation.AlertType alertType) {
		try {
			boolean sqRead = preference.getPrvBoolean("sqRead"
					+ MainTabActivity.childBean.getChildid(), false);
			if (!sqRead) {
				preference.putPrvBoolean("sqRead"
						+ MainTabActivity.childBean.getChildid(), true);

				DialogSummerVocation.Builder resultBuilder = new DialogSummerVocation.Builder(
						HomeworkIndexActivity_p1.this, alertType);

				resultBuilder
						.setPositiveButton(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
						.setNegativeButton(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				resultBuilder.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only REQUEST_CODE is handled here, and a grant is just printed; other codes go to the
		// superclass.
		switch (requestCode) {
			case REQUEST_CODE: {
				// 权限已经被授予
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.print("ss");
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Binds all views, converts the dot sizes, shrinks the pager on narrow screens, fills
	 * randomListenList and sets mDir and playSystemSound. onCreate calls it first because
	 * everything else uses these fields.
	 */
	private void findById() {
		srpb = (RoundProgressBar) findViewById(R.id.scoreRoundProgressBar);

		gifImgBtn = (GifImageView) findViewById(R.id.giftimg);

		gifImgBtn.setImageResource(R.drawable.gift_sq);

		MediaController mc = new MediaController(this);

		// The cast expects gift_sq to load as a GifDrawable in the GifImageView; a different
		// drawable type would throw here and stop onCreate.
		mc.setMediaPlayer((GifDrawable) gifImgBtn.getDrawable());
		mc.setAnchorView(gifImgBtn);

		MainTabActivity.childBean.getCityCode();

		// Starts hidden; dealSqAction decides later, once the server date is known.
		gifImgBtn.setVisibility(View.GONE);
		home_scrollview = (RTPullScrollView) findViewById(R.id.home_scrollview);
		linearPointGroup = (LinearLayout) findViewById(R.id.home_ad_PointGroup);
		viewpager = (ViewPager) findViewById(R.id.home_viewpager);
		home_date_text = (TextView) findViewById(R.id.home_date_text);
		ico_scoreres = (ImageView) findViewById(R.id.ico_scoreres);
		home_recommend_btn1 = (ImageView) findViewById(R.id.home_recommend_btn1);
		home_recommend_btn2 = (ImageView) findViewById(R.id.home_recommend_btn2);
		homeworktext_div = (LinearLayout) findViewById(R.id.homeworktext_div);
		homeworktext_div2 = (LinearLayout) findViewById(R.id.homeworktext_div2);
		repay_list_div = (LinearLayout) findViewById(R.id.repay_list_div);
		headloading = (LinearLayout) findViewById(R.id.headloading);

		repay_list_div_data_div = (RelativeLayout) findViewById(R.id.repay_list_div_data_div);
		repay_list_div_nodata = (RelativeLayout) findViewById(R.id.repay_list_div_nodata);
		home_ad_1 = (RelativeLayout) findViewById(R.id.home_ad_1);
		repay_list_div_data = (HorizontalScrollView) findViewById(R.id.repay_list_div_data);

		headimg3_line = (View) findViewById(R.id.headimg3_line);
		homework_status_unfinish = (RelativeLayout) findViewById(R.id.homework_status_unfinish);
		homework_status_finish = (RelativeLayout) findViewById(R.id.homework_status_finish);
		homework_status_nodata = (RelativeLayout) findViewById(R.id.homework_status_nodata);
		home_ad = (RelativeLayout) findViewById(R.id.home_ad);
		// 推荐
		home_recommend_div1 = (RelativeLayout) findViewById(R.id.home_recommend_div1);
		home_recommend_div2 = (RelativeLayout) findViewById(R.id.home_recommend_div2);
		home_recommend_div3 = (RelativeLayout) findViewById(R.id.home_recommend_div3);
		home_recommend_div4 = (RelativeLayout) findViewById(R.id.home_recommend_div4);
		home_recommend_div5 = (RelativeLayout) findViewById(R.id.home_recommend_div5);
		reading_data_div1 = (RelativeLayout) findViewById(R.id.reading_data_div1);

		reading_data_div2 = (RelativeLayout) findViewById(R.id.reading_data_div2);
		reading_data_div3 = (RelativeLayout) findViewById(R.id.reading_data_div3);
		reading_div1 = (RelativeLayout) findViewById(R.id.reading_div1);
		reading_div2 = (RelativeLayout) findViewById(R.id.reading_div2);
		reading_div3 = (RelativeLayout) findViewById(R.id.reading_div3);
		home_recommend = (RelativeLayout) findViewById(R.id.home_recommend);

		reading_tips1 = (ImageView) findViewById(R.id.reading_tips1);
		reading_tips2 = (ImageView) findViewById(R.id.reading_tips2);
		reading_tips3 = (ImageView) findViewById(R.id.reading_tips3);

		index_readingtest_tv1 = (TextView) findViewById(R.id.index_readingtest_tv1);
		index_readingtest_tv2 = (TextView) findViewById(R.id.index_readingtest_tv2);
		index_readingtest_tv3 = (TextView) findViewById(R.id.index_readingtest_tv3);

		index_readingtest = (LinearLayout) findViewById(R.id.index_readingtest);
		mainscrollview = (ScrollView) findViewById(R.id.mainscrollview);

		homework_text3 = (TextView) findViewById(R.id.homework_text3);
		homework_text3_s2 = (TextView) findViewById(R.id.homework_text3_s2);
		homework_text4_s2 = (TextView) findViewById(R.id.homework_text4_s2);
		btn_unfinish = (Button) findViewById(R.id.btn_unfinish);
		btn_unfinishs3 = (Button) findViewById(R.id.btn_unfinishs3);

		// headloading becomes the pull-to-refresh header; getDataHandler hides it again after each
		// load.
		home_scrollview.setHeadView(headloading);

		normalWidth = PublicUtils.getPixelByDip(this, normalWidth);
		selectWidth = PublicUtils.getPixelByDip(this, selectWidth);

		screenWidth = PublicUtils.getDisplay(this)[0];

		// For example, a 540-pixel-wide screen gets a pager 107 dip high and full width, while
		// wider screens keep the layout's size.
		if (screenWidth <= 600) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewpager
					.getLayoutParams();
			lp.height = PublicUtils.getPixelByDip(this, new Integer(107));
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}

		home_recommend_div1.setVisibility(View.GONE);

		randomListenList.add(home_recommend_div1);
		randomListenList.add(home_recommend_div2);
		randomListenList.add(home_recommend_div3);
		randomListenList.add(home_recommend_div4);
		randomListenList.add(home_recommend_div4);
		randomListenList.add(home_recommend_div5);

		// Every candidate starts hidden so that showRadandomView controls which ones appear.
		for (View rView : randomListenList) {
			rView.setVisibility(View.GONE);
		}
		mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR;

		playSystemSound = new PlaySystemSound(HomeworkIndexActivity_p1.this);
	}

	/**
	 * Reloads history and banners only; recommendations are fetched once, in onCreate.
	 */
	private void loadData() {
		getHomeWorkHistryData();
		getBannerData();
	}

	/**
	 * Gets step counts from the progress thread in readingWithProess. When a step reaches total,
	 * it stops the engine, resets the active button, clears its tag so it can be pressed again,
	 * and enables the replay button for currItemIndex. With total 100 and speed 1, the hundredth
	 * message ends the session. readingWithProess also uses it to post the delayed recorder start.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			int pro = msg.getData().getInt("size");
			if (pro >= total) {
				stopRecorder();
				nowRoundPro.setProgress(0);
				nowRoundPro.setTag(null);
				RoundProgressBar replay = replayViewMaps.get(currItemIndex);
				setReplayBtn(replay, true);
			}
		};
	};

	/**
	 * Reads the server time on a pool thread, using "data"."date" in the form yyyy-MM-dd HH:mm:ss.
	 * On success it runs dealSqAction on the UI thread; on any failure it prints the exception, so
	 * no promotion dialog appears.
	 */
	private void getSystemDate() {

		Runnable t = new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> map = new HashMap<String, String>();
				String jsonStr = PublicUtils.getHttpResponse(
						ServerUrl.SERVER_IP_NEW + "/getSystemDate.do", 3, map,
						false, null);

				JSONObject results;
				try {
					results = new JSONObject(jsonStr);
					JSONObject dataJsonObject = results.getJSONObject("data");
					String date = dataJsonObject.getString("date");

					SimpleDateFormat sim = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					systemDate = sim.parse(date);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							dealSqAction();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		ThreadPoolUtils.execute(t);

	}

	/**
	 * Routes every loader result. It always hides the header and ends the refresh first. "500"
	 * shows an error toast only when headloading has no tag and then tags it "error", so repeated
	 * failures toast once until a success or onRefresh clears the tag. "0" toasts and redraws
	 * history, "1" dispatches by type, and "-1" ends the session. A null or unknown result only
	 * resets the header.
	 */
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			headloading.setVisibility(View.GONE);
			home_scrollview.finishRefresh();
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			if (result != null) {
				if (result != null && result.equals("500")) {
					if (headloading.getTag() == null) {
						Toast.makeText(getApplicationContext(), "网络超时或出错!",
								Toast.LENGTH_LONG).show();
						if (proDialog != null) {
							proDialog.dismiss();
						}
					}
					headloading.setTag("error");
					return;
				} else if (result.equals("0")) {
					headloading.setTag(null);
					Toast.makeText(getApplicationContext(), "找不到数据",
							Toast.LENGTH_LONG).show();
					// This runs whichever loader reported "0", so an empty banner or
					// recommendation reply also redraws the history with the current lists.
					showHomeWorkHistoryView();
					if (proDialog != null) {
						proDialog.dismiss();
					}
					return;
				} else if (result.equals("1")) {
					headloading.setTag(null);
					switch (type) {
					case 1:
						showHomeWorkHistoryView();
						break;
					case 2:
						showBannerData();
						break;
					case 3:
						showRecommendData();
						break;
					}
					return;
				} else if (result.equals("-1")) {
					PublicUtils.SessionOut(context);
					return;
				}
			}
		}
	};

	/**
	 * Loads banners on a pool thread. When the child's city code does not contain "101101", it
	 * drops banners whose param mentions wordFarmActivity, then hands the list to the UI thread.
	 */
	private void getBannerData() {

		Runnable t = new Runnable() {

			@Override
			public void run() {

				Map<String, Object> resMap = HomeWorkService.getBannerData();
				String result = (String) resMap.get("message");
				final List<BannerBean> loadedList = (List<BannerBean>) resMap.get("bannerList");

				String cityCode = MainTabActivity.childBean.getCityCode();

				for (int i = 0; i < loadedList.size(); i++) {
					BannerBean bbObj = loadedList.get(i);
					String params = bbObj.getParam();
					if (!cityCode.contains("101101")) {
						if (params != null && params.contains("wordFarmActivity")) {
							// Stepping i back re-checks the element that moved into slot i. In [A,
							// B, C] with B removed, C moves to index 1 and is checked next instead
							// of being skipped.
							loadedList.remove(i);
							i--;
						}
					}
				}
				final Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("type", 2);
				message.setData(bundle);
				// The list and the arrays are swapped on the UI thread before the message is
				// queued, so showBannerData sees arrays that match the list's size.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bannerList = loadedList;
						if (bannerList != null) {
							adImgs = new String[bannerList.size()];// 图片地址
							adUrls = new String[bannerList.size()];// URL地址
							params = new String[bannerList.size()];
						}
						getDataHandler.sendMessage(message);
					}
				});
			}
		};
		ThreadPoolUtils.execute(t);
	}

	/**
	 * Fills the parallel arrays, with each image URL built as SERVER_URL + picpath. With at least
	 * one banner it shows the carousel and rebuilds it through initAdData; otherwise it hides
	 * home_ad.
	 */
	private void showBannerData() {

		adImgs = new String[bannerList.size()];// 图片地址
		if (bannerList != null && bannerList.size() > 0) {
			for (int i = 0; i < bannerList.size(); i++) {
				BannerBean banner = bannerList.get(i);
				adImgs[i] = ServerUrl.SERVER_URL + banner.getPicpath();
				adUrls[i] = banner.getPagePath();
				params[i] = banner.getParam();
			}
			home_ad.setVisibility(View.VISIBLE);
			initAdData();
		} else {
			home_ad.setVisibility(View.GONE);
		}
	}

	/**
	 * The worker assigns recommendList directly and then posts type 3, so showRecommendData reads
	 * the list the worker just stored.
	 */
	private void getRecommendData() {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				Map<String, Object> resMap = HomeWorkService.getDayWords();
				String result = (String) resMap.get("message");
				recommendList = (List) resMap.get("dataList");

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("type", 3);
				message.setData(bundle);
				getDataHandler.sendMessage(message);

			}
		};
		ThreadPoolUtils.execute(t);
	}

	/**
	 * Builds one card per entry, with keys n_1 for the word and n_2 for the example, where n = i +
	 * 1. Only entries 0 to 2 are attached to the three fixed slots in the switch at the end of the
	 * loop. Each card has listen, record and replay buttons whose state lives in their tags.
	 */
	private void showRecommendData() {
		if (recommendList.size() > 0) {
			index_readingtest.setVisibility(View.VISIBLE);
			reading_div1.setVisibility(View.VISIBLE);
			reading_div2.setVisibility(View.VISIBLE);
			reading_div3.setVisibility(View.VISIBLE);
			for (int i = 0; i < recommendList.size(); i++) {
				DaysWord daysObj;
				try {
					daysObj = recommendList.get(i);
				} catch (Exception e) {
					switch (i) {
					case 0:
						reading_div1.setVisibility(View.GONE);
						break;
					case 1:
						reading_div2.setVisibility(View.GONE);
						break;
					case 2:
						reading_div3.setVisibility(View.GONE);
						break;
					}
					e.printStackTrace();
					continue;
				}
				View view = (View) inflater.inflate(
						R.layout.homeworkindex_reading_item, null);

				TextView txt_wordStr = (TextView) view
						.findViewById(R.id.txt_reading1);
				TextView txt_example = (TextView) view
						.findViewById(R.id.txt_reading2);
				TextView txt_example_cn = (TextView) view
						.findViewById(R.id.example_cn);
				ImageView img_hometips = (ImageView) view
						.findViewById(R.id.hometips);
				final RoundProgressBar Progress_replay1 = (RoundProgressBar) view
						.findViewById(R.id.Progress_replay1);
				final RoundProgressBar btn_playing1 = (RoundProgressBar) view
						.findViewById(R.id.btn_playing1);
				final RoundProgressBar btn_reading1 = (RoundProgressBar) view
						.findViewById(R.id.btn_reading1);

				final RoundProgressBar Progress_replay2 = (RoundProgressBar) view
						.findViewById(R.id.Progress_replay2);
				final RoundProgressBar btn_playing2 = (RoundProgressBar) view
						.findViewById(R.id.btn_playing2);
				final RoundProgressBar btn_reading2 = (RoundProgressBar) view
						.findViewById(R.id.btn_reading2);

				final LinearLayout reading_score1 = (LinearLayout) view
						.findViewById(R.id.reading_score1);
				final LinearLayout reading_score2 = (LinearLayout) view
						.findViewById(R.id.reading_score2);

				reading_score1.setVisibility(View.GONE);
				reading_score2.setVisibility(View.GONE);
				// The card number starts at 1, so the first card's keys are "1_1" and "1_2".
				final String numLeft = String.valueOf(i + 1);
				replayViewMaps.put(numLeft + "_1", Progress_replay1);
				scoreViewMaps.put(numLeft + "_1", reading_score1);
				replayViewMaps.put(numLeft + "_2", Progress_replay2);
				scoreViewMaps.put(numLeft + "_2", reading_score2);

				final String word = daysObj.getWord();
				String wordCn = daysObj.getWordCn();
				final String example = daysObj.getExample();
				String exampleCn = daysObj.getExampleCn();
				daysObj.getAudiourl_uk();
				String audioUrl_usa = daysObj.getAudiourl_usa();
				String exampleUrl = daysObj.getExampleAudiourl();
				// The server sends times in seconds, and multiplying by 1000 gives milliseconds;
				// "3" becomes 3000. A value that is not a number throws NumberFormatException and
				// ends the whole method.
				final int wordTime = Integer.valueOf(daysObj.getWordTime())
						* 1000;
				final int exampleTime = Integer.valueOf(daysObj
						.getExampleTime()) * 1000;
				String picUrl = daysObj.getPicurl();

				String targetWordUrl;
				// An empty audio URL falls back to the server TTS endpoint with the lowercased
				// text appended, as it is for the word and URL-encoded for the example.
				if (audioUrl_usa.length() <= 0) {
					targetWordUrl = ServerUrl.SERVER_URL
							+ "/tts/translate_tts.do?engine=yzt&tl=en&q="
							+ word.toLowerCase();
				} else {
					targetWordUrl = audioUrl_usa;
				}
				String targetExampleUrl;
				if (exampleUrl.length() <= 0) {
					targetExampleUrl = ServerUrl.SERVER_URL
							+ "/tts/translate_tts.do?engine=yzt&tl=en&q="
							+ encodeQuery(example.toLowerCase());
				} else {
					targetExampleUrl = exampleUrl;
				}
				String titleStr = word + " " + wordCn;
				txt_wordStr.setText(titleStr);
				txt_example.setText(example);
				txt_example_cn.setText(exampleCn);

				ImageLoader il = ImageUtils.getImageLoader(HomeworkIndexActivity_p1.this);
				il.displayImage(picUrl, img_hometips,
						ImageUtils.getImageOption(HomeworkIndexActivity_p1.this));

				// Replay buttons start at progress 0 with no tag, and the replay listeners act
				// only on the tag "finish", so replay stays unavailable until setReplayBtn runs
				// after a recording.
				Progress_replay1.setProgressText("回放");
				Progress_replay1.setMax(10);
				Progress_replay1.setProgress(0);

				Progress_replay2.setProgressText("回放");
				Progress_replay2.setMax(10);
				Progress_replay2.setProgress(0);

				btn_reading1.setMax(10);
				btn_reading1.setProgress(0);
				btn_playing1.setProgress(0);

				btn_reading2.setMax(10);
				btn_reading2.setProgress(0);
				btn_playing2.setProgress(0);

				final String wordAudioUrl = targetWordUrl;
				// A tag on btn_reading1 means its recording is running. Listening cancels it by
				// clearing isrunning, resetting the active button and stopping the engine, then
				// plays the word unless it is already playing. play's progress thread clears the
				// "playing" tag when it ends.
				btn_playing1.setOnClickListener(new OnClickListener() {
					public void onClick(View l) {
						System.out.println("");
						if (btn_reading1.getTag() != null) {
							isrunning = false;
							if (btn_reading1.getTag() != null) {
								nowRoundPro.setProgress(0);
							}
							nowRoundPro.setTag(null);
							stopRecorder();
						}
						// 判断是否属于播放中
						if (btn_playing1.getTag() == null) {
							btn_playing1.setTag("playing");
							// Progress runs in 40 steps; wordTime is passed, but the animation
							// uses the duration the player reports in onPrepared.
							play(wordAudioUrl, null, btn_playing1, 40, 1,
									wordTime);
						}
					}
				});
				final String exampleAudioUrl = targetExampleUrl;
				btn_playing2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (btn_reading2.getTag() != null) {
							if (btn_reading2.getTag() != null) {
								nowRoundPro.setProgress(0);
							}
							isrunning = false;
							nowRoundPro.setTag(null);
							stopRecorder();
						}
						// 判断是否属于播放中
						if (btn_playing2.getTag() == null) {
							btn_playing2.setTag("playing");
							play(exampleAudioUrl, null, btn_playing2, 40, 1,
									exampleTime);
						}
					}
				});
				// 朗读回屏操作
				Progress_replay1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						System.out.println("");
						if (Progress_replay1.getTag() != null) {
							// 判断是否属于回放状态
							if ("finish".equals(Progress_replay1.getTag()
									.toString())) {
								// 判断是否属于播放状态
								if (btn_reading1.getTag() == null) {
									Progress_replay1.setTag("replay");
									currItemIndex = numLeft + "_1";
									String rawPath = mDir + "homer_"
											+ currItemIndex + ".wav";
									recorderFiles.put(currItemIndex, rawPath);
									playReplay(Progress_replay1, 40, 1,
											wordTime);
								}
							}
						}
					}
				});
				Progress_replay2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (Progress_replay2.getTag() != null) {
							// 判断是否属于回放状态
							if ("finish".equals(Progress_replay2.getTag())) {
								// 判断是否属于播放状态
								if (btn_reading2.getTag() == null) {
									Progress_replay2.setTag("replay");
									currItemIndex = numLeft + "_2";
									playReplay(Progress_replay2, 40, 1,
											exampleTime);
								}
							}
						}
					}

				});

				// Does nothing while a replay or a recording of this item is running. It continues
				// only when getNetworkType returns -101 or LTE; otherwise it shows a toast. It
				// then marks the button as playing, makes it the active button and starts the
				// prompt sound, recorder and 100-step progress through readingWithProess.
				btn_reading1.setOnClickListener(new OnClickListener() {
					public void onClick(View l) {
						// 判断是否属于回放
						if (Progress_replay1.getTag() == null
								|| !Progress_replay1.getTag().equals("replay")) {
							// 判断是否属于播放中
							if (btn_reading1.getTag() == null) {
								int status = PublicUtils
										.getNetworkType(getApplicationContext());
								if (status == -101 || status == TelephonyManager.NETWORK_TYPE_LTE) {
									isrunning = true;
									// Setting out to null makes onAudioData open a new file for
									// this item on its first chunk.
									out = null;
									currItemIndex = numLeft + "_1";
									String wavPath = mDir + "homer_"
											+ currItemIndex + ".wav";
									btn_reading1.setTag("playing");
									nowRoundPro = btn_reading1;
									nowWord = word;
									nowRoundPro = btn_reading1;
									second = wordTime;
									readingWithProess(word, numLeft + "_1",
											btn_reading1, 100, 1, wordTime);
								} else {
									Toast.makeText(HomeworkIndexActivity_p1.this,
											"网络连接中断，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
				btn_reading2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// 判断是否属于回放
						if (Progress_replay2.getTag() == null
								|| !Progress_replay2.getTag().equals("replay")) {
							// 判断是否属于播放中
							if (btn_reading2.getTag() == null) {
								int status = PublicUtils
										.getNetworkType(getApplicationContext());
								if (status == -101 || status == TelephonyManager.NETWORK_TYPE_LTE) {
									isrunning = true;
									out = null;
									currItemIndex = numLeft + "_2";
									String wavPath = mDir + "homer_"
											+ currItemIndex + ".wav";
									btn_reading2.setTag("playing");
									nowWord = word;
									nowRoundPro = btn_reading2;
									second = exampleTime;
									readingWithProess(example, numLeft + "_2",
											btn_reading2, 100, 1, exampleTime);
								} else {
									Toast.makeText(HomeworkIndexActivity_p1.this,
											"网络连接中断，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});

				// The first three cards fill the fixed slots. Their headers toggle the detail
				// pane, and only card 1 passes isFirst = true, so doMoive treats its untagged pane
				// as open.
				switch (i) {
				case 0:
					index_readingtest_tv1.setText(titleStr);
					reading_data_div1.addView(view);
					reading_div1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RecommendMenuListener(reading_data_div1, 1);
							doMoive(reading_data_div1, reading_div1, true);
						}
					});
					break;
				case 1:
					index_readingtest_tv2.setText(titleStr);
					reading_data_div2.addView(view);
					reading_div2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RecommendMenuListener(reading_data_div2, 2);
							doMoive(reading_data_div2, reading_div2, false);
						}
					});
					break;
				case 2:
					index_readingtest_tv3.setText(titleStr);
					reading_data_div3.addView(view);
					reading_div3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RecommendMenuListener(reading_data_div3, 3);
							doMoive(reading_data_div3, reading_div3, false);
						}

					});
					break;
				}
			}
		}
	}

	/**
	 * Animates a button on its own thread: progress goes up by speed every perTime ms until total,
	 * then returns to 0. The tag "replay" becomes "finish" so replay works again; any other tag is
	 * cleared so the button accepts the next click. For example, a 4000 ms duration with total 40
	 * and speed 1 gives 100 ms per step. Integer division means a duration under total ms gives
	 * perTime 0, so the loop runs with no pause.
	 */
	private void playWithProess(final RoundProgressBar roundPro,
			final int total, final int speed, final int finishSec) {

		roundPro.setMax(total);
		roundPro.setProgress(0);
		final int perTime = finishSec * speed / total;
		new Thread(new Runnable() {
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
				Object rp = roundPro.getTag();
				if (rp != null && rp.toString().equals("replay")) {
					roundPro.setTag("finish");
				} else {
					roundPro.setTag(null);
				}
			}
		}).start();
	}

	/**
	 * Plays the prompt sound, then starts recording and a progress thread that feeds
	 * progressHandler. The recorder starts 1000 ms after the prompt sound, posted to
	 * progressHandler so the calling thread is not blocked, unless a listen button has cleared
	 * isrunning in the meantime.
	 */
	private void readingWithProess(final String context,
			final String currIndex, final RoundProgressBar roundPro,
			final int total, final int speed, final int finishSec) {

		try {
			ThreadPoolUtils.execute(playSystemSound);
			progressHandler.postDelayed(new Runnable() {
			public void run() {
			if (!isrunning) {
				return;
			}
			out = null;
			roundPro.setMax(total);
			roundPro.setProgress(0);

			currItemIndex = currIndex;

			// For example, finishSec 3000 with total 100 and speed 1 gives 30 ms per step, so
			// progressHandler receives 100 messages over about three seconds and the last one
			// stops the recording.
			final int perTime = finishSec * speed / total;
			startRecorder(currIndex, context);
			Thread progresThread = new Thread(new Runnable() {
				public void run() {
					try {
						int progress = 0;
						// The loop also ends early when a listen click clears isrunning, and then
						// progressHandler never gets the final step.
						while (progress < total && isrunning) {
							progress += speed;
							System.out.println(progress);

							Message message = new Message();
							Bundle bundle = new Bundle();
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
	 * 开始录音并评测
	 */
	private void startRecorder(String currIndex, String context) {
		try {
			// Both paths come from the item key, but only the wav path is stored and given to the
			// engine; the mp3 path is used only to find and create the directory.
			String rawPath = mDir + "homer_" + currIndex + ".wav";
			String mp3Path = mDir + "homer_" + currIndex + ".mp3";
			recorderFiles.put(currIndex, rawPath);
			// The button shows half progress at once; later onVolume calls overwrite it with the
			// input level.
			nowRoundPro.setProgress(50);
			File file = new File(mp3Path);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			singBaseEngine.startSingEngine(context, rawPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecorder() {
		try {
			singBaseEngine.stopEngine();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Enabled means blue text and the tag "finish", which the replay listeners require; disabled
	 * means gray text and no tag.
	 */
	private void setReplayBtn(RoundProgressBar replay, boolean able) {
		if (able) {
			replay.setTextColor(getResources().getColor(R.color.titlebar_blue));
			replay.setTag("finish");
		} else {
			replay.setTextColor(getResources().getColor(R.color.gray4));
			replay.setTag(null);
		}
	}

	/**
	 * Collapses all three detail panes, resets their tags to false and turns every arrow down,
	 * then shows the target. The target's arrow goes up only when its earlier tag was non-null and
	 * false. Its earlier tag is then put back, so the doMoive call that follows sees the pane's
	 * real open state. For example, a pane tagged false gets an up arrow and doMoive opens it,
	 * while a pane tagged true keeps a down arrow and doMoive closes it.
	 */
	private void RecommendMenuListener(View target, int pos) {
		reading_data_div1.setVisibility(View.GONE);
		reading_data_div2.setVisibility(View.GONE);
		reading_data_div3.setVisibility(View.GONE);

		Object targetBoolean = target.getTag();

		reading_data_div1.setTag(false);
		reading_data_div2.setTag(false);
		reading_data_div3.setTag(false);

		reading_tips1.setBackgroundResource(R.drawable.homereading_tips_down);
		reading_tips2.setBackgroundResource(R.drawable.homereading_tips_down);
		reading_tips3.setBackgroundResource(R.drawable.homereading_tips_down);

		target.setVisibility(View.VISIBLE);

		switch (pos) {
		case 1:
			if (targetBoolean != null
					&& !Boolean.parseBoolean(targetBoolean.toString())) {
				if (targetBoolean != null
						|| !Boolean.parseBoolean(targetBoolean.toString())) {
					reading_tips1
							.setBackgroundResource(R.drawable.homereading_tips_up);
				}
			} else {
				reading_tips1
						.setBackgroundResource(R.drawable.homereading_tips_down);
			}
			reading_data_div1.setTag(targetBoolean);
			break;

		case 2:
			if (targetBoolean != null
					&& !Boolean.parseBoolean(targetBoolean.toString())) {
				if (targetBoolean != null
						|| !Boolean.parseBoolean(targetBoolean.toString())) {
					reading_tips2
							.setBackgroundResource(R.drawable.homereading_tips_up);
				}
			} else {
				reading_tips2
						.setBackgroundResource(R.drawable.homereading_tips_down);
			}
			reading_data_div2.setTag(targetBoolean);
			break;

		case 3:
			if (targetBoolean != null
					&& !Boolean.parseBoolean(targetBoolean.toString())) {
				if (targetBoolean != null
						|| !Boolean.parseBoolean(targetBoolean.toString())) {
					reading_tips3
							.setBackgroundResource(R.drawable.homereading_tips_up);
				}
			} else {
				reading_tips3
						.setBackgroundResource(R.drawable.homereading_tips_down);
			}
			reading_data_div3.setTag(targetBoolean);
			break;

		}
	}

	/**
	 * 获取作业
	 */
	private void getHomeWorkHistryData() {

		// The worker stores the three history fields before posting type 1, and
		// showHomeWorkHistoryView reads them on the UI thread.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				Map<String, Object> resMap = HomeWorkService
						.getHomeWorkHistory();
				String result = (String) resMap.get("message");
				historyList = (List<ScoreBean>) resMap.get("historylist");
				todayScoreBean = (TodayScoreBean) resMap.get("todayScoreBean");
				gainsList = (List<ScoreBean>) resMap.get("gainsList");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("type", 1);
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(t);
	}

	/**
	 * Redraws the header date, today's homework status and the history strip from the fields
	 * stored by getHomeWorkHistryData. The header date comes from the device clock, not from
	 * systemDate.
	 */
	@SuppressWarnings("deprecation")
	private void showHomeWorkHistoryView() {

		home_scrollview.finishRefresh();
		headloading.setVisibility(View.GONE);
		ico_scoreres.setVisibility(View.VISIBLE);

		homeworktext_div.removeAllViews();

		headimg3_line.setVisibility(View.GONE);
		repay_list_div.removeAllViews();
		homeworktext_div.removeAllViews();
		homeworktext_div2.removeAllViews();

		String nowDate = new SimpleDateFormat("MM月dd日").format(new Date());

		String nowWeek = PublicUtils.getWeekZhStr(0);

		String nowDateWeek = nowDate + "-" + nowWeek;

		// The date is formatted as MM月dd日, then the leading zero of the month and then the zero
		// after 月 are removed, so "07" and "08" are shown as 7 and 8.
		if (nowDateWeek != null && nowDateWeek.indexOf("0") == 0) {
			nowDateWeek = nowDateWeek
					.substring(1, nowDateWeek.length());
		}

		if (nowDateWeek != null
				&& nowDateWeek.charAt(nowDateWeek.indexOf("月") + 1) == '0') {
			String nowDateWeek1 = nowDateWeek.substring(0,
					nowDateWeek.indexOf("月") + 1);
			String nowDateWeek2 = nowDateWeek.substring(
					nowDateWeek.indexOf("月") + 2, nowDateWeek.length());
			nowDateWeek = nowDateWeek1 + nowDateWeek2;
		}

		home_date_text.setText(nowDateWeek);

		// With no units for today, only the no-data panel is shown.
		if (todayScoreBean == null || todayScoreBean.getUnitList() == null
				|| todayScoreBean.getUnitList().size() == 0) {
			homework_status_nodata.setVisibility(View.VISIBLE);
			homework_status_finish.setVisibility(View.GONE);
			homework_status_unfinish.setVisibility(View.GONE);
		}

		if (todayScoreBean != null && todayScoreBean.getUnitList() != null
				&& todayScoreBean.getUnitList().size() > 0) {
			// Submited "0" means pending. Each unit name's first character is used as the unit
			// number and the rest as the lesson, so "3Hello" shows a bold "Unit 3" followed by
			// "Hello". An empty name throws on substring(0, 1).
			if (todayScoreBean.getSubmited().equals("0")) {
				// 待完成
				homework_status_nodata.setVisibility(View.GONE);
				homework_status_finish.setVisibility(View.GONE);
				homework_status_unfinish.setVisibility(View.VISIBLE);

				for (int i = 0; i < todayScoreBean.getUnitList().size(); i++) {

					UnitBean unitBean = (UnitBean) todayScoreBean.getUnitList().get(i);
					View view = (View) inflater.inflate(
							R.layout.homeworkindex_item1, null);
					TextView context = (TextView) view.findViewById(R.id.homework_text1);
					TextView finishTag = (TextView) view.findViewById(R.id.homeitem_finishtag);
					View lineView = (View) view.findViewById(R.id.homework_lineview);
					lineView.setBackgroundResource(R.drawable.ico_dashline);

					String contentStr = unitBean.getName();
					String numStr = "";
					String lessionStr = "";
					if (contentStr != null) {
						numStr = contentStr.substring(0, 1);
						lessionStr = contentStr.substring(1);
					}
					String unitStr = "";
					context.setText(Html.fromHtml(unitStr
							+ "<strong><font color='#333333'>Unit " + numStr
							+ "</font></strong>" + lessionStr));
					finishTag.setVisibility(View.GONE);
					homeworktext_div.addView(view);
				}
				if (todayScoreBean.getSubmitinfo() != null) {
					homework_text3.setText(todayScoreBean.getSubmitinfo());
				}
			} else {
				// 已完成
				homework_status_nodata.setVisibility(View.GONE);
				homework_status_finish.setVisibility(View.VISIBLE);
				homework_status_unfinish.setVisibility(View.GONE);

				for (int i = 0; i < todayScoreBean.getUnitList().size(); i++) {

					UnitBean unitBean = (UnitBean) todayScoreBean.getUnitList().get(i);
					View view = (View) inflater.inflate(
							R.layout.homeworkindex_item1, null);
					TextView context = (TextView) view
							.findViewById(R.id.homework_text1);
					TextView finishTag = (TextView) view
							.findViewById(R.id.homeitem_finishtag);
					View lineView = (View) view
							.findViewById(R.id.homework_lineview);
					lineView.setBackgroundResource(R.drawable.ico_dashline);

					context.setTextColor(getResources().getColor(R.color.gray));
					finishTag.setVisibility(View.VISIBLE);

					String unitStr = "Unit:" + unitBean.getName();
					context.setText(unitStr);

					homeworktext_div2.addView(view);
				}

				// 排名
				String scoreOrderStr = todayScoreBean.getSubmitorder();
				// 成绩等级
				String scoreResult = todayScoreBean.getLevel();
				// The score must be an integer string; anything else throws NumberFormatException
				// here.
				int score = Integer.parseInt(todayScoreBean.getScore());
				// The level "差" is shown as "已完成" instead.
				if (scoreResult != null && scoreResult.equals("差")) {
					scoreResult = "已完成";
				}
				String orderHtml = "交作业:&nbsp;第<font color='#0A95FC'>"
						+ scoreOrderStr + "</font>名";
				String levelstr = "成绩:" + scoreResult;

				homework_text3_s2.setText(Html.fromHtml(orderHtml));
				homework_text4_s2.setText(levelstr);

				// getSoreLevel maps the raw score to 1, 2 or 3, and each gets its own icon; any
				// other level hides the icon.
				score = PublicUtils.getSoreLevel(score);
				if (score == 1) {
					ico_scoreres
							.setBackgroundResource(R.drawable.ico_homeworks1);
				} else if (score == 2) {
					ico_scoreres
							.setBackgroundResource(R.drawable.ico_homeworks2);
				} else if (score == 3) {
					ico_scoreres
							.setBackgroundResource(R.drawable.ico_homeworks3);
				} else {
					ico_scoreres.setVisibility(View.GONE);
				}
			}
		}

		// History entry 0 is never shown as a tile, so the strip needs at least two entries; a
		// list of four gives three tiles.
		if (historyList == null || historyList != null && historyList.size() <= 1) {
			headimg3_line.setVisibility(View.VISIBLE);
			repay_list_div_nodata.setVisibility(View.VISIBLE);
			repay_list_div_data_div.setVisibility(View.GONE);
		}

		if (historyList != null && historyList.size() > 1) {
			headimg3_line.setVisibility(View.GONE);
			repay_list_div_nodata.setVisibility(View.GONE);
			repay_list_div_data_div.setVisibility(View.VISIBLE);

			// The tag i becomes selectScoreItemIndex in getDoHomeWorkListener, so a tile opens the
			// do-homework list at the matching history position.
			for (int i = 1; i < historyList.size(); i++) {
				ScoreBean scoreBean = historyList.get(i);
				RelativeLayout view = (RelativeLayout) inflater.inflate(
						R.layout.homeworkindex_item3, null);
				RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(
						PublicUtils.getPixelByDip(this, 76), PublicUtils.getPixelByDip(this, 73));
				view.setLayoutParams(lpv);
				ImageView hometips = (ImageView) view.findViewById(R.id.hometips);
				TextView homework_text = (TextView) view.findViewById(R.id.homework_text);
				ImageView imageView=(ImageView)view.findViewById(R.id.border_right);
				String dateStr = scoreBean.getDate();
				if (i==historyList.size()-1){
					imageView.setVisibility(View.GONE);
				}
				// Only the text after the first '-' is kept when '-' is past position 0, so "A-B"
				// is shown as "B".
				if (dateStr.indexOf("-") > 0) {
					dateStr = dateStr.substring(dateStr.indexOf("-") + 1);
				}
				homework_text.setText(Html.fromHtml("<font color='#333333'>"
						+ dateStr + "</font>"));

				// Since i starts at 1, the tiles use cases 2 to 8. Tiles from i = 8 onward keep
				// the layout's own background.
				switch (i + 1) {
				case 1:
					hometips.setBackgroundResource(R.drawable.home_tips);
					break;
				case 2:
					hometips.setBackgroundResource(R.drawable.home_tips1);
					break;
				case 3:
					hometips.setBackgroundResource(R.drawable.home_tips2);
					break;
				case 4:
					hometips.setBackgroundResource(R.drawable.home_tips3);
					break;
				case 5:
					hometips.setBackgroundResource(R.drawable.home_tips4);
					break;
				case 6:
					hometips.setBackgroundResource(R.drawable.home_tips5);
					break;
				case 7:
					hometips.setBackgroundResource(R.drawable.home_tips6);
					break;
				case 8:
					hometips.setBackgroundResource(R.drawable.home_tips3);
					break;
				}

				view.setTag(i);
				view.setOnClickListener(getDoHomeWorkListener());
				repay_list_div.addView(view);
			}

		}

	}

	/**
	 * Plays a URL through a new MediaPlayer stored in mp. Once prepared, it starts playWithProess
	 * with the reported duration in milliseconds. On an error or an exception during setup, the
	 * button's tag is cleared so the listen button works again, and ccb, when given, gets status
	 * (0, 0) on completion or error.
	 */
	void play(final String mp3File, final CompletionCallBack ccb,
			final RoundProgressBar roundPro, final int total, final int speed,
			final int finishSec) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mp3File);
			mp.prepare();
			mp.start();
			mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
					System.out.println(bufferingProgress);
				}
			});
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released as soon as it completes; mp then points to a released
					// player until the next play.
					mp.release();
					if (ccb != null)
						ccb.callPlayStatus(0, 0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
			mp.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (ccb != null)
						ccb.callPlayStatus(0, 2);
					try {
						int duration = mp.getDuration();
						playWithProess(roundPro, total, speed, duration);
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
			mp.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					roundPro.setTag(null);
					mp.reset();
					if (ccb != null)
						ccb.callPlayStatus(0, 0);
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
			roundPro.setTag(null);
		}
	}

	/**
	 * 显示评测结果
	 *
	 * @param code
	 * @param resultJson
	 */
	private void showResult(int code, String resultJson) {
		if (isrunning) {
			LinearLayout parent = (LinearLayout) scoreViewMaps
					.get(currItemIndex);
			TextView txt_score = (TextView) parent.getChildAt(0);
			ImageView imageView = (ImageView) parent.getChildAt(2);
			now_textView = txt_score;
			now_imgView = imageView;
			try {

				Message message = new Message();
				Bundle bundle = new Bundle();
				if (code == 0) {
					JSONObject jsonObj = new JSONObject(resultJson);
					JSONObject json = jsonObj.getJSONObject("result");
					double score = json.getDouble("overall");
					bundle.putString("result",
							String.valueOf(PublicUtils.adjustScore100((int) score)));
				} else {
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
	 * temp is the index of the tile shown first, and count is how many tiles have been shown in
	 * this round.
	 */
	int temp = 0;
	int count = 0;

	/**
	 * Shows two different random entries of randomListenList. On the second pick the call recurses
	 * until the entry differs from the one at temp. count stops the recursion at 2, and onRefresh resets it
	 * to 0.
	 */
	private void showRadandomView() {
		if (count == 0) {
			for (int i = 0; i < randomListenList.size(); i++) {
				randomListenList.get(i).setVisibility(View.GONE);
			}
		}

		if (count < 2) {

			Random ran = new Random();
			int pos = ran.nextInt(randomListenList.size());
			if (count == 1 && randomListenList.get(pos) == randomListenList.get(temp)) {
				showRadandomView();
			} else {
				randomListenList.get(pos).setVisibility(View.VISIBLE);
				temp = pos;
				count++;
			}
			showRadandomView();
		}
	}

	/**
	 * When the current page is the last one, its dot is unchecked and disabled and pos becomes -1,
	 * so setCurrentItem(pos + 1) wraps to 0. With three banners, page 2 moves to page 0. Each
	 * advance posts the next one scrollTime later.
	 */
	Handler adImgsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (WHAT_AUTO_SCROLL == msg.what) {
				if (isTouch) {

				} else {

					if (viewpager.getCurrentItem() == (adImageViewList.size() - 1)) {
						setCheck(pointList.get(viewpager.getCurrentItem()),
								false);
						pointList.get(viewpager.getCurrentItem()).setEnabled(
								false);
						pos = -1;
					}
					System.out.println(pos);
					viewpager.setCurrentItem(pos + 1);
					sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, scrollTime);

				}
			}
		}

		;
	};

	private void setListenser() {

		// Opens the activity web page in StudentWebDetailActivity, with the child's clientKey in
		// the query.
		gifImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this,
						StudentWebDetailActivity.class);
				String url = ServerUrl.URL_WORDACTION + "?clientkey="
						+ MainTabActivity.childBean.getClientKey()
						+ "&from=android&qksource=1";
				intent.putExtra("title", "单词农场活动");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		home_ad_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this, StudentPractise.class);
				startActivity(intent);
			}
		});

		home_scrollview.setRefreshListener(this);

		// The tag "-1" does not match the digit pattern in getDoHomeWorkListener, so these buttons
		// open the list at index 0.
		btn_unfinish.setTag("-1");
		btn_unfinish.setOnClickListener(getDoHomeWorkListener());

		btn_unfinishs3.setTag("-1");
		btn_unfinishs3.setOnClickListener(getDoHomeWorkListener());

		home_recommend_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this, StudentPractise.class);
				startActivity(intent);
			}
		});

		home_recommend_btn2.setOnClickListener(getStudyWeiLessionListener());

		home_recommend_div3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only '+' and '/' in the stored token are percent-encoded before it is appended,
				// so "a+b/c" becomes "a%2Bb%2Fc".
				String enCodeParam = PreferencesUtils
						.getnewInstance(HomeworkIndexActivity_p1.this.getApplicationContext())
						.getPrvString("yzttoken", "").replace("+", "%2B")
						.replace("/", "%2F");
				String url = ServerUrl.READWORD_URL + "&yzttoken="
						+ enCodeParam;
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this,
						StudentWebDetailActivity.class);
				intent.putExtra("title", "单词训练");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		home_recommend_div4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this,
						StudentWrongWordList.class);
				startActivity(intent);
			}
		});

		home_recommend_div5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this,
						StudentTourCity.class);
				startActivity(intent);
			}
		});
		// A manual swipe also updates pos, so auto-scroll continues from the page the user chose.
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				for (int i = 0; i < pointList.size(); i++) {
					View v = pointList.get(i);
					setCheck(v, false);
				}
				View v = pointList.get(position);
				setCheck(v, true);

				pos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/** 在线学习-英语微课 */
	private View.OnClickListener getStudyWeiLessionListener() {
		// With an empty stored childid, the plain WAPLESSON_URL is opened with no token. Otherwise
		// contacts_id, from=android and the escaped token are appended.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeworkIndexActivity_p1.this,
						StudentWebDetailActivity.class);
				PreferencesUtils preference = PreferencesUtils
						.getnewInstance(HomeworkIndexActivity_p1.this
								.getApplicationContext());
				String yztongtoken = preference
						.getPrvString("yzttoken", "");
				String contacts_id = preference.getPrvString("childid", "");
				preference.getPrvString("mobile", "");
				preference.getPrvString("password", "");
				String url = ServerUrl.WAPLESSON_URL;
				String enCodeParam = yztongtoken.replace("+", "%2B").replace("/",
						"%2F");
				if (!contacts_id.equals("")) {
					url = ServerUrl.WAPLESSON_URL + "&contacts_id="
							+ contacts_id + "&from=android&yzttoken="
							+ enCodeParam;
				}
				intent.putExtra("title", "英语微课");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		};
	}

	/** 做作业-跳转到做作业列表页面 */
	private View.OnClickListener getDoHomeWorkListener() {
		// Logs the event, then reads the start index from the clicked view's tag; only all-digit
		// tags count, and everything else gives 0. The whole historyList goes along as an array,
		// and the request code 1 result goes to onActivityResult.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(context, "homeworkEvent", "做作业首页-做作业");
				String obj = v.getTag().toString().trim();
				int index = 0;
				if (obj.matches("\\d+")) {
					index = Integer.valueOf(obj);
				} else {
					index = 0;
				}
				Intent intent = new Intent();
				intent.putExtra("selectScoreItemIndex", index);
				intent.putExtra("historyList", historyList.toArray());
				intent.setClass(HomeworkIndexActivity_p1.this, StudentDohomeWorkList.class);
				startActivityForResult(intent, 1);
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is returned as not handled and is never passed to super, so this activity's own
		// back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The result is ignored; the onResume that follows reloads the data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, the first one included, reloads history and banners after 500 ms; this is
		// where the first load happens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		// Pending auto-scroll messages are removed so adImgsHandler does not touch the pager after
		// the activity is destroyed.
		adImgsHandler.removeMessages(WHAT_AUTO_SCROLL);
		super.onDestroy();
	}

	@Override
	public void onRefresh(RTPullScrollView view) {
		// Clearing the tag lets an error toast show again on this refresh. Data loads now and
		// again after one second, each load posting its own messages, and the tiles are shuffled
		// again after count is reset to 0.
		headloading.setTag(null);
		loadData();
		count = 0;
		showRadandomView();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 1000);
	}

	private ImageView now_imgView;
	private TextView now_textView;
	private int second;

	/**
	 * Shows the score container for currItemIndex and writes the score into the views that
	 * showResult just captured. Level 1 and level 2 get their own icons, and other levels hide the
	 * icon. A result that is not a number throws in Integer.valueOf.
	 */
	Handler readingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			LinearLayout parent = (LinearLayout) scoreViewMaps
					.get(currItemIndex);
			parent.setVisibility(View.VISIBLE);
			String result = msg.getData().getString("result");
			if (now_textView != null) {
				now_textView.setText(String.valueOf(result));
			}
			int level = PublicUtils.getSoreLevel(Integer.valueOf(result));

			if (now_imgView != null) {
				now_imgView.setVisibility(View.VISIBLE);
				if (level == 1) {
					now_imgView
							.setImageResource(R.drawable.ico_dohomeworklis_1);
				} else if (level == 2) {
					now_imgView
							.setImageResource(R.drawable.ico_dohomeworklis_3);
				} else {
					now_imgView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Plays the stored recording for currItemIndex on a PlayPcmThread; with no path stored,
	 * nothing happens. When the thread is prepared, playWithProess animates the button for the
	 * item's duration in milliseconds and then sets its tag back to "finish".
	 */
	final void playReplay(final RoundProgressBar roundPro, final int total, final int speed,
			final int finishSec) {
		String path = recorderFiles.get(currItemIndex);
		if (path == null || path.equals("")) {

		} else {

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
			mPlayPcmThread.start();
		}
	}

	/**
	 * Rebuilds one image and one dot per adImgs entry, checks the first dot and installs a new
	 * adapter. Pending auto-scroll messages are removed before the new one is posted, so repeated
	 * refreshes do not stack timers.
	 */
	private void initAdData() {
		linearPointGroup.removeAllViews();
		adImageViewList.clear();
		pointList.clear();
		for (int i = 0; i < adImgs.length; i++) {
			ImageView image = new ImageView(this);
			ImageLoader il = ImageUtils.getImageLoader(this);

			il.displayImage(adImgs[i], image, ImageUtils.getImageOption(this));
			adImageViewList.add(image);
			image.setScaleType(ScaleType.FIT_XY);

			image.getHeight();
			View v = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					normalWidth, normalWidth);
			lp.leftMargin = PublicUtils.getPixelByDip(this, new Integer(6));
			lp.rightMargin = PublicUtils.getPixelByDip(this, new Integer(6));
			lp.gravity = Gravity.CENTER;
			v.setLayoutParams(lp);

			v.setBackgroundResource(R.drawable.ico_home_empty);
			if (i == 0) {
				setCheck(v, true);
			}
			linearPointGroup.addView(v);
			pointList.add(v);
		}
		linearPointGroup.setVisibility(View.VISIBLE);
		viewpager.setAdapter(new myAdapter());
		adImgsHandler.removeMessages(WHAT_AUTO_SCROLL);
		adImgsHandler.sendEmptyMessageDelayed(WHAT_AUTO_SCROLL, scrollTime);
	}

	/**
	 * Each page object is its ImageView, so isViewFromObject compares identity and destroyItem
	 * removes that same view.
	 */
	class myAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(adImageViewList.get(position));
			adImageViewList.get(position).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								String url = adUrls[position];
								String param = params[position];
								// Only URLs containing "http:/" or "https:/" are used as they are;
								// anything else is treated as a path on SERVER_URL.
								if (!url.contains("http:/") && !url.contains("https:/")) {
									url = ServerUrl.SERVER_URL + url;
								}

								// A non-empty param must be JSON with a "class" field. wordFarm
								// and wordFarmActivity open web pages with the child's clientKey,
								// and WrongWordListActivity opens the native wrong-word list. A
								// banner without a param opens its URL in
								// StudentWebDetailActivity.
								if (param != null && param.length() > 0) {
									JSONObject json = new JSONObject(param);
									String classStr = json.getString("class");
									if (classStr != null
											&& "wordFarm".equals(classStr)) {
										url = ServerUrl.URL_WORDFARM
												+ "?clientkey="
												+ MainTabActivity.childBean
														.getClientKey()
												+ "&from=android&qksource=1";
										intent.setClass(
												HomeworkIndexActivity_p1.this,
												StudentWebDetailActivity.class);
										intent.putExtra("title", "单词农场");
									}
									if (classStr != null
											&& "wordFarmActivity".equals(classStr)) {
										url = ServerUrl.URL_WORDACTION
												+ "?clientkey="
												+ MainTabActivity.childBean
														.getClientKey()
												+ "&from=android&qksource=1";
										intent.setClass(
												HomeworkIndexActivity_p1.this,
												StudentWebDetailActivity.class);
										intent.putExtra("title", "单词农场");
									}
									if (classStr != null
											&& "WrongWordListActivity"
													.equals(classStr)) {
										intent.setClass(
												HomeworkIndexActivity_p1.this,
												StudentWrongWordList.class);
									}
								} else {
									intent.setClass(
											HomeworkIndexActivity_p1.this,
											StudentWebDetailActivity.class);
								}

								String bannerTitle = "";
								if (bannerList != null && bannerList.size() > 0) {
									bannerTitle = bannerList.get(position)
											.getName();
								}

								String enCodeParam = PreferencesUtils
										.getnewInstance(
												HomeworkIndexActivity_p1.this
														.getApplicationContext())
										.getPrvString("yzttoken", "")
										.replace("+", "%2B").replace("/", "%2F");
								// The escaped token is joined with '&' when the URL already has a
								// query and with '?' otherwise, so a path like "/p.html" becomes
								// "/p.html?yzttoken=...".
								if (url.contains("?")) {
									url = url + "&yzttoken=" + enCodeParam;
								} else {
									url = url + "?yzttoken=" + enCodeParam;
								}

								intent.putExtra("title", bannerTitle);
								intent.putExtra("url", url);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			return adImageViewList.get(position);
		}

		@Override
		public int getCount() {
			return adImageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Changes the dot's existing LinearLayout params in place: checked dots use selectWidth and
	 * the selected drawable, others use normalWidth and the empty drawable.
	 */
	private void setCheck(View v, boolean ischeck) {
		if (ischeck) {
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp1.width = selectWidth;
			lp1.height = selectWidth;
			v.setBackgroundResource(R.drawable.ico_home_select);
		} else {
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp1.width = normalWidth;
			lp1.height = normalWidth;
			v.setBackgroundResource(R.drawable.ico_home_empty);
		}
	}

	@Override
	public void onBegin() {
		System.out.print("123");
	}

	/**
	 * The SingEngine result is passed on as code 0, so showResult reads its "result"."overall"
	 * field.
	 */
	@Override
	public void onResult(JSONObject jsonObject) {
		final String result = jsonObject.toString();
		showResult(0, result);
	}

	@Override
	public void onEnd(int code, String result) {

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
	 * On the first chunk after out is reset, opens the wav file stored for currItemIndex and
	 * creates its directory if needed. Each pair of bytes is joined by PublicUtils.byteToShort and
	 * written as one short, so a 320-byte chunk writes 160 samples.
	 */
	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] bytes, int offset, int len) {
		try {
			if (out == null) {
				String rawPath = recorderFiles.get(String.valueOf(currItemIndex));
				if ("".equals(rawPath)) {
					rawPath = mDir + "homer_"
							+ currItemIndex + ".wav";
					String mp3Path = mDir + "homer_"
							+ currItemIndex + ".mp3";
				}
				File file = new File(rawPath);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				out = new DataOutputStream(
						new BufferedOutputStream(
								new FileOutputStream(file)));
			}
			for (int i = 0; i < bytes.length; i += 2) {
				try {
					if (out != null) {
						out.writeShort(PublicUtils.byteToShort(bytes[i], bytes[i + 1]));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file is closed and showResult gets code 1, which shows a score of "0" if the session is
	 * still running.
	 */
	@Override
	public void onError(IOralEvalSDK iOralEvalSDK, SDKError error, IOralEvalSDK.OfflineSDKError ofError) {
		closeOut();
		showResult(1, error.toString());
	}

	@Override
	public void onStart(IOralEvalSDK sdk, int status) {
		System.out.println("asdf");
	}

	@Override
	public void onStop(IOralEvalSDK iOralEvalSDK, String s, boolean b, String s1, IOralEvalSDK.EndReason endReason) {
		// The recording file is closed before the engine's result string is parsed as a score.
		closeOut();
		showResult(0,s);
		System.out.println("sadfas");
	}

	/**
	 * The stream is closed but out keeps its value; the next reading click sets it to null so that
	 * a new file is opened.
	 */
	private void closeOut() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * URL-encodes query text as UTF-8, so "how are you" becomes "how+are+you"; if UTF-8 is
	 * rejected, the text is returned unchanged.
	 */
	private static String encodeQuery(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Mirrors the input volume on the active reading button while its tag is set; without a tag
	 * the progress is held at 0.
	 */
	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
		if(nowRoundPro.getTag()!= null){
			nowRoundPro.setProgress(volume);
		}else{
			nowRoundPro.setProgress(0);
		};
		System.out.println(volume);
	}

	/**
	 * Opens or closes a detail pane with a 200 ms slide. Its Boolean tag records whether it is
	 * open. An untagged pane counts as open when isFirst is true, so it closes, and as closed
	 * otherwise, so it opens. Opening slides down from -400 dip and then scrolls mainscrollview to
	 * home_recommend's top plus the header's top, held at 0 or more. Closing slides up and hides
	 * the pane when the animation ends.
	 */
	private void doMoive(View viewcontext, View fatherdiv, boolean isFirst) {
		final View view = viewcontext;
		final View father = fatherdiv;
		// The top of home_recommend is read when the call is made, so the scroll target does not
		// follow layout changes during the animation.
		final int parent = home_recommend.getTop();

		TranslateAnimation slideDownAnimation = new TranslateAnimation(1.0f,
				0.0f, PublicUtils.getPixelByDip(this, -400), 0.0f);
		TranslateAnimation slideUpAnimation = new TranslateAnimation(1.0f,
				0.0f, 0.0f, PublicUtils.getPixelByDip(this, -400));

		slideUpAnimation.setDuration(200);
		slideDownAnimation.setDuration(200);
		slideDownAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int[] location = new int[2];
				int[] locationt = new int[2];
				father.getLocationInWindow(locationt);
				int top = parent + father.getTop();
				// location is never filled, so the horizontal scroll is always 0; only the
				// vertical offset changes.
				mainscrollview
						.scrollTo(location[0], top < 0 ? 0 : (top + 0));
			}
		});

		slideUpAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		if (view.getTag() == null && isFirst) {
			view.setTag(true);
		}

		if (view.getTag() == null) {
			view.setTag(false);
		}

		Boolean isinit = Boolean.parseBoolean(view.getTag().toString());

		if (isinit) {
			view.setTag(false);
			view.startAnimation(slideUpAnimation);
		} else {
			view.setTag(true);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(slideDownAnimation);
		}
	}
}
