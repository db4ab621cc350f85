/*
 * Walks child 101 through self-practice, from the study tab to the reading page, changing the stub
 * server's rows first where a test needs it. toggles() flattens a table of choice buttons, names()
 * turns them into a comparable string, pick() switches publisher and all() collects visible rows
 * by id. The media player create listener set in open() adds every player made afterwards to
 * players, so the newest entry belongs to the last tap. The tests cover reading and scoring a
 * lesson, keeping units apart by publisher, and the error panel's retry.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import androidx.test.platform.app.InstrumentationRegistry;
import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.TestRecodActivity;
import cn.teltaren.yzt.util.ServerUrl;
import stubserver.Store;

/**
 * Self-practice: publisher, grade and unit (the textbook downloaded into the local database on
 * first use), subjects in the tree, then the reading page: hear, tap a word, play all, record and
 * score, replay, close. Units are cached per publisher; the error panel retries.
 */
public class StudentPractiseTest extends AppTest {
	/**
	 * Filled in creation order. Tests index it by position, so the number of players each step
	 * makes matters.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** From the study tab to the practice page; media players made from then on are kept. */
	private StudentPractise open() {
		// Set before the practice page exists, so every player that page makes is caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity study = Score2ActivityTest.tab(loginAs("13800000001"), R.id.but_history);
		click(study.findViewById(R.id.btn_studyWrongWord));
		return next(StudentPractise.class);
	}

