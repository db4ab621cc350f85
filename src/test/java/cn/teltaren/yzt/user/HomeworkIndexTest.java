/*
 * Checks the home tab after login: the today card, the strip of dates whose homework is still
 * open, the banner pager, the shortcut buttons and the words of the day. Tests change the stub
 * server's Store before home() brings the tab up, because the tab builds itself from the server's
 * replies. When a later state is needed, they change the Store again and then trigger a pull
 * refresh. Clicks are checked through the Intent they fire, read with nextIntent, not by following
 * it.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.homework.ScoreBean;
import cn.teltaren.yzt.homework.StudentDohomeWorkList;
import cn.teltaren.yzt.homework.StudentPractise;
import cn.teltaren.yzt.homework.StudentTourCity;
import cn.teltaren.yzt.homework.StudentWrongWordList;
import cn.teltaren.yzt.util.widget.RTPullScrollView;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import stubserver.Store;

/** The home tab: today's homework, the dates still open, banners, words of the day, shortcuts. */
public class HomeworkIndexTest extends AppTest {

	/** Logs in and brings up the home tab with the Intent that MainTabActivity gives it. */
	HomeworkIndexActivity_p1 home(String mobile) {
		Activity tabs = loginAs(mobile);
		HomeworkIndexActivity_p1 home = (HomeworkIndexActivity_p1) tabScreen((TabActivity) tabs);
		// Ready means one of the three status views is shown and the first word row has at least
		// one child; both depend on server replies, so the test waits for them.
		waitFor("the homework", () -> (home.findViewById(R.id.homework_status_unfinish).getVisibility() == View.VISIBLE
				|| home.findViewById(R.id.homework_status_finish).getVisibility() == View.VISIBLE
				|| home.findViewById(R.id.homework_status_nodata).getVisibility() == View.VISIBLE)
				&& ((ViewGroup) home.findViewById(R.id.reading_data_div1)).getChildCount() > 0);
		return home;
	}

	@Test
	public void todaysHomeworkOpenDatesBannersAndShortcutsOpenTheirScreens() {
		for (int i = 5; i < 10; i++) {
			// For i from 5 to 9, adds a copy of homework 999 with score_id 990+i dated i days
			// back, so i = 5 gives 995 dated five days ago; deepCopy leaves the copied row itself
			// unchanged.
			JsonObject hw = Store.first("homework", "score_id", "999").deepCopy();
			hw.addProperty("score_id", String.valueOf(990 + i));
			hw.addProperty("assign_date", LocalDate.now().minusDays(i).toString());
			Store.rows("homework").add(hw);
		}
		HomeworkIndexActivity_p1 home = home("13800000001");
		assertEquals(View.VISIBLE, home.findViewById(R.id.homework_status_unfinish).getVisibility());
		assertTrue(texts(home.findViewById(R.id.homeworktext_div)).contains("Unit 1 Hello"));

		click(home.findViewById(R.id.btn_unfinish));
		Intent today = nextIntent();
		assertEquals(StudentDohomeWorkList.class.getName(), today.getComponent().getClassName());
		// Today's homework is the first entry of historyList, so its index is 0 and its date reads
		// 今天.
		assertEquals(0, today.getIntExtra("selectScoreItemIndex", -1));
		Object[] list = (Object[]) today.getSerializableExtra("historyList");
		assertEquals("1001", ((ScoreBean) list[0]).getId());
		assertEquals("今天", ((ScoreBean) list[0]).getDate());

		// 999 (four days ago) and the five before are still open, 1000 was done in full; the
		// sixth date has the sixth icon
		ViewGroup strip = home.findViewById(R.id.repay_list_div);
		assertEquals(6, strip.getChildCount());
		// substring(5) drops the four-digit year and its dash, leaving the month-day text the
		// strip shows.
		assertEquals(LocalDate.now().minusDays(4).toString().substring(5), texts(strip).get(0));
		assertEquals(R.drawable.home_tips5, shadowOf(strip.getChildAt(4).findViewById(R.id.hometips).getBackground()).getCreatedFromResId());
		click(strip.getChildAt(0));
		Intent open = nextIntent();
		// The first open date opens at index 1 of the list, after today's 1001 at index 0.
		assertEquals(1, open.getIntExtra("selectScoreItemIndex", -1));
		assertEquals("999", ((ScoreBean) ((Object[]) open.getSerializableExtra("historyList"))[1]).getId());

		// the word-farm banner is only for city 101101
		ViewPager pager = home.findViewById(R.id.home_viewpager);
		// There are two pages, as the child's city is not the word-farm city.
		assertEquals(2, pager.getAdapter().getCount());
		click(pager.getChildAt(0));
		Intent page = nextIntent();
		assertEquals(StudentWebDetailActivity.class.getName(), page.getComponent().getClassName());
		// The banner's page is opened with the token parameter as the last part of its URL.
		assertTrue(page.getStringExtra("url").endsWith("/media/banner/reading.html?yzttoken="));
		assertEquals("暑假朗读比赛", page.getStringExtra("title"));
		click(pager.getChildAt(1));
		assertEquals(StudentWrongWordList.class.getName(), nextIntent().getComponent().getClassName());

		click(home.findViewById(R.id.home_recommend_btn1));
		assertEquals(StudentPractise.class.getName(), nextIntent().getComponent().getClassName());
		click(home.findViewById(R.id.home_recommend_btn2));
		assertEquals("英语微课", nextIntent().getStringExtra("title"));
		click(home.findViewById(R.id.home_recommend_div3));
		assertEquals("单词训练", nextIntent().getStringExtra("title"));
		click(home.findViewById(R.id.home_recommend_div5));
		assertEquals(StudentTourCity.class.getName(), nextIntent().getComponent().getClassName());

		// done today: after a refresh the day shows its rank and level
		JsonObject done = new JsonObject();
		// A score row for 1001 and child 101 with level 优 makes today's homework count as done
		// once the tab reloads.
		done.addProperty("score_id", "1001");
		done.addProperty("childid", "101");
		done.addProperty("type", "0");
		done.addProperty("score", "90");
		done.addProperty("level", "优");
		done.addProperty("submitorder", "2");
		Store.insert("scores", "id", done);
		((RTPullScrollView) home.findViewById(R.id.home_scrollview)).refresh();
		// refresh reloads from the server, so the finished view appears only later.
		waitFor("today done", () -> home.findViewById(R.id.homework_status_finish).getVisibility() == View.VISIBLE);
		assertTrue(texts(home.findViewById(R.id.homework_status_finish)).contains("成绩:优"));
	}

