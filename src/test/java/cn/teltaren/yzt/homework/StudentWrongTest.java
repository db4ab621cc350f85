package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.StudentStudyActivity;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import stubserver.Store;

/** Wrong words: the grade's units, a unit's counts, reading practice and dictation practice. */
public class StudentWrongTest extends AppTest {

	/** Child 101 logs in; study tab → wrong words: the units of the child's grade. */
	private StudentWrongWordList units() {
		loginAs("13800000001");
		// the study tab's own screen (Robolectric cannot start a TabActivity's content)
		Activity study = bring(new Intent(app, StudentStudyActivity.class));
		click(study.findViewById(R.id.btn_wrong));
		StudentWrongWordList list = next(StudentWrongWordList.class);
		ViewGroup frame = list.findViewById(R.id.unit_frame);
		waitFor("the units", () -> frame.getChildCount() > 0);
		assertEquals("[Unit1 Unit 1 Hello, Unit2 Unit 2 My family, Unit1 Module 1 Greetings]", texts(frame).toString());
		return list;
	}

	/** Opens the unit whose row reads title, and waits for its counts. */
	private StudentWrongUnit unit(StudentWrongWordList list, String title) {
		ViewGroup frame = list.findViewById(R.id.unit_frame);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (texts(frame.getChildAt(i)).contains(title)) {
				click(frame.getChildAt(i));
			}
		}
		StudentWrongUnit unit = next(StudentWrongUnit.class);
		waitFor("the counts", () -> unit.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		return unit;
	}

	private StudentWrongUnit unit(String title) {
		return unit(units(), title);
	}

	/** The part's row as the user sees it: its count, or "" when the row is hidden. */
	private static String row(Activity unit, int count) {
		View row = (View) unit.findViewById(count).getParent().getParent();
		return row.getVisibility() == View.VISIBLE ? ((TextView) unit.findViewById(count)).getText().toString() : "";
	}

	@Test
	public void unitsOfTheGradeShowTheirCountsWithHomeworkMistakes() {
		StudentWrongWordList list = units();
		StudentWrongUnit unit = unit(list, "Unit1 Unit 1 Hello");
		assertEquals("Unit1 Unit 1 Hello", text(unit, R.id.txt_title));
		assertEquals("1 2 2", row(unit, R.id.txt_read) + " " + row(unit, R.id.txt_dicw) + " " + row(unit, R.id.txt_dics));
		click(unit.findViewById(R.id.btn_back));
		assertTrue(unit.isFinishing());

		// unit 2: one seeded word and "father", which the scored homework of two days ago missed
		unit = unit(list, "Unit2 Unit 2 My family");
		assertEquals("2  ", row(unit, R.id.txt_read) + " " + row(unit, R.id.txt_dicw) + " " + row(unit, R.id.txt_dics));
	}

	/** Records the word on screen until its score shows, with the microphone giving a steady voice. */
	private static int record(StudentWrongRead_p1 read) {
		RoundProgressBar ring = read.findViewById(R.id.btn_reading1);
		View score = read.findViewById(R.id.reading_score1);
		int[] most = new int[1];
		click(ring);
		waitFor("the score", () -> {
			most[0] = Math.max(most[0], ring.getProgress());
			return score.getVisibility() == View.VISIBLE;
		});
		return most[0];
	}

