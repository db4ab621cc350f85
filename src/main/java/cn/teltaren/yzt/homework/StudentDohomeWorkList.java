/*
 * Shows one day's homework summary split into spoken, word and sentence sections, with grades,
 * finished or unfinished markers and entry points to redo each part. The launching Intent supplies
 * a serialized list of score records and a selected index; initParam reads them and resolves the
 * record's date, turning 今天 into yyyy-MM-dd. On every resume a pool thread fetches that date's
 * record, stores it and its id in fields, then posts a message to a main-thread Handler that calls
 * showDataView. showDataView turns each section's grade string into visibility, icons, button
 * styling and view tags. The row listeners open a web page only when their tag is null, and the
 * buttons pass the stored id, date and isadd flag to the practice activities.
 */
package cn.teltaren.yzt.homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.UserBean;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 作业列表页面
 *
 */

public class StudentDohomeWorkList extends Activity {
    //传进来的数据
    private List<ScoreBean> historyList;
    /**
     * Position of the chosen record in historyList, read once in initParam and forwarded unchanged
     * to StudentDoHomeworkActivity_p1 with the list.
     */
    private int selectScoreItemIndex;
    /**
     * Written by the worker thread in getLastScoreData from the fetched record; it stays null
     * until a fetch returns a record, so dohomework2 or dohomework3 clicked earlier pass a null
     * extra.
     */
    private String scoreId;   //作业id

    /**
     * The first button opens the full homework flow; the second and third open
     * StudentDoListenerActivity with type 1 and type 2. setButtonStaus restyles all three, and
     * showDataView sets a tag of true on a button whose section is unfinished.
     */
    private Button dohomework;
    private Button dohomework2;
    private Button dohomework3;

    /**
     * Grade labels with the grade icon drawn to the right of the text: rewordimg for words,
     * rewordimg1 for sentences, rewordimg3 for the spoken section.
     */
    private TextView rewordimg;
    private TextView rewordimg1;
    private TextView rewordimg3;

    private TextView btn_back; //返回按钮
    private ImageView img_pic;


    /**
     * Per-section markers. Suffix 1 is words, 2 is sentences and 3 is spoken, the same numbering
     * showDataView uses for rewordimg, rewordimg1 and rewordimg3.
     */
    private TextView homework_detail1;
    private TextView homework_detail2;
    private TextView homework_detail3;
    private TextView homework_unfinish2;
    private TextView homework_unfinish1;
    private TextView homework_unfinish3;
    /**
     * Word and sentence rows; each opens its web page only while its own tag is null.
     */
    private RelativeLayout dohomework_list1;
    private RelativeLayout dohomework_list2;
    private TextView homework_finish1;
    private TextView homework_finish2;
    private TextView homework_finish3;
    /**
     * Spoken row; its listener checks dohomework's tag rather than its own.
     */
    private RelativeLayout layout_changerole;
    /**
     * Result areas, hidden whenever their section is marked unfinished.
     */
    private RelativeLayout homework_res1;
    private RelativeLayout homework_res2;
    private RelativeLayout homework_res3;

    // 最近一次作业
    private ScoreBean lastscoreBean;

    private TextView txt_score;
    private Button btn_logout;

    private UserBean userBean = null;
    private List<ChildBean> childList = null;
    //上下文
    private Context context;

    private String downurl = "";

    private PreferencesUtils preference;

    private PreferencesUtils preferences;

    /**
     * Dismissed by the handler on results "500" and "0" when one exists.
     */
    private ProgressDialog proDialog = null;

    /**
     * Taken from the selected record and defaulted to "true" when null; forwarded to every
     * activity this page starts.
     */
    private String isadd;

    /**
     * Container of the word and sentence rows, hidden only when both sections are 无.
     */
    private RelativeLayout headtitle2;
    /**
     * Separator between the word and sentence rows, hidden when either of them is 无.
     */
    private ImageView dohomework_midline;

    /**
     * Set once in initParam and used by all three page URLs and both StudentDoListenerActivity
     * launches.
     */
    private String dateStr; //日期，"今天"会转成数字样式

