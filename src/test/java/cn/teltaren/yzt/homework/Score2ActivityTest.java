/*
 * Exercises the history tab of the main tabs: the latest results, the month's progress rings, and
 * a chart paged by horizontal swipes. It also covers the score list that opens from the more
 * button and loads ten rows at a time. handedIn adds homework and score rows for child 101 to the
 * test server, so the counts cross the chart's page of seven and the list's page of ten. swipe and
 * raw touch events drive the views as a finger would.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.chart.ChartOneView;
import cn.teltaren.yzt.user.StudentScoreListActivity;
import cn.teltaren.yzt.util.ServerUrl;
import cn.teltaren.yzt.util.widget.RTPullScrollView;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import stubserver.Store;

/**
 * The history tab: month rings, the score chart paged by swiping, the latest results; "more" opens
 * the score history in pages of ten.
 */
public class Score2ActivityTest extends AppTest {

	/** Clicks a main tab's radio button and brings up its screen. */
	public static Activity tab(Activity tabs, int button) {
		// The click switches the tab host before the current tab's activity is read.
		click(tabs.findViewById(button));
		return tabScreen((TabActivity) tabs);
	}

	/** Homework that child 101 handed in, n of them from 10 days back on (scores 60, 61, ...). */
	static void handedIn(int n) {
		for (int i = 0; i < n; i++) {
			JsonObject h = new JsonObject();
			h.addProperty("score_id", String.valueOf(2000 + i));
			h.addProperty("class_id", "11");
			h.addProperty("assign_date", LocalDate.now().minusDays(10 + i).toString());
			h.addProperty("homework", "Old unit " + i);
			h.addProperty("dic_word_id", "");
			h.addProperty("dic_sentence_id", "");
			Store.rows("homework").add(h);
			JsonObject s = new JsonObject();
			s.addProperty("score_id", String.valueOf(2000 + i));
			s.addProperty("childid", "101");
			s.addProperty("type", "0");
			s.addProperty("score", String.valueOf(60 + i));
			s.addProperty("is_add", "0");
			Store.insert("scores", "id", s);
		}
	}

