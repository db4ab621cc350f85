/*
 * Hosts the app's main screen as a TabActivity with five tabs, each backed by an Intent to a
 * separate activity, and a RadioGroup of buttons that drives tab selection. onCreate builds the
 * intents, then registers the tabs on the TabHost, then checks the first radio button so that the
 * matching tab shows. The TabHost and RadioGroup are held in static fields, so changTag and
 * getCurrTag can switch or read the tab from other classes. Pressing back twice within two
 * seconds, or choosing the options menu item and confirming, shuts the app down through
 * PublicUtils.
 */
package cn.teltaren.yzt;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import cn.teltaren.yzt.homework.Score2Activity;
import cn.teltaren.yzt.student.listenTest.ListenTestTabActivity;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import cn.teltaren.yzt.user.StudentAccountActivity;
import cn.teltaren.yzt.user.StudentStudyActivity;
import cn.teltaren.yzt.user.UserSaxHandler;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;

public class MainTabActivity extends TabActivity implements OnCheckedChangeListener{


    public static final String TAB_TAG_APPMENU ="tab_tag_appmenu";
    public static final String TAB_TAG_listenMENU ="tab_listen_appmenu";
    public static final String TAB_TAG_HISTORY ="tab_tag_history";
    public static final String TAB_TAG_SCORE ="tab_tag_score";
    public static final String TAB_TAG_HOMEWORKINDEX ="tab_tag_homeworkindex";
    /**
     * Static so that the static tab methods can reach it; it is null until setupIntent runs in
     * onCreate.
     */
    private static TabHost mTabHost;
    private Intent mAppMenuIntent;
    private Intent StudentAccount;
    private Intent listentestAccount;
    private Intent mHistoryIntent;
    private Intent mScoreIntent;
    /**
     * Written only by changTag; getCurrTag reads the TabHost instead.
     */
    private static String currTag = "";
    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press always shows the toast.
     */
    private long mExitTime;
    private static RadioGroup mainTab;
    private Context context;
    private PreferencesUtils preferences;
    /**
     * Shared child record; if it is still null when onCreate runs, the session is treated as
     * ended.
     */
    public static ChildBean childBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maintab);
        PublicUtils.activityList.add(this);
        context = this;
        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        // The listener is registered before any button is checked below, so that check already
        // switches the tab.
        mainTab.setOnCheckedChangeListener(this);
        preferences = PreferencesUtils.getnewInstance(context);
        // Must run before setupIntent, which hands these intents to the tab specs.
        prepareIntent();
        setupIntent();
        // Checking child 0 fires onCheckedChanged, which selects the tab mapped to that button's
        // id.
        RadioButton type = (RadioButton) mainTab.getChildAt(0);
        type.setChecked(true);

        // Runs after the tabs are built, so the screen is set up even when the session is reported
        // as ended.
        if (childBean == null) {
            PublicUtils.SessionOut(context);
        }
    }
    /**
     *
     * （切换主面版Tab）.
     *
     * @param tag
     */
    public static void changTag(String tag) {
        // Needs onCreate to have run, because mTabHost is null before then.
        currTag = tag;
        mTabHost.setCurrentTabByTag(tag);
    }
    /**
     *
     * （获取当前tag）.
     *
     * @return
     */
    public static String getCurrTag() {
        // Reads the live TabHost rather than currTag, so it also reflects switches made through
        // the radio buttons.
        return mTabHost.getCurrentTabTag();
    }

    /**
     *
     * (准备Tab栏的Intent).
     *
     */
    private void prepareIntent() {

        String loginxml = preferences.getPrvString("logininfo",
                "");
        UserSaxHandler handler = (UserSaxHandler) PublicUtils.getHandler(new UserSaxHandler(), loginxml);
        handler.getmUserBean();

        // The field names do not follow the targets: the score intent opens
        // HomeworkIndexActivity_p1, the history intent opens Score2Activity and the app-menu
        // intent opens StudentStudyActivity.
        mScoreIntent = new Intent(this, HomeworkIndexActivity_p1.class);
        mHistoryIntent = new Intent(this, Score2Activity.class);
        mAppMenuIntent = new Intent(this, StudentStudyActivity.class);
        StudentAccount = new Intent(this, StudentAccountActivity.class);
        listentestAccount = new Intent(this, ListenTestTabActivity.class);

    }

    /**
     *
     * (创建Tab标签).
     *
     */
    private void setupIntent() {
        // Tabs are added in this order, so index 0 is the score tab. Each tag must match one that
        // onCheckedChanged selects.
        mTabHost = getTabHost();
        TabHost localTabHost = mTabHost;
        localTabHost.addTab(buildTabSpec(TAB_TAG_SCORE, R.string.tab_score, R.drawable.ico_item,
                mScoreIntent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_HISTORY, R.string.tab_history, R.drawable.ico_item,
                mHistoryIntent));
        localTabHost.addTab(buildTabSpec(TAB_TAG_APPMENU, R.string.tab_appmenu, R.drawable.ico_item,
                mAppMenuIntent));
        // The listen-test tab reuses the app-menu label string.
        localTabHost.addTab(buildTabSpec(TAB_TAG_listenMENU, R.string.tab_appmenu, R.drawable.ico_item,
                listentestAccount));
        localTabHost.addTab(buildTabSpec(TAB_TAG_HOMEWORKINDEX, R.string.tab_dohomeworkindex, R.drawable.ico_item,
                StudentAccount));
    }

    /**
     * The label comes from a string resource and the icon from a drawable resource; the intent's
     * activity becomes the tab content.
     */
    private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon)).setContent(content);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to a tab tag, and the mapping does not follow the names. For
        // example, but_history shows the StudentStudyActivity tab and but_appmenu shows the
        // StudentAccountActivity tab. Ids that are not listed are ignored.
        switch (checkedId) {
            case R.id.but_score:
                mTabHost.setCurrentTabByTag(TAB_TAG_SCORE);
                break;
            case R.id.but_dohomework:
                mTabHost.setCurrentTabByTag(TAB_TAG_HISTORY);
                break;
            case R.id.but_history:
                mTabHost.setCurrentTabByTag(TAB_TAG_APPMENU);
                break;
            case R.id.but_listentest:
                mTabHost.setCurrentTabByTag(TAB_TAG_listenMENU);
                break;
            case R.id.but_appmenu:
                mTabHost.setCurrentTabByTag(TAB_TAG_HOMEWORKINDEX);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, so the system's default back handling, which would finish the
        // activity, is skipped.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: the first press at time t shows the toast and records t. A second press at
            // t+1500 ms exits, while a press at t+2500 ms shows the toast again and restarts the
            // two-second window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                PublicUtils.closeSystem();
                PublicUtils.cleanCache();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     *
     * （菜单）.
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item with id 1 in group 0; onOptionsItemSelected does not check the id.
        menu.add(0, 1, 1, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item opens this confirmation dialog.
        CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
        resultBuilder.setTitle("温馨提示");
        resultBuilder.setMessage("确定要退出吗?                ");
        // The negative button carries the confirm label and exits the app; the positive button
        // carries the cancel label and only closes the dialog.
        resultBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                PublicUtils.closeSystem();
            }
        });
        resultBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        resultBuilder.create().show();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate, so the shared activity list does not keep this destroyed
        // activity.
        PublicUtils.activityList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
