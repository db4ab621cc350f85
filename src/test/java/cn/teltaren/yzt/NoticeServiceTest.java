/*
 * Checks the background poller that turns server homework, scores and notices into notifications.
 * A login starts NoticeService; the test takes that start Intent from the shadow application's
 * queue and runs the service itself. It then waits for each notification by its id. Before each
 * test the default time zone is moved so the current instant reads noon and the server store is
 * reset, so rows one test adds do not reach the next; the zone is put back afterwards.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubserver.Store;

/** NoticeService polls homework, scores and notices and posts them; a notice opens the main tabs. */
public class NoticeServiceTest extends AppTest {
	/**
	 * Captured when the test object is built, before atNoon changes it, so restoreZone can put
	 * back the JVM-wide default.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private NotificationManager notices;

	/** The service polls from 7 to 23 o'clock only: these tests run at noon of a zone. */
	@Before
	public void atNoon() {
		// Picks an offset that makes the local hour 12. At 03:xx UTC it gives GMT+9, and at 20:xx
		// UTC it gives GMT-8. Minutes are not adjusted, so local time falls between 12:00 and
		// 12:59.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		Store.reset();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The NoticeService that the login started, run. */
	private ServiceController<NoticeService> poller() {
		Intent started;
		// Skips the other services the login started until it reaches the NoticeService one. The
		// loop assumes such a start is queued: with none left, the null Intent fails the test.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!NoticeService.class.getName().equals(started.getComponent().getClassName()));
		// Runs the service's lifecycle directly with start id 1. Later polls in the same test call
		// startCommand again with higher start ids.
		return Robolectric.buildService(NoticeService.class, started).create().startCommand(0, 1);
	}

	private Notification notice(int id) {
		// Notifications arrive asynchronously, so this waits until the given id is posted. The ids
		// checked in these tests are 1, 2, 7, 10 and 13.
		waitFor("notice " + id, () -> shadowOf(notices).getNotification(id) != null);
		return shadowOf(notices).getNotification(id);
	}

	private static String text(Notification n) {
		// Title and text are joined with a bar so that one assertEquals checks both.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void todaysHomeworkScoresAndNoticesAreNotifiedAndANoticeOpensTheTabs() {
		// three more children in the class: four homework notices, none in the place of the score's
		for (int i = 3; i < 6; i++) {
			JsonObject child = Store.first("children", "childid", "201").deepCopy();
			child.addProperty("childid", "20" + i);
			child.addProperty("childname", "李" + i);
			Store.rows("children").add(child);
		}
		Activity select = loginAs("13800000002");
		click(((ViewGroup) select.findViewById(R.id.grid_top)).getChildAt(0));
		next(MainTabActivity.class);
		poller();
		assertEquals("您今天有新的作业|李大同：Unit 1 Hello", text(notice(7)));
		assertEquals("您今天有新的作业|李5：Unit 1 Hello", text(notice(13)));
		assertEquals("您今天的作业已评分|李大同：Unit 1 Hello 65分", text(notice(10)));
		Notification service = notice(1);
		assertEquals("系统通知|本周六上午系统维护两小时", text(service));

		// The notice's PendingIntent is unwrapped to its saved Intent and launched, to check the
		// screen a tap would open.
		Activity shown = bring(shadowOf(service.contentIntent).getSavedIntent());
		assertEquals("系统通知", ((TextView) shown.findViewById(R.id.lab_title)).getText().toString());
		assertEquals("本周六上午系统维护两小时", ((TextView) shown.findViewById(R.id.tv_notification)).getText().toString());
		click(shown.findViewById(R.id.btn_action));
		next(MainTabActivity.class);
	}

	@Test
	public void laterPollsBringOnlyWhatIsNewAndAFailedOneNothing() {
		loginAs("13800000001");
		ServiceController<NoticeService> poller = poller();
		notice(7);
		notice(1);
		// Cleared so the next poll can be judged only by what it posts itself.
		notices.cancelAll();

		JsonObject news = new JsonObject();
		news.addProperty("id", "2");
		news.addProperty("notice_title", "放假通知");
		news.addProperty("notice", "元旦放假一天");
		news.addProperty("mobile", "");
		Store.rows("notices").add(news);
		// A new start command is a new poll. Homework 7 and notice 1 were already posted and must
		// not come back; only the added notice with id 2 should appear.
		poller.startCommand(0, 2);
		assertEquals("放假通知|元旦放假一天", text(notice(2)));
		assertNull(shadowOf(notices).getNotification(7));
		assertNull(shadowOf(notices).getNotification(1));
		notices.cancelAll();

		// the account's mobile changed elsewhere: the server no longer knows the stored one
		Store.first("users", "mobile", "13800000001").addProperty("mobile", "13900000001");
		poller.startCommand(0, 3);
		// After the mobile change the stored login no longer matches the server. The settle gives
		// the failed poll time to post anything before the count is checked.
		settle(1500);
		assertEquals(0, shadowOf(notices).getAllNotifications().size());
	}
}
