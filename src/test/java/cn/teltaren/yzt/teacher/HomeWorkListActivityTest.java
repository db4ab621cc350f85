/*
 * Tests the teacher's homework list under Robolectric against the stub server's Store. It covers
 * the all and unchecked tabs, paging of 20 rows with a load-more footer, pull to refresh, the
 * report WebView and the row popup. Rows are added with homework() straight into the Store. The
 * WebView is driven by hand: the test fetches the page over HTTP, follows its redirect through the
 * app's WebViewClient, and calls the JavaScript bridge itself. clockAt() moves the default time
 * zone to test the app's hour rule, and the @After method puts the zone back.
 */
package cn.teltaren.yzt.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.Dialog.DialogUpdate;
import stubserver.Store;

/** The teacher's home: homework list tabs, paging, the report page, edit and delete. */
public class HomeWorkListActivityTest extends AppTest {
	/**
	 * The zone at class load, restored after each test because clockAt changes the JVM-wide
	 * default.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void resetClock() {
		TimeZone.setDefault(ZONE);
	}

	/**
	 * The app reads the hour (the 17:00 rule) from the device clock in its time zone: this picks
	 * the zone in which it is now about that hour, and reseeds the server for that zone's day.
	 */
	static void clockAt(int hour) {
		// Hours to add to UTC to reach the wanted hour, folded into 0–23. Example: wanted 18 at 10
		// UTC gives 8, so UTC+8; wanted 18 at 03 UTC gives 15.
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
		// Offsets over 12 become negative, keeping them within −11..+12. So 15 becomes −9, and 03
		// UTC − 9 is 18 on the previous day. Only whole hours shift, so the minutes stay as they
		// are.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
		// The reset must come after the zone change; run before it, the rows would be dated by the
		// old zone's day.
		Store.reset();
	}

	/**
	 * Builds one row for class 11 and teacher 3, with assign_date in ISO yyyy-MM-dd form; the
	 * Store fills score_id, which is why a single row inserted into the seed comes back as 1003.
	 */
	static JsonObject homework(LocalDate day) {
		JsonObject h = new JsonObject();
		h.addProperty("class_id", "11");
		h.addProperty("teacher_id", "3");
		h.addProperty("assign_date", day.toString());
		h.addProperty("homework", "Unit 1 Hello");
		return Store.insert("homework", "score_id", h);
	}

	/** A finger moved slowly over the view from y to y2. */
	static void drag(View v, float y, float y2) {
		// Event times are made up from t, 100 ms per step, and nothing waits in real time. The 20
		// moves each cover (y2 − y)/20, e.g. 3.5 px for 10 to 80, keeping the speed low; UP comes
		// 100 ms after the last move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y + (y2 - y) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100, y2, 0));
	}

	static int rows(ListView list) {
		// The ListView's adapter count includes its header and footer views, so both are taken
		// off; e.g. 20 rows with one header and a load-more footer count 22.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * Returns the text after the first before, up to the next after; e.g. between("go('a.jsp')",
	 * "go('", "'") gives a.jsp.
	 */
	static String between(String text, String before, String after) {
		int i = text.indexOf(before) + before.length();
		return text.substring(i, text.indexOf(after, i));
	}

