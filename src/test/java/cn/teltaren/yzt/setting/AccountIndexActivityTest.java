/*
 * Logs in as teacher 13800000004, picks the first role on the chooser and opens the account screen
 * from the homework list. It then clicks each row in turn and checks its result: the profile
 * screen, the role chooser, the phone and chat intents, the update dialog, and the logout that
 * clears the saved login.
 */
package cn.teltaren.yzt.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.LoginActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.SelectChildActivity;
import cn.teltaren.yzt.teacher.HomeWorkListActivity;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import cn.teltaren.yzt.util.PreferencesUtils;

/** The teacher's account screen: profile, switch role, support, update check, log out. */
public class AccountIndexActivityTest extends AppTest {

	private static void confirm() {
		// In these confirm dialogs, negativeButton is the one that goes on with the action: the
		// role chooser or the login screen follows.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
	}

	@Test
	public void theTeachersAccountDoesWhatItOffers() {
		Activity select = loginAs("13800000004");
		click(((ViewGroup) select.findViewById(R.id.grid_top)).getChildAt(0));
		click(next(HomeWorkListActivity.class).findViewById(R.id.btn_me));
		AccountIndexActivity account = next(AccountIndexActivity.class);
		assertEquals("周老师", ((TextView) account.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("0", ((TextView) account.findViewById(R.id.txt_beans)).getText().toString());

		click(account.findViewById(R.id.layout_userinfo));
		assertEquals("周老师", ((TextView) next(AccountInfoActivity.class).findViewById(R.id.txt_name)).getText().toString());
		click(account.findViewById(R.id.layout_changerole));
		confirm();
		SelectChildActivity roles = next(SelectChildActivity.class);
		// [当前] marks the teacher platform as the current role, next to the child 周一一.
		assertEquals(Arrays.asList("老师平台", "[当前]", "周一一"), texts(roles.findViewById(R.id.grid_top)));
		click(account.findViewById(R.id.layout_contacts));
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		click(account.findViewById(R.id.contact_qq));
		assertEquals("mqqwpa", nextIntent().getData().getScheme());

		// The server is set to offer version 2.0 with flag "1". With this offer, the dialog's
		// title names V2.0 and view_close is GONE.
		offerUpdate("2.0", "/media/speaking.apk", "新版", "1");
		click(account.findViewById(R.id.setting_checkupdate_div));
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
		DialogUpdate update = (DialogUpdate) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本V2.0", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(View.GONE, update.findViewById(R.id.view_close).getVisibility());
		update.dismiss();

		click(account.findViewById(R.id.btn_logout));
		confirm();
		next(LoginActivity.class);
		PreferencesUtils prefs = PreferencesUtils.getnewInstance(app);
		// Logout turns autologin off and empties the saved password. The defaults true and "x"
		// show that both values were actually written.
		assertFalse(prefs.getSysBoolean("autologin", true));
		assertEquals("", prefs.getPrvString("password", "x"));
	}
}
