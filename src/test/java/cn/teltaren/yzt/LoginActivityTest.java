/*
 * Drives the login screen end to end through the AppTest helpers. Successful logins are checked by
 * the screen that opens next and by the preferences written; refusals are checked by toasts and by
 * no screen starting.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.yzt.teacher.HomeWorkListActivity;
import cn.teltaren.yzt.util.PreferencesUtils;

/** Log in: each kind of account lands on its screen; refusals; auto-login on the next start. */
public class LoginActivityTest extends AppTest {

	@Test
	public void aStudentWithOneChildReachesTheTabsAndIsLoggedInOnTheNextStart() {
		// loginAs returns the screen reached after login; for this student account it is the tab
		// screen, and the static current child is set.
		assertTrue(loginAs("13800000001") instanceof MainTabActivity);
		assertEquals("101", MainTabActivity.childBean.getChildid());
		PreferencesUtils prefs = PreferencesUtils.getnewInstance(app);
		assertEquals("王小明", prefs.getPrvString("childname", ""));
		assertTrue(prefs.getSysBoolean("autologin", false));

		// Clearing the static child before the restart proves that the second, automatic login
		// sets it again, rather than the first run's value remaining.
		MainTabActivity.childBean = null;
		Activity login = startApp();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.txt_loginname)).getText().toString());
		// There is no click here: with the stored account, the login screen starts the tab screen
		// by itself.
		next(MainTabActivity.class);
		assertEquals("101", MainTabActivity.childBean.getChildid());
	}

	@Test
	public void untickingRememberAndAutoLoginSurvivesTheNextStart() {
		Activity login = startApp();
		click(login.findViewById(R.id.btn_start));
		login = bring(nextIntent());
		type(login, R.id.txt_loginname, "13800000001");
		type(login, R.id.txt_loginpwd, "123456");
		click(login.findViewById(R.id.check_remember)); // unticks 自动登录 too
		click(login.findViewById(R.id.but_login));
		next(MainTabActivity.class);

		login = startApp();
		// The settle gives any automatic login 1.5 s to run; a null next activity then shows that
		// none was started.
		settle(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(((CheckBox) login.findViewById(R.id.check_autologin)).isChecked());
		assertEquals("", text(login, R.id.txt_loginpwd));
	}

	@Test
	public void aTeacherReachesTheHomeworkList() {
		assertTrue(loginAs("13800000003") instanceof HomeWorkListActivity);
		assertEquals("0", PreferencesUtils.getnewInstance(app).getPrvString("childid", ""));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldDoesNotLogIn() {
		Activity login = startApp();
		click(login.findViewById(R.id.btn_start));
		login = bring(nextIntent());
		EditText name = (EditText) login.findViewById(R.id.txt_loginname);
		EditText password = (EditText) login.findViewById(R.id.txt_loginpwd);
		name.setText("13800000001");
		password.setText("654321");
		click(login.findViewById(R.id.but_login));
		waitFor("the refusal", () -> "帐号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));

		// After the reset, the null-toast check covers only the two empty-field attempts. These
		// must be refused silently: no toast, no new screen and no stored user id.
		ShadowToast.reset();
		password.setText("");
		click(login.findViewById(R.id.but_login));
		name.setText("");
		password.setText("123456");
		click(login.findViewById(R.id.but_login));
		settle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", PreferencesUtils.getnewInstance(app).getPrvString("userid", ""));
	}
}