	/**
	 * Reads the table's rows in order and each row's cells left to right. Every cell is cast to
	 * TextView, so a non-text cell throws ClassCastException.
	 */
	private static List<TextView> toggles(Activity screen, int table) {
		List<TextView> out = new ArrayList<>();
		TableLayout rows = screen.findViewById(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TableRow row = (TableRow) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add((TextView) row.getChildAt(j));
			}
		}
		return out;
	}

	private static String names(List<TextView> views) {
		List<String> out = new ArrayList<>();
		for (TextView v : views) {
			out.add(v.getText().toString());
		}
		// List.toString joins the texts with ", " inside brackets, such as "[Unit 1, Unit 2]",
		// which is the form the assertions compare.
		return out.toString();
	}

	@Test
	public void readsAUnitAloudAndScoresIt() {
		JsonObject spoken = new JsonObject(); // no album audio: heard through speech synthesis
		spoken.addProperty("content_id", "30212");
		spoken.addProperty("subject_id", "3021");
		spoken.addProperty("content_conversation", "Thank you.");
		spoken.addProperty("content_author", "Amy");
		// The empty audio url is what sends this sentence to speech synthesis.
		spoken.addProperty("content_audiourl", "");
		spoken.addProperty("content_index", "2");
		spoken.addProperty("subject_course_type", "1");
		spoken.addProperty("time", "3000");
		Store.rows("sentences").add(spoken);
		StudentPractise practise = open();
		// The reading-test screen is started on the way in; the test only reads its intent here.
		assertEquals(TestRecodActivity.class.getName(), nextIntent().getComponent().getClassName());
		// Two unit buttons mean the default publisher's textbook has loaded.
		waitFor("the units", () -> toggles(practise, R.id.unitDataTable).size() == 2);
		assertEquals("[一年级, 三年级]", names(toggles(practise, R.id.gradeDataTable)));
		assertEquals("[Unit 1, Unit 2]", names(toggles(practise, R.id.unitDataTable)));

		// Index 1 is Unit 2, and next moves on to its subject tree.
		click(toggles(practise, R.id.unitDataTable).get(1));
		click(practise.findViewById(R.id.btn_next));
		ListView tree = practise.findViewById(R.id.unitlistView);
		waitFor("the subjects", () -> tree.getChildCount() == 2);
		assertEquals("[Unit 2 : Unit 2 My family, 选择课文, Let's talk]", texts(tree).toString());
		// Child 1 of the tree is the lesson row under the unit heading; next opens its reading
		// page.
		click(tree.getChildAt(1));
		click(practise.findViewById(R.id.btn_next));
		ViewGroup reading = practise.findViewById(R.id.layout_center);
		assertEquals("[Unit2:Unit 2 My family, Let's talk, This is my father., Thank you.]", texts(reading).toString());

		// hear a sentence's album audio; tap a word to hear it alone
		List<View> rows = all(reading, R.id.layout_subject_content);
		click(rows.get(0).findViewById(R.id.play_layout));
		// The newest player is the one the play tap made.
		ShadowMediaPlayer sentence = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(ServerUrl.SERVER_URL + "/album/media/audio/30211.mp3"), sentence.getDataSource());
		waitFor("the sentence", () -> sentence.getState() == ShadowMediaPlayer.State.END);
		TextView words = rows.get(0).findViewById(R.id.txt_context);
		long t = SystemClock.uptimeMillis();
		// A touch at (1, 1) lands on the first word of "This is my father.", so the word heard
		// alone is "this", lower-cased in the speech synthesis request.
		words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The word's player is the third made since open(). It must reach END, which a released
		// player enters.
		waitFor("the word", () -> players.size() == 3);
		ShadowMediaPlayer word = players.get(2);
		assertEquals(DataSource.toDataSource(ServerUrl.SERVER_URL + "/tts/translate_tts.do?engine=yzt&tl=en&q=this"), word.getDataSource());
		waitFor("the word player to be let go", () -> word.getState() == ShadowMediaPlayer.State.END);

		// play all: the album audio, then speech synthesis; then again, stopped at once
		View playAll = practise.findViewById(R.id.practise_play_all);
		View replay = practise.findViewById(R.id.btn_replay);
		click(playAll);
		assertEquals(View.GONE, replay.getVisibility());
		// Play all is over once replay shows again and play all's tag has been cleared.
		waitFor("play all to end", () -> replay.getVisibility() == View.VISIBLE && playAll.getTag() == null);
		click(playAll);
		// A second tap right after the first stops play all, so the newest player is STOPPED and
		// replay is shown again.
		click(playAll);
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
		assertEquals(View.VISIBLE, replay.getVisibility());

		// without follow-read, fast: record and score each sentence, replay them
		click(practise.findViewById(R.id.switch_speed_p));
		// The more menu holds a second view with the same switch id, found through the latest
		// popup window.
		click(practise.findViewById(R.id.btn_more));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		click(menu.getContentView().findViewById(R.id.switch_speed_p));
		voice();
		click(practise.findViewById(R.id.but_record));
		TextView first = rows.get(0).findViewById(R.id.txt_score), second = rows.get(1).findViewById(R.id.txt_score);
		// This wait is given a 30000 limit, longer than the others, and ends when the second row's
		// score and replay both show.
		waitFor("both scores", 30000, () -> second.getVisibility() == View.VISIBLE && replay.isShown());
		// Each score must be a whole number of at least 85. The text is passed as the failure
		// message, so a low score is printed.
		assertTrue(first.getText().toString(), Integer.parseInt(first.getText().toString()) >= 85);
		assertTrue(second.getText().toString(), Integer.parseInt(second.getText().toString()) >= 85);
		click(replay);
		// While replaying, the button reads 停止, and it turns back to 回放 when done.
		assertEquals("停止", ((TextView) replay).getText().toString());
		waitFor("the replay", () -> "回放".equals(((TextView) replay).getText().toString()));
		// left and back after the run, recording starts again from the first sentence
		InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(practise);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(practise);
		});
		click(practise.findViewById(R.id.but_record));
		// The first row's progress ring shows that recording restarted from the first sentence.
		assertTrue(rows.get(0).findViewById(R.id.roundProgressBar).isShown());

		// close: back to the subjects, to the units, out
		click(practise.findViewById(R.id.ico_close));
		assertEquals(View.VISIBLE, practise.findViewById(R.id.layout_center2).getVisibility());
		click(practise.findViewById(R.id.btn_back));
		assertEquals(View.VISIBLE, practise.findViewById(R.id.gradediv).getVisibility());
		click(practise.findViewById(R.id.btn_back));
		assertTrue(practise.isFinishing());
	}

	@Test
	public void anotherPublishersUnitsAreItsOwn() {
		StudentPractise practise = open();
		waitFor("the units", () -> toggles(practise, R.id.unitDataTable).size() == 2);
		// Index 0 is the current publisher, so 2 picks a different one with a single grade.
		pick(practise, 2); // 外研版
		waitFor("its grades", () -> "[三年级]".equals(names(toggles(practise, R.id.gradeDataTable))));
		click(toggles(practise, R.id.gradeDataTable).get(0));
		waitFor("its units", () -> "[Unit 1]".equals(names(toggles(practise, R.id.unitDataTable))));
		// Back on the first publisher, both grades return and the second grade still lists both
		// units, so the other publisher's units did not replace them.
		pick(practise, 1); // 人教版PEP
		waitFor("its grades", () -> toggles(practise, R.id.gradeDataTable).size() == 2);
		click(toggles(practise, R.id.gradeDataTable).get(1));
		waitFor("its units", () -> "[Unit 1, Unit 2]".equals(names(toggles(practise, R.id.unitDataTable))));
	}

	@Test
	public void theErrorPanelRetries() {
		JsonObject klass = Store.first("classes", "class_id", "11");
		klass.addProperty("publisher_id", ""); // the class has no textbook yet
		StudentPractise practise = open();
		View error = practise.findViewById(R.id.study_error_div);
		// A class with a blank publisher brings up the error panel along with the toast.
		waitFor("the error panel", () -> error.getVisibility() == View.VISIBLE);
		assertEquals("找不到数据", ShadowToast.getTextOfLatestToast());
		klass.addProperty("publisher_id", "1");
		// Tapping the panel retries the load, now with publisher 1 restored.
		click(error);
		waitFor("the units", () -> toggles(practise, R.id.unitDataTable).size() == 2);
		assertEquals(View.GONE, error.getVisibility());
	}

	/** Opens the publisher list and picks the entry at index (0 is the current one). */
	private static void pick(StudentPractise practise, int index) {
		// The title tap opens publisher_data, whose children are the publishers in list order.
		click(practise.findViewById(R.id.lab_title));
		click(((ViewGroup) practise.findViewById(R.id.publisher_data)).getChildAt(index));
	}

	/** The views with this id under root that are not hidden, in order. */
	static List<View> all(View root, int id) {
		List<View> out = new ArrayList<>();
		// A GONE view and everything under it is skipped, while INVISIBLE views are still
		// collected.
		if (root.getVisibility() == View.GONE) {
			return out;
		}
		// Parents are checked before their children, depth first, so matches come back in layout
		// order.
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}
}
