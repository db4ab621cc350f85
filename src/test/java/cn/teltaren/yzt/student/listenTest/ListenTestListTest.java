/*
 * Checks the listening paper list in two ways. First as child 101, with the Store's chargetype set
 * to 1: the rows show each paper's status or latest score, the junior filter takes effect through
 * a pull on the list, the score area opens the web result page, and a row opens the ready screen.
 * Then as 李大同, picked from a parent account, whose paid paper brings up a dialog with the support
 * number instead of starting anything.
 */
package cn.teltaren.yzt.student.listenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import stubserver.Store;

/** The paper list: papers with their scores, the grade filter, the result page, the VIP rule. */
public class ListenTestListTest extends ListenTestCase {

	@Test
	public void papersShowTheirLatestScoreAndFilterByGrade() {
		// Changes child 101's row in the Store before the login reads it.
		Store.first("children", "childid", "101").addProperty("chargetype", "1");
		ListenTestListActivity list = paperList(loginAs("13800000001"));
		assertEquals("[[小学听说模拟试卷一, 未完成], [小学听说模拟试卷二, 最近成绩, 17.5分], [初中听说模拟试卷一, 最近成绩, 13.5分]]",
				rows(list).toString());

		// junior only, then a pull on the list (from below its rows) loads that grade
		click(list.findViewById(R.id.check_chu));
		View papers = list.findViewById(R.id.list_listentest);
		long t = SystemClock.uptimeMillis();
		// The pull starts 10 px above the list's bottom edge and drags 300 px down within 100 ms.
		// After the junior check box, the reload returns only the junior paper.
		int y = papers.getHeight() - 10;
		papers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		papers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + 300, 0));
		papers.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + 300, 0));
		waitFor("the junior papers", () -> rows(list).size() == 1);
		assertEquals("初中听说模拟试卷一", rows(list).get(0).get(0));

		// Tapping layout_score opens that paper's result page for scoreId 2. Tapping the row
		// itself opens the ready screen with paperId 3.
		click(child(list.findViewById(R.id.list_listentest), "初中听说模拟试卷一").findViewById(R.id.layout_score));
		Intent page = nextIntent();
		assertEquals(StudentWebDetailActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/view/en/speekTest/exam-result.html?scoreId=2"));

		click(child(list.findViewById(R.id.list_listentest), "初中听说模拟试卷一"));
		assertEquals("3", next(ListenTestReadyActivity.class).getIntent().getStringExtra("paperId"));
	}

	@Test
	public void onlyFreePapersOpenForAChildWithoutVip() {
		Activity choose = loginAs("13800000002");
		ViewGroup children = (ViewGroup) choose.findViewById(R.id.grid_top);
		for (int i = 0; i < children.getChildCount(); i++) {
			// Picks the child by label, whatever its place in grid_top.
			if (texts(children.getChildAt(i)).contains("李大同")) {
				click(children.getChildAt(i));
			}
		}
		ListenTestListActivity list = paperList(next(MainTabActivity.class));
		assertEquals("[小学听说模拟试卷一, 未完成]", rows(list).get(0).toString());

		// A paper this child can't open shows the support number dialog, and no activity is
		// started.
		click(child(list.findViewById(R.id.list_listentest), "小学听说模拟试卷二"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("400-000-000"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		click(child(list.findViewById(R.id.list_listentest), "小学听说模拟试卷一"));
		assertEquals("1", next(ListenTestReadyActivity.class).getIntent().getStringExtra("paperId"));
	}
}
