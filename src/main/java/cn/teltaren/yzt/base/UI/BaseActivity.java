package cn.teltaren.yzt.base.UI;

import android.app.Activity;

/**
 * Common base of the listening-test screens (ready, exam). They set their own content, list
 * themselves in PublicUtils.activityList and keep their own lifecycle work, so it adds nothing
 * to Activity.
 */
public class BaseActivity extends Activity {
}