	@Test
	public void pagesTabsPullToRefreshAndGuide() {
		// Twenty-five rows dated 10 to 34 days back; with the three seeded rows, the all tab has
		// 28 and needs two pages of 20.
		for (int i = 0; i < 25; i++) {
			homework(LocalDate.now().minusDays(10 + i));
		}
		HomeWorkListActivity home = (HomeWorkListActivity) loginAs("13800000003");
		ListView all = home.findViewById(R.id.list_allhomework);
		waitFor("first page", () -> rows(all) == 20);
		// a pull too short to reload opens no homework
		drag(all, 10, 80);
		settle(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		// 27 unchecked: the 25 added, plus the 2 unchecked seeded rows that the report test
		// counts.
		assertEquals("27", ((TextView) home.findViewById(R.id.lab_uncheckcount)).getText().toString());
		// the guide shows on the first run only
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_guide).getVisibility());
		click(home.findViewById(R.id.layout_guide));
		assertEquals(View.GONE, home.findViewById(R.id.layout_guide).getVisibility());
		// A new home activity also hides the guide, so dismissing it outlives the first activity.
		Activity again = bring(new Intent(app, HomeWorkListActivity.class));
		assertEquals(View.GONE, again.findViewById(R.id.layout_guide).getVisibility());
		again.finish();
		// scrolled to the end, the next page comes
		all.setSelection(20);
		settle(100);
		drag(all, 300, 200);
		waitFor("second page", () -> rows(all) == 28);
		click(home.findViewById(R.id.btn_title2));
		ListView unchecked = home.findViewById(R.id.list_uncheckhomework);
		waitFor("unchecked", () -> rows(unchecked) == 20 && unchecked.getVisibility() == View.VISIBLE);
		// pulled down, the tab reloads what changed; then its next page is added, not page 0 again
		Store.delete("homework", h -> "999".equals(Store.str(h, "score_id")));
		drag(unchecked, 10, 400);
		waitFor("refreshed", () -> home.state2 && "26".equals(((TextView) home.findViewById(R.id.lab_uncheckcount)).getText().toString()));
		unchecked.setSelection(20);
		settle(100);
		drag(unchecked, 300, 200);
		waitFor("unchecked second page", () -> rows(unchecked) == 26);
		// at the end there is no more; a pull still reloads
		unchecked.setSelection(26);
		settle(100);
		drag(unchecked, 300, 200);
		// Right after the drag the load-more footer is still there; it goes once the server has no
		// more rows.
		assertEquals(1, unchecked.getFooterViewsCount());
		waitFor("no more", () -> unchecked.getFooterViewsCount() == 0);
		// One more deleted row shows that a pull from the top still reloads after paging has
		// ended: 26 becomes 25.
		Store.delete("homework", h -> "1001".equals(Store.str(h, "score_id")));
		unchecked.setSelection(0);
		settle(100);
		drag(unchecked, 10, 400);
		waitFor("refreshed again", () -> "25".equals(((TextView) home.findViewById(R.id.lab_uncheckcount)).getText().toString()));
	}

	@Test
	public void reportPageMarksTheHomeworkCheckedAndTheListReloads() throws Exception {
		HomeWorkListActivity home = (HomeWorkListActivity) loginAs("13800000003");
		ListView all = home.findViewById(R.id.list_allhomework);
		waitFor("rows", () -> rows(all) == 3);
		assertEquals("2", ((TextView) home.findViewById(R.id.lab_uncheckcount)).getText().toString());
		// performItemClick positions count header views; here position 3 is the row for homework
		// 999.
		all.performItemClick(null, 3, 0);
		Intent toReport = nextIntent();
		assertEquals("999", ((HomeWork) toReport.getSerializableExtra("homework")).getScore_id());
		HomeWorkDetailActivity report = (HomeWorkDetailActivity) bring(toReport);
		WebView wv = report.findViewById(R.id.wv);
		waitFor("the page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertTrue(url, url.contains("action=redirectPage&type=5&from=android&score_id=999&"));
		// the page leads on to the class report, which the WebView hands to the app's client
		String to = new URL(new URL(url), between(get(url), "location.replace('", "'")).toString();
		// Handing that URL to the app's WebViewClient plays the navigation the WebView would make.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, to);
		String page = get(to);
		// the teacher marks it checked there: the page calls the server, then the bridge
		get(new URL(new URL(to), between(page, "x.open('GET','", "'")).toString());
		checkedAndBack(home, toReport, report);
		// The list reloads once it gets the result: 2 unchecked becomes 1.
		waitFor("reloaded", () -> "1".equals(((TextView) home.findViewById(R.id.lab_uncheckcount)).getText().toString()));
		assertEquals("1", Store.str(Store.first("homework", "score_id", "999"), "checked"));
	}

	@Test
	public void aCheckedReportReloadsBothTabsFromTheirFirstPage() throws Exception {
		// 22 added plus 3 seeded gives 25 rows in all and 24 unchecked, so both tabs need a second
		// page.
		for (int i = 0; i < 22; i++) {
			homework(LocalDate.now().minusDays(10 + i));
		}
		HomeWorkListActivity home = (HomeWorkListActivity) loginAs("13800000003");
		ListView all = home.findViewById(R.id.list_allhomework);
		ListView unchecked = home.findViewById(R.id.list_uncheckhomework);
		waitFor("first page", () -> rows(all) == 20);
		all.setSelection(20);
		settle(100);
		drag(all, 300, 200);
		waitFor("all paged to the end", () -> rows(all) == 25);
		click(home.findViewById(R.id.btn_title2));
		waitFor("unchecked", () -> rows(unchecked) == 20 && unchecked.getVisibility() == View.VISIBLE);
		unchecked.setSelection(20);
		settle(100);
		drag(unchecked, 300, 200);
		waitFor("unchecked paged to the end", () -> rows(unchecked) == 24);
		// the newest is checked on its class report, to which its page leads
		unchecked.performItemClick(null, 1, 0);
		Intent toReport = nextIntent();
		HomeWorkDetailActivity report = (HomeWorkDetailActivity) bring(toReport);
		WebView wv = report.findViewById(R.id.wv);
		waitFor("the page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		// The test goes straight to the class report by resolving its page name against the loaded
		// URL, without fetching the report page.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				new URL(new URL(shadowOf(wv).getLastLoadedUrl()), "t_score_report_h5.jsp").toString());
		// Setting checked in the Store does what the page's request did in the previous test.
		Store.first("homework", "score_id", "1001").addProperty("checked", "1");
		checkedAndBack(home, toReport, report);
		// Exactly 20 rows after being paged to 24 shows the tab started over from its first page;
		// 24 − 1 gives 23 unchecked.
		waitFor("unchecked from its first page", () -> rows(unchecked) == 20 && "23".equals(text(home, R.id.lab_uncheckcount)));
		click(home.findViewById(R.id.btn_title1));
		waitFor("all from its first page", () -> rows(all) == 20 && all.getVisibility() == View.VISIBLE);
	}

	@Test
	public void backLeavesTheReportPageBeforeItMovesOnToTheClassReport() {
		HomeWorkListActivity home = (HomeWorkListActivity) loginAs("13800000003");
		ListView all = home.findViewById(R.id.list_allhomework);
		waitFor("rows", () -> rows(all) == 3);
		all.performItemClick(null, 3, 0);
		HomeWorkDetailActivity report = (HomeWorkDetailActivity) bring(nextIntent());
		waitFor("the page", () -> shadowOf((WebView) report.findViewById(R.id.wv)).getLastLoadedUrl() != null);
		// Back is sent while the first page is loaded, before any move on to the class report, and
		// it closes the activity.
		report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(report.isFinishing());
	}

	/** The report's page tells the app the homework is checked; Back hands the report's result to the list. */
	private void checkedAndBack(HomeWorkListActivity home, Intent toReport, HomeWorkDetailActivity report) {
		((HomeWorkDetailActivity.MyJavascriptInterface) shadowOf((WebView) report.findViewById(R.id.wv))
				.getJavascriptInterface("urlLisener")).finishedCheckHomework();
		// settle(50) lets whatever the bridge call posts run before Back is pressed.
		settle(50);
		report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(report.isFinishing());
		// Robolectric does not hand an activity result to the caller by itself, so the report's
		// code and intent are passed to the list through receiveResult.
		shadowOf(home).receiveResult(toReport, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
	}

	@Test
	public void theHomeOffersAnUpdate() {
		loginAs("13800000003");
		offerUpdate("9.0", "/media/speaking.apk", "新版", "0");
		// The offer is in place before a new home activity starts, and that activity then shows
		// DialogUpdate.
		bring(new Intent(app, HomeWorkListActivity.class));
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
		assertEquals("发现新版本V9.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));
	}

	@Test
	public void rowPopupEditsAndDeletes_todaysNotAfterFivePm() {
		// 18:00 in the chosen zone is past the 17:00 rule, so today's homework is locked.
		clockAt(18);
		// This row for tomorrow gets score_id 1003 and comes first, ahead of today's.
		homework(LocalDate.now().plusDays(1));
		HomeWorkListActivity home = (HomeWorkListActivity) loginAs("13800000003");
		ListView all = home.findViewById(R.id.list_allhomework);
		waitFor("rows", () -> rows(all) == 4);
		// today's (second row, after tomorrow's) can't be deleted now
		click(all.getAdapter().getView(2, null, all).findViewById(R.id.btn_edit));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).endsWith("因此该作业无法删除。"));
		// On this refusal dialog negativeButton only closes it and 1001 stays; on the next dialog
		// the same button confirms the delete.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
		assertNotNull(Store.first("homework", "score_id", "1001"));
		// tomorrow's can
		click(all.getAdapter().getView(1, null, all).findViewById(R.id.btn_edit));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
		waitFor("deleted", () -> rows(all) == 3);
		assertNull(Store.first("homework", "score_id", "1003"));
		// edit opens the assigning screen on that homework
		click(all.getAdapter().getView(1, null, all).findViewById(R.id.btn_edit));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_edit));
		// Edit sends that row's homework, which is 1001 now that 1003 is gone.
		assertEquals("1001", ((HomeWork) nextIntent().getSerializableExtra("homework")).getScore_id());
	}
}
