/*
 * Drives both dictation parts of one day's homework from start to finish as child 101's parent.
 * The list screen opens a dictation screen for each part, and answer() taps letter or word tiles
 * by their tags and then submits. Each handed-in part must start the result page and leave a score
 * row. The word part covers a first-try success, three wrong tries and the forced hand-in. The
 * sentence part covers closing and redoing, which must restart at page one, and the list, reopened
 * through pause and resume, must then show the sentence grade.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import stubserver.Store;

/** Dictation: rebuild each word from its letters or each sentence from its words, three tries a page. */
public class StudentDoListenerTest extends AppTest {

	/** Places the tiles in this order and hands the answer in. */
	static void answer(StudentDoListenerActivity dictation, List<String> pieces) {
		ViewGroup tiles = dictation.findViewById(R.id.word_select);
		// Indexes of tiles already tapped, so a repeated piece takes the next matching tile
		// instead of the same one again. For example, the second "r" of "ruler" needs a different
		// tile from the first "r".
		List<Integer> used = new ArrayList<>();
		for (String piece : pieces) {
			for (int i = 0; i < tiles.getChildCount(); i++) {
				// Matches on the tag of each tile's content view, not its shown text. A piece with
				// no free matching tile is skipped without failing here, so a wrong tile count
				// shows up only in the later assertions.
				if (!used.contains(i) && piece.equals(tiles.getChildAt(i).findViewById(R.id.content_txt).getTag())) {
					used.add(i);
					click(tiles.getChildAt(i));
					break;
				}
			}
		}
		// Submitting is what shows the success or error panel checked by the caller.
		click(dictation.findViewById(R.id.btn_submit));
	}

	/**
	 * Splits a word into one-letter strings. On Java 8 and later, split("") gives no leading empty
	 * string, so "ruler" becomes [r, u, l, e, r].
	 */
	static List<String> letters(String word) {
		return Arrays.asList(word.split(""));
	}

	static StudentDoListenerActivity open(Intent intent, String title) {
		StudentDoListenerActivity dictation = (StudentDoListenerActivity) bring(intent);
		// The title reads page/total, so "1/2" means the first of two pages has loaded.
		waitFor("the first page", () -> title.equals(((TextView) dictation.findViewById(R.id.txt_title)).getText().toString()));
		return dictation;
	}

	@Test
	public void wordsAndSentencesAreRebuiltTriedAgainRedoneAndStored() {
		Activity tabs = loginAs("13800000001");
		HomeworkIndexActivity_p1 home = (HomeworkIndexActivity_p1) tabScreen((TabActivity) tabs);
		waitFor("today's homework", () -> home.findViewById(R.id.homework_status_unfinish).getVisibility() == View.VISIBLE);
		click(home.findViewById(R.id.btn_unfinish));
		ActivityController<StudentDohomeWorkList> controller = Robolectric.buildActivity(StudentDohomeWorkList.class, nextIntent()).setup();
		StudentDohomeWorkList list = controller.get();
		// The views whose ids end in 1 belong to the sentence part, whose grade is read from
		// rewordimg1 at the end.
		waitFor("the parts", () -> list.findViewById(R.id.homework_res1).getVisibility() == View.GONE);

		// words: "ruler" right at once, "pencil" wrong three times, then handed in
		click(list.findViewById(R.id.dohomework2));
		StudentDoListenerActivity words = open(nextIntent(), "1/2");
		answer(words, letters("ruler"));
		assertEquals(View.VISIBLE, words.findViewById(R.id.bottom_success).getVisibility());
		click(words.findViewById(R.id.btn_confirm));
		assertEquals("2/2", ((TextView) words.findViewById(R.id.txt_title)).getText().toString());
		// "licnep" is pencil's letters reversed, so every try is wrong. Confirm is pressed after
		// the first two tries only, because the third leaves the page waiting for a hand-in
		// instead of another try.
		for (int i = 0; i < 3; i++) {
			answer(words, letters("licnep"));
			assertEquals(View.VISIBLE, words.findViewById(R.id.bottom_error).getVisibility());
			if (i < 2) {
				click(words.findViewById(R.id.btn_confirm));
			}
		}
		assertEquals("错误 点击右边按钮提交吧！", ((TextView) words.findViewById(R.id.try_txt)).getText().toString());
		// Confirm on the exhausted page hands in the whole part and starts the result page.
		click(words.findViewById(R.id.btn_confirm));
		Intent wordResult = nextIntent();
		assertEquals(StudentHomeworkListen.class.getName(), wordResult.getComponent().getClassName());
		assertTrue(wordResult.getStringExtra("url").contains("&dicType=1"));
		// The arguments mirror the score_id, childid and type fields that done() in the list test
		// writes, with type 1 for word dictation.
		JsonObject row = StudentDoHomeworkTest.row("1001", "101", "1");
		// One word right out of two gives 50. The wrong word is listed with a trailing comma, and
		// detail marks each item id with 1 for right and 0 for wrong.
		assertEquals("50", Store.str(row, "score"));
		assertEquals("pencil,", Store.str(row, "errorword"));
		assertEquals("[{\"id\":\"30121\",\"result\":\"1\"},{\"id\":\"30122\",\"result\":\"0\"}]", Store.str(row, "detail"));

		// sentences: the first one right, then redone from the start, both right
		click(list.findViewById(R.id.dohomework3));
		StudentDoListenerActivity sentences = open(nextIntent(), "1/2");
		answer(sentences, Arrays.asList("Hello,", "I'm", "Sarah."));
		click(sentences.findViewById(R.id.btn_confirm));
		// Closing after the first sentence and choosing redo must return to page one, not carry on
		// at page two.
		click(sentences.findViewById(R.id.ico_close));
		click(sentences.findViewById(R.id.btn_redo));
		assertEquals("1/2", ((TextView) sentences.findViewById(R.id.txt_title)).getText().toString());
		answer(sentences, Arrays.asList("Hello,", "I'm", "Sarah."));
		click(sentences.findViewById(R.id.btn_confirm));
		answer(sentences, Arrays.asList("Hi,", "I'm", "Mike."));
		click(sentences.findViewById(R.id.btn_confirm));
		assertEquals(StudentHomeworkListen.class.getName(), nextIntent().getComponent().getClassName());
		// Both sentences right on the redo give the grade 优 on the type 2 row.
		assertEquals("优", Store.str(StudentDoHomeworkTest.row("1001", "101", "2"), "level"));

		// the list, back in front, reports both parts from the scores
		controller.pause().resume();
		waitFor("the grades", () -> "优".equals(((TextView) list.findViewById(R.id.rewordimg1)).getText().toString()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.homework_finish1).getVisibility());
	}
}
