/*
 * Runs a self-practice reading session across three pages: first choose a publisher, grade and
 * unit, then pick subjects from a tree list, then read each sentence aloud while a scoring engine
 * rates it. Class, publisher, grade and publisher-list requests run on ThreadPoolUtils threads and
 * report back to getDataHandler with a string result code, and that code starts the next step.
 * Units come from the local database and are cached in gradeUnit; when none exist, a server update
 * runs. showHomeWorkList numbers every sentence, and recording, replay, play-all and scoring all
 * move through shared collections keyed by that row number.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.db.DBManager;
import cn.teltaren.yzt.extra.DataBaseUpdate;
import cn.teltaren.yzt.teacher.GradeClass;
import cn.teltaren.yzt.teacher.GradeClassHandler;
import cn.teltaren.yzt.teacher.Sentence;
import cn.teltaren.yzt.teacher.SettingService;
import cn.teltaren.yzt.teacher.Subject;
import cn.teltaren.yzt.teacher.TreeAdapter;
import cn.teltaren.yzt.teacher.TreeElement;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.user.TestRecodActivity;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.HandlerListener;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PlaySystemSound;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.WordClickPlayCallBack;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;
import cn.teltaren.yzt.util.yzs.SSBuilder;
import cn.teltaren.yzt.util.yzs.Word;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SingEngine.ResultListener because singBaseEngine is built with this activity as its
 * listener argument. onResult is the callback that moves recording on to the next row and hands
 * the JSON result to showResult.
 */