	@Test
	public void aWordOfTheDayIsHeardRecordedScoredAndReplayed() {
		voice(500);
		HomeworkIndexActivity_p1 home = home("13800000001");
		View word = ((ViewGroup) home.findViewById(R.id.reading_data_div1)).getChildAt(0);
		click(home.findViewById(R.id.reading_div1));

		RoundProgressBar listen = word.findViewById(R.id.btn_playing1);
		click(listen);
		// The play state is read from view tags: playing while the word plays and null after; for
		// the recording, replay while it plays and finish when it ends.
		assertEquals("playing", listen.getTag());
		waitFor("the word heard", () -> listen.getTag() == null);

		RoundProgressBar replay = word.findViewById(R.id.Progress_replay1);
		click(word.findViewById(R.id.btn_reading1));
		ViewGroup score = word.findViewById(R.id.reading_score1);
		waitFor("the score", () -> score.getVisibility() == View.VISIBLE && "finish".equals(replay.getTag()));
		// The first text in the score view is the score; all of the view's texts form the failure
		// message.
		assertTrue(texts(score).toString(), Integer.parseInt(texts(score).get(0)) >= 85);

		click(replay);
		assertEquals("replay", replay.getTag());
		waitFor("the replay", () -> "finish".equals(replay.getTag()));
	}

	@Test
	public void withoutHomeworkTodayOrServerTheHomeTabSaysSo() {
		// Removes every homework row dated today, so the tab has nothing to show for today.
		Store.delete("homework", h -> Store.str(h, "assign_date").equals(LocalDate.now().toString()));
		HomeworkIndexActivity_p1 home = home("13800000001");
		assertEquals(View.VISIBLE, home.findViewById(R.id.homework_status_nodata).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.homework_status_unfinish).getVisibility());

		String server = cn.teltaren.yzt.util.ServerUrl.SERVER_IP;
		// Points the app at another server so that the refresh fails; ServerUrl keeps the address
		// in static state that later tests share, so finally restores it even when an assertion
		// fails.
		cn.teltaren.yzt.util.ServerUrl.setServerIP("127.0.0.1:9");
		try {
			((RTPullScrollView) home.findViewById(R.id.home_scrollview)).refresh();
			waitFor("the error", () -> "error".equals(home.findViewById(R.id.headloading).getTag()));
			assertEquals("网络超时或出错!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			cn.teltaren.yzt.util.ServerUrl.setServerIP(server);
		}
	}
}
