package cn.teltaren.yzt.util.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.teltaren.yzt.AppTest;

public class XCFlowLayoutTest extends AppTest {

	/** Words wrap into rows; divider lines take no row and lie under the rows; the listener gets the rows. */
	@Test
	public void rowsFeedTheListenerAndLinesFollowTheRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final XCFlowLayout flow = new XCFlowLayout(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(flow, new FrameLayout.LayoutParams(300, 100));
		activity.setContentView(root);
		final List<Integer> rows = new ArrayList<Integer>();
		flow.setLineLister(new XCFlowLayout.LineListener() {
			public void viewFinish(int rowNum) {
				rows.add(rowNum);
				flow.getLayoutParams().height = rowNum * 50;
			}
		});
		flow.isLine = true;
		View first = new View(activity);
		flow.addView(first, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		settle(50);
		assertEquals(1, (int) rows.get(rows.size() - 1));

		flow.removeView(first);
		List<View> lines = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(90, 40);
			lp.topMargin = 5;
			flow.addView(new View(activity), lp); // three fit in a row of 300
		}
		for (int i = 0; i < 3; i++) {
			lines.add(new View(activity));
			flow.addView(lines.get(i), new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		settle(50);
		assertEquals(2, (int) rows.get(rows.size() - 1));
		assertEquals(100, flow.getHeight());
		assertEquals(45, lines.get(0).getTop());
		assertEquals(90, lines.get(1).getTop());

		flow.clearLineList();
		assertEquals(7, flow.getChildCount());
	}
}
