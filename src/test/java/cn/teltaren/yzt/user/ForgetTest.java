/*
 * Walks the forgot-password and forgot-account screens from the login screen by typing and
 * clicking as a user would, then checks the toasts, dialogs and screen text the app shows and the
 * rows the stub server's Store holds. The SMS code is read back from the Store's smscodes rows for
 * the mobile, so a test can type either the issued code or one sure to differ from it. Each test
 * starts from loginScreen.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import stubserver.Store;

/** Forgot password (an SMS code, then a new password) and forgot account (by the child's name). */
public class ForgetTest extends AppTest {

	/**
	 * Starts the app on its first screen, presses its start button and brings up the activity of
	 * the Intent that press fired; the tests use that activity as the login screen.
	 */
	private Activity loginScreen() {
		Activity guide = startApp();
		click(guide.findViewById(R.id.btn_start));
		return bring(nextIntent());
	}

	@Test
	public void aNewPasswordWithTheSmsCode() {
		click(loginScreen().findViewById(R.id.lab_forgetpwd));
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.txt_mobile, "13800000002");
		click(forget.findViewById(R.id.but_code));
		toast("短信验证码已发送，请查收!");
		// While a code is out, the code button stays disabled.
		assertTrue(!forget.findViewById(R.id.but_code).isEnabled());
		type(forget, R.id.txt_code, Store.str(Store.first("smscodes", "mobile", "13800000002"), "code"));
		type(forget, R.id.txt_newpwd, "abc-123");
		click(forget.findViewById(R.id.but_submit));
		toast("操作成功");
		assertEquals("abc-123", Store.str(Store.first("users", "mobile", "13800000002"), "password"));
	}

	@Test
	public void anUnknownMobileOrAWrongCodeIsRefused() {
		click(loginScreen().findViewById(R.id.lab_forgetpwd));
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.txt_mobile, "13900000009");
		click(forget.findViewById(R.id.but_code));
		toast("号码13900000009不属于语智通用户，请重新输入!");
		type(forget, R.id.txt_mobile, "13800000002");
		click(forget.findViewById(R.id.but_code));
		toast("短信验证码已发送，请查收!");
		String code = Store.str(Store.first("smscodes", "mobile", "13800000002"), "code");
		// Picks a code that cannot equal the issued one: an issued 000000 gets 111111, and any
		// other code gets 000000.
		type(forget, R.id.txt_code, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.txt_newpwd, "abc-123");
		click(forget.findViewById(R.id.but_submit));
		toast("验证码不正确或已过期，请重新获取!");
		// The refused reset leaves the stored password at its earlier value.
		assertEquals("123456", Store.str(Store.first("users", "mobile", "13800000002"), "password"));
	}

	@Test
	public void theAccountIsFoundByTheChildsName() {
		click(loginScreen().findViewById(R.id.lab_forgetaccount));
		ForgetAccountActivity forget = next(ForgetAccountActivity.class);
		type(forget, R.id.txt_name, "李小同");
		click(forget.findViewById(R.id.btn_submit));
		View result = forget.findViewById(R.id.layout_result);
		// The result pane fills in only after the server answers, so the test waits for it instead
		// of checking at once.
		waitFor("the result", () -> result.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("一年级(2)班", "李小同", "138****0002"), texts(forget.findViewById(R.id.layout_center)));

		// The same screen takes the second search after the back button.
		click(forget.findViewById(R.id.btn_back));
		type(forget, R.id.txt_name, "无此人");
		click(forget.findViewById(R.id.btn_submit));
		waitFor("the not-found prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertEquals("很抱歉，找不到姓名为【无此人】的用户，如有问题请拨打400-555-0100咨询。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}
}