    /**
     * findView must run before setListener, because the listeners attach to the views it looks up.
     * initParam must finish before onResume calls loadData, which indexes historyList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_dohomework_list);
        // Registers the page in the shared activity list; onDestroy removes it again.
        PublicUtils.activityList.add(this);
        context = this;
        findView();
        initParam();
        setListener();
    }

    /**
     * The only loading step is the network fetch of the record for the selected date.
     */
    private void loadData() {
        getLastScoreData();
    }

    /**
     * Reloads each time the page returns to the foreground, so the sections reflect the server's
     * current record rather than the one seen at creation.
     */
    @Override
    protected void onResume() {
        loadData();
        super.onResume();
    }

    // 匹配控件资源
    private void findView() {
        dohomework = (Button) findViewById(R.id.dohomework);
        dohomework2 = (Button) findViewById(R.id.dohomework2);
        dohomework3 = (Button) findViewById(R.id.dohomework3);
        rewordimg = (TextView) findViewById(R.id.rewordimg);
        rewordimg1 = (TextView) findViewById(R.id.rewordimg1);
        rewordimg3 = (TextView) findViewById(R.id.rewordimg3);
        btn_back = (TextView) findViewById(R.id.btn_back);
        homework_detail1 = (TextView) findViewById(R.id.homework_detail1);
        homework_detail2 = (TextView) findViewById(R.id.homework_detail2);
        homework_detail3 = (TextView) findViewById(R.id.homework_detail3);
        homework_unfinish2 = (TextView) findViewById(R.id.homework_unfinish2);
        homework_unfinish1 = (TextView) findViewById(R.id.homework_unfinish1);
        homework_unfinish3 = (TextView) findViewById(R.id.homework_unfinish3);
        dohomework_list1 = (RelativeLayout) findViewById(R.id.dohomework_list1);
        dohomework_list2 = (RelativeLayout) findViewById(R.id.dohomework_list2);
        homework_finish1 = (TextView) findViewById(R.id.homework_finish1);
        homework_finish2 = (TextView) findViewById(R.id.homework_finish2);
        homework_finish3 = (TextView) findViewById(R.id.homework_finish3);
        layout_changerole = (RelativeLayout) findViewById(R.id.layout_changerole);
        homework_res1 = (RelativeLayout) findViewById(R.id.homework_res1);
        homework_res2 = (RelativeLayout) findViewById(R.id.homework_res2);
        homework_res3 = (RelativeLayout) findViewById(R.id.homework_res3);
        headtitle2 = (RelativeLayout) findViewById(R.id.headtitle2);
        dohomework_midline = (ImageView) findViewById(R.id.dohomework_midline);
    }

