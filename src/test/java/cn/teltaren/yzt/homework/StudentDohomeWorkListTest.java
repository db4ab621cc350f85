/*
 * Checks the screen that lists one date's homework parts, and the result page that a finished part
 * opens. today() logs in, follows the home tab to the list and waits for it to load. done() stores
 * a finished part as a score row, which the list picks up when it reloads. The tests read labels,
 * tap entries and inspect the intents each tap starts. The second test also loads the result
 * page's web view and calls its JavaScript interfaces directly, idling the main looper so their
 * queued work runs before anything is checked.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import stubserver.Store;

/** One date's parts (reading, word and sentence dictation), and the result page of a part. */
public class StudentDohomeWorkListTest extends AppTest {

	/** Logs in as child 101's parent and opens today's homework from the home tab. */
	ActivityController<StudentDohomeWorkList> today() {
		Activity tabs = loginAs("13800000001");
		HomeworkIndexActivity_p1 home = (HomeworkIndexActivity_p1) tabScreen((TabActivity) tabs);
		// The home tab may show either status, depending on whether a score was stored beforehand,
		// so the wait accepts both.
		waitFor("today's homework", () -> home.findViewById(R.id.homework_status_unfinish).getVisibility() == View.VISIBLE
				|| home.findViewById(R.id.homework_status_finish).getVisibility() == View.VISIBLE);
		boolean done = home.findViewById(R.id.homework_status_finish).getVisibility() == View.VISIBLE;
		// A day that shows as finished is opened from btn_unfinishs3 instead of btn_unfinish.
		click(home.findViewById(done ? R.id.btn_unfinishs3 : R.id.btn_unfinish));
		ActivityController<StudentDohomeWorkList> list = Robolectric.buildActivity(StudentDohomeWorkList.class, nextIntent()).setup();
		TextView grade = list.get().findViewById(R.id.rewordimg3);
		View result = list.get().findViewById(R.id.homework_res3);
		// With a stored score, the list counts as loaded once the oral part's grade text is
		// filled; otherwise once that part's result entry is hidden.
		waitFor("the parts", () -> done ? grade.getText().length() > 0 : result.getVisibility() == View.GONE);
		return list;
	}

	/**
	 * Adds a finished part for score 1001 and child 101 to the stub server's scores table. Type 0
	 * is the oral part, 1 word dictation and 2 sentence dictation, matching the type extras
	 * checked in the first test.
	 */
	static void done(String type, String score, String level) {
		JsonObject row = new JsonObject();
		row.addProperty("score_id", "1001");
		row.addProperty("childid", "101");
		row.addProperty("type", type);
		row.addProperty("score", score);
		row.addProperty("level", level);
		Store.insert("scores", "id", row);
	}

	@Test
	public void eachPartShowsItsStateAndOpensItsWorkOrItsResult() {
		ActivityController<StudentDohomeWorkList> controller = today();
		StudentDohomeWorkList list = controller.get();
		assertEquals("未完成", ((TextView) list.findViewById(R.id.homework_unfinish3)).getText().toString());
		assertEquals("未完成", ((TextView) list.findViewById(R.id.homework_unfinish1)).getText().toString());
		assertEquals("未完成", ((TextView) list.findViewById(R.id.homework_unfinish2)).getText().toString());
		assertEquals("做作业", ((TextView) list.findViewById(R.id.dohomework)).getText().toString());
		// layout_changerole is the oral part's result entry; with no score yet it must start
		// nothing.
		click(list.findViewById(R.id.layout_changerole));
		// getNextStartedActivity takes the oldest unread started intent, so this null also relies
		// on every earlier intent having been read.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		click(list.findViewById(R.id.dohomework));
		Intent oral = nextIntent();
		assertEquals(StudentDoHomeworkActivity_p1.class.getName(), oral.getComponent().getClassName());
		// The oral screen gets the score records as a serialized array whose first element must be
		// score 1001.
		assertEquals("1001", ((ScoreBean) ((Object[]) oral.getSerializableExtra("historyList"))[0]).getId());
		click(list.findViewById(R.id.dohomework2));
		Intent words = nextIntent();
		assertEquals(StudentDoListenerActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("1001", words.getStringExtra("scoreId"));
		assertEquals(1, words.getIntExtra("type", 0));
		click(list.findViewById(R.id.dohomework3));
		assertEquals(2, nextIntent().getIntExtra("type", 0));

		// back from doing two parts, the list shows their grades and opens their results
		done("0", "90", "优");
		done("1", "75", "良");
		// Stored grades appear only after pause and resume make the list load again. Type 0 shows
		// on rewordimg3 and type 1 on rewordimg.
		controller.pause().resume();
		waitFor("the grades", () -> "优".equals(((TextView) list.findViewById(R.id.rewordimg3)).getText().toString()));
		assertEquals("良", ((TextView) list.findViewById(R.id.rewordimg)).getText().toString());
		// A finished oral part offers to be done again.
		assertEquals("再做一次", ((TextView) list.findViewById(R.id.dohomework)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.homework_unfinish2).getVisibility());
		click(list.findViewById(R.id.layout_changerole));
		// The result link carries today's date and the part's dicType, 0 for the oral part and 1
		// for words.
		assertTrue(nextIntent().getStringExtra("url").contains("assign_date=" + LocalDate.now() + "&dicType=0"));
		click(list.findViewById(R.id.dohomework_list1));
		assertTrue(nextIntent().getStringExtra("url").contains("&dicType=1"));
		click(list.findViewById(R.id.dohomework_list2));
		// The third part has no stored score, so its result entry starts nothing.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theResultPageShowsThePartAndItsBridgeRedoesOrCloses() throws Exception {
		// Stored before today(), so the oral part is already finished and its result entry opens
		// the result page.
		done("0", "90", "优");
		ActivityController<StudentDohomeWorkList> controller = today();
		click(controller.get().findViewById(R.id.layout_changerole));
		Intent intent = nextIntent();
		StudentHomeworkListen page = Robolectric.buildActivity(StudentHomeworkListen.class, intent).setup().get();
		WebView web = page.findViewById(R.id.wv);
		// The page is ready once the web view has loaded exactly the url handed over by the list.
		waitFor("the page", () -> intent.getStringExtra("url").equals(shadowOf(web).getLastLoadedUrl()));

		((StudentHomeworkListen.MyJSInterfaceDo) shadowOf(web).getJavascriptInterface("urlLisener1"))
				.doReadingHomeWork("1001", LocalDate.now().toString(), 0);
		// Runs what the interface call queued on the main looper, so the redo intent has been
		// started and the page is finishing before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent redo = nextIntent();
		assertEquals(StudentDoHomeworkActivity_p1.class.getName(), redo.getComponent().getClassName());
		// Redo reopens the oral work with the same score record.
		assertEquals("1001", ((ScoreBean) ((Object[]) redo.getSerializableExtra("historyList"))[0]).getId());
		assertTrue(page.isFinishing());

		// closing the page closes the homework screens it came from
		StudentHomeworkListen again = Robolectric.buildActivity(StudentHomeworkListen.class,
				intent.putExtra("isSingle", true)).setup().get();
		((StudentHomeworkListen.MyJavascriptInterface) shadowOf((WebView) again.findViewById(R.id.wv))
				.getJavascriptInterface("urlLisener")).closePage();
		// closePage also queues its work. With isSingle set, it must finish both this page and the
		// list that led to it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertTrue(controller.get().isFinishing());
	}
}