	@Test
	public void readingSendsTheRightWordsAndRedoKeepsTheOthers() {
		voice();
		StudentWrongUnit unit = unit("Unit2 Unit 2 My family");
		click((View) unit.findViewById(R.id.txt_read).getParent().getParent());
		StudentWrongRead_p1 read = next(StudentWrongRead_p1.class);
		waitFor("the words", () -> text(read, R.id.txt_title).equals("1/2"));
		assertEquals("family", text(read, R.id.txtconent));
		// the word is spoken, also after the close panel stopped the sounds
		click(read.findViewById(R.id.ico_close));
		click(read.findViewById(R.id.btn_contiue));
		View speak = read.findViewById(R.id.btn_playing1);
		click(speak);
		waitFor("the word spoken", () -> speak.getTag() == null);

		// the ring fills once over the word's time, then the score shows
		assertTrue(record(read) <= 100);
		assertTrue(Integer.parseInt(((TextView) ((ViewGroup) read.findViewById(R.id.reading_score1)).getChildAt(0))
				.getText().toString()) >= 70);
		click(read.findViewById(R.id.btn_submit));
		waitFor("the next word", () -> text(read, R.id.txt_title).equals("2/2"));
		assertEquals("father", text(read, R.id.txtconent));
		assertTrue(Store.where("wrongwords", "content", "family").isEmpty());

		click(read.findViewById(R.id.ico_close));
		click(read.findViewById(R.id.btn_redo));
		assertEquals("1/1 father", text(read, R.id.txt_title) + " " + text(read, R.id.txtconent));
		record(read);
		click(read.findViewById(R.id.btn_submit));
		waitFor("the end", read::isFinishing);

		// back on the unit the counts reload: nothing left to read
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(unit);
		waitFor("no more words", () -> row(unit, R.id.txt_read).isEmpty());
		assertEquals(View.VISIBLE, unit.findViewById(R.id.score_nodata_div).getVisibility());
	}

	/** Places the tiles that spell the answer, in order, and submits. */
	private static void answer(StudentWrongListen listen, String... tiles) {
		ViewGroup select = listen.findViewById(R.id.word_select);
		List<Integer> used = new ArrayList<>();
		for (String tile : tiles) {
			for (int i = 0; i < select.getChildCount(); i++) {
				if (!used.contains(i) && texts(select.getChildAt(i)).get(0).equals(tile)) {
					used.add(i);
					click(select.getChildAt(i));
					break;
				}
			}
		}
		settle(200);
		click(listen.findViewById(R.id.btn_submit));
	}

	@Test
	public void wordDictationReportsEachRightWordAndRedoKeepsTheRest() {
		StudentWrongUnit unit = unit("Unit1 Unit 1 Hello");
		click((View) unit.findViewById(R.id.txt_dicw).getParent().getParent());
		StudentWrongListen listen = next(StudentWrongListen.class);
		waitFor("the words", () -> text(listen, R.id.txt_title).equals("1/2"));
		assertEquals("听写单词", text(listen, R.id.txt_date));
		answer(listen, "r", "u", "l", "e", "r");
		assertEquals(View.VISIBLE, listen.findViewById(R.id.bottom_success).getVisibility());
		waitFor("ruler reported", () -> Store.where("wrongwords", "content", "ruler").isEmpty());

		click(listen.findViewById(R.id.btn_confirm));
		assertEquals("2/2", text(listen, R.id.txt_title));
		answer(listen, "p", "e", "n", "c", "l", "i");
		assertEquals(View.VISIBLE, listen.findViewById(R.id.bottom_error).getVisibility());
		assertEquals("pencil", text(listen, R.id.answertxt));

		// redo keeps the word not yet right; with every word right it closes
		click(listen.findViewById(R.id.ico_close));
		click(listen.findViewById(R.id.btn_redo));
		assertEquals("1/1", text(listen, R.id.txt_title));
		answer(listen, "p", "e", "n", "c", "i", "l");
		waitFor("pencil reported", () -> Store.where("wrongwords", "content", "pencil").isEmpty());
		click(listen.findViewById(R.id.ico_close));
		click(listen.findViewById(R.id.btn_redo));
		assertTrue(listen.isFinishing());
	}

	@Test
	public void sentenceDictationLeavesOutStandAlonePunctuation() {
		StudentWrongUnit unit = unit("Unit1 Unit 1 Hello");
		click((View) unit.findViewById(R.id.txt_dics).getParent().getParent());
		StudentWrongListen listen = next(StudentWrongListen.class);
		waitFor("the sentences", () -> text(listen, R.id.txt_title).equals("1/2"));
		assertEquals("听写课文", text(listen, R.id.txt_date));
		assertEquals(3, ((ViewGroup) listen.findViewById(R.id.word_select)).getChildCount());
		answer(listen, "Hi", "I'm", "Mike");
		assertEquals(View.VISIBLE, listen.findViewById(R.id.bottom_success).getVisibility());
		waitFor("the sentence reported", () -> Store.where("wrongwords", "content", "Hi , I'm Mike .").isEmpty());
	}
}
