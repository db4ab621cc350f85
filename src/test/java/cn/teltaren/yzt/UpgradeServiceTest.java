/*
 * Follows an offered update from the launcher to the installer. The server is told to offer
 * version 1.1, the launcher's prompt is answered and the user logs in. The home tab then shows a
 * DialogUpdate, whose button starts UpgradeService, which the test runs by hand. Type 0 shows a
 * close control; type 1 hides it. A good download ends in an ACTION_VIEW Intent for the APK, and a
 * failed one ends in a notification text.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;

/** An update that the server offers: the home tab's DialogUpdate, then UpgradeService downloads it. */
public class UpgradeServiceTest extends AppTest {

	/** Offers version 1.1 of the given kind, answers the start's prompt and logs in to the home tab. */
	private DialogUpdate offered(String type, String url, int startButton) {
		// The notes carry a two-character backslash-n; the first test expects the dialog to show
		// it as a real line break.
		offerUpdate("1.1", url, "1. 修复录音\\n2. 更快", type);
		// setup takes the launcher through create, start and resume. startButton picks which of
		// its prompt's buttons is pressed, and the test continues from the next Intent either way.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the start's prompt", () -> ShadowDialog.getLatestDialog() != null);
		click(ShadowDialog.getLatestDialog().findViewById(startButton));
		Activity login = bring(nextIntent());
		click(login.findViewById(R.id.btn_start));
		// The screen after the prompt has a start button that leads to the login form.
		login = bring(nextIntent());
		((EditText) login.findViewById(R.id.txt_loginname)).setText("13800000001");
		((EditText) login.findViewById(R.id.txt_loginpwd)).setText("123456");
		click(login.findViewById(R.id.but_login));
		// The login has to land on the home tab, because the update dialog is awaited there.
		assertTrue(tabScreen(next(MainTabActivity.class)) instanceof HomeworkIndexActivity_p1);
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
		return (DialogUpdate) ShadowDialog.getLatestDialog();
	}

	/** Runs the service that the dialog started. */
	private void runUpgrade(Dialog update) {
		// Drains the started-service queue, so the next entry taken is the one the update button
		// starts. The empty loop body only consumes entries.
		while (shadowOf(app).getNextStartedService() != null) {
			// the services that the start and the login started
		}
		click(update.findViewById(R.id.btn_update));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the service is created and given start id
		// 1 here.
		Robolectric.buildService(UpgradeService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void theHomeTabOffersTheUpdateAndTheApkGoesToTheInstaller() throws Exception {
		DialogUpdate update = offered("0", "/media/speaking.apk", R.id.positiveButton);
		assertEquals("发现新版本V1.1", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("1. 修复录音\n2. 更快", ((TextView) update.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, update.findViewById(R.id.view_close).getVisibility());
		runUpgrade(update);
		assertTrue(!update.isShowing());
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled, since a lambda can
		// capture only effectively final locals.
		waitFor("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
		// An APK is a ZIP archive, and ZIP files begin with these two bytes, so only they are
		// checked.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
	}

	@Test
	public void aForcedUpdateCannotBeClosedAndAFailedDownloadSaysSo() {
		DialogUpdate update = offered("1", "/media/gone", R.id.negativeButton);
		assertEquals(View.GONE, update.findViewById(R.id.view_close).getVisibility());
		runUpgrade(update);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the failure notice", () -> {
			// The progress notification uses RemoteViews, so it is inflated with apply to read its
			// text view. The wait ends once that text reads the failure message.
			Notification n = shadowOf(notices).getNotification(289339);
			return n != null && "下载失败".equals(((TextView) n.contentView.apply(app, null)
					.findViewById(R.id.update_notification_progresstext)).getText().toString());
		});
		// A failed download must not start the installer.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