	@Test
	public void showsTheMonthAndLatestResultsAndOpensThem() {
		Score2Activity history = (Score2Activity) tab(loginAs("13800000001"), R.id.but_dohomework);
		ViewGroup gains = history.findViewById(R.id.index_gains_div);
		// Before handedIn runs there is only one result: homework 1000 from two days ago.
		waitFor("the latest results", () -> gains.getChildCount() == 1);
		assertEquals("[" + LocalDate.now().minusDays(2) + ", Unit 2 M, 优]", texts(gains).toString());
		// With one result the more button stays hidden. After the refresh fills a page, it is
		// clicked.
		assertEquals(View.GONE, history.findViewById(R.id.scoremore).getVisibility());
		ViewFlipper chart = history.findViewById(R.id.viewFlipper);
		waitFor("the chart", () -> chart.getChildCount() == 1);
		assertEquals(0, ((ChartOneView) chart.getCurrentView()).getCurrPage());
		// seeded: 1001 today and 999 not done, 1000 (88, on time) two days ago
		boolean sameMonth = LocalDate.now().minusDays(2).getMonth() == LocalDate.now().getMonth();
		RoundProgressBar excellent = history.findViewById(R.id.scoreRoundProgressBar);
		RoundProgressBar onTime = history.findViewById(R.id.homeworkRoundProgressBar);
		TextView month = history.findViewById(R.id.txt_comeon);
		waitFor("the month", () -> month.getText().toString().startsWith("本月打败了全国"));
		// The one counted result was both excellent and on time, so the two rings must agree.
		waitFor("the rings", () -> excellent.getProgress() == (sameMonth ? 1 : 0) && onTime.getProgress() == excellent.getProgress());

		click(gains.getChildAt(0));
		Intent result = nextIntent();
		assertEquals(StudentHomeworkListen.class.getName(), result.getComponent().getClassName());
		// The click must build the listen page's URL from score id 1000 and its assign date.
		assertTrue(result.getStringExtra("url").contains("action=redirectPage&type=4&from=android&score_id=1000&assign_date="
				+ LocalDate.now().minusDays(2) + "&dicType=0"));

		// homework handed in meanwhile shows after a pull to refresh, and fills the page: "more"
		handedIn(10);
		((RTPullScrollView) history.findViewById(R.id.home_scrollview)).refresh();
		// The seed plus ten new rows makes eleven results, and the list shows a full page of ten.
		waitFor("the refreshed results", () -> gains.getChildCount() == 10);
		click(history.findViewById(R.id.scoremore));
		assertEquals(StudentScoreListActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void swipingPagesTheChart() {
		// At seven per page, ten results give page 0 with seven and page 1 with three; page 2 is
		// empty.
		handedIn(9); // with 1000: 10 results, pages of 7
		Score2Activity history = (Score2Activity) tab(loginAs("13800000001"), R.id.but_dohomework);
		ViewFlipper chart = history.findViewById(R.id.viewFlipper);
		waitFor("the chart", () -> chart.getChildCount() == 1);
		// A positive dx drags to the right, which is expected to show the older page.
		swipe(chart, 300);
		waitFor("the older page", () -> ((ChartOneView) chart.getCurrentView()).getCurrPage() == 1);
		swipe(chart, 300); // page 2 is empty: the chart stays
		// The swipe past the last page raises a dialog. The check waits until that dialog is no
		// longer showing, then expects the chart to still be on page 1.
		waitFor("page 2", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((ChartOneView) chart.getCurrentView()).getCurrPage());
		swipe(chart, -300);
		waitFor("the newer page", () -> ((ChartOneView) chart.getCurrentView()).getCurrPage() == 0);
	}

	@Test
	public void moreOpensTheHistoryPagedByTen() {
		// Twelve results mean the first page shows ten and the second adds the remaining two.
		handedIn(11); // with 1000: 12 results
		Score2Activity history = (Score2Activity) tab(loginAs("13800000001"), R.id.but_dohomework);
		waitFor("more", () -> history.findViewById(R.id.scoremore).getVisibility() == View.VISIBLE);
		click(history.findViewById(R.id.scoremore));
		StudentScoreListActivity list = next(StudentScoreListActivity.class);
		ListView rows = list.findViewById(R.id.list_allhomework);
		// The count includes one header, so ten rows make eleven.
		waitFor("the first page", () -> rows.getAdapter().getCount() == 1 + 10); // a header, the rows
		// Position 1 is the first row after the header, and it is the newest result.
		assertEquals(LocalDate.now().minusDays(2).toString(), ((ScoreBean) rows.getItemAtPosition(1)).getDate());

		// dragged up to the last row and let go, first with the server down: then the next page is added
		String server = ServerUrl.SERVER_IP;
		try {
			// The first pass points at a local port where no answer is expected, so its page
			// request fails. The second pass uses the saved address and must still load the next
			// page.
			for (String to : new String[] {"127.0.0.1:9", server}) {
				ServerUrl.setServerIP(to);
				long t = SystemClock.uptimeMillis();
				// Going down at y 600 and moving to 300 is an upward drag of 300 pixels.
				rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
				rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
				// The scroll listener is read from the AbsListView field by reflection and called
				// by hand. Here the first visible position is 1, ten are visible and eleven exist
				// in total, so the last row is on screen; going idle there asks for the next page.
				AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
				scroll.onScroll(rows, 1, 10, 11);
				scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				// Gives each request time to finish before the next pass or the final check.
				settle(1500);
			}
		} finally {
			ServerUrl.setServerIP(server);
		}
		// Eleven entries become thirteen, and the loading footer must be gone once the last page
		// is in.
		waitFor("the second page", () -> rows.getAdapter().getCount() == 1 + 12 && rows.getFooterViewsCount() == 0);

		// Rows after the header run newest first: two days back, then 10 to 20 days back. Position
		// 12 is therefore the result from twenty days ago.
		rows.performItemClick(null, 12, 0);
		Intent result = nextIntent();
		assertEquals(StudentHomeworkListen.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getStringExtra("url").contains("assign_date=" + LocalDate.now().minusDays(20) + "&dicType=0"));
	}

	/** A quick horizontal drag across the view by dx. */
	static void swipe(View view, int dx) {
		// All three events share the down time t. The move reaches half of dx 20 ms later, and the
		// up reaches the full dx at 40 ms, so dx 300 covers 300 pixels in 40 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 200, 0));
	}
}
