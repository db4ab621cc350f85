/*
 * Starts MainActivity under different conditions and follows where it leads: the guide and login
 * on a first run, an update dialog whose buttons start the download service or end the start, a
 * link carrying an AES-encrypted mobile number, and a cached notice text. Successive update
 * dialogs are told apart by remembering the last one returned.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.util.AES256Encryption;
import cn.teltaren.yzt.util.PublicUtils;

/** Start: probe, update check, guide on the first run, login; a link from another app; a cached notice. */
public class MainActivityTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity guide = bring(nextIntent());
		// The loading label shows the up-to-date message because this test offers no version.
		assertEquals("版本已是最新...", ((TextView) main.findViewById(R.id.lab_loading)).getText().toString());
		assertTrue(guide instanceof GuideActivity);
		click(guide.findViewById(R.id.btn_start));
		next(LoginActivity.class);
		// On a second start the guide is skipped and login comes up directly, and no dialog has
		// been shown in the whole test.
		assertTrue(startApp() instanceof LoginActivity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anUpdateIsOfferedAtStart() {
		// The remark's "||" separators become line breaks in the prompt, as the expected message
		// shows.
		JsonObject version = offerUpdate("1.1", "/media/speaking.apk", "修复录音||更快", "0");
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog prompt = prompt();
		assertEquals("发现新版本：1.1\n修复录音\n更快", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
		click(prompt.findViewById(R.id.negativeButton)); // 立即安装
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
		// The service gets the offered url in its downurl extra, which is checked only by its
		// suffix.
		assertTrue(service.getStringExtra("downurl").endsWith("/media/speaking.apk"));
		next(GuideActivity.class);

		// "取消" goes on to the app for a normal update, and leaves it for a forced one
		Robolectric.buildActivity(MainActivity.class).setup();
		click(prompt().findViewById(R.id.positiveButton));
		next(GuideActivity.class);
		// Changing the type on the row the store holds turns the next start's check into a forced
		// update.
		version.addProperty("type", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(prompt().findViewById(R.id.positiveButton));
		assertTrue(main.isFinishing());
		// For a forced update, cancelling finishes the start screen and opens nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Holds the last dialog that prompt returned, so each call waits for a newer one instead of
	 * returning the same prompt again.
	 */
	private Dialog shown;

	/** The next update prompt that the start shows. */
	private Dialog prompt() {
		waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != shown
				&& ShadowDialog.getLatestDialog().isShowing());
		return shown = ShadowDialog.getLatestDialog();
	}

	@Test
	public void aLinkFromAnotherAppLogsStraightIn() throws Exception {
		// Encrypts the mobile with AES/ECB/PKCS5 under the app's key and hex-encodes it, which is
		// how the link's mobile parameter carries it.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES256Encryption.initkey(), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : aes.doFinal("13800000001".getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yzt://login?mobile=" + hex));
		Robolectric.buildActivity(MainActivity.class, link).setup();
		LoginActivity login = next(LoginActivity.class);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.txt_loginname)).getText().toString());
		// The filled-in number then logs in on its own and reaches the tab screen for child 101.
		next(MainTabActivity.class);
		assertEquals("101", MainTabActivity.childBean.getChildid());

		// a value that does not decrypt with the key leaves the empty login screen
		link = new Intent(Intent.ACTION_VIEW, Uri.parse("yzt://login?mobile=886B4F73A1C2E3D4F5061728394A5B6C"));
		Robolectric.buildActivity(MainActivity.class, link).setup();
		login = next(LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.txt_loginname)).getText().toString());
		settle(500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCachedNoticeOpensWithItsText() {
		PublicUtils.logMessageCache = "明天上午停课";
		// With a notice text cached, this NEW_TASK intent leads the start to the notice screen,
		// which shows that text.
		Intent fromNotice = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Robolectric.buildActivity(MainActivity.class, fromNotice).setup();
		PushNotificationActivity notice = next(PushNotificationActivity.class);
		assertEquals("明天上午停课", ((TextView) notice.findViewById(R.id.tv_notification)).getText().toString());
	}
}
