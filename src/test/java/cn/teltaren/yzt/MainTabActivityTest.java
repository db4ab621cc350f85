/*
 * Drives the student's main tab screen after logging in with a mobile number. It clicks each tab
 * button and checks the class of the activity the tab host then shows. It also exercises the two
 * exit paths: two Back presses, and the menu's confirm dialog. Results are read only through
 * views, toasts and dialogs that the Robolectric shadows record.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.yzt.homework.Score2Activity;
import cn.teltaren.yzt.student.listenTest.ListenTestTabActivity;
import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import cn.teltaren.yzt.user.StudentAccountActivity;
import cn.teltaren.yzt.user.StudentStudyActivity;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;

/** The student's main tabs: five tabs, exit from the menu or by pressing Back twice. */
public class MainTabActivityTest extends AppTest {

	@Test
	public void theFiveTabsSwitchAsTheirButtonsSay() {
		MainTabActivity tabs = (MainTabActivity) loginAs("13800000001");
		// Each row is a tab button's view id and the class of the activity expected after clicking
		// it. The rows are Object arrays so ids and classes can share one table, which is why the
		// loop casts the id to Integer.
		Object[][] pairs = { { R.id.but_dohomework, Score2Activity.class },
				{ R.id.but_history, StudentStudyActivity.class },
				{ R.id.but_listentest, ListenTestTabActivity.class },
				{ R.id.but_appmenu, StudentAccountActivity.class },
				{ R.id.but_score, HomeworkIndexActivity_p1.class } };
		for (Object[] pair : pairs) {
			click(tabs.findViewById((Integer) pair[0]));
			// assertEquals on classes needs the exact class, so a subclass of the expected
			// activity would fail.
			assertEquals(pair[1], tabScreen(tabs).getClass());
		}
		// no update on the server: the home tab offers none
		settle(1000);
		// Only the type is checked, and instanceof on a null dialog is false, so having no dialog
		// at all also passes.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogUpdate);
	}

	@Test
	public void backTwiceOrTheMenuExits() {
		MainTabActivity tabs = (MainTabActivity) loginAs("13800000001");
		// The first Back press only shows the toast and leaves the activity running. The second
		// press, with no other key in between, finishes it.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());

		// The first instance is already finishing, so a new one is brought up from an Intent
		// instead of reusing it.
		tabs = (MainTabActivity) bring(new Intent(app, MainTabActivity.class));
		shadowOf(tabs).clickMenuItem(1);
		// Here the button ids run opposite to their labels, so any change to the dialog layout
		// must keep positiveButton as the one that leaves the activity running.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)); // 取消
		assertFalse(tabs.isFinishing());
		shadowOf(tabs).clickMenuItem(1);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton)); // 确定
		assertTrue(tabs.isFinishing());
	}
}
