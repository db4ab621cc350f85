/*
 * Drives the listening tab's two pages against the stub server. Entries on the home grid start
 * other activities. The results page fetches averages and month-by-month exams, drawn as a chart
 * whose point opens a paged dialog. Since those come from server replies, the test waits for the
 * loading dialog to close and for the fragment's dateArr field, read by reflection, before it
 * touches the chart. A second test holds the lock on Store.class, so replies come only after the
 * results page has been left.
 */
package cn.teltaren.yzt.student.listenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.chart.ChartListenView;
import cn.teltaren.yzt.util.PublicUtils;
import stubserver.Store;

/** The listening tab: its home grid and its results page with the result dialog. */
public class ListenTestTabTest extends ListenTestCase {

	@Test
	public void resultsPageShowsAveragesAndEachMonthsExams() {
		ListenTestTabActivity tab = listeningTab(loginAs("13800000001"));
		click(entry(tab, "模拟考试"));
		assertEquals(ListenTestListActivity.class.getName(), nextIntent().getComponent().getClassName());
		click(entry(tab, "模仿朗读")); // no paper started yet: the papers come first
		assertEquals(ListenTestListActivity.class.getName(), nextIntent().getComponent().getClassName());

		click(tab.findViewById(R.id.rb_listenresult));
		TextView avg = (TextView) tab.findViewById(R.id.txt_avg);
		// The averages arrive from the server after the results tab is chosen, so the first value
		// is awaited and the others are read directly.
		waitFor("the averages", () -> avg.getText().toString().equals("15.5"));
		assertEquals("6.2", ((TextView) tab.findViewById(R.id.txt_avgpart1)).getText().toString());
		assertEquals("7.8", ((TextView) tab.findViewById(R.id.txt_avgpart3)).getText().toString());

		// this month's one exam is the chart's one point: tap it
		ViewGroup chartBox = (ViewGroup) tab.findViewById(R.id.view_chart);
		Object results = tab.getSupportFragmentManager().findFragmentById(R.id.layout_listentab);
		waitFor("this month's exams and the months list", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& ReflectionHelpers.getField(results, "dateArr") != null);
		View chart = chartBox.getChildAt(0);
		// The chart is drawn once into an off-screen 600×300 bitmap before the tap, so whatever it
		// works out while drawing is in place when the touch arrives.
		chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
		// x is 30dp in. y maps a 0–100 score onto a 120dp plot that starts 13dp down, with higher
		// scores nearer the top. For 17.5: 13 + 82.5 × 120 / 100 = 13 + 99 = 112dp.
		float x = PublicUtils.getPixelByDip(tab, 30), y = PublicUtils.getPixelByDip(tab, 13) + (100 - 17.5f) * PublicUtils.getPixelByDip(tab, 120) / 100;
		// Only an ACTION_DOWN is sent, and it alone opens the result dialog read just below.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.page_listenres);
		// The dialog's pages fill in later, so the wait looks for the 17.5 score on the page in
		// view.
		waitFor("the dialog's page", () -> texts(page(pager)).contains("17.5"));
		assertTrue(texts(page(pager)).contains("小学听说模拟试卷二"));

		// the blank page on the left steps back one month at a time
		pager.setCurrentItem(0, false);
		waitFor("last month", () -> texts(page(pager)).contains("初中听说模拟试卷一"));
		pager.setCurrentItem(0, false);
		waitFor("the month before", () -> texts(page(pager)).contains("15.5"));

		click(page(pager).findViewById(R.id.btn_agin));
		// The again button on the month now shown starts the ready screen for paper 2.
		assertEquals("2", next(ListenTestReadyActivity.class).getIntent().getStringExtra("paperId"));
	}

	@Test
	public void leavingTheResultsBeforeTheirRepliesStillClosesTheSpinner() {
		ListenTestTabActivity tab = listeningTab(loginAs("13800000001"));
		synchronized (Store.class) { // the server answers once the home grid is back
			// Both taps are made inside the lock, so by the time any reply comes the results page
			// has been left; the wait checks that the loading dialog still closes.
			click(tab.findViewById(R.id.rb_listenresult));
			click(tab.findViewById(R.id.rb_listenindex));
		}
		waitFor("the spinner to close", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Finds the page in view. Decor views are skipped, and the child whose left edge equals the
	 * pager's scroll offset is returned. isViewFromObject(child, child) matches only if the
	 * adapter uses its page views as keys. With no match, the pager itself is returned, and it
	 * holds every page.
	 */
	static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			if (pager.getAdapter().isViewFromObject(child, child) && child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		return pager;
	}
}
