/*
 * Checks the study tab opened through Score2ActivityTest.tab: its lessons web view, the Intents
 * its menu entries fire, and what StudentWebDetailActivity does with them. open clicks an entry
 * and returns the fired Intent without starting it; bring then starts chosen Intents to see the
 * URL their web view loads. The last test calls the page's JavaScript bridge objects directly,
 * taking them from the shadow web view by their registered names.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.homework.Score2ActivityTest;
import cn.teltaren.yzt.homework.StudentPractise;
import cn.teltaren.yzt.homework.StudentTourCity;
import cn.teltaren.yzt.homework.StudentWordKingActivity;
import cn.teltaren.yzt.homework.StudentWrongWordList;
import cn.teltaren.yzt.util.ServerUrl;
import stubserver.Store;

/** The study tab's menu, and its web pages with the client key and their JS bridge. */
public class StudentStudyActivityTest extends AppTest {

	@Test
	public void theTabLoadsItsLessonsPage() {
		Activity tabs = loginAs("13800000001");
		Activity study;
		synchronized (Store.class) { // the page's probe is answered once the screen is up, as over a network
			study = Score2ActivityTest.tab(tabs, R.id.but_history);
		}
		WebView web = study.findViewById(R.id.wv);
		waitFor("the lessons page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The loaded URL is the lessons URL with from=android and the token appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerUrl.WAPLESSON_URL + "&from=android&yzttoken="));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		Activity study = Score2ActivityTest.tab(loginAs("13800000001"), R.id.but_history);
		// Each entry is checked by the screen class, or by the title or url extra, of the Intent
		// it fires.
		assertEquals(StudentPractise.class.getName(), open(study, R.id.btn_studyWrongWord).getComponent().getClassName());
		assertEquals(StudentWrongWordList.class.getName(), open(study, R.id.btn_wrong).getComponent().getClassName());
		assertEquals(StudentWordKingActivity.class.getName(), open(study, R.id.btn_ad_wordking).getComponent().getClassName());
		assertEquals(StudentTourCity.class.getName(), open(study, R.id.btn_ad_studytour).getComponent().getClassName());
		assertEquals("单词训练", open(study, R.id.btn_wordspractice).getStringExtra("title"));
		assertEquals("英语微课", open(study, R.id.btn_more).getStringExtra("title"));
		// contacts_id carries the logged-in child's id, 101.
		assertTrue(open(study, R.id.btn_xvwei).getStringExtra("url").startsWith(ServerUrl.XVWEI_URL + "&contacts_id=101&from=android"));
		Intent lessons = open(study, R.id.btn_weike);
		assertTrue(lessons.getStringExtra("url").startsWith(ServerUrl.WAPLESSON_URL + "&contacts_id=101&from=android"));
		Intent farm = open(study, R.id.btn_wordfarm);
		assertEquals("单词农场", farm.getStringExtra("title"));

		// a page without a client key loads as it is; the word farm's gets a fresh one
		Activity page = bring(lessons);
		// The lessons URL has no client key, so it loads exactly as the Intent gave it.
		assertEquals(lessons.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
		page = bring(farm);
		WebView web = page.findViewById(R.id.wv);
		waitFor("the word farm", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The loaded URL keeps the key it was given as clientkeyold and appends a fresh clientkey,
		// which here is the same key101.
		assertEquals(ServerUrl.URL_WORDFARM + "?clientkeyold=key101&from=android&qksource=1&clientkey=key101",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void thePageTogglesFullScreenAndCloses() {
		Activity study = Score2ActivityTest.tab(loginAs("13800000001"), R.id.but_history);
		StudentWebDetailActivity page = (StudentWebDetailActivity) bring(open(study, R.id.btn_more));
		WebView web = page.findViewById(R.id.wv);
		((StudentWebDetailActivity.MyJavascriptInterfaceFull) shadowOf(web).getJavascriptInterface("urlLisener2")).fullScreen();
		// settle lets pending UI work run before the window is checked.
		settle(50);
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Full screen sets the fullscreen flag and landscape; small screen clears the flag and
		// asks for portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		((StudentWebDetailActivity.MyJavascriptInterfaceSmall) shadowOf(web).getJavascriptInterface("urlLisener3")).smallScreen();
		settle(50);
		assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		((StudentWebDetailActivity.MyJavascriptInterface) shadowOf(web).getJavascriptInterface("urlLisener")).closePage();
		settle(50);
		assertTrue(page.isFinishing());
	}

	/**
	 * Clicks an entry and returns the Intent it fired, leaving that Intent unstarted.
	 */
	private Intent open(Activity study, int entry) {
		View button = study.findViewById(entry);
		click(button);
		return nextIntent();
	}
}
