/*
 * Drives the account tab reached from the tab bar's menu button, and the account-info, password
 * and mobile screens it leads to, with the stub server's Store standing as the server. Prompts are
 * answered with confirm, and each change is checked both on screen and in the Store or in
 * preferences. The password and mobile tests end by logging in with the new values, so a login
 * that reaches MainTabActivity proves the change.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.LoginActivity;
import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.SelectChildActivity;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.setting.AccountInfoActivity;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.PreferencesUtils;
import stubserver.Store;

/** The student's account tab, account info, and changing the password or the mobile. */
public class StudentAccountActivityTest extends AppTest {

	/**
	 * Presses the tab bar's menu button and returns the activity now shown in the tab, which is
	 * the account tab.
	 */
	private Activity accountTab(Activity tabs) {
		click(tabs.findViewById(R.id.but_appmenu));
		return tabScreen((MainTabActivity) tabs);
	}

	/** Answers the app's prompt with "确定". */
	private static void confirm(String message) {
		// Waits until the latest dialog is showing with a message that starts with the given text;
		// the confirming choice is the view with id negativeButton.
		waitFor(message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
						.startsWith(message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
	}

	@Test
	public void theAccountTabDoesWhatItOffers() {
		Activity select = loginAs("13800000002");
		// This mobile has two children, and the first one in the grid is chosen.
		click(((ViewGroup) select.findViewById(R.id.grid_top)).getChildAt(0));
		Activity account = accountTab(next(MainTabActivity.class));
		assertEquals("李大同", ((TextView) account.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("三年级(1)班", ((TextView) account.findViewById(R.id.txt_classes)).getText().toString());
		assertEquals("成长值:10", ((TextView) account.findViewById(R.id.text_score)).getText().toString());

		click(account.findViewById(R.id.layout_changerole));
		confirm("确定要切换角色吗？");
		SelectChildActivity children = next(SelectChildActivity.class);
		// The child list marks the current child right after its name.
		assertEquals(Arrays.asList("李大同", "[当前]", "李小同"), texts(children.findViewById(R.id.grid_top)));

		click(account.findViewById(R.id.layout_userinfo));
		AccountInfoActivity info = next(AccountInfoActivity.class);
		assertEquals("李大同", ((TextView) info.findViewById(R.id.txt_name)).getText().toString());
		// Beans are hidden for this user, while the user in the password test shows 120.
		assertEquals(View.GONE, info.findViewById(R.id.layout_beans).getVisibility());

		click(account.findViewById(R.id.contact_phone));
		Intent call = nextIntent();
		// The phone contact opens a direct call to the support number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4005550100", call.getDataString());
		click(account.findViewById(R.id.contact_qq));
		assertEquals("mqqwpa", nextIntent().getData().getScheme());
		click(account.findViewById(R.id.setting_cleancache_div));
		assertEquals("恭喜！清除缓存成功", ShadowToast.getTextOfLatestToast());
		click(account.findViewById(R.id.setting_question));
		StudentWebDetailActivity help = next(StudentWebDetailActivity.class);
		assertEquals("帮助", ((TextView) help.findViewById(R.id.txt_title)).getText().toString());

		ToggleButton sms = (ToggleButton) account.findViewById(R.id.check_msg);
		assertTrue(sms.isChecked());
		// Switching the toggle off stores noSms as 1 both on the server's user row and in local
		// preferences.
		click(sms);
		toast("关闭成功");
		assertEquals("1", Store.str(Store.first("users", "userid", "2"), "noSms"));
		assertEquals("1", PreferencesUtils.getnewInstance(app).getPrvString("noSms", ""));

		click(account.findViewById(R.id.setting_checkupdate_div));
		// With no update offered, a second of settling brings no update dialog; offerUpdate then
		// makes the same click show one.
		settle(1000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogUpdate);
		offerUpdate("1.2", "/media/speaking.apk", "", "0");
		click(account.findViewById(R.id.setting_checkupdate_div));
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
		// The update dialog is closed so that the logout prompt that follows becomes the latest
		// dialog.
		ShadowDialog.getLatestDialog().dismiss();

		click(account.findViewById(R.id.btn_logout));
		confirm("确定要退出登录吗？");
		LoginActivity login = next(LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.txt_loginpwd)).getText().toString());
		// The default of true is passed here, so false must have been stored on logout.
		assertFalse(PreferencesUtils.getnewInstance(app).getSysBoolean("autologin", true));
		settle(500);
		// Nothing else starts after logout, so no automatic login follows.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewPasswordAfterTheOldOneIsUsedByTheNextLogin() {
		Activity account = accountTab(loginAs("13800000001"));
		click(account.findViewById(R.id.layout_userinfo));
		AccountInfoActivity info = next(AccountInfoActivity.class);
		assertEquals(Arrays.asList("王小明家长", "120", "13800000001"), Arrays.asList(
				((TextView) info.findViewById(R.id.txt_name)).getText().toString(),
				((TextView) info.findViewById(R.id.txt_beans)).getText().toString(),
				((TextView) info.findViewById(R.id.txt_mobile)).getText().toString()));
		click(info.findViewById(R.id.layout_pwd));
		EditPwdActivity edit = next(EditPwdActivity.class);
		// A wrong old password is tried first and refused, and only then is the right one typed.
		type(edit, R.id.txt_oldpwd, "654321");
		type(edit, R.id.txt_newpwd, "abc-123");
		type(edit, R.id.txt_confirmpwd, "abc-123");
		click(edit.findViewById(R.id.but_submit));
		toast("原密码不正确！");
		type(edit, R.id.txt_oldpwd, "123456");
		click(edit.findViewById(R.id.but_submit));
		confirm("密码修改成功，请重新登录.");
		logIn(next(LoginActivity.class), "13800000001", "abc-123");
	}

	/**
	 * next(MainTabActivity.class) reaching the tab screen is the check that the login worked.
	 */
	private void logIn(Activity login, String mobile, String password) {
		type(login, R.id.txt_loginname, mobile);
		type(login, R.id.txt_loginpwd, password);
		click(login.findViewById(R.id.but_login));
		next(MainTabActivity.class);
	}

	@Test
	public void aNewMobileWithItsSmsCodeIsUsedByTheNextLogin() {
		Activity account = accountTab(loginAs("13800000001"));
		click(account.findViewById(R.id.layout_userinfo));
		click(next(AccountInfoActivity.class).findViewById(R.id.layout_mobile));
		EditAccountActivity edit = next(EditAccountActivity.class);
		type(edit, R.id.txt_mobile, "13800000002");
		click(edit.findViewById(R.id.but_code));
		// A mobile already held by another user is refused before any code is sent.
		toast("号码13800000002已存在，请重新输入!");
		type(edit, R.id.txt_mobile, "13900000001");
		click(edit.findViewById(R.id.but_code));
		toast("短信验证码已发送，请查收!");
		String code = Store.str(Store.first("smscodes", "mobile", "13900000001"), "code");
		// Types a code that cannot match, as the forgot-password test does, and types the issued
		// code afterwards.
		type(edit, R.id.txt_code, code.equals("000000") ? "111111" : "000000");
		click(edit.findViewById(R.id.but_submit));
		toast("验证码不正确或已过期，请重新获取!");
		type(edit, R.id.txt_code, code);
		click(edit.findViewById(R.id.but_submit));
		confirm("帐号修改成功，请重新登录!");
		logIn(next(LoginActivity.class), "13900000001", "123456");
		// The old mobile no longer finds any user.
		assertNull(Store.first("users", "mobile", "13800000001"));
	}
}