    // 设置控件监听
    private void setListener() {

        // Sends the list as an Object array, the same form initParam reads back, together with the
        // index, so the next page can rebuild the same selection.
        dohomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectScoreItemIndex", selectScoreItemIndex);
                intent.putExtra("historyList", historyList.toArray());
                intent.setClass(StudentDohomeWorkList.this, StudentDoHomeworkActivity_p1.class);
                startActivity(intent);
            }
        });

        // Differs from the dohomework3 listener only in the type extra, 1 here and 2 there.
        dohomework2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StudentDohomeWorkList.this, StudentDoListenerActivity.class);
                intent.putExtra("scoreId", scoreId);
                intent.putExtra("isadd", isadd);
                intent.putExtra("dateStr", dateStr);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        dohomework3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StudentDohomeWorkList.this, StudentDoListenerActivity.class);
                intent.putExtra("scoreId", scoreId);
                intent.putExtra("isadd", isadd);
                intent.putExtra("dateStr", dateStr);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //语音口语
        layout_changerole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag here means showDataView found the spoken score other than "-1"; when
                // the score is "-1" the tag is true and the row is also made non-clickable.
                if (dohomework.getTag() == null) {
                    PreferencesUtils preferences = PreferencesUtils.getnewInstance(getApplicationContext());
                    // The stored token has '+' and '/' percent-encoded so they survive as literal
                    // characters in the query string, where '+' would otherwise read as a space;
                    // for example "ab+c/d" becomes "ab%2Bc%2Fd".
                    String yzttoken = preferences.getPrvString("yzttoken", "");
                    yzttoken = yzttoken.replace("+", "%2B").replace("/", "%2F");
                    // dicType selects the section on the server page: 0 for spoken here, 1 for
                    // words and 2 for sentences in the two listeners below, which are otherwise
                    // the same.
                    String url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date=" + dateStr + "&dicType=0&yzttoken=" + yzttoken;
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("isadd",isadd);
                    intent.setClass(StudentDohomeWorkList.this, StudentHomeworkListen.class);
                    startActivity(intent);
                }

            }
        });

        //语音单词
        dohomework_list1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag is set to true by showDataView when the word section is 未完成, and reset to
                // null before each evaluation.
                if (dohomework_list1.getTag() == null) {
                    PreferencesUtils preferences = PreferencesUtils.getnewInstance(getApplicationContext());
                    String yzttoken = preferences.getPrvString("yzttoken", "");
                    yzttoken = yzttoken.replace("+", "%2B").replace("/", "%2F");
                    String url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date=" + dateStr + "&dicType=1&yzttoken=" + yzttoken;
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("isadd",isadd);
                    intent.setClass(StudentDohomeWorkList.this, StudentHomeworkListen.class);
                    startActivity(intent);
                }

            }
        });

        //语音句子
        dohomework_list2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag is set to true by showDataView when the sentence section is 未完成, and reset
                // to null before each evaluation.
                if (dohomework_list2.getTag() == null) {
                    PreferencesUtils preferences = PreferencesUtils.getnewInstance(getApplicationContext());
                    String yzttoken = preferences.getPrvString("yzttoken", "");
                    yzttoken = yzttoken.replace("+", "%2B").replace("/", "%2F");
                    String url = ServerUrl.SERVER_URL + "/dealmobile.do?action=redirectPage&type=4&from=android&assign_date=" + dateStr + "&dicType=2&yzttoken=" + yzttoken;
                    Intent intent = new Intent();
                    intent.putExtra("isadd",isadd);
                    intent.putExtra("url", url);
                    intent.setClass(StudentDohomeWorkList.this, StudentHomeworkListen.class);
                    startActivity(intent);
                }

            }
        });
    }

    //初始化参数
    private void initParam() {
        // Requires both extras from the caller. A missing historyList leaves objs null and the
        // loop throws NullPointerException, and an index outside the list throws
        // IndexOutOfBoundsException.
        historyList = new ArrayList<ScoreBean>();
        Object[] objs = (Object[]) (getIntent().getSerializableExtra("historyList"));
        for (Object object : objs) {
            historyList.add((ScoreBean) object);
        }
        selectScoreItemIndex = getIntent().getExtras().getInt("selectScoreItemIndex");
        ScoreBean scoreBean = historyList.get(selectScoreItemIndex);
        dateStr = scoreBean.getDate();

        // A null flag becomes "true" and is written back onto the same record object, so the list
        // forwarded by the dohomework button carries the defaulted value.
        isadd = scoreBean.getIsadd();

        if (isadd == null) {
            isadd = "true";
        }

        scoreBean.setIsadd(isadd);

        // Only the exact string 今天 is replaced with the device's current date in yyyy-MM-dd form;
        // any other date string is used as given.
        if ("今天".equals(dateStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = dateFormat.format(new Date());
        }

    }

    // 获取最近一次作业信息
    private void getLastScoreData() {
        // Resolves the date the same way as initParam, but into a local that shadows the field,
        // reading the record again on each call.
        ScoreBean bean = historyList.get(selectScoreItemIndex);
        String dateStr = bean.getDate();
        if ("今天".equals(dateStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = dateFormat.format(new Date());
        }
        // The Runnable captures a final copy, because the local is reassigned above.
        final String dateFinal = dateStr;
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                // Runs on a ThreadPoolUtils thread, off the main thread. The result map is read
                // for the "scoreBean" and "message" keys.
                Map<String, Object> resMap = HomeWorkService.getscorebydate(StudentDohomeWorkList.this, dateFinal); //网络获取
                // lastscoreBean and scoreId are written on the worker thread and read on the main
                // thread only after the message below is handled.
                lastscoreBean = (ScoreBean) resMap.get("scoreBean"); //响应数据
                String s = (String) resMap.get("message");
                // When no record comes back, scoreId keeps whatever value an earlier fetch left,
                // while showDataView shows the deletion toast.
                if (lastscoreBean != null) {
                    scoreId = lastscoreBean.getId();
                }
                // The message carries result "1" and type 1, which the handler routes to
                // showDataView.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("result", "1");
                bundle.putInt("type", 1);
                message.setData(bundle);
                getDataHandler.sendMessage(message);
            }

        };
        // Returns at once; the views update later, when getDataHandler receives the message.
        ThreadPoolUtils.execute(runable);
    }


    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper,
     * where views may be changed.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Result codes: "500" shows a network error toast and dismisses the dialog, "0" only
            // dismisses it, "1" dispatches on type, and "-1" passes to PublicUtils.SessionOut; a
            // null result does nothing.
            String result = msg.getData().getString("result");
            int type = msg.getData().getInt("type");
            if (result != null) {
                if (result.equals("500")) {
                    Toast.makeText(getApplicationContext(), "网络超时或出错!", 2).show();
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                } else if (result.equals("0")) {
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                } else if (result.equals("1")) {
                    switch (type) {
                        case 1: //展示数据
                            showDataView();
                            break;
                        default:
                            break;
                    }
                } else if (result.equals("-1")) {
                    PublicUtils.SessionOut(context);
                }
            }
        }
    };

    //展示数据
    private void showDataView() {
        // A null record, meaning none was returned for the date, only shows the 作业已被删除 toast and
        // leaves the views as they were.
        if (lastscoreBean != null) {
            // The total score "-1" decides whether the spoken section counts as unfinished; the
            // spoken grade itself comes from getLevel.
            String score = lastscoreBean.getScore();//总分数，判断是否做作业
            String wrod_info = lastscoreBean.getWordDicInfo();   //单词成绩
            String sentence_info = lastscoreBean.getSentenceDicInfo(); //句子成绩
            String reading_info = lastscoreBean.getLevel(); //口语成绩
            //缺省
            homework_unfinish1.setVisibility(View.GONE); //未完成
            homework_unfinish2.setVisibility(View.GONE); //未完成
            homework_unfinish3.setVisibility(View.GONE); //未完成
            homework_finish1.setVisibility(View.GONE); //完成字样
            homework_finish2.setVisibility(View.GONE); //完成字样
            homework_finish3.setVisibility(View.GONE); //完成字样
            homework_res1.setVisibility(View.VISIBLE);
            homework_res2.setVisibility(View.VISIBLE);
            homework_res3.setVisibility(View.VISIBLE);
            rewordimg.setVisibility(View.VISIBLE);
            layout_changerole.setClickable(true); //口语可点击
            // Unfinished spoken work: the button shows 做作业, its tag becomes true, and the spoken
            // row loses both its click and its listener gate.
            if ("-1".equals(score)) {
                // 未完成
                setButtonStaus(dohomework, false);
                dohomework.setTag(true);
                layout_changerole.setClickable(false); //口语不可点击，不能做
                rewordimg3.setVisibility(View.INVISIBLE);
                homework_detail3.setVisibility(View.GONE);
                layout_changerole.setTag(true);
                homework_unfinish3.setText("未完成"); //未完成
                homework_unfinish3.setVisibility(View.VISIBLE);  //未完成标志可见
                homework_res3.setVisibility(View.GONE); // 做的结果不可见
            } else {
                // 已经完成
                layout_changerole.setTag(null);
                dohomework.setTag(null);
                //口语成绩
                homework_res3.setVisibility(View.VISIBLE);
                // All three sections map grades to the same icons: 优 uses ico_dohomeworklis_1, 良
                // uses ico_dohomeworklis_3 and 中 uses ico_dohomeworklis_2. setBounds is required
                // because setCompoundDrawables draws nothing for a drawable without bounds.
                if ("优".equals(reading_info)) {
                    homework_detail3.setVisibility(View.VISIBLE);
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.ico_dohomeworklis_1);
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    rewordimg3.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    rewordimg3.setText("优");
                    rewordimg3.setVisibility(View.VISIBLE);
                } else if ("良".equals(reading_info)) {
                    homework_detail3.setVisibility(View.VISIBLE);
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.ico_dohomeworklis_3);
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    rewordimg3.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    rewordimg3.setText("良");
                    rewordimg3.setVisibility(View.VISIBLE);
                } else if ("中".equals(reading_info)) {
                    homework_detail3.setVisibility(View.VISIBLE);
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.ico_dohomeworklis_2);
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    rewordimg3.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    rewordimg3.setText("中");
                    rewordimg3.setVisibility(View.VISIBLE);
                } else {
                    homework_detail3.setVisibility(View.VISIBLE);
                    homework_finish3.setVisibility(View.VISIBLE); //已完成
                    homework_unfinish3.setVisibility(View.GONE);
                    rewordimg3.setVisibility(View.INVISIBLE);
                }
                // Finished work restyles the button as 再做一次.
                setButtonStaus(dohomework, true);
            }
            // With one row hidden as 无, the separator between the two rows would have nothing to
            // divide.
            if ("无".equals(wrod_info) || "无".equals(sentence_info)) {
                dohomework_midline.setVisibility(View.GONE);//分隔符

            }
            // With neither words nor sentences assigned, the header is hidden and the page
            // forwards straight to StudentDoHomeworkActivity_p1, with isSingle set to true and the
            // same list and index.
            if ("无".equals(wrod_info) && "无".equals(sentence_info)) { //单词和句子都为无
                headtitle2.setVisibility(View.GONE); //全部隐藏
                //跳转到下一节
                Intent intent = new Intent();
                intent.putExtra("selectScoreItemIndex", selectScoreItemIndex);
                intent.putExtra("historyList", historyList.toArray());
                intent.putExtra("isSingle",true);
                intent.setClass(StudentDohomeWorkList.this, StudentDoHomeworkActivity_p1.class);
                startActivity(intent);
            } else {
                // Restores the header, styles the word button as finished and reopens both rows;
                // the checks below then override each section that is unfinished.
                headtitle2.setVisibility(View.VISIBLE); //单词跟句子栏可见
                setButtonStaus(dohomework2, true);
                dohomework_list1.setTag(null);
                dohomework_list2.setTag(null);
                dohomework_list1.setClickable(true);
                dohomework_list2.setClickable(true);
                // An unfinished word section shows 未完成, hides its results and grade, styles its
                // button as 做作业, and blocks the row with a tag of true as well as with
                // setClickable(false).
                if ("未完成".equals(wrod_info)) {
                    dohomework2.setTag(true);
                    setButtonStaus(dohomework2, false);
                    rewordimg.setVisibility(View.INVISIBLE);
                    homework_detail1.setVisibility(View.GONE);
                    dohomework_list1.setVisibility(View.VISIBLE);
                    dohomework_list1.setTag(true);
                    dohomework_list1.setClickable(false);
                    homework_unfinish1.setText("未完成"); //未完成
                    homework_unfinish1.setVisibility(View.VISIBLE);
                    homework_res1.setVisibility(View.GONE);
                } else {
                    //如果为无 整栏都隐藏
                    if ("无".equals(wrod_info)) {
                        dohomework_list1.setVisibility(View.GONE);
                    } else if ("优".equals(wrod_info)) {
                        homework_detail1.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_1);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg.setText("优");
                        rewordimg.setVisibility(View.VISIBLE); //成绩
                        dohomework_list1.setVisibility(View.VISIBLE); //整栏可见
                    } else if ("良".equals(wrod_info)) {
                        homework_detail1.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_3);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg.setText("良");
                        rewordimg.setVisibility(View.VISIBLE);
                        dohomework_list1.setVisibility(View.VISIBLE);
                    } else if ("中".equals(wrod_info)) {
                        homework_detail1.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_2);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg.setText("中");
                        rewordimg.setVisibility(View.VISIBLE);
                        dohomework_list1.setVisibility(View.VISIBLE);

                    } else {
                        homework_detail1.setVisibility(View.VISIBLE);
                        homework_finish1.setVisibility(View.VISIBLE);
                        homework_unfinish1.setVisibility(View.GONE);
                        rewordimg.setVisibility(View.INVISIBLE);
                        dohomework_list1.setVisibility(View.VISIBLE);

                    }
                }
                // Sets the sentence button to the finished style first, so only the 未完成 branch
                // below needs to change it.
                setButtonStaus(dohomework3, true);

                // An unfinished sentence section is handled like the word case, with its own
                // button, row, tag and labels.
                if ("未完成".equals(sentence_info)) {
                    homework_res2.setVisibility(View.GONE);
                    dohomework3.setTag(true);
                    dohomework_list2.setClickable(false);
                    dohomework_list2.setTag(true);
                    setButtonStaus(dohomework3, false);
                    homework_detail2.setVisibility(View.GONE);
                    rewordimg1.setVisibility(View.INVISIBLE);
                    dohomework_list2.setVisibility(View.VISIBLE);
                    homework_unfinish2.setText("未完成");
                    homework_unfinish2.setVisibility(View.VISIBLE);

                } else {
                    //如果是无 整栏隐藏
                    if ("无".equals(sentence_info)) {
                        dohomework_list2.setVisibility(View.GONE);
                    } else if ("优".equals(sentence_info)) {
                        homework_detail2.setVisibility(View.VISIBLE);
                        dohomework_list2.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_1);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg1.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg1.setText("优");
                        rewordimg1.setVisibility(View.VISIBLE);
                    } else if ("中".equals(sentence_info)) {
                        homework_detail2.setVisibility(View.VISIBLE);
                        dohomework_list2.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_2);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg1.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg1.setText("中");
                        rewordimg1.setVisibility(View.VISIBLE);
                    } else if ("良".equals(sentence_info)) {
                        homework_detail2.setVisibility(View.VISIBLE);
                        dohomework_list2.setVisibility(View.VISIBLE);
                        Drawable rightDrawable = getResources().getDrawable(
                                R.drawable.ico_dohomeworklis_3);
                        rightDrawable.setBounds(0, 0,
                                rightDrawable.getMinimumWidth(),
                                rightDrawable.getMinimumHeight());
                        rewordimg1.setCompoundDrawables(null, null,
                                rightDrawable, null);
                        rewordimg1.setText("良");
                        rewordimg1.setVisibility(View.VISIBLE);
                    } else {
                        homework_detail2.setVisibility(View.VISIBLE);
                        homework_finish2.setVisibility(View.VISIBLE);
                        dohomework_list2.setVisibility(View.VISIBLE);
                        homework_unfinish2.setVisibility(View.GONE);
                        rewordimg1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            // Reached when the fetch returned no record for the selected date.
            Toast.makeText(this, "作业已被删除", Toast.LENGTH_LONG).show();
        }
    }

    //设置状态
    private void setButtonStaus(Button button, boolean isdo) {
        if (isdo) {
            button.setBackgroundResource(R.drawable.btn_dohomework2);
            button.setTextColor(getResources().getColor(R.color.titlebar_blue));
            button.setText("再做一次");
        } else {
            button.setBackgroundResource(R.drawable.btn_dohomework1);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setText("做作业");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that onCreate added, so the shared list drops this page once it is
        // destroyed.
        PublicUtils.activityList.remove(this);
        super.onDestroy();
    }
}