public class StudentPractise extends Activity implements
        SingEngine.ResultListener {
    /**
     * Header label that opens the unit popup on page 2; it is hidden on entry and whenever the
     * screen returns to page 1.
     */
    private TextView unit_select = null;

    private View view;

    private Button switch_reading;

    private TextView lab_title;

    private TextView lab_title2;
    private RelativeLayout close_div;
    private LinearLayout layout_center;
    private ScrollView layout_center_bottom = null;

    private RoundProgressBar layout_Progress;
    private RelativeLayout layout_top;

    private TextView txt_title;
    private TextView txt_date;

    private RelativeLayout bottom_memu;

    private RelativeLayout study_error_div;

    /**
     * Running row counter used only while showHomeWorkList builds the rows; each sentence takes
     * the next value, and that value becomes its key in every per-row map.
     */
    private int itemIndex = 0;

    /**
     * Row currently being recorded. onResult advances it, and after the last row it is set to
     * textList.size(); the continue, replay, play-all and reDo paths read that value as a
     * completed run.
     */
    private int currItemIndex = 0;

    /**
     * Row being replayed by play(); btn_replay resets it to 0 and the PlayPcmThread end callback
     * advances it.
     */
    private int currPlayIndex = 0;
    // 语句集合
    private HashMap<String, HashMap<String, Object>> recorderFiles = new HashMap<String, HashMap<String, Object>>();

    private int updateFileCount = 0;

    /**
     * Local database that queryDataFromDB reads for units, their subjects and their sentences.
     */
    private DBManager dbmgr = null;

    // 语句集合
    private ArrayList<Sentence> itemList = new ArrayList<Sentence>();

    boolean checked;

    private String isAdd;

    /**
     * Reading speed step, 0, 1 or 2, cycled by the speed switch in the popup and saved under
     * "speed". progressThread multiplies a row's time by 1.4 at 0 and by 0.6 at 2.
     */
    private int speed = 1;

    cn.teltaren.yzt.util.widget.ProgressDialog.Builder resultBuilder = null;

    /**
     * Prompt-sound Runnable that startRecorder runs on the pool just before each recording.
     */
    private PlaySystemSound playSystemSound = null;

    /**
     * Directory for per-row recordings; startRecorder writes each take to mDir + row index +
     * ".wav".
     */
    private String mDir;

    /**
     * Output stream that every stop path flushes, closes and sets to null, so it is never left
     * open across a pause, result or lifecycle change.
     */
    private DataOutputStream out = null;

    /**
     * Content layout of each row, keyed by row index; setReading highlights it while that row is
     * read, recorded or replayed.
     */
    Map<Integer, RelativeLayout> textViewContentMap = new HashMap<Integer, RelativeLayout>();

    // 进度条集合
    Map<Integer, RoundProgressBar> progressMap = new HashMap<Integer, RoundProgressBar>();

    // 全部作业播放对象集合
    Map<Integer, View> allPlayMap = new HashMap<Integer, View>();

    /**
     * Grade whose units are shown. It is first set from the account's first class, then by each
     * grade toggle, and queryDataFromDB reads it.
     */
    private GradeClass currGradeClass = null;

    /**
     * Publisher id used both in the unit cache key and in the database query; it is set from the
     * server's current publisher and by publish_click.
     */
    private String currPublisher = "";

    private String currName;

    /**
     * Loading dialog opened by getHomeWorkData; getDataHandler dismisses it on every message it
     * receives.
     */
    private ProgressDialog proDialog;
    private RelativeLayout dohomework_div;
    private TextView btn_back;

    private boolean isDeviceError;

    private boolean isSingle;

    private boolean isread;

    /**
     * True while a session is paused mid-run; it is cleared when recording resumes or restarts.
     */
    private boolean isPause = false;

    /**
     * True while recordings are being replayed; the replay chain clears it when it reaches its
     * last row.
     */
    private boolean isPlay = false;

    /**
     * True while a recording session is active; initStartRecorder starts a row only while this is
     * set.
     */
    private boolean isRecord = false;

    /**
     * Loop flag for progressThread; clearing it stops updates to the current row's progress ring.
     */
    private boolean isRunning = false;

    /**
     * Follow-read mode, on by default. In this mode the original audio or synthesized speech plays
     * before each recording, and the record button applies the network check.
     */
    private boolean isRepeat = true;

    /**
     * Set only briefly inside the completion branch of onResult and cleared again before that
     * branch returns. The record button acts only while it is false.
     */
    private boolean isfinish = false;

    /**
     * The Back key calls doClose only while this is false.
     */
    private boolean isuploading = false;

    /**
     * Set on the first record press. onPause shows the replay button only after that and only once
     * a row has been recorded.
     */
    private boolean isInit = false;

    private boolean isquery = true;

    /**
     * Speed menu popup, built once by showWindow and reused on every later opening.
     */
    private PopupWindow popupWindow;
    /**
     * Unit chooser popup, built on first use by showUnitWindow. btn_next sets it to null when
     * entering page 2, so it is rebuilt from the new unitList.
     */
    private PopupWindow popupUnitWindow;

    private Button switch_speed;

    private LinearLayout publisher_data;
    private ScrollView publisher_scroll;

    private int size = 1;

    /**
     * Scroll offset computed before each scrollTo that moves the list down to the next row.
     */
    private int height = 0;

    /**
     * Comma-separated list of words that showResult scored below 3, or every word of a failed
     * result; it is only ever appended to.
     */
    private String errorWord = "";

    /**
     * Running sum of the overall score of every result that showResult parses.
     */
    private double totalScore = 0;

    private int avgScore = 0;

    private List<String> schoolIdList = new ArrayList<String>();

    private int uploadType = HTTP_UPLOAD_TYPE;
    private ImageView but_record;
    private ImageView play_all;
    private Button btn_back2;
    private ImageView ico_close;
    private RelativeLayout gradediv;
    private RelativeLayout publisher_div;
    private RelativeLayout bottom_bg;
    LayoutInflater inflater;

    // 上传获取分数
    private final static int HTTP_UPLOAD_TYPE = 1;
    private final static int WCS_UPLOAD_TYPE = 2;
    /**
     * Tree of units, subjects and items rebuilt by showHomeWorkList. Each item's rowIndex links it
     * to recorderFiles so getSubmitScoreResult can fill in its scores.
     */
    private ArrayList<Map> submitScoreResult = null;
    // 回放录音的线程
    private PlayPcmThread mPlayPcmThread;
    /**
     * Scoring engine wrapper created in onCreate. startSingEngine records a row to a file, and the
     * result comes back through onResult.
     */
    SingBase singBaseEngine;

    private Button btn_redo;
    private Button btn_close;
    private Button btn_next;
    private ImageView btn_more;
    private RelativeLayout nav_div;
    private RelativeLayout layout_center2;
    private TableLayout gradeDataTable;
    private GridView gradegride;
    private TableLayout unitDataTable = null;
    private List<Unit> unitList = null;
    int screenWidth = 0;
    private ListView listView;
    private List<GradeClass> classUnitlist = new ArrayList<GradeClass>();
    private View unitView;
    private ArrayList<GradeClass> grade_list = new ArrayList<GradeClass>();
    private List<TextView> textList = new ArrayList<TextView>();
    /**
     * Cache of fully loaded unit trees. The key is class_grade, grade_level and publisher id
     * joined without a separator.
     */
    HashMap<String, List<Unit>> gradeUnit = new HashMap<String, List<Unit>>();
    /**
     * Unit toggles currently on screen, each tagged with its Unit. On page 1 btn_next reads the
     * checked toggle; on page 2 it matches the tree selections against all of them.
     */
    private List<ToggleButton> ckbUnitList = new ArrayList<ToggleButton>();
    /**
     * Units that showResult's rows come from: each entry is a clone holding only the chosen
     * subjects, and showHomeWorkList lays them out.
     */
    private List<Unit> homeWorkList = new ArrayList<Unit>();
    /**
     * Publisher entries filled by getPublichList. Each reuses a GradeClass, with grade_level
     * holding the id and class_grade holding the name.
     */
    private List<GradeClass> publisherList = new ArrayList<GradeClass>();
    private TreeAdapter adapter = null;
    private RelativeLayout mLoadingLayout;

    /**
     * Current page: 1 is grade and unit choice, 2 is the subject tree, 3 is reading. btn_next,
     * btn_back, btn_back2 and doClose move between pages.
     */
    private int nowPage = 1;
    /**
     * False until a grade or publisher has been chosen by hand; while it is false, showGradeView
     * loads the default grade's units by itself.
     */
    private boolean initP = false;
    /**
     * Grade level whose toggle showGradeView checks in advance. publish_click clears it, so no
     * grade is checked after the publisher changes.
     */
    private String grade_level = "";
    /**
     * The grade toggle that is currently checked; btn_next on page 1 refuses to continue unless it
     * is checked.
     */
    private ToggleButton nowBox;
    /**
     * Set while a single row's play button is playing. It blocks word taps, and it makes the end
     * of synthesized speech stop the row animation instead of starting a recording.
     */
    boolean isPlayingSen = false;
    private ProgressBar updateProgress;
    private ProgressDialog updateUnitProgress;
    private TextView btn_replay;
    /**
     * Screen wake lock acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    private Button btn_contiue;
    private static long engine = 0;
    private static String currentEngine = null;


    private AIRecorder recorder = null;
    JSONObject params = null;

    private Context context;

    /**
     * Full-width colon that separates a speaker from the sentence. Text up to its first occurrence
     * is dropped before scoring, playback and synthesis.
     */
    private static final String SIGN_MH_CH = "：";
    /**
     * ASCII colon, used only when dialogue rows are split for submission and no full-width colon
     * is present.
     */
    private static final String SIGN_MH_EN = ":";

    /**
     * Animation of the last single-row play button that was started. It is stopped and set to
     * frame 2 when playback ends or another action begins.
     */
    AnimationDrawable nowAnimationDrawable;
    private ImageView nowPlayimg;
    private TextView nowScoreText;

    /**
     * True while play-all runs; doNextAllPlay and the speech completion listener move to the next
     * row only while it is set.
     */
    private boolean isAllPlay = false;
    /**
     * Row that play-all is on. A pause keeps it so the next press resumes there; it goes back to 0
     * at the end of the run or when recording starts.
     */
    private int currPlayAllIndex = 0;

    private PreferencesUtils preferences;
    private GestureDetector gestureDetector = null;
    private String dateStr;

    private IOralEvalSDK oralEvalSDK;

    private TextView emptyunit;

    DataBaseUpdate update = null;

    private HomeworkBean homeworkBean;

    /**
     * Score records; getHomeWorkData requests the homework of the entry at selectScoreItemIndex.
     */
    private List<ScoreBean> historyList;

    private int selectScoreItemIndex;

    /**
     * Order matters here. findView assigns context and the views that setListener and
     * TestingRecord use, so it runs first. getClassInfo then starts the background chain that ends
     * in showGradeView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_practice);
        // Registered so other screens can find and finish this one through activityList; onDestroy
        // removes it again.
        PublicUtils.activityList.add(this);

        uploadType = HTTP_UPLOAD_TYPE;

        findView(); // 初始化UI
        setListener();
        getClassInfo(); // 获取班级数据

        //科大讯飞  添加应用ID
        SpeechUtility.createUtility(StudentPractise.this, "appid=" + ServerUrl.xunfeiAppId);
        //1.创建 SpeechSynthesizer 对象, 第二个参数：本地合成时传 InitListener
        mTts = SpeechSynthesizer.createSynthesizer(StudentPractise.this, mTtsInitListener);

        // Opens the recording test screen on top of this one when the test has not been passed
        // yet.
        TestingRecord();

        // 初始化评测引擎
        singBaseEngine = new SingBase(this, this);
        // The engine is initialised last; its results arrive through onResult.
        singBaseEngine.initSingEngine();
    }

    /**
     * <p>判断是否检测过录音</p>
     *
     * @return void
     * @Title: TestingRecord
     */
    private void TestingRecord() {
        preferences = PreferencesUtils.getnewInstance(context);
        boolean tested = preferences.getPrvBoolean("Tested", false);
        // The test screen starts only when "Tested" is missing or false, and this activity stays
        // underneath it.
        if (tested==false){
            Intent intent=new Intent();
            intent.setClass(StudentPractise.this, TestRecodActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Looks up the views and builds the helpers the rest of the class shares. It also sets
     * context, which TestingRecord and the dialogs read later, so it has to run before them.
     */
    private void findView() {
        switch_reading = (Button) findViewById(R.id.switch_speed_p);
        play_all = (ImageView) findViewById(R.id.practise_play_all);
        btn_more = (ImageView) findViewById(R.id.btn_more);
        bottom_memu = (RelativeLayout) findViewById(R.id.bottom_memu);

        ico_close = (ImageView) findViewById(R.id.ico_close);
        close_div = (RelativeLayout) findViewById(R.id.close_div);
        btn_contiue = (Button) findViewById(R.id.btn_contiue);

        btn_replay = (TextView) findViewById(R.id.btn_replay);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_next = (Button) findViewById(R.id.btn_next);

        layout_center = (LinearLayout) findViewById(R.id.layout_center);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_date = (TextView) findViewById(R.id.txt_date);
        nav_div = (RelativeLayout) findViewById(R.id.nav_div);
        study_error_div = (RelativeLayout) findViewById(R.id.study_error_div);
        gradeDataTable = (TableLayout) findViewById(R.id.gradeDataTable);
        unitDataTable = (TableLayout) findViewById(R.id.unitDataTable);

        listView = (ListView) findViewById(R.id.unitlistView);
        layout_center2 = (RelativeLayout) findViewById(R.id.layout_center2);
        gradediv = (RelativeLayout) findViewById(R.id.gradediv);

        lab_title = (TextView) findViewById(R.id.lab_title);
        lab_title2 = (TextView) findViewById(R.id.lab_title2);
        unit_select = (TextView) findViewById(R.id.unit_select);
        btn_back = (TextView) findViewById(R.id.btn_back);

        dohomework_div = (RelativeLayout) findViewById(R.id.dohomework_div);
        btn_back2 = (Button) findViewById(R.id.btn_back2);
        bottom_bg = (RelativeLayout) findViewById(R.id.bottom_bg);
        publisher_div = (RelativeLayout) findViewById(R.id.publisher_div);
        publisher_data = (LinearLayout) findViewById(R.id.publisher_data);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        publisher_scroll= (ScrollView) findViewById(R.id.publisher_scroll);

        mLoadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        emptyunit = (TextView) findViewById(R.id.emptyunit);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int topHeight = PublicUtils.getPixelByDip(StudentPractise.this, 50);
        // The publisher list gets 70% of the screen height below a 50 dp header. On a 1920 px
        // screen at density 3, that is (1920 - 150) * 70 / 100 = 1239 px.
        int height = (screenHeight - topHeight) * 70 / 100;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) publisher_scroll.getLayoutParams();

        // lp is the same object that getLayoutParams returns, so the height set here takes effect
        // through setLayoutParams.
        publisher_scroll.getLayoutParams().height = height;
        publisher_scroll.setLayoutParams(lp);


        playSystemSound = new PlaySystemSound(StudentPractise.this);
        layout_center_bottom = (ScrollView) findViewById(R.id.layout_center_bottom);
        but_record = (ImageView) findViewById(R.id.but_record);
        mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR;

        btn_replay.setVisibility(View.GONE);

        // context is assigned here, after the first lookups; the database manager, the result
        // builder and later dialogs all use it.
        context = this;

        resultBuilder = new cn.teltaren.yzt.util.widget.ProgressDialog.Builder(context);

        dbmgr = new DBManager(context);
        // screenWidth is compared with 600 to choose smaller toggles on narrow screens.
        screenWidth = PublicUtils.getDisplay(StudentPractise.this)[0];

        // 选择的单元列表，适配器
        adapter = new TreeAdapter(context, R.layout.textbutton_practise);
        // The tree adapter runs in single and practice mode; on page 2, btn_next reads its checked
        // elements to build homeWorkList.
        adapter.isSingle = true;
        adapter.isPracetise = true;
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        preferences = PreferencesUtils.getnewInstance(context);
        inflater = LayoutInflater.from(this);
        unit_select.setVisibility(View.GONE);
    }


    /**
     * Fetches the class list through getClassList2. grade_list is replaced only with a non-empty
     * result, and "5" is posted either way, so showGradeView redraws from whatever grade_list
     * holds.
     */
    class GradeClassRunnable2 implements Runnable {

        public GradeClassRunnable2() {

        }

        @Override
        public void run() {
            GradeClassHandler gradeClassHandler = SettingService
                    .getClassList2();
            if (gradeClassHandler.getMessage().equals("1")) {
                List<GradeClass> classlist = gradeClassHandler
                        .getLstGradeClass();
                if (classlist != null && classlist.size() > 0) {
                    grade_list.clear();
                    grade_list.addAll(classlist);
                }
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", "5");
            message.setData(bundle);
            getDataHandler.sendMessage(message);
        }
    }


    /**
     * 获取当前出版社
     */
    private void getCurrPublisher() {

        // Asks the server for the current publisher on the pool. A "1" reply is forwarded as "2",
        // which makes getDataHandler load that publisher's grades and the full publisher list.
        // Only the first entry of the list is used. If the reply does not parse, no message is
        // sent.
        Runnable t = new Runnable() {

            @Override
            public void run() {
                Map map = new HashMap();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "getCurrPublisher");
                String jsonStr = PublicUtils.getHttpResponse(
                        ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, hashMap,
                        false, null);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String msg = jsonObj.getString("message");
                    if ("1".equals(msg)) {
                        msg = "2";
                    }
                    JSONArray jsonArray = jsonObj.getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        JSONObject currObj = jsonArray.getJSONObject(0);
                        currPublisher = currObj.getString("id");
                        currName = currObj.getString("name");
                    }
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", msg);
                    message.setData(bundle);
                    getDataHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolUtils.execute(t);
    }

    /**
     * 获取出版社列表
     *
     * @return void
     * @category
     */
    private void getPublichList() {
        // Loads the publisher list on the pool; a "1" reply becomes "6", which shows the list. The
        // list is cleared before parsing, and a message is always sent. If the reply did not
        // parse, that message carries "", which no branch of getDataHandler matches.
        Runnable t = new Runnable() {

            @Override
            public void run() {
                Map map = new HashMap();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "getPublisherExercise");
                String jsonStr = PublicUtils.getHttpResponse(
                        ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, hashMap,
                        false, null);
                String msg = "";
                publisherList.clear();
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    msg = json.getString("message");
                    if ("1".equals(msg)) {
                        msg = "6";
                    }
                    JSONArray jsonArray = json.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GradeClass gradeClass = new GradeClass();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");

                        gradeClass.setGrade_level(id);
                        gradeClass.setClass_grade(name);
                        publisherList.add(gradeClass);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("result", msg);
                message.setData(bundle);
                getDataHandler.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(t);
    }

    /**
     * Slides a panel in or out and uses the panel's tag as its open flag. A null tag means closed,
     * so the panel is shown and slides down from 400 dp above; otherwise it slides up and is
     * hidden when the animation ends. lab_title's tag is kept in step, and its click handler reads
     * that tag.
     */
    private void doMoive(final View target) {
        TranslateAnimation slideDownAnimation = new TranslateAnimation(
                1.0f, 0.0f, PublicUtils.getPixelByDip(
                StudentPractise.this, -400), 0.0f);

        TranslateAnimation slideUpAnimation = new TranslateAnimation(
                1.0f, 0.0f, 0.0f,
                PublicUtils.getPixelByDip(StudentPractise.this, -400));
        slideUpAnimation.setDuration(200);
        slideDownAnimation.setDuration(200);

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hiding waits for the slide-up to end so the panel stays visible while it moves.
            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);

            }

        });

        // The tags set below record the new state that the next call reads.
        Boolean isinit = false;
        if (target.getTag() == null) {
            isinit = true;
        }
        if (isinit == false) {
            target.setTag(null);
            lab_title.setTag(null);
            target.startAnimation(slideUpAnimation);
        } else {
            target.setTag(false);
            lab_title.setTag(true);
            target.setVisibility(View.VISIBLE);
            target.startAnimation(slideDownAnimation);
        }
    }

    /**
     * <p>根据出版社获取年级</p>
     *
     * @param publisher     void
     * @category
     */
    private void getGradeByPublisher(final String publisher) {
        // Fetches the grades for a publisher on the pool. The new list goes in through
        // runOnUiThread before "5" is sent; both land on the main thread's queue in that order, so
        // showGradeView sees the new grade_list. A null list leaves grade_list empty.
        Runnable t = new Runnable() {

            @Override
            public void run() {
                Map map = new HashMap();
                map = HomeWorkService.getGradeByPublisher(publisher);
                String msg = (String) map.get("message");
                final ArrayList<GradeClass> dataList = (ArrayList<GradeClass>) map.get("dataList");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grade_list.clear();
                        if (dataList != null) {
                            grade_list = dataList;
                        }
                    }
                });
                // Only "1" is rewritten; any other code reaches getDataHandler unchanged.
                if (msg.equals("1")) {
                    msg = "5";
                }

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("result", msg);
                message.setData(bundle);
                getDataHandler.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(t);
    }

    /**
     * 获取作业数据
     */
    private void getHomeWorkData() {
        // Shows a loading dialog unless one is already showing, then fetches on the pool the
        // homework behind the selected score record and parses the XML reply. The bean's message
        // is posted as the result code.
        if (proDialog == null || proDialog.isShowing() != true) {
            proDialog = ProgressDialog.show(this, "", "数据查找中...请稍后...", false);
        }

        Runnable t = new Runnable() {

            @Override
            public void run() {

                ScoreBean bean = historyList.get(selectScoreItemIndex);
                // 请求服务器获取作业信息
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "gethomeworkById");
                hashMap.put("score_id", bean.getId());
                String xmlStr = PublicUtils.getHttpResponse(
                        ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, hashMap,
                        false, StudentPractise.this);
                HomeworkSaxHandler handler = (HomeworkSaxHandler) PublicUtils
                        .getHandler(new HomeworkSaxHandler(), xmlStr);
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
     * Rebuilds page 3 from homeWorkList. It clears highlights and per-row state, then walks units,
     * subjects and sentences. Each sentence gets the next itemIndex and is registered under that
     * index in itemList, textList, recorderFiles, textViewContentMap, progressMap and allPlayMap,
     * and in the submitScoreResult tree with the same rowIndex. Recording, replay and play-all all
     * follow the row order set here.
     */
    private void showHomeWorkList() {
        // clear center element for show the homework data.
        layout_center.removeAllViews();

        // prepare the upload data.
        submitScoreResult = new ArrayList<Map>();

        itemIndex = 0;
        String title = "每日一练，复习预习";
        txt_date.setText(title);
        // Highlights left from the previous rows are cleared while the old maps are still in
        // place; the lines after this replace those maps.
        RelativeLayout tv1 = textViewContentMap.get(currItemIndex);
        if (tv1 != null) {
            setReading(tv1, false);
        }
        RelativeLayout tv2 = textViewContentMap.get(currPlayIndex);
        if (tv2 != null) {
            setReading(tv2, false);
        }
        currItemIndex = 0;
        currPlayIndex = 0;
        // New maps rather than clear(), so nothing from the previous set of rows stays in
        // textViewContentMap or recorderFiles.
        textViewContentMap = new HashMap<Integer, RelativeLayout>();
        recorderFiles = new HashMap<String, HashMap<String, Object>>();
        itemList.clear();
        textList.clear();

        if (homeWorkList != null && homeWorkList.size() > 0) {
            List<Unit> unitList = homeWorkList;
            String titleAll = "";
            for (int i = 0; i < unitList.size(); i++) {
                Unit uBean = unitList.get(i);

                Map<String, Object> submitUnit = new HashMap<String, Object>();
                ArrayList<Map> submitSubjects = new ArrayList<Map>();

                // set the unit value.
                submitUnit.put("title", "unit " + uBean.getUnit_title());
                submitUnit.put("details", submitSubjects);
                submitScoreResult.add(submitUnit);

                View view = getLayoutInflater().inflate(
                        R.layout.student_dohomework_unit, null);
                TextView txt_unit = (TextView) view
                        .findViewById(R.id.txt_unit);
                LinearLayout layout_subject = (LinearLayout) view
                        .findViewById(R.id.layout_subject);
                String unitTitle = uBean.getUnit_title();
                txt_unit.setText("Unit" + uBean.getUnit_num() + ":"
                        + unitTitle);
                layout_center.addView(view);

                // The header keeps the first unit's full title and puts later units on a second
                // line with two title characters each. Units 1 "Hello", 2 "Colors" and 3 "Pets"
                // give "Unit1:Hello", then a line break, then "Unit2:Co,Unit3:Pe".
                if (unitList.size() > 1 && i >= 1) {
                    // 从第二单元起换行显示
                    if (i == 1) {
                        titleAll += "\n";
                    }

                    // substring(0, 2) needs each later unit title to be at least two characters
                    // long.
                    titleAll += "Unit" + uBean.getUnit_num() + ":"
                            + unitTitle.substring(0, 2);// 取标题前两个字符

                    if (i < unitList.size() - 1) {
                        titleAll += ",";
                    }

                } else {
                    titleAll += "Unit" + uBean.getUnit_num() + ":" + unitTitle;
                }
                List<Subject> subjectList = uBean.getList();
                if (subjectList != null && subjectList.size() > 0) {
                    for (int j = 0; j < subjectList.size(); j++) {
                        Subject subjectData = subjectList.get(j);
                        Map<String, Object> submitSubject = new HashMap<String, Object>();
                        ArrayList<Map> submitItems = new ArrayList<Map>();
                        submitSubject.put("title", subjectData
                                .getSubject_title());
                        submitSubject.put("subjectType", subjectData
                                .getSubject_course_type());
                        submitSubject.put("details", submitItems);
                        submitSubjects.add(submitSubject);

                        // add current subject into layout
                        View subView = getLayoutInflater().inflate(
                                R.layout.student_dohomework_context, null);
                        TextView txt_title = (TextView) subView
                                .findViewById(R.id.txt_title);
                        TextView view1 = (TextView) subView
                                .findViewById(R.id.txt_context);

                        RelativeLayout layout1 = (RelativeLayout) subView
                                .findViewById(R.id.layout_subject_title);
                        RelativeLayout layout_content = (RelativeLayout) subView
                                .findViewById(R.id.layout_subject_content);

                        String subTitleStr = subjectData.getSubject_title();

                        txt_title.setText(subTitleStr);
                        layout_content.setVisibility(View.GONE);
                        layout_subject.addView(subView);

                        // process for the every loop.
                        List<Sentence> subItemList = subjectData.getList();
                        if (subItemList != null && subItemList.size() > 0) {
                            for (Sentence itemBean : subItemList) {
                                // 使用数据缓存，默认时间是1秒
                                String time = preferences.getPrvString("sentenceTime", "1000");
                                // Every row gets the same cached time, which progressThread uses
                                // as the length of its recording ring.
                                itemBean.setTime(time);
                                itemList.add(itemBean);

                                // create the sentence object.
                                Map<String, Object> submitItem = new HashMap<String, Object>();

                                // 当前数据是否是情景对话
                                // ******************************************************************************//
                                if ("0".equals(subjectData
                                        .getSubject_course_type())) {
                                    String content = itemBean.getConversation();

                                    // Dialogue rows are split at the first colon, full-width colon
                                    // first. "Tom：Hello." gives author "Tom" and sentence "Hello",
                                    // because the end index length() - 1 drops the last character.
                                    if (content.indexOf(SIGN_MH_CH) != -1) {
                                        // author
                                        submitItem.put("author", content
                                                .substring(0, content
                                                        .indexOf(SIGN_MH_CH))
                                                .trim());
                                        // content
                                        submitItem.put("sentence", content
                                                .substring(
                                                        content
                                                                .indexOf(SIGN_MH_CH) + 1,
                                                        content.length() - 1)
                                                .trim());
                                    } else if (content.indexOf(SIGN_MH_EN) != -1) {
                                        // author
                                        submitItem.put("author", content
                                                .substring(0, content
                                                        .indexOf(SIGN_MH_EN))
                                                .trim());
                                        // content
                                        submitItem.put("sentence", content
                                                .substring(
                                                        content
                                                                .indexOf(SIGN_MH_EN) + 1,
                                                        content.length() - 1)
                                                .trim());
                                    } else {
                                        // author
                                        submitItem.put("author", "");
                                        // content
                                        submitItem.put("sentence", content);
                                    }
                                } else {
                                    // ****************单词或句子********************//
                                    submitItem.put("content",
                                            itemBean.getConversation());
                                }

                                // rowIndex ties this submission item to recorderFiles;
                                // getSubmitScoreResult looks the row up by it.
                                submitItem.put("audiourl",
                                        itemBean.getAudiourl());
                                submitItem.put("rowIndex", itemIndex);
                                submitItems.add(submitItem);

                                // add sentence to view.
                                View itemView = getLayoutInflater().inflate(
                                        R.layout.student_dohomework_context,
                                        null);
                                TextView view2 = (TextView) itemView
                                        .findViewById(R.id.txt_title);

                                TextView txt_context_item = (TextView) itemView
                                        .findViewById(R.id.txt_context);

                                TextView txt_score = (TextView) itemView
                                        .findViewById(R.id.txt_score);

                                RelativeLayout layout_title1 = (RelativeLayout) itemView
                                        .findViewById(R.id.layout_subject_title);

                                RelativeLayout layout_subject_content = (RelativeLayout) itemView
                                        .findViewById(R.id.layout_subject_content);

                                RelativeLayout play_layout = (RelativeLayout) itemView
                                        .findViewById(R.id.play_layout);
                                final ImageView playAllImg = (ImageView) itemView
                                        .findViewById(R.id.play_img);
                                // Every row shows its own play button; togglePlay hides them all
                                // during play-all and recording.
                                play_layout.setVisibility(View.VISIBLE);
                                RoundProgressBar roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);

                                layout_title1.setVisibility(View.GONE);

                                String content = itemBean.getConversation();

                                txt_context_item.setText(content);

                                layout_subject.addView(itemView);
                                // A textList index equals its row index, so the score message can
                                // find a row's score view through currItemIndex - 1.
                                textList.add(txt_score);

                                // ******************************************************************************//
                                // 如果是单词显示，不存在会话人
                                String author = "";
                                String contentStr = itemBean.getConversation();
                                // Only a space followed by a full-width colon marks an author
                                // here: "Amy ：Hi" stores author "Amy ： ". Other rows keep an empty
                                // author, and the stored text is always the whole conversation.
                                if (content.contains(" ："))
                                {
                                    author = content.split(" ：")[0] + " ： ";
                                    String s1 = content.split(" ：")[1];
                                }

                                // *****************************************************************************//

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                // Per-row state in recorderFiles, keyed by the row index as a
                                // decimal string. text and audiopath come from the sentence.
                                // startRecorder fills rawpath and mp3path and sets ishandle to
                                // "0". showResult later adds score, scoreDetails and showScore and
                                // sets ishandle to "1".
                                map.put("key", "" + itemIndex);
                                map.put("author", author);
                                map.put("text", contentStr);
                                map.put("audiopath", itemBean.getAudiourl());
                                map.put("rawpath", "");
                                map.put("mp3path", "");
                                map.put("httpfile", "");
                                map.put("isupdate", "0");
                                recorderFiles.put("" + itemIndex, map);

                                textViewContentMap.put(itemIndex, layout_subject_content);
                                progressMap.put(itemIndex, roundProgressBar);
                                allPlayMap.put(itemIndex, itemView);

                                // Single-row play stops replay and any other playback, plays this
                                // row without recording afterwards, and animates this row's icon.
                                // isPlayingSen stays set until the audio completion callback or
                                // the speech listener clears it.
                                play_layout
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                isPlayingSen = true;

                                                if (mPlayPcmThread != null) {
                                                    mPlayPcmThread.reqStop();
                                                }

                                                if (mp != null && mp.isPlaying()) {
                                                    mp.stop();
                                                }
                                                if (nowAnimationDrawable != null) {
                                                    nowAnimationDrawable.stop();
                                                    nowAnimationDrawable.selectDrawable(2);
                                                }
                                                String content = itemBean.getConversation();
                                                String audiopath = itemBean.getAudiourl();
                                                doPlaying(content, audiopath, false);
                                                playAllImg.setBackgroundResource(R.drawable.anim_playall);
                                                AnimationDrawable animationDrawable = (AnimationDrawable) playAllImg.getBackground();
                                                nowAnimationDrawable = animationDrawable;
                                                animationDrawable.start();
                                            }
                                        });
                                // Incremented only after every map holds this row, so the next
                                // sentence gets the next key.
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

    private void setTextTochListener( final TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPlayingSen || isRecord || isPlay ||isAllPlay) {
                    return false;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN && v instanceof TextView) {
                    Layout layout = ((TextView) v).getLayout();
                    if (layout != null) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int line = layout.getLineForVertical(y);
                        // The character under the finger is found from the line at the touch's y
                        // position and the offset at its x position.
                        final int characterOffset = layout.getOffsetForHorizontal(line, x);
                        final String ss = ((TextView)v).getText().toString();
                        final SpannableString span = new SpannableString(ss);
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                int index = 0;
                                String[] strs = ss.toString().split(" ");
                                for (String s : strs) {
                                    index += s.length()+1;
                                    if (index >= characterOffset) {
                                        final int start = index - s.length()-1;
                                        final int end = index-1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                span.setSpan(new BackgroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                textView.setText(span);
                                            }
                                        });
                                        // 播放单词回调
                                        WordClickPlayCallBack wordClickPlayCallBack = new WordClickPlayCallBack(span,start,end);
                                        // Digits are removed and, for a word such as "Tom：Hi",
                                        // only the part after the full-width colon is kept before
                                        // the query is built.
                                        s = s.replaceAll("\\d+", "");

                                        if (s.contains("："))
                                        {
                                            s = s.split("：", -1)[1];
                                        }
                                        String mp3File = ServerUrl.SERVER_URL
                                                + "/tts/translate_tts.do?engine=yzt&tl=en&q=" + s.toLowerCase();
                                        // The shared player is only paused; the word itself plays
                                        // on a separate player created by the six-argument play.
                                        if (mp != null && mp.isPlaying()) {
                                            mp.pause();
                                        }
                                        // That play overload prepares synchronously, so it runs
                                        // here on the pool thread rather than on the UI thread.
                                        play(mp3File, wordClickPlayCallBack,span,start,end,textView);
                                        break;
                                    }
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
     * Lays out one toggle per grade, two per row, and checks the one matching grade_level. nowBox
     * makes the grade toggles mutually exclusive. Choosing a grade sets currGradeClass and loads
     * its units from the database.
     */
    private void showGradeView() {
        gradeDataTable.removeAllViews();
        TableRow row = null;
        for (int i = 0; i < grade_list.size(); i++) {

            GradeClass gradeClass = grade_list.get(i);

            int gradeLevel = Integer.parseInt(gradeClass.getGrade_level());

            String gradeStr = gradeClass.getGrade_name();

            final ToggleButton ckbox = new ToggleButton(context);

            // A new TableRow starts at every even index, so grades 0 and 1 share a row, and 2 and
            // 3 share the next.
            if (i % 2 == 0) {
                row = new TableRow(context);
                gradeDataTable.addView(row);
            }
            ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);

            int width = PublicUtils
                    .getPixelByDip(StudentPractise.this, 156);
            int height = PublicUtils
                    .getPixelByDip(StudentPractise.this, 34);

            // Screens 600 px wide or less get 90 x 36 dp toggles instead of 156 x 34 dp.
            if (screenWidth <= 600) {
                width = PublicUtils.getPixelByDip(StudentPractise.this,
                        90);
                height = PublicUtils.getPixelByDip(StudentPractise.this,
                        36);
            }
            ckbox.setWidth(width);
            ckbox.setHeight(height);
            ckbox.setGravity(Gravity.CENTER);
            ckbox.setPadding(15, 15, 15, 15);
            ckbox.setText(gradeStr);
            ckbox.setTextOff(gradeStr);
            ckbox.setTextOn(gradeStr);
            ckbox.setTextColor(getResources().getColor(R.color.gray1));
            // The tag holds the list index, which the click handler reads back to pick the grade
            // from grade_list.
            ckbox.setTag(i);

            if (gradeClass.getGrade_level().equals(grade_level)) {
                ckbox.setChecked(true);
                ckbox.setTextColor(getResources().getColor(R.color.white));
                nowBox = ckbox;
            }
            ckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (nowBox != null) {
                        nowBox.setChecked(false);
                        nowBox.setTextColor(getResources().getColor(
                                R.color.gray1));
                    }

                    int index = Integer.parseInt(ckbox.getTag().toString());
                    // initP records that a grade was picked by hand, so later redraws of the
                    // grades do not load units by themselves.
                    initP = true;
                    nowBox = ckbox;
                    ckbox.setChecked(true);
                    ckbox.setTextColor(getResources().getColor(R.color.white));
                    currGradeClass = grade_list.get(index);
                    unitDataTable.removeAllViews();
                    queryDataFromDB();
                }
            });

            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15, 15, 15, 15);
            row.addView(ckbox, lp);
        }
        // Before any grade or publisher has been picked by hand, the grade of the account's class
        // is loaded at once.
        if (initP == false) {
            queryDataFromDB();
        }
    }

    /**
     * Adds one row per publisher, tagged with its id, then inserts a row for the current publisher
     * at the top in addition to the list rows. With an empty list nothing is shown, not even the
     * current publisher.
     */
    private void showPublishList() {
        publisher_data.removeAllViews();

        if (publisherList != null && publisherList.size() > 0) {

            for (int i = 0; i < publisherList.size(); i++) {

                GradeClass gradeClass = publisherList.get(i);

                View view = inflater.inflate(R.layout.student_practice_item,
                        null);
                TextView txt_context = (TextView) view
                        .findViewById(R.id.context_txt);

                String strContent = gradeClass.getClass_grade();
                String id = gradeClass.getGrade_level();

                txt_context.setText(strContent);

                view.setTag(id);
                publish_click(view, true, strContent);

                publisher_data.addView(view);
            }


            String titledefault = currName;

            View myView = inflater.inflate(R.layout.student_practice_item,
                    null);
            TextView my_txt_context = (TextView) myView
                    .findViewById(R.id.context_txt);
            my_txt_context.setText(titledefault);
            myView.setTag(currPublisher);
            publish_click(myView, true, titledefault);

            publisher_data.addView(myView, 0);
        }
    }

    /**
     * A click on a publisher row clears the grade choice and shows the name in lab_title, cut to
     * six characters plus "..." ("People's Edition" becomes "People..."). It then reloads the
     * grades for that publisher and closes the panel. initP is set from isinit, which stops
     * showGradeView from loading units by itself afterwards.
     */
    private void publish_click(final View view, final boolean isinit, final String title) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                grade_level = "";
                nowBox = null;

                String id = (String) view.getTag();

                String s1 = title.length() > 6 ? title.substring(0, 6) + "..." : title;
                lab_title.setText(s1);

                getGradeByPublisher(id);

                publisher_div.setVisibility(View.GONE);
                bottom_bg.setVisibility(View.VISIBLE);

                currPublisher = id;

                Drawable drawable = getResources().getDrawable(
                        R.drawable.icon_preparation_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                lab_title.setCompoundDrawables(null, null, drawable, null);

                // The panel's tag is still set from when it was opened, so doMoive takes its
                // closing branch and clears the tag.
                doMoive(publisher_div);

                unitDataTable.removeAllViews();

                initP = isinit;

            }
        });
    }

    /**
     * Draws unitList as toggles, four per row, and tracks them in ckbUnitList. Clicking one
     * unchecks all the others, so at most one unit is checked. A null unitList leaves the table
     * untouched; an empty one shows the empty-unit notice.
     */
    private void showUnitView() {

        if (unitList != null) {
            unitDataTable.removeAllViews();
            ckbUnitList.clear();
            TableRow row = null;
            int size = unitList.size();

            if(size ==0)
            {
                emptyunit.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < size; i++) {

                // A new TableRow starts at every index divisible by 4.
                if (i % 4 == 0) {
                    row = new TableRow(context);
                    row.setPadding(1, 2, 1, 2);
                    unitDataTable.addView(row);
                }

                Unit unit = unitList.get(i);
                final ToggleButton ckbox = new ToggleButton(context);
                String txt = "Unit " + unit.getUnit_num();
                ckbox.setBackgroundResource(R.drawable.btn_toggle_bg);
                ckbox.setGravity(Gravity.CENTER);
                ckbox.setPadding(15, 15, 15, 15);
                ckbox.setText(txt);
                ckbox.setTextOff(txt);
                ckbox.setTextOn(txt);
                // The tag carries the Unit itself; btn_next reads it on both pages.
                ckbox.setTag(unit);
                ckbox.setWidth(PublicUtils.getPixelByDip(StudentPractise.this,
                        73));

                int height = PublicUtils.getPixelByDip(StudentPractise.this,
                        34);

                if (screenWidth <= 600) {
                    height = PublicUtils.getPixelByDip(StudentPractise.this,
                            36);
                }

                ckbox.setHeight(height);

                ckbox.setTextColor(getResources().getColor(R.color.gray));
                ckbox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < ckbUnitList.size(); i++) {
                            ToggleButton checkBox = ckbUnitList.get(i);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                checkBox.setTextColor(getResources().getColor(
                                        R.color.gray));
                            }
                        }

                        ckbox.setChecked(true);
                        ckbox.setTextColor(getResources().getColor(R.color.white));
                    }
                });

                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 15, 15, 15);
                row.addView(ckbox, lp);

                if (ckbUnitList.contains(ckbox) == false) {
                    ckbUnitList.add(ckbox);
                }
            }
        }
    }

    /**
     * 查询本地数据库数据
     */
    private void queryDataFromDB() {
        // Loads the units, subjects and sentences for currGradeClass's level and currPublisher
        // from the local database, cached in gradeUnit under class_grade + grade_level + publisher. The loop
        // below needs a non-null list from queryUnitList. Only non-empty results are cached; an
        // empty one starts getClassUnit, which queries again when the update succeeds.
        emptyunit.setVisibility(View.GONE);
        // classUnitlist is refilled below only when the database has nothing, so getClassUnit
        // updates just this grade.
        classUnitlist.clear();
        if (currGradeClass != null) {
            String grade_id = currGradeClass.getClass_grade();
            String grade_level = currGradeClass.getGrade_level();
            String publisher_id = currPublisher;
            String school_id = MainTabActivity.childBean.getSchoolid();
            // School and publisher are stored on currGradeClass, the object that classUnitlist
            // passes to DataBaseUpdate when an update is needed.
            currGradeClass.setSchool_id(school_id);
            currGradeClass.setPublisher_id(publisher_id);

            if (gradeUnit.get(grade_id + grade_level + publisher_id) == null) {
                this.unitList = null;
                List<Unit> unitLst = dbmgr.queryUnitList(grade_level,
                        publisher_id);

                if(unitLst!=null &&unitLst.size()==0)
                {

                }

                for (Unit unit : unitLst) {

                    List<Subject> subjectLst = dbmgr
                            .querySubjectList(unit.getUnit_id());
                    unit.setList(subjectLst);
                    for (Subject subject : subjectLst) {
                        List<Sentence> sentenceLst = dbmgr
                                .querySentenceList(subject.getSubject_id());
                        subject.setList(sentenceLst);
                    }
                }
                // 本地无数据时从服务器更新教材
                if (unitLst != null && unitLst.size() > 0) {
                    gradeUnit.put(grade_id + grade_level + publisher_id, unitLst);
                    this.unitList = unitLst;
                }else{
                    classUnitlist.add(currGradeClass);
                    getClassUnit();
                }

                // When an update was started, unitList is still null here, so showUnitView leaves
                // the table as it is until the update ends and queryDataFromDB runs again.
                showUnitView();
            } else {
                this.unitList = gradeUnit.get(grade_id + grade_level + publisher_id);
                showUnitView();
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and starts a DataBaseUpdate for
     * classUnitlist, which reports progress through updateUnitProgress. A successful end runs
     * queryDataFromDB again, which now finds the units locally. An error shows the type 2 dialog,
     * which closes the screen.
     */
    private void getClassUnit() {

        updateUnitProgress = new ProgressDialog(context);
        updateUnitProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateUnitProgress.setMessage("正在更新教材");
        updateUnitProgress.setProgress(0);
        updateUnitProgress.show();
        updateUnitProgress.setCancelable(false);

        Runnable runable = new Runnable() {

            @Override
            public void run() {

                // DataBaseUpdate reports progress through updateUnitProgress and its outcome
                // through the listener below.
                update = new DataBaseUpdate(StudentPractise.this);
                update.isPublisher = true;
                update.setClassList(classUnitlist);
                update.unitupdateProgress = updateUnitProgress;
                HandlerListener listener = new HandlerListener() {

                    @Override
                    public void onError(Object obj) {

                        showErrorDialog(2);
                    }

                    @Override
                    public void onStar(Object obj) {

                    }

                    @Override
                    public void onEnd(Object obj) {

                        // Only a Boolean end result is handled. The dialog is dismissed either
                        // way, and true reloads the units from the database.
                        if (obj instanceof java.lang.Boolean) {
                            updateUnitProgress.dismiss();
                            boolean isSuccess = (Boolean) obj;
                            if (isSuccess == true) {
                                isquery = true;
                                queryDataFromDB();
                            } else {
                                isquery = true;
                            }
                        }
                    }
                };
                update.setHandlerListener(listener);
                update.star(); // 开始更新
            }
        };
        // runOnUiThread runs the setup at once when the caller is already on the UI thread, and
        // posts it otherwise.
        runOnUiThread(runable);
    }

    /**
     * 更新告警对话框
     *
     * @param type void
     */
    private void showErrorDialog(final int type) {

        // Type 1 reports that no class is bound, type 2 that no textbook is bound; only type 2
        // finishes the activity when the dialog is confirmed.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        String content = "";
        if (type == 1) {
            content = "你的账号没有绑定班级";
        } else if (type == 2) {
            content = "你的班级没有绑定教材";
        }
        builder.setMessage("数据更新失败\n" + "原因:" + content + "\n" + "请联系客服电话400-000-0000");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (type == 2) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Wires every control. The record button is a three-state control held in its tag: null starts
     * a new run from row 0, "pause" means recording is active and a press pauses it, and
     * "continue" means paused and a press resumes at currItemIndex. play_all uses its tag the same
     * way: null or "pause" starts or resumes, "play" stops.
     */
    private void setListener() {

        switch_reading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles follow-read mode; StatService counts only the switch to on.
                if (isRepeat == false) {
                    isRepeat = true;
                    switch_reading.setBackgroundResource(R.drawable.switch_on);
                    StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-跟读");
                } else {
                    switch_reading.setBackgroundResource(R.drawable.switch_close);
                    isRepeat = false;
                }
            }
        });

        unit_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnitWindow(unit_select);
            }
        });

        play_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When play-all starts from the top, the last row can still hold the highlight
                // from an earlier finished run, so that highlight is cleared.
                if (currPlayAllIndex == 0) {
                    RelativeLayout tv = textViewContentMap.get(recorderFiles.size() - 1);
                    if (tv != null) {
                        setReading(tv, false);
                    }
                }

                RoundProgressBar roundPropre = progressMap.get(currItemIndex);
                if (roundPropre != null) {
                    roundPropre.setVisibility(View.GONE);
                }
                // A null or "pause" tag starts or resumes play-all. currPlayAllIndex survives a
                // pause, so playback resumes at the row where it stopped.
                if (play_all.getTag() == null
                        || "pause".equals(play_all.getTag())) {

                    togglePlay(false);

                    btn_replay.setVisibility(View.GONE);
                    btn_more.setVisibility(View.GONE);
                    switch_reading.setVisibility(View.GONE);
                    but_record.setVisibility(View.GONE);

                    play_all.setBackgroundResource(R.drawable.busywork_pause);


                    isAllPlay = true;
                    // 跟读时获取单句播放的时候重置被停的地方
                    if (currItemIndex > 0) {
                        int index = currItemIndex;
                        // After a complete recording run currItemIndex equals textList.size(), one
                        // past the last row, so it is clamped: with 5 rows, index 4 is the one
                        // cleared.
                        if (currItemIndex == textList.size()) {
                            index = textList.size() - 1;
                        }
                        RoundProgressBar roundprev = progressMap.get(index);
                        roundprev.setVisibility(View.GONE);
                        setReading(textViewContentMap.get(index), false);

                    }
                    layout_center_bottom.scrollTo(0, 0);// 回滚到顶部

                    if (currPlayAllIndex < 0) {
                        currPlayAllIndex = 0;
                    }
                    doNextAllPlay(currPlayAllIndex);
                    play_all.setTag("play");
                } else if (play_all.getTag() != null
                        && "play".equals(play_all.getTag())) {
                    // Stopping play-all halts both the media player and speech synthesis,
                    // whichever is playing, and restores the controls hidden when it started.
                    togglePlay(true);

                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }

                    mTts.stopSpeaking();
                    isAllPlay = false;
                    play_all.setTag("pause");
                    play_all.setBackgroundResource(R.drawable.homework_play_all);
                    btn_replay.setVisibility(View.VISIBLE);
                    btn_more.setVisibility(View.VISIBLE);
                    switch_reading.setVisibility(View.VISIBLE);
                    but_record.setVisibility(View.VISIBLE);

                }
            }
        });

        // 录音标识的点击事件
        but_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording takes over from play-all and from single-row playback, so both of
                // their flags are dropped first.
                isAllPlay = false;
                isPlayingSen = false;
                // 全部作业停止
                if (currPlayAllIndex == 0) {
                    RelativeLayout tv = textViewContentMap.get(recorderFiles.size() - 1);
                    if (tv != null) {
                        setReading(tv, false);
                    }
                }
                // If play-all had moved past row 0, its current row's highlight is cleared and the
                // next play-all starts again from row 0.
                if (currPlayAllIndex > 0) {
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }
                    RelativeLayout tv1 = textViewContentMap.get(currPlayAllIndex);
                    setReading(tv1, false);
                    currPlayAllIndex = 0;
                }

                if (itemList == null || itemList.size() == 0) {
                    Toast.makeText(StudentPractise.this, "内容为空,请选择其他单元模块",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if(nowAnimationDrawable!=null)
                {
                    nowAnimationDrawable.stop();
                    nowAnimationDrawable.selectDrawable(2);
                }
                isInit = true;
                if (isDeviceError) {
                }
                // -------网络状况检测---------------
                if (isfinish == false) {
                    if (isRepeat) {
                        // In follow-read mode, any network type other than -101 or LTE shows a
                        // data-usage warning, and the press does nothing more.
                        int status = PublicUtils
                                .getNetworkType(getApplicationContext());
                        if (status != -101 && status != TelephonyManager.NETWORK_TYPE_LTE) {
                            CustomDialog.Builder resultBuilder = new CustomDialog.Builder(
                                    context);
                            resultBuilder.setTitle("警告");
                            resultBuilder
                                    .setMessage("跟读模式需下载音频，流量消耗较大，建议在wifi环境下使用。");
                            resultBuilder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                            resultBuilder.create().show();
                            return;
                        }
                    }

                    if (isfinish == false) {
                        btn_replay.setText("回放");
                        // 如果在播放暂停播放
                        if (mPlayPcmThread != null) {
                            mPlayPcmThread.reqStop();
                        }

                        // Tag "pause" means recording is active. This press pauses it, stops the
                        // engine and any pending delayed start, and shows replay only once at
                        // least one row has finished.
                        if (but_record.getTag() != null
                                && but_record.getTag().equals("pause")) {

                            but_record.setTag("continue");
                            but_record
                                    .setBackgroundResource(R.drawable.homework_play);
                            play_all.setVisibility(View.VISIBLE);
                            isPause = true;
                            isPlay = false;
                            isRecord = false;
                            isRunning = false;
                            stopRecorder();
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                out = null;
                            }
                            if (currItemIndex > 0) {
                                btn_replay.setVisibility(View.VISIBLE);
                            }

                            btn_more.setVisibility(View.VISIBLE);
                            switch_reading.setVisibility(View.VISIBLE);
                            togglePlay(true);
                            but_record.setBackgroundResource(R.drawable.homework_play);
                            StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-暂停");
                        } else if (but_record.getTag() != null
                                && but_record.getTag().equals("continue")) {
                            // On resume, recording starts again at currItemIndex, the interrupted
                            // row, from its beginning.
                            play_all.setVisibility(View.GONE);
                            // After a complete run no row is left to continue, so recording starts again at row 0.
                            if (currItemIndex == textList.size()) {
                                setReading(textViewContentMap.get(currItemIndex - 1), false);
                                currItemIndex = 0;
                                layout_center_bottom.scrollTo(0, 0);// 回滚到顶部
                            }
                            // 获取继续项
                            RelativeLayout rp = textViewContentMap
                                    .get(currPlayIndex);

                            // Any replay highlight is cleared before the recording row is
                            // highlighted.
                            if (rp != null) {
                                setReading(rp, false);
                            }

                            RoundProgressBar roundPropre = progressMap
                                    .get(currItemIndex);
                            if (roundPropre != null) {
                                roundPropre.setVisibility(View.VISIBLE);
                            }
                            but_record.setTag("pause");
                            but_record
                                    .setBackgroundResource(R.drawable.busywork_pause);

                            // 获取当前项
                            if (textViewContentMap.get(currItemIndex - 1) != null) {
                                setReading(textViewContentMap
                                        .get(currItemIndex - 1), false);
                            }

                            // After the reset above, currItemIndex lies inside the row range, so
                            // setReading gets a row.
                            setReading(textViewContentMap.get(currItemIndex), true);

                            isPause = false;
                            isRecord = true;
                            isPlay = false;
                            isRunning = true;
                            btn_replay.setVisibility(View.GONE);
                            btn_more.setVisibility(View.INVISIBLE);
                            switch_reading.setVisibility(View.INVISIBLE);
                            togglePlay(false);

                            initStartRecorder(null);
                            StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-继续");
                        } else {
                            // 正在回放时停止回放
                            if (isPlay && mPlayPcmThread != null) {
                                mPlayPcmThread.reqStop();
                                isPlay = false;
                            }

                            // With no tag, a session that is active or paused is stopped outright;
                            // otherwise a new run starts from row 0.
                            if (isRecord || (!isRecord && isPause)) {
                                isRunning = false;
                                if (layout_Progress != null) {
                                    layout_Progress.setProgress(0);
                                }
                                stopRecorder();
                                isPlay = false;
                                isRecord = false;
                                isPause = false;

                            } else {
                                // A new run resets every row's isupdate flag, scrolls to the top,
                                // clears the old row's highlight and ring, and starts recording at
                                // row 0.
                                play_all.setVisibility(View.GONE);
                                // 朗读
                                mp = new MediaPlayer();

                                HashMap<String, Object> map = recorderFiles
                                        .get("0");
                                // 把原始录音数据集合做初始化
                                for (int i = 0; i < recorderFiles.size(); i++) {
                                    String keyStr = String.valueOf(i);
                                    HashMap<String, Object> map1 = recorderFiles
                                            .get(keyStr);
                                    map1.put("isupdate", "0");
                                }
                                isRecord = true;
                                isPause = false;
                                isPlay = false;
                                updateFileCount = 0;
                                layout_center_bottom.scrollTo(0, 0);// 回滚到顶部
                                RelativeLayout rpre = textViewContentMap.get(currItemIndex);

                                if (rpre != null) {
                                    setReading(rpre, false);
                                }

                                RoundProgressBar roundPropre = progressMap.get(currItemIndex);

                                if (roundPropre != null) {
                                    roundPropre.setVisibility(View.GONE);
                                }
                                currItemIndex = 0;

                                isRunning = true;
                                height = 0;
                                TextView view = (TextView) findViewById(currItemIndex);
                                ImageView iv = (ImageView) findViewById((currItemIndex + 1) * 500);
                                // 录制按钮
                                but_record.setTag("pause");
                                but_record.setBackgroundResource(R.drawable.busywork_pause);
                                btn_replay.setVisibility(View.GONE);
                                btn_more.setVisibility(View.INVISIBLE);
                                switch_reading.setVisibility(View.INVISIBLE);
                                togglePlay(false);

                                RoundProgressBar roundPro = progressMap.get(currItemIndex);
                                // Row 0 always has a ring here, because itemList was checked to be
                                // non-empty above.
                                roundPro.setVisibility(View.VISIBLE);
                                RelativeLayout rl = textViewContentMap.get(currItemIndex);
                                setReading(rl, true);
                                PublicUtils.cleanCache();
                                // 开始录音
                                initStartRecorder(iv);
                                StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-朗读");
                            }
                        }
                    }
                }
            }
        });

        btn_replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isAllPlay = false;
                // currItemIndex 0 means no row has been recorded yet, so there is nothing to
                // replay.
                if (currItemIndex == 0) {
                    PublicUtils.cleanCache();
                    return;
                }

                if (btn_replay.getTag() != null) {
                    height = 0;
                }

                if (recorderFiles != null && recorderFiles.size() > 0) {

                    if (isAllPlay && !isPlay) {
                        isAllPlay = false;
                    }
                    // 正在回放时停止
                    if (isPlay) {
                        if (mPlayPcmThread != null) {
                            mPlayPcmThread.reqStop();
                        }
                        // A press during replay stops it and restores the play-all button and the
                        // replay label.
                        play_all.setVisibility(View.VISIBLE);
                        // 重置按钮显示
                        btn_replay.setText("回放");
                        isPlay = false;
                        isRecord = false;
                    } else if (!isRecord) {// 开始回放
                        // Starting a replay stops play-all first and clears its row highlight.
                        if (currPlayAllIndex > 0) {
                            if (mp != null && mp.isPlaying()) {
                                mp.stop();
                            }
                            RelativeLayout tv1 = textViewContentMap.get(currPlayAllIndex);
                            setReading(tv1, false);
                        }
                        play_all.setVisibility(View.GONE);
                        btn_replay.setText("停止");
                        isPlay = true;
                        // 跟读时获取单句播放的时候重置被停的地方
                        if (currItemIndex > 0) {
                            int index = currItemIndex;
                            if (currItemIndex == textList.size()) {
                                index = textList.size() - 1;
                            }
                            RoundProgressBar roundprev = progressMap.get(index);
                            roundprev.setVisibility(View.GONE);
                            setReading(textViewContentMap.get(index), false);

                        }
                        if (currPlayIndex > 0) {
                            setReading(textViewContentMap.get(currPlayIndex), false);
                        }

                        // Replay always starts at row 0 and goes on while currPlayIndex is below
                        // both currItemIndex and the last index. With 3 of 5 rows recorded, rows 0
                        // to 3 play.
                        currPlayIndex = 0;
                        layout_center_bottom.scrollTo(0, 0);// 回滚到顶部
                        // 播放当前项
                        play();
                        StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-回放");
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

        // lab_title's tag is non-null only while the publisher panel is open. The arrow and bottom
        // bar are set for the new state before doMoive toggles the panel.
        lab_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (lab_title.getTag() == null) {
                    bottom_bg.setVisibility(View.GONE);
                    publisher_div.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_preparation_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    lab_title.setCompoundDrawables(null, null, drawable, null);

                } else {
                    bottom_bg.setVisibility(View.VISIBLE);
                    publisher_div.setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_preparation_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    lab_title.setCompoundDrawables(null, null, drawable, null);
                }

                doMoive(publisher_div);

            }
        });

        btn_contiue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                close_div.setVisibility(View.GONE);
            }
        });

        // When isSingle is set, any StudentDohomeWorkList screens in activityList are finished
        // along with this one.
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSingle == true) {

                    for (int i = 0; i < PublicUtils.activityList.size(); i++) {
                        Activity act = PublicUtils.activityList.get(i);
                        if (act instanceof StudentDohomeWorkList) {
                            act.finish();
                        }
                    }
                    finish();
                } else {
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

        close_div.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        nav_div.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nav_div.setVisibility(View.GONE);
            }
        });

        // Tapping the error banner hides it and restarts the chain of class lookups.
        study_error_div.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                study_error_div.setVisibility(View.GONE);
                getClassInfo();
            }
        });

        // Moves forward one page. Page 1 requires a checked grade and a checked unit, then shows
        // that unit's subject tree. Page 2 requires at least one checked tree element, then builds
        // homeWorkList and lays out the reading page.
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unit_select.setVisibility(View.GONE);
                if (nowPage == 1) {
                    unit_select.setVisibility(View.VISIBLE);
                    homeWorkList.clear();

                    ArrayList<Object> unitArray = new ArrayList<Object>();
                    // Only checked toggles are taken. Unit toggles are exclusive, so this is
                    // normally one unit, and unitTitle ends up naming the last unit taken.
                    for (ToggleButton ckb : ckbUnitList) {
                        if (ckb.isChecked()) {
                            Object obj = ckb.getTag();
                            unitArray.add(obj);
                        }
                    }
                    ArrayList<Unit> unitList = new ArrayList<Unit>();
                    String unitTitle = "";

                    if (nowBox != null && nowBox.isChecked()) {
                        for (int i = 0; i < unitArray.size(); i++) {
                            Unit obj = (Unit) unitArray.get(i);
                            unitList.add(obj);

                            unitTitle = "Unit" + obj.getUnit_num();
                        }

                        if (unitList.size() <= 0) {
                            Toast.makeText(context, "请选择单元", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    } else {
                        Toast.makeText(context, "请选择年级", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // A new subject choice starts play-all from row 0, and popupUnitWindow is set
                    // to null so showUnitWindow rebuilds it.
                    currPlayAllIndex = 0;
                    gradediv.setVisibility(View.GONE);
                    layout_center2.setVisibility(View.VISIBLE);
                    lab_title2.setVisibility(View.VISIBLE);
                    lab_title.setVisibility(View.GONE);
                    dohomework_div.setVisibility(View.GONE);
                    btn_next.setText("开始朗读");
                    popupUnitWindow = null;
                    adapter.setData(unitList);
                    adapter.refrash();
                    adapter.notifyDataSetChanged();

                    unit_select.setText(unitTitle);
                    nowPage++;

                } else if (nowPage == 2) {
                    // Playback and recording flags are reset before the new rows replace the old
                    // ones.
                    homeWorkList.clear();

                    btn_replay.setVisibility(View.GONE);

                    but_record.setBackgroundResource(R.drawable.homework_play);
                    play_all.setVisibility(View.VISIBLE);
                    play_all.setTag(null);
                    isAllPlay = false;
                    isfinish = false;
                    isPause = false;
                    isPlay = false;
                    isRecord = false;
                    isRunning = false;

                    ArrayList<TreeElement> checkedList = adapter
                            .getCheckedList();

                    // Each unit on screen is added once for each checked tree element whose value
                    // equals its unit id. The added entry is the Unit.clone result, given only the
                    // subjects whose ids are also checked.
                    if (checkedList.size() > 0) {
                        for (ToggleButton ckb : ckbUnitList) {
                            Unit unitObj1 = (Unit) ckb.getTag();

                            for (TreeElement tree : checkedList) {
                                if (tree.getValue().equals(
                                        unitObj1.getUnit_id())) {
                                    Unit unitObj = (Unit) ckb.getTag();

                                    List<Subject> subjectList = unitObj
                                            .getList();

                                    List<Subject> subjectTempList = new ArrayList<Subject>();

                                    for (int i = 0; i < subjectList.size(); i++) {
                                        Subject subjectObj = subjectList
                                                .get(i);

                                        for (int j = 0; j < checkedList.size(); j++) {
                                            Object obj = checkedList.get(j);
                                            TreeElement element = (TreeElement) obj;
                                            String value = element.getValue();
                                            if (value.equals(subjectObj
                                                    .getSubject_id())) {
                                                subjectTempList.add(subjectObj);
                                            }
                                        }
                                    }

                                    Unit unitTar = (Unit) unitObj.clone();
                                    unitTar.setList(subjectTempList);

                                    homeWorkList.add(unitTar);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "请选择单元模块", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    gradediv.setVisibility(View.GONE);
                    layout_center2.setVisibility(View.GONE);
                    lab_title2.setVisibility(View.VISIBLE);
                    lab_title.setVisibility(View.GONE);
                    dohomework_div.setVisibility(View.VISIBLE);
                    showHomeWorkList();
                    bottom_bg.setVisibility(View.GONE);
                    nowPage++;
                }
            }
        });

        // On page 1 this closes the screen and on page 2 it returns to grade choice; on page 3 it
        // does nothing.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (nowPage == 1) {
                    finish();
                } else {
                    if (nowPage == 2) {
                        unit_select.setVisibility(View.GONE);
                        btn_next.setText("下一步");
                        nowPage--;
                        gradediv.setVisibility(View.VISIBLE);
                        layout_center2.setVisibility(View.GONE);
                        lab_title2.setVisibility(View.GONE);
                        lab_title.setVisibility(View.VISIBLE);
                        dohomework_div.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Steps back one page, from 3 to 2 or from 2 to 1, and always hides the close panel.
        btn_back2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (nowPage == 3) {
                    nowPage--;
                    gradediv.setVisibility(View.GONE);
                    layout_center2.setVisibility(View.VISIBLE);
                    lab_title2.setVisibility(View.VISIBLE);
                    lab_title.setVisibility(View.GONE);
                    dohomework_div.setVisibility(View.GONE);
                    bottom_bg.setVisibility(View.VISIBLE);
                } else if (nowPage == 2) {
                    unit_select.setVisibility(View.GONE);
                    btn_next.setText("下一步");
                    nowPage--;
                    gradediv.setVisibility(View.VISIBLE);
                    layout_center2.setVisibility(View.GONE);
                    lab_title2.setVisibility(View.GONE);
                    lab_title.setVisibility(View.VISIBLE);
                    dohomework_div.setVisibility(View.GONE);
                }
                close_div.setVisibility(View.GONE);
            }
        });

        // Touches on the publisher panel go to this detector. Its onScroll returns true, and a
        // downward drag of more than 50 px only prints.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                if (e2.getY() - e1.getY() > 50) {
                    System.out.println("77877");
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        publisher_div.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println();
                return gestureDetector.onTouchEvent(event);
            }
        });

        gradediv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("234");
            }
        });
    }

    /**
     * Plays row index of play-all and moves to the next row when playback ends. Recorded audio
     * goes through play(), whose completion callback advances; text without audio goes through
     * speech synthesis, whose listener advances. It advances only while isAllPlay is set and
     * bottom_bg is hidden. At an index equal to the row count, it restores the controls and resets
     * currPlayAllIndex.
     */
    private void doNextAllPlay(final int index) {
        if (isAllPlay) {
            if (index == recorderFiles.size()) {
                isPlay = false;
                isAllPlay = false;
                btn_replay.setVisibility(View.VISIBLE);
                btn_more.setVisibility(View.VISIBLE);
                switch_reading.setVisibility(View.VISIBLE);
                but_record.setVisibility(View.VISIBLE);
                play_all.setBackgroundResource(R.drawable.homework_play_all);
                play_all.setTag(null);
                currPlayAllIndex = 0;
                return;
            }

            // The previous row's highlight is cleared, and the list scrolls by the current row's
            // height plus 5 dp, so each step moves the view down one row.
            if (currPlayAllIndex > 0) {
                RelativeLayout tv1 = textViewContentMap.get(currPlayAllIndex - 1);
                setReading(tv1, false);
            }
            RelativeLayout tv = textViewContentMap.get(currPlayAllIndex);
            if (tv != null) {
                setReading(tv, true);
            }
            if (currPlayAllIndex > 0) {
                height = layout_center_bottom.getScrollY() + tv.getHeight()
                        + PublicUtils.getPixelByDip(StudentPractise.this, 5);
                layout_center_bottom.scrollTo(0, height);
            }
            HashMap<String, Object> map = recorderFiles.get(String.valueOf(index));

            String content = map.get("text").toString();

            String audioFile = map.get("audiopath").toString();

            if (content.contains(SIGN_MH_CH)) {
                content = content.substring(content.indexOf(SIGN_MH_CH) + 1);
            }

            // A row with an audio path streams SERVER_URL + "/album" + path; for example
            // "/u1/a.mp3" gives SERVER_URL + "/album/u1/a.mp3". A row with text but no audio path
            // is synthesized instead.
            if ("".equals(content) || (audioFile != null && !"".equals(audioFile))) {
                audioFile = ServerUrl.SERVER_URL + File.separator + "album" + audioFile;
                play(audioFile, new CompletionCallBack() {

                    @Override
                    public void changePosition(int position, int max, int curr) {

                    }

                    @Override
                    public void callPlayStatus(int position, int statusType) {
                        // 完成
                        if (statusType == 0) {
                            // bottom_bg becomes visible again when the screen leaves page 3, which
                            // stops the play-all chain.
                            if (bottom_bg.getVisibility() != View.VISIBLE) {
                                currPlayAllIndex++;
                                doNextAllPlay(currPlayAllIndex);
                            }
                        }
                    }
                });
            } else {
                String mp3File = ServerUrl.SERVER_URL
                        + "/tts/translate_tts.do?engine=yzt&tl=en&q=" + content.toLowerCase();
                mTts.startSpeaking(content.toLowerCase(), mTtsListener);

            }
        }
    }

    /**
     * 做作业退出按钮点击
     */
    private void doClose() {
        // Handles Back. Page 1 finishes the screen. Page 3 stops replay, playback, speech and the
        // engine, then returns to page 2. Page 2 returns to page 1. After that, an active
        // recording becomes a paused one, so the record button resumes it.
        if (nowPage == 1) {
            finish();
        } else {
            if (nowPage == 3) {
                btn_back2.setVisibility(View.VISIBLE);
                stopRecorder();
                unit_select.setVisibility(View.VISIBLE);

                isPlay = false;
                if (mPlayPcmThread != null) {
                    mPlayPcmThread.reqStop();
                }
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                }

                mTts.stopSpeaking();
                nowPage--;
                gradediv.setVisibility(View.GONE);
                layout_center2.setVisibility(View.VISIBLE);
                lab_title2.setVisibility(View.VISIBLE);
                lab_title.setVisibility(View.GONE);
                dohomework_div.setVisibility(View.GONE);
                bottom_bg.setVisibility(View.VISIBLE);

                isAllPlay = false;
                play_all.setBackgroundResource(R.drawable.homework_play_all);
                play_all.setTag(null);
                currPlayAllIndex = 0;

                btn_replay.setVisibility(View.VISIBLE);
                btn_more.setVisibility(View.VISIBLE);
                switch_reading.setVisibility(View.VISIBLE);
                but_record.setVisibility(View.VISIBLE);


            } else if (nowPage == 2) {
                btn_next.setText("下一步");
                nowPage--;
                gradediv.setVisibility(View.VISIBLE);
                layout_center2.setVisibility(View.GONE);
                lab_title2.setVisibility(View.GONE);
                lab_title.setVisibility(View.VISIBLE);
                dohomework_div.setVisibility(View.GONE);
            }

            // Tag "pause" means a recording was running; it becomes "continue" so the next press
            // resumes at the same row.
            if (but_record.getTag() != null
                    && but_record.getTag().equals("pause")) {
                but_record.setTag("continue");
                but_record.setBackgroundResource(R.drawable.homework_play);
                isPause = true;
                isPlay = false;
                isRecord = false;
                isRunning = false;
                stopRecorder();

                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }

                btn_replay.setVisibility(View.VISIBLE);

                btn_more.setVisibility(View.VISIBLE);
                switch_reading.setVisibility(View.VISIBLE);
                togglePlay(true);
                but_record.setBackgroundResource(R.drawable.homework_play);

                StatService.onEvent(StudentPractise.this, "homeworkEvent", "做作业yzs-暂停");
            }
        }

    }

    /**
     * @param visiable void
     * @Title: togglePlay
     * @Description: 全部播放时开启和关闭单句播放按钮
     */
    private void togglePlay(boolean visiable) {

        Set<Map.Entry<Integer, View>> set = allPlayMap.entrySet();// 返回Map中的全部对值.
        Iterator<Map.Entry<Integer, View>> it = set.iterator();// 返回在此Map中的元素上进行迭代的迭代器。
        while (it.hasNext()) {
            Map.Entry<Integer, View> entry = (Map.Entry<Integer, View>) it.next();
            RelativeLayout playLayout = (RelativeLayout) entry.getValue().findViewById(R.id.play_layout);
            // INVISIBLE rather than GONE keeps each row's layout from shifting while the buttons
            // are hidden.
            if (visiable) {
                playLayout.setVisibility(View.VISIBLE);
            } else {
                playLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resets the reading page for a new run. It hides every score, clears highlights, sets both
     * row indexes to 0, and clears the record tag so the next press starts from row 0. The
     * highlight it clears is row 0, or the last row when a full run had finished.
     */
    private void reDo() {
        isPause = false;
        isPlay = false;
        isRecord = false;
        isRunning = false;

        layout_center_bottom.scrollTo(0, 0);// 回滚到顶部
        if (textList != null && textList.size() > 0) {
            for (int i = 0; i < textList.size(); i++) {
                TextView txt_score = textList.get(i);
                txt_score.setVisibility(View.GONE);
            }
        }
        PublicUtils.cleanCache();
        int index = 0;

        if (currItemIndex == textList.size()) {
            index = currItemIndex - 1;
        }
        RelativeLayout tv1 = textViewContentMap.get(index);
        if (tv1 != null) {
            setReading(tv1, false);
        }

        RelativeLayout tv2 = textViewContentMap.get(currPlayIndex);
        if (tv2 != null) {
            setReading(tv2, false);
        }
        currItemIndex = 0;
        currPlayIndex = 0;

        if (layout_Progress != null) {
            layout_Progress.setVisibility(View.GONE);
        }
        close_div.setVisibility(View.GONE);
        isfinish = false;

        but_record.setTag(null);
        but_record.setBackgroundResource(R.drawable.homework_play);
        btn_replay.setVisibility(View.GONE);
    }

    /**
     * show windows
     *
     * @param parent void
     */
    private void showWindow(View parent) {
        // The speed popup is built on first use only. Its switch cycles 1, 2, 0, 1 and saves each
        // value under "speed".
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(
                    R.layout.student_dohomework_win_practise, null);
            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(view, PublicUtils.getPixelByDip(
                    StudentPractise.this, 200), RelativeLayout.LayoutParams.WRAP_CONTENT);

            switch_speed = (Button) view.findViewById(R.id.switch_speed_p);
            switch_reading.setBackgroundResource(R.drawable.switch_on);

            switch_speed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    speed++;
                    // Modulo 3 keeps speed within 0 to 2: from 2, the step to 3 wraps to 0.
                    speed = speed % 3;
                    preferences.putPrvInt("speed", speed);
                    if (speed == 0) {
                        v.setBackgroundResource(R.drawable.switch_slow);
                    } else if (speed == 1) {
                        v.setBackgroundResource(R.drawable.switch_mid);
                    } else {
                        v.setBackgroundResource(R.drawable.switch_fast);
                    }
                }
            });

        }
        // 使其聚集
        popupWindow.setFocusable(true);

        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup sits 6 dp from the left edge. Its top is at the parent's screen y minus half
        // the parent's height minus 65 dp, which places it above the parent.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // 显示于parent的上方
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                PublicUtils.getPixelByDip(StudentPractise.this, 6), location[1]
                        - parent.getHeight() / 2
                        - PublicUtils.getPixelByDip(StudentPractise.this, 65));

    }

    /**
     * Builds, once per unit list, a popup of the units; picking one shows only that unit's
     * subjects in the tree. Height is 50 dp per unit plus 15 dp, with a cap. At density 2 with 10
     * units that is 1030 px; if the display value at index 1 is 1280, then 1030 >= 1024, so the
     * height becomes 1024 + 100 = 1124 px.
     */
    private void showUnitWindow(View parent) {
        if (popupUnitWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            unitView = layoutInflater.inflate(R.layout.student_practise_unitwin,
                    null);

            int height = PublicUtils.getPixelByDip(StudentPractise.this,
                    50) * unitList.size()
                    + PublicUtils.getPixelByDip(StudentPractise.this, 15);

            int[] screenOption = PublicUtils.getDisplay(StudentPractise.this);
            if (height >= screenOption[1] * 4 / 5) {
                height = (screenOption[1] * 4 / 5)
                        + PublicUtils.getPixelByDip(StudentPractise.this, 50);

            }
            popupUnitWindow = new PopupWindow(unitView, PublicUtils
                    .getPixelByDip(StudentPractise.this, 150), height);

            // 使其聚集
            popupUnitWindow.setFocusable(true);

            // 设置允许在外点击消失
            popupUnitWindow.setOutsideTouchable(true);

            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
            popupUnitWindow.setBackgroundDrawable(new BitmapDrawable());

            for (int i = 0; i < unitList.size(); i++) {
                final Unit u = unitList.get(i);
                final String title = "Unit " + u.getUnit_num();
                View view = layoutInflater.inflate(
                        R.layout.student_practise_unitwin_item, null);
                TextView uTitle = (TextView) view
                        .findViewById(R.id.context_txt);
                final LinearLayout unitData = (LinearLayout) unitView
                        .findViewById(R.id.unit_data);

                uTitle.setText(title);

                unitData.addView(view);
                view.setTag(u);

                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // homeWorkList is cleared here; btn_next rebuilds it from the tree's
                        // checked elements.
                        homeWorkList.clear();
                        Unit u = (Unit) v.getTag();
                        unit_select.setText(title);
                        ArrayList<Unit> unitList = new ArrayList<Unit>();
                        unitList.add(u);
                        adapter.setData(unitList);
                        adapter.refrash();
                        adapter.notifyDataSetChanged();
                        popupUnitWindow.dismiss();
                    }
                });

            }
        }

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // measure(0, 0) asks for an unspecified size, so the header's height is known even before
        // layout. The popup opens at the parent's x, 23 dp below that height.
        layout_top.measure(0, 0);
        int sizeHeight = layout_top.getMeasuredHeight();
        popupUnitWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0], sizeHeight
                        + PublicUtils.getPixelByDip(StudentPractise.this, 23));
    }

    /**
     * 初始化并启动录音
     *
     * @param tv void
     */
    private void initStartRecorder(ImageView tv) {

        // Before the third row is recorded, the first two recordings are checked. If neither file
        // exists, or both are empty, recording is paused and errorInfo explains the microphone
        // permission; that path clears isRecord, so nothing more starts below.
        try {

            if (currItemIndex == 2) {

                HashMap<String, Object> map1 = recorderFiles.get("0");
                HashMap<String, Object> map2 = recorderFiles.get("1");
                String file1Path = map1.get("rawpath").toString();
                String file2Path = map2.get("rawpath").toString();

                File file1 = new File(file1Path);
                File file2 = new File(file2Path);

                // 前两句都没有录到声音时提示录音权限
                if ((!file1.exists() && !file2.exists())
                        || (file1.length() == 0 && file2.length() == 0)) {
                    isPause = true;
                    isPlay = false;
                    isRecord = false;
                    isRunning = false;
                    stopRecorder();
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        out = null;
                    }
                    errorInfo();
                }
            }

            // In follow-read mode the row's original audio or speech plays first, and its
            // completion starts the recording; otherwise recording starts at once.
            if (isRecord) {
                if (isRepeat) {

                    if (layout_Progress != null) {
                        layout_Progress.setProgress(0);
                    }
                    HashMap<String, Object> map = recorderFiles
                            .get(String.valueOf(currItemIndex));
                    // 跟读时先播放原音
                    String content = map.get("text").toString();

                    String audioFile = map.get("audiopath").toString();
                    doPlaying(content, audioFile, true);

                } else {
                    startRecorder(String.valueOf(currItemIndex));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开启语音测评
     *
     * @param currIndex void
     */
    private void startRecorder(String currIndex) {
        // Prepares row currIndex for scoring and starts the engine after the prompt sound. The
        // delayed start carries recordStartToken, so stopRecorder can cancel it if the session
        // stops within that second.
        try {
            Log.e("INRECORD", "IN");
            final String index = currIndex;
            final HashMap<String, Object> map = recorderFiles.get(currIndex);

            // 播放系统自带提示音
            ThreadPoolUtils.execute(playSystemSound);
            // Recording starts one second after the prompt sound, posted on the UI thread.
            progressHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Row 3, for example, records to mDir + "3.wav".
                        String rawPath = mDir + index + ".wav";
                        String mp3Path = mDir + index + ".mp3";

                        String content = map.get("text").toString();

                        if (content.contains(SIGN_MH_CH)) {
                            content = content.substring(content.indexOf(SIGN_MH_CH) + 1);
                        }

                        // ishandle "0" marks this row as the next one showResult fills in; the
                        // other fields are reset for the new take.
                        map.put("rawpath", rawPath);
                        map.put("mp3path", mp3Path);
                        map.put("httpfile", "");
                        map.put("isupdate", "0");
                        map.put("ishandle", "0"); // 未处理

                        File file = new File(rawPath);
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // layout_Progress now points at this row's ring, which both progressThread
                        // and progressHandler drive.
                        layout_Progress = progressMap.get(Integer.parseInt(index)); // 进度条
                        ThreadPoolUtils.execute(new progressThread());
                        singBaseEngine.startSingEngine(content, rawPath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, recordStartToken, SystemClock.uptimeMillis() + 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 关闭录音评测
     */
    private void stopRecorder() {
        // Cancels the pending delayed starts from both startRecorder and onResult, stops the
        // engine, and posts "8", which getDataHandler handles only by dismissing proDialog.
        try {

            progressHandler.removeCallbacksAndMessages(recordStartToken);
            singBaseEngine.stopEngine();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", "8");
            message.setData(bundle);
            getDataHandler.sendMessage(message);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A dim wake lock, acquired once here and released in onPause, keeps the screen from sleeping
     * while this activity is in front.
     */
    @Override
    protected void onResume() {

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm
                    .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "homework_lock");
            wakeLock.acquire();
        }

        StatService.onResume(this);
        super.onResume();

    }

    /**
     * Leaving the screen turns any session into a paused one. The tag becomes "continue", the
     * flags are cleared, and the engine, speech, replay and output stream are stopped. The next
     * record press then takes the continue branch at currItemIndex.
     */
    @Override
    protected void onPause() {
        StatService.onPause(this);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        but_record.setTag("continue");
        but_record.setBackgroundResource(R.drawable.homework_play);

        mTts.stopSpeaking();
        isAllPlay = false;
        play_all.setBackgroundResource(R.drawable.homework_play_all);
        play_all.setTag("pause");
        isPause = true;
        isPlay = false;
        isRecord = false;
        isRunning = false;
        stopRecorder();

        if (mPlayPcmThread != null) {
            mPlayPcmThread.reqStop();
        }
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
        if (isInit && currItemIndex > 0) {
            btn_replay.setVisibility(View.VISIBLE);
        }

        btn_more.setVisibility(View.VISIBLE);
        switch_reading.setVisibility(View.VISIBLE);
        togglePlay(true);
        but_record.setBackgroundResource(R.drawable.homework_play);

        stopRecorder();

        if (mPlayPcmThread != null) {
            mPlayPcmThread.reqStop();
        }
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
        super.onPause();

    }

    /**
     * Stops every audio source, releases the media player and removes this activity from
     * activityList.
     */
    @Override
    protected void onDestroy() {

        if (oralEvalSDK != null) {
            oralEvalSDK.stop();
        }
        // 结束录音、回放
        isRecord = false;
        isRunning = false;
        TextView tv = (TextView) findViewById(currItemIndex);
        if (tv != null) {
            tv.setBackgroundResource(R.drawable.corner_textview);
        }
        stopRecorder();
        but_record.setSaveEnabled(false);
        if (oralEvalSDK != null) {
            oralEvalSDK.stop();
        }
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }

        if (mTts != null) {
            mTts.stopSpeaking();
        }
        if (mp != null) {
            mp.release();
            mp = null;
        }
        PublicUtils.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Highlights a row while it is read and restores a transparent background otherwise; target
     * must be non-null.
     */
    private void setReading(RelativeLayout target, boolean isReading) {
        if (isReading) {
            target.setBackgroundResource(R.drawable.homeworkbusying);
        } else {
            target.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * 进度条
     */
    class progressThread implements Runnable {
        /**
         * Fills the current row's ring over that row's time, with one step every round(time / 100)
         * ms. With time "1000", speed 0 gives 1400 ms and 14 ms steps, and speed 2 gives 600 ms
         * and 6 ms steps. Each step posts +1 to progressHandler until the ring passes 100 or
         * isRunning is cleared.
         */
        @Override
        public void run() {

            try {
                layout_Progress.setProgress(0);
                Sentence item = itemList.get(currItemIndex);
                double currLongTime = Double.valueOf(item.getTime());
                if (speed == 0) {
                    currLongTime = currLongTime * (1.4);
                } else if (speed == 2) {
                    currLongTime = currLongTime * (0.6);
                }
                int interval = (int) Math.round(currLongTime / 100);

                Thread.sleep(50);
                // Max 101 lets the ring reach 100, the value at which progressHandler stops
                // recording, before it is full.
                layout_Progress.setMax(101);
                do {
                    Thread.sleep(interval);
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("size", 1);
                    message.setData(bundle);
                    progressHandler.sendMessage(message);
                } while (layout_Progress.getProgress() <= 100 && isRunning
                        && layout_Progress.getProgress() <= 100);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    int pro = 0;

    /**
     * Token of the delayed recording starts; stopRecorder removes them.
     */
    private final Object recordStartToken = new Object();

    /**
     * 处理进度条
     */
    Handler progressHandler = new Handler() {
        // Runs on the main thread, where the activity created it. It also carries the delayed
        // recording starts posted with recordStartToken.
        @Override
        public void handleMessage(Message msg) {
            int pro = layout_Progress.getProgress();
            layout_Progress.setProgress(pro + msg.getData().getInt("size"));
            // The check uses the value before the step, so at 100 the ring moves to 101 and
            // recording stops, ending the row's time.
            if (pro == 100) {
                stopRecorder();
            }
        }
    };

    /**
     * get class info from webservice
     */
    private void getClassInfo() {

        // Starts the startup chain: class list, then current publisher, then grades and
        // publishers.
        GradeClassRunnable runnable = new GradeClassRunnable();
        ThreadPoolUtils.execute(runnable);
    }

    /**
     * Takes the account's first class as the current grade and asks for the current publisher.
     * With no class, or on any failure, the chain stops here.
     */
    class GradeClassRunnable implements Runnable {

        public GradeClassRunnable() {

        }

        @Override
        public void run() {
            GradeClassHandler gradeClassHandler = null;
            try {
                gradeClassHandler = SettingService.getClassList("1");
                if (gradeClassHandler.getMessage().equals("1")) {
                    List<GradeClass> classlist = gradeClassHandler
                            .getLstGradeClass();
                    if (classlist != null && classlist.size() > 0) {
                        currGradeClass = classlist.get(0);
                        grade_level = currGradeClass.getGrade_level();
                        getCurrPublisher();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays recorded row currPlayIndex from its raw file through PlayPcmThread, highlighting the
     * row on the UI thread and scrolling down one row. When a row ends, the listener waits 500 ms
     * and calls play() for the next row while replay is on and the row is before both
     * currItemIndex and the last row; otherwise it restores the replay controls.
     */
    final void play() {

        String path = "";
        HashMap<String, Object> map = recorderFiles.get(String
                .valueOf(currPlayIndex));
        if (map != null && map.size() > 0) {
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

                setReading(tv2, true);
                if (currPlayIndex > 0) {

                    // Each scroll step is the previous row's height plus 20 px plus 8 dp.
                    height = layout_center_bottom.getScrollY() + tv1.getHeight()
                            + 20
                            + PublicUtils.getPixelByDip(StudentPractise.this, 8);
                    layout_center_bottom.scrollTo(0, height);
                }
            }
        });
        mPlayPcmThread = new PlayPcmThread(path);
        mPlayPcmThread.setPlayerListener(new IPlayListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onPlayEnd() {
                if (currPlayIndex < recorderFiles.size() - 1 && isPlay
                        && currPlayIndex < currItemIndex) {
                    try {
                        Thread.sleep(500);
                        currPlayIndex++;
                        play();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    isPlay = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            play_all.setVisibility(View.VISIBLE);
                            btn_replay.setText("回放");
                            but_record.setSaveEnabled(true);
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
     * Main-thread dispatcher for the "result" codes posted by the background tasks. proDialog is
     * dismissed for every message, including codes with no branch, such as "8".
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (proDialog != null) {
                proDialog.dismiss();
            }
            String result = message.getData().getString("result");
            String content = message.getData().getString("msg");
            String text = message.getData().getString("text");

            // "500" and "0" show the error banner, which a tap turns into a fresh class lookup.
            if (result.equals("500")) {

                study_error_div.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "网络超时或出错!",
                        Toast.LENGTH_LONG).show();
                if (proDialog != null) {
                    proDialog.dismiss();
                }
            } else if (result.equals("0")) {
                study_error_div.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "找不到数据",
                        Toast.LENGTH_LONG).show();
                if (proDialog != null) {
                    proDialog.dismiss();
                }
            } else if (result.equals("1")) {
                study_error_div.setVisibility(View.GONE);
                showHomeWorkList();
            } else if (result.equals("2")) {

                // "2" comes from getCurrPublisher once the current publisher is known.
                getGradeByPublisher(currPublisher);
                getPublichList();
            } else if (result.equals("3")) {
                StatService.onEvent(StudentPractise.this, "sdkErrorEvent", content);
            } else if (result.equals("4")) {
                // 显示上一句的分数
                try {
                    double d = Double.parseDouble(text);
                    int allScore = (int) d;

                    // onResult advances currItemIndex before this message is handled, so
                    // currItemIndex - 1 is the row just scored. After the last row, currItemIndex
                    // is textList.size(), and the same expression gives the last row. Scores below
                    // 60 show in red.
                    int nowIndex = currItemIndex - 1;
                    if (nowIndex < 0) {
                        nowIndex = 0;
                    }
                    TextView nowScoreText = textList.get(nowIndex);
                    nowScoreText.setVisibility(View.VISIBLE);
                    if (allScore < 60) {

                        nowScoreText.setTextColor(getResources().getColor(
                                R.color.red));
                    } else {
                        nowScoreText.setTextColor(getResources().getColor(
                                R.color.black2));
                    }
                    nowScoreText.setText(String.valueOf(allScore));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result.equals("5")) {
                // "5" means grade_list is ready, so the grades are drawn and the loading layer
                // goes away.
                showGradeView();

                mLoadingLayout.setVisibility(View.GONE);

            } else if (result.equals("6")) {
                showPublishList();
            } else if (result.equals("7")) {
                unitDataTable.removeAllViews();
            } else if (result.equals("9")) {
                errorInfo();
            } else if (result.equals("-1")) {
                // session is timeout and logout.
                PublicUtils.SessionOut(getApplicationContext());
            }
        }
    };

    /**
     * 设置按钮的可用状态与样式
     */
    private void setButtonStatus(Button button, boolean enable) {
        // Enabled shows the normal background with white text; disabled shows a gray background
        // and gray text. The label is the same in both states.
        if (enable) {
            button.setBackgroundResource(R.drawable.busywork_btn);
            button.setText(Html.fromHtml("<font color='#ffffff'>结束</font>"));
            button.setEnabled(enable);
        } else {
            button.setText(Html.fromHtml("<font color='#cccccc'>结束</font>"));
            button.setBackgroundResource(R.drawable.btn_homeworkgray1);
            button.setEnabled(enable);
        }
    }

    @Override
    public void onBegin() {

    }

    /**
     * Called by the engine with a scored result. The UI work moves to the next row or, after the
     * last row, ends the run and sets currItemIndex to textList.size(). The JSON then goes to
     * showResult, which attaches it to the earliest unscored row and posts that row's score.
     */
    @Override
    public void onResult(JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows remain while currItemIndex is below the last index. With 5 rows, results
                // for rows 0 to 3 move on, and the result for row 4 ends the run.
                if (currItemIndex < recorderFiles.size() - 1) {

                    RelativeLayout tv = textViewContentMap.get(currItemIndex);
                    RoundProgressBar roundprev = progressMap.get(currItemIndex);
                    roundprev.setVisibility(View.GONE);

                    tv.setBackgroundResource(R.color.transparent);

                    setReading(tv, false);

                    if (currItemIndex > 0) {

                        height = layout_center_bottom.getScrollY() + tv.getHeight()
                                + PublicUtils.getPixelByDip(StudentPractise.this, 5);
                        layout_center_bottom.scrollTo(0, height);
                    }

                    currItemIndex++;

                    RelativeLayout tv1 = textViewContentMap.get(currItemIndex);
                    RoundProgressBar roundnext = progressMap.get(currItemIndex);
                    roundnext.setVisibility(View.VISIBLE);

                    setReading(tv1, true);

                    // The 1.5-second pause between one sentence's result and the next recording
                    // is a delayed post on the UI thread.
                    isRunning = false;
                    // isRunning was cleared above so the finished row's progressThread stops; it
                    // is set again only when this delayed start runs.
                    progressHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            isRunning = true;
                            initStartRecorder(null);
                        }
                    }, recordStartToken, SystemClock.uptimeMillis() + 1500);

                } else {
                    isRunning = false;
                    isfinish = true;

                    but_record.setTag(null);
                    but_record.setBackgroundResource(R.drawable.homework_play);

                    RoundProgressBar roundPropre = progressMap
                            .get(currItemIndex);
                    if (roundPropre != null) {
                        roundPropre.setVisibility(View.GONE);
                    }
                    btn_more.setVisibility(View.VISIBLE);
                    switch_reading.setVisibility(View.VISIBLE);
                    togglePlay(true);
                    btn_replay.setVisibility(View.VISIBLE);
                    isRunning = false;

                    // textList.size() marks a completed run for the record, replay, play-all and
                    // reDo paths.
                    currItemIndex = textList.size();
                    stopRecorder();
                    isRecord = false;

                    isfinish = false;

                    play_all.setVisibility(View.VISIBLE);

                }
            }
        });// 运行在UI线程中

        String result = jsonObject.toString();

        showResult(0, result);
    }

    /**
     * The remaining engine callbacks only print.
     */
    @Override
    public void onEnd(int i, String s) {
        System.out.print("ss");
    }

    @Override
    public void onUpdateVolume(int i) {
        System.out.print("ss");
    }

    @Override
    public void onFrontVadTimeOut() {
        System.out.print("ss");

    }

    @Override
    public void onBackVadTimeOut() {
        System.out.print("ss");

    }

    @Override
    public void onRecordingBuffer(byte[] bytes) {
        System.out.print("ss");
    }

    @Override
    public void onRecordLengthOut() {
        System.out.print("ss");

    }

    @Override
    public void onReady() {
        System.out.print("s");

    }

    @Override
    public void onPlayCompeleted() {
        System.out.print("ss");

    }

    /**
     * Back goes to doClose unless an upload is in progress. The method returns false without
     * calling super, so doClose alone decides what Back does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isuploading) {
                doClose();
                mLoadingLayout.setVisibility(View.GONE);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event); // 其他按键，正常响应按键事件
        }
    }

    /**
     * Matches the result to the first row whose ishandle is "0", the earliest row started but not
     * yet scored; rows never started have no ishandle and are skipped. Code 0 parses the JSON, and
     * any other code scores every word 0. The row gets score, scoreDetails and a SpannableString
     * with per-word scores, is marked "1", and its overall score is posted as "4".
     */
    private void showResult(int code, String str) {

        try {
            int o = 0;
            JSONObject obj = null;
            // 循环遍历所有句子评测结果，处理第一个未处理的句子
            for (; o < recorderFiles.size(); o++) {
                String strKey = String.valueOf(o);
                HashMap<String, Object> homework = recorderFiles.get(strKey);

                List<Map<String, Object>> scoreDetails = new ArrayList<Map<String, Object>>();
                double allScore = 0.0;

                if ("0".equals(homework.get("ishandle"))) {
                    String content = homework.get("text").toString();
                    if (content.contains(SIGN_MH_CH)) {
                        content = content.substring(content.indexOf(SIGN_MH_CH) + 1);
                    }
                    ArrayList<Word> words = new ArrayList<Word>();
                    String[] texts = content.split(" ");
                    if (code == 0) {
                        obj = new JSONObject(str);
                        JSONObject lines = obj.getJSONObject("result");

                        //------综合分数
                        double score = lines.getDouble("overall");
                        allScore = score;
                        scoreDetails = new ArrayList<Map<String, Object>>();
                        homework.put("score", score);
                        homework.put("scoreDetails", scoreDetails);

                        totalScore += score;

                        //----每个单词分数
                        JSONArray array = lines.getJSONArray("details");
                        int arrayLength = array.length();// 长度

                        // Commas, question marks and exclamation marks are removed from each
                        // space-separated word, which then takes the first detail whose char
                        // occurs inside it. That score goes through PublicUtils.adjustScore10, and
                        // a result below 3 adds the word to errorWord. "like," is matched as
                        // "like", and a word with no match keeps score 0.
                        for (int i = 0; i < texts.length; i++) {
                            String text = texts[i];
                            String lt = text.replace(",", "").replace("?", "")
                                    .replace("!", "");
                            int s = 0;
                            for (int index = 0; index < arrayLength; index++) {
                                JSONObject jw = array.getJSONObject(index);
                                String rt = jw.getString("char");
                                if ("longer".equals(text)) {
                                    System.out.println("33");
                                }
                                if (lt.contains(rt)) {
                                    Map<String, Object> wordMap = new HashMap<String, Object>();
                                    s = PublicUtils.adjustScore10(jw
                                            .getInt("score"));
                                    wordMap.put("score", s);
                                    wordMap.put("text", lt);
                                    scoreDetails.add(wordMap);
                                    if (s < 3) {
                                        errorWord += jw.getString("char") + ",";
                                    }
                                    break;
                                }
                            }
                            Word word = new Word();
                            word.addSyllable(text, s, 0, 0);
                            words.add(word);
                        }
                    }
                    /**
                     * error
                     */
                    else {
                        // A nonzero code gives the row score 0, adds every word to errorWord, and
                        // gives each word a zero detail.
                        scoreDetails = new ArrayList<Map<String, Object>>();
                        homework.put("score", 0);
                        homework.put("scoreDetails", scoreDetails);
                        System.out.println("error++++:" + str);
                        for (int i = 0; i < texts.length; i++) {
                            Word word = new Word();
                            word.addSyllable(texts[i], 0, 0, 0);
                            words.add(word);
                            errorWord += texts[i] + ",";

                            Map<String, Object> wordMap = new HashMap<String, Object>();
                            wordMap.put("score", 0);
                            wordMap.put("text", texts[i]);
                            scoreDetails.add(wordMap);
                        }
                    }
                    Word[] word = new Word[words.size()];
                    words.toArray(word);

                    String author = homework.get("author").toString();

                    // SSBuilder gets the author and the per-word scores; its result is stored
                    // under showScore.
                    SpannableString ss = SSBuilder.buildString(author, word);

                    /**
                     * 保存带分数显示的句子
                     */

                    homework.put("showScore", ss);
                    homework.put("ishandle", "1");

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "4");
                    bundle.putString("text", String.valueOf(allScore));
                    message.setData(bundle);
                    getDataHandler.sendMessage(message);
                    // Only one row is filled per result.
                    break;
                }

            }

            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取提交给服务器得分数据
     */
    @SuppressWarnings("unchecked")
    private String getSubmitScoreResult() {
        // Fills every item of the submitScoreResult tree from its row in recorderFiles, found
        // through rowIndex: the audio URL from httpfile, the score, and the word details. When no
        // details were stored, it adds a zero-score entry per word. Returns the tree as JSON, or
        // "" when there is no tree.
        String submitScoreJson = "";
        if (submitScoreResult != null && submitScoreResult.size() > 0) {
            for (int i = 0; i < submitScoreResult.size(); i++) {
                Map unit = submitScoreResult.get(i);
                List subjects = (List) unit.get("details");
                for (int j = 0; j < subjects.size(); j++) {
                    Map subject = (Map) subjects.get(j);
                    List items = (List) subject.get("details");
                    for (int z = 0; z < items.size(); z++) {
                        Map item = (Map) items.get(z);
                        // 获取单句评测数据
                        Map homework = recorderFiles.get("" + item.get("rowIndex"));
                        String content = homework.get("text").toString();
                        if (homework != null) {
                            item.put("audioCallbackUrl",
                                    homework.get("httpfile"));
                            item.put("score", homework.get("score"));
                            if (homework.get("scoreDetails") != null
                                    && ((ArrayList<Map<String, Object>>) homework
                                    .get("scoreDetails")).size() > 0) {
                                item.put("details", homework.get("scoreDetails"));
                            } else {
                                if (content.contains(SIGN_MH_CH)) {
                                    content = content.substring(content
                                            .indexOf(SIGN_MH_CH) + 1);
                                }
                                List<Map<String, Object>> scoreDetails = new ArrayList<Map<String, Object>>();
                                String[] texts = content.split(" ");
                                for (int y = 0; y < texts.length; y++) {
                                    String text = texts[y];
                                    Map<String, Object> wordMap = new HashMap<String, Object>();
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

    /**
     * Plays a row's original, after stripping the speaker: synthesized speech when the row has
     * text but no audio path, otherwise the server file. With isRepeat, the end of the file starts
     * recording at currItemIndex; mTtsListener handles the end of speech.
     */
    private void doPlaying(final String content, final String audioFile, final boolean isRepeat) {

        String conStr = content;
        if (conStr.contains(SIGN_MH_CH)) {
            conStr = conStr.substring(content.indexOf(SIGN_MH_CH) + 1);
        }

        if (!"".equals(conStr) && (audioFile == null || "".equals(audioFile))) {
            // 没有音频文件时使用科大讯飞合成
            String mp3File = ServerUrl.SERVER_URL
                    + "/tts/translate_tts.do?engine=yzt&tl=en&q=" + conStr.toLowerCase();
            mTts.startSpeaking(conStr.toLowerCase(), mTtsListener);

        } else {
            play(ServerUrl.SERVER_URL + File.separator + "album" + audioFile,
                    new CompletionCallBack() {

                        @Override
                        public void changePosition(int position, int max, int curr) {

                        }

                        @Override
                        public void callPlayStatus(int position, int statusType) {
                            // 完成
                            if (statusType == 0) {
                                // isPlayingSen is cleared on any status 0. play also reports
                                // status 0 after a failed start, so recording still follows in
                                // that case.
                                isPlayingSen = false;
                                if (isRepeat) {
                                    startRecorder(String.valueOf(currItemIndex));
                                }
                            }
                        }
                    });
        }
    }

    // 错误信息提示框
    public void errorInfo() {
        // 停止所有作业，暂停显示
        mTts.stopSpeaking();

        // The flags are cleared so no more rows are recorded while the dialog is up. Cancel closes
        // this screen; the settings button opens the app settings and closes both the recording
        // test screen and this one.
        isPause = true;
        isPlay = false;
        isRecord = false;
        isRunning = false;

        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage(
                        "启动录音设备失败，请检测系统自带或第三方软件(360卫士、腾讯手机管家、金山卫士、百度卫士等等)是否关闭了语智通的录音权限。如：360卫士→安全防护→隐私行为监控→软件隐私权限管理→语智通→使用话筒录音/通话录音→允许。\n"
                                + "或者重新下载后，重启手机。")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 返回上一页
                        finish();

                    }
                })
                .setNegativeButton("去设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = null;
                        intent = new Intent(
                                "android.settings.APPLICATION_SETTINGS");
                        StudentPractise.this.startActivity(intent);
                        for (int i = 0; i < PublicUtils.activityList.size(); i++) {
                            Activity act = PublicUtils.activityList.get(i);
                            if (act instanceof TestRecodActivity) {
                                act.finish();
                            }
                        }
                        finish();

                    }
                }).show();
    }


    /**
     * Shared player for row audio. play() releases and replaces it for each file, and its
     * completion listener releases it and sets it to null, so callers check it for null.
     */
    MediaPlayer mp = new MediaPlayer();  //跟读的播放器

    //调用科大讯飞的播放器
    private SpeechSynthesizer mTts;

    /**
     * Synthesizer init callback; the init code is not acted on.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Prepares asynchronously and starts playback once prepared.
     * callPlayStatus reports statusType 0 on completion, error or a failed start, and 2 from the
     * prepared listener. Callers advance only on 0.
     */
    void play(String mp3File, final CompletionCallBack ccb) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Any previous player is released first, so starting a new file always ends the last
            // one.
            if (mp != null) {
                mp.release();
            }
            mp = new MediaPlayer();

            mp.setDataSource(mp3File);

            // prepareAsync returns at once; the listeners set just below receive the prepared,
            // completion and error events.
            mp.prepareAsync();
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    Log.e("Progress", String.valueOf(i));

                    System.out.println(i);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (nowAnimationDrawable != null) {
                        nowAnimationDrawable.stop();
                        nowAnimationDrawable.selectDrawable(2);
                    }
                    // The player is released and mp cleared before status 0 is reported to the
                    // caller.
                    mp.release();
                    mp = null;
                    if (ccb != null)
                        ccb.callPlayStatus(0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    if (ccb != null)
                        ccb.callPlayStatus(0, 2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.reset();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Returning false after reset lets MediaPlayer go on to its completion
                    // listener, which is how errors reach callPlayStatus(0, 0).
                    return false;
                }
            });
        } catch (Exception ex) {
            // A failed setup still reports status 0, so follow-read and play-all move on instead
            // of waiting.
            Toast.makeText(this, "音频播放失败", Toast.LENGTH_LONG).show();
            mp.release();
            if (ccb != null)
                ccb.callPlayStatus(0, 0);
            ex.printStackTrace();
        }
    }

    /**
     * Plays one tapped word on its own local player and leaves mp untouched. When playback ends or
     * fails, the word's span gets a white background again. prepare blocks the calling thread,
     * which from setTextTochListener is the pool thread.
     */
    void play(String mp3File, final CompletionCallBack ccb, final SpannableString span, final int start, final int end, final TextView tv) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            MediaPlayer mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(mp3File);
            mp.prepare();
            // start is called before the listeners below are attached.
            mp.start();
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    System.out.println("");
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();

                    span.setSpan(new BackgroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(span);

                    if (ccb != null)
                        ccb.callPlayStatus(0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (ccb != null)
                        ccb.callPlayStatus(0, 2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.reset();

                    span.setSpan(new BackgroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(span);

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
        }
    }

    //科大讯飞 listener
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
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        // Called when synthesized speech ends. During play-all it moves to the next row while
        // bottom_bg is hidden. Otherwise it starts recording the current row, unless the speech
        // came from a single-row play button, in which case it stops that row's animation instead.
        @Override
        public void onCompleted(SpeechError error) {
            // 跟读时原音播放完毕后在这里开始录音
            if (isAllPlay) {
                if (bottom_bg.getVisibility() != View.VISIBLE) {
                    currPlayAllIndex++;
                    doNextAllPlay(currPlayAllIndex);
                }
            } else {
                if (isPlayingSen == false)
                    startRecorder(String.valueOf(currItemIndex));
                else {
                    if(nowAnimationDrawable!=null)
                    {
                        nowAnimationDrawable.stop();
                        nowAnimationDrawable.selectDrawable(2);
                    }
                    isPlayingSen = false;
                }

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


}
