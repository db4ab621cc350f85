/*
 * Logs in as two accounts that reach the selection grid and checks what a choice stores. A parent
 * of two children picks the second one, reaches the main tabs, and that child's id is saved. A
 * teacher who is also a parent picks the teacher platform entry, which stores 0 as both the member
 * type and the child id.
 */
package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;

import cn.teltaren.yzt.teacher.HomeWorkListActivity;
import cn.teltaren.yzt.util.PreferencesUtils;

/** Picking a child (changechild) or the teacher platform after logging in. */
public class SelectChildActivityTest extends AppTest {

	@Test
	public void aParentOfTwoPicksAChild() {
		Activity select = loginAs("13800000002");
		ViewGroup list = (ViewGroup) select.findViewById(R.id.grid_top);
		assertEquals(Arrays.asList("李大同", "李小同"), texts(list));
		click(list.getChildAt(1));
		next(MainTabActivity.class);
		// childBean is a static field, so the choice can be read here once the activity is up.
		assertEquals("202", MainTabActivity.childBean.getChildid());
		assertEquals("一年级(2)班", MainTabActivity.childBean.getClassname());
		assertEquals("202", PreferencesUtils.getnewInstance(app).getPrvString("childid", ""));
	}

	@Test
	public void aTeacherWhoIsAParentPicksTheTeacherPlatform() {
		Activity select = loginAs("13800000004");
		ViewGroup list = (ViewGroup) select.findViewById(R.id.grid_top);
		// For a teacher, the platform entry comes first in the grid, ahead of the children.
		assertEquals(Arrays.asList("老师平台", "周一一"), texts(list));
		click(list.getChildAt(0));
		next(HomeWorkListActivity.class);
		PreferencesUtils prefs = PreferencesUtils.getnewInstance(app);
		assertEquals("0", prefs.getPrvString("selectMembertype", ""));
		assertEquals("0", prefs.getPrvString("childid", ""));
	}
}
