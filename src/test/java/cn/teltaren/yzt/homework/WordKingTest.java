/*
 * Drives the Word King screen through the app's own UI under Robolectric, using seeded children:
 * it opens the study tab's Word King entry, then checks the ranks, scoring, props, grade fallback
 * and picture loading. The helpers chain together. open waits for the ranks. play starts a round
 * and waits for a question page. answer reads that page and picks an option by looking the word up
 * in the Store's kingwords rows. Tests check the local SQLite tables kword_library and kword_user
 * through count, and the games the Store received through games. Tests that leave a round running
 * end it with a Back key press.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.db.DBHelper;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.widget.KingWordMainProgressBar;
import stubserver.Store;

/** Word King: ranks, the 60 s five-life quiz, its scoring and props, the submitted game. */
public class WordKingTest extends AppTest {

	/** Child 101 logs in, opens the study tab and its Word King entry; the ranks load. */
	private StudentWordKingActivity open() {
		// The activity loginAs returns for this number is taken as the main tabs, because the
		// overload casts it to TabActivity.
		return open(loginAs("13800000001"));
	}

	/** Child 202 (grade 1) is picked by its parent and opens Word King. */
	private StudentWordKingActivity openGradeOne() {
		// The parent account lands on a chooser. Child 202 is entry 1 of grid_top, and picking it
		// starts MainTabActivity.
		click(((ViewGroup) loginAs("13800000002").findViewById(R.id.grid_top)).getChildAt(1));
		return open(next(MainTabActivity.class));
	}

	/**
	 * but_history switches to the study tab. Its content intent is read from the current tab spec
	 * and started with bring. The ranks count as loaded once progress_bar is GONE.
	 */
	private StudentWordKingActivity open(Activity home) {
		TabActivity tabs = (TabActivity) home;
		click(tabs.findViewById(R.id.but_history));
		Activity study = bring(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		click(study.findViewById(R.id.btn_ad_wordking));
		StudentWordKingActivity king = next(StudentWordKingActivity.class);
		waitFor("the ranks", () -> king.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return king;
	}

	private static void play(Activity king, int button) {
		click(king.findViewById(button));
		// A question counts as shown when layout_center is visible and either option group has
		// children: letter tiles in question_select, or choices in question_selectdiv. The longer
		// 20000 limit covers the first round's word and picture loading.
		waitFor("a question", 20000, () -> king.findViewById(R.id.layout_center).getVisibility() == View.VISIBLE
				&& ((ViewGroup) king.findViewById(R.id.question_selectdiv)).getChildCount()
						+ ((ViewGroup) king.findViewById(R.id.question_select)).getChildCount() > 0);
	}

	/**
	 * Returns the other field of the first kingwords row whose key field equals value, or null
	 * when no row matches. This lets answer try a prompt both as a word and as a meaning.
	 */
	private static String word(String key, String value, String other) {
		JsonObject w = Store.first("kingwords", key, value);
		return w == null ? null : Store.str(w, other);
	}

	/** Answers the page shown, rightly or not, as a player who knows the seeded words. */
	private static void answer(Activity a, boolean right) {
		// The options are the letter tiles when they are visible, otherwise the choice group.
		ViewGroup letters = a.findViewById(R.id.question_select);
		ViewGroup options = letters.getVisibility() == View.VISIBLE ? letters : a.findViewById(R.id.question_selectdiv);
		String title = text(a, R.id.questiontitle), cn = text(a, R.id.questioncn);
		String want;
		// Three page kinds are told apart. With letter tiles, the wanted tile is the word's letter
		// at the title's underscore; for example, a title "p_n" for pen gives index 1, "e". With a
		// picture, the wanted option is the English word for the Chinese prompt. Otherwise the
		// title is tried first as a word, giving its meaning, and then as a meaning, giving its
		// word.
		if (letters.getVisibility() == View.VISIBLE) {
			want = String.valueOf(word("wordCn", cn, "word").charAt(title.indexOf('_')));
		} else if (a.findViewById(R.id.questionimg).getVisibility() == View.VISIBLE) {
			want = word("wordCn", cn, "word");
		} else {
			want = word("word", title, "wordCn") != null ? word("word", title, "wordCn") : word("wordCn", title, "word");
		}
		// Each option carries its answer in its tag. The first option whose match equals right is
		// clicked, so a wrong answer takes the first option that doesn't match. If no option fits,
		// the test fails.
		for (int i = 0; i < options.getChildCount(); i++) {
			if (options.getChildAt(i).getTag().equals(want) == right) {
				click(options.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("no option for " + want);
	}

	/**
	 * Runs a one-value query on the app's database and returns the first column of the first row.
	 * The query must return a row.
	 */
	private int count(String sql) {
		Cursor c = new DBHelper(app).getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static List<JsonObject> games() {
		return Store.where("kinggames", "contactsId", "101");
	}

	@Test
	public void playARoundSubmitItSeeItRankedAndReplay() {
		StudentWordKingActivity king = open();
		assertEquals("无排名", text(king, R.id.grade_rank_self));
		assertEquals("[张小华, 880, 李大同, 520]", texts(king.findViewById(R.id.datalist)).toString());

		play(king, R.id.start_btn);
		// Starting a round loads 128 grade 3 words into kword_library and saves 32 pictures whose
		// names start with "30". pics.list() is null until the directory exists.
		assertEquals(128, count("select count(*) from kword_library where grade_id = 3"));
		File pics = new File(PublicUtils.SDCARD_DIR + PublicUtils.PIC_DIR);
		waitFor("the pictures saved", () -> pics.list() != null && pics.list((d, n) -> n.startsWith("30")).length == 32);
		assertTrue(new File(pics, "3001.jpg").length() > 0);

		answer(king, true);
		// One right answer scores 100.
		assertEquals("100", text(king, R.id.txt_score));
		// Five misses end the round. The finish overlay stays hidden before each miss and shows
		// after the fifth.
		for (int miss = 1; miss <= 5; miss++) {
			assertEquals(View.GONE, king.findViewById(R.id.finish_div).getVisibility());
			answer(king, false);
		}
		assertEquals(View.VISIBLE, king.findViewById(R.id.finish_div).getVisibility());
		assertEquals("[总得分, 100, 最高连续答对 , 1,   正确 , 1,   错误 , 5, 再来一次, 返回]",
				texts(king.findViewById(R.id.finish_div)).toString());
		// After the save, kword_user keeps only the one word answered right.
		waitFor("the game saved and its right word kept", () -> count("select count(*) from kword_user") == 1);
		assertEquals("100", Store.str(games().get(0), "score"));

		click(king.findViewById(R.id.btn_tryagin));
		waitFor("a new round", 20000, () -> king.findViewById(R.id.layout_center).getVisibility() == View.VISIBLE);
		assertEquals("0", text(king, R.id.txt_score));
		// After the second round starts, kword_library still holds 128 rows in all.
		assertEquals(128, count("select count(*) from kword_library"));
		// Back during a round stops it without a submit; the overlay's return goes to the ranks.
		king.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(king.findViewById(R.id.gamereturn));
		// After the saved game of 100, the ranks shown are 3, 6 and 4. tab_3 then lists this child
		// at place 4 with 100.
		waitFor("the ranks again", () -> "3".equals(text(king, R.id.grade_rank_self)));
		assertEquals("6", text(king, R.id.grade_all_self));
		assertEquals("4", text(king, R.id.grade_city_self));
		click(king.findViewById(R.id.tab_3));
		assertEquals("[李大同, 520, 周一一, 410, 李小同, 300, 4, 王小明, 100]",
				texts(king.findViewById(R.id.datalist)).toString());
		// Only the first round reached the Store.
		assertEquals(1, games().size());
	}

	@Test
	public void rightAnswersScoreMoreInAStreakAndLessAfterMisses() {
		StudentWordKingActivity king = open();
		play(king, R.id.start_btn);
		// The gains traced are 100, 110 and 121 for three rights in a row, which gives 100, 210
		// and 331. A miss adds nothing. The two rights after one miss gain 90 and 100. The right
		// after two misses gains 81. The fifth miss ends the round with 6 right and a best streak
		// of 3.
		boolean[] rights = {true, true, true, false, true, true, false, false, true, false, false};
		String[] totals = {"100", "210", "331", "331", "421", "521", "521", "521", "602", "602", "602"};
		for (int i = 0; i < rights.length; i++) {
			answer(king, rights[i]);
			assertEquals("after answer " + (i + 1), totals[i], text(king, R.id.txt_score));
		}
		assertEquals("[总得分, 602, 最高连续答对 , 3,   正确 , 6,   错误 , 5, 再来一次, 返回]",
				texts(king.findViewById(R.id.finish_div)).toString());
		waitFor("the game saved", () -> games().size() == 1);
		assertEquals("602", Store.str(games().get(0), "score"));
		assertEquals("6", Store.str(games().get(0), "right"));
	}

	@Test
	public void propsSkipAddTimeAndAnswerOncePerRoundAndAreCountedDown() {
		StudentWordKingActivity king = open();
		play(king, R.id.start_btn);
		// held is child 101's kingusers row. After one use of each prop it is expected to read
		// pass 1, finish 0 and addTime 0.
		JsonObject held = Store.first("kingusers", "childid", "101");
		View page = king.findViewById(R.id.layout_center);

		List<String> before = texts(page);
		click(king.findViewById(R.id.prop_pass));
		// Pass changes the page without scoring.
		assertTrue(!before.equals(texts(page)));
		assertEquals("0", text(king, R.id.txt_score));

		before = texts(page);
		click(king.findViewById(R.id.prop_finish));
		assertTrue(!before.equals(texts(page)));
		// Finish answers the page and scores 100.
		assertEquals("100", text(king, R.id.txt_score));

		KingWordMainProgressBar bar = king.findViewById(R.id.mainProgress);
		// The bar starts at 100 for the 60 s, so a value of 90 means about six seconds have gone.
		waitFor("six seconds of the sixty gone", 15000, () -> bar.getProgress() <= 90);
		click(king.findViewById(R.id.prop_time));
		// Add time refills the bar to 100.
		assertEquals(100, bar.getProgress());
		settle(1300);
		// After 1.3 s the bar is still at least 97, so the countdown went on from the refilled
		// value.
		assertTrue("the clock goes on from the time added: " + bar.getProgress(), bar.getProgress() >= 97);

		waitFor("the props counted down", () -> "1".equals(Store.str(held, "pass"))
				&& "0".equals(Store.str(held, "finish")) && "0".equals(Store.str(held, "addTime")));
		// A second pass or finish in the same round leaves the page unchanged, and pass stays at
		// 1.
		before = texts(page);
		click(king.findViewById(R.id.prop_pass));
		click(king.findViewById(R.id.prop_finish));
		settle(300);
		assertEquals(before, texts(page));
		assertEquals("1", Store.str(held, "pass"));

		king.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aFirstGraderPlaysTheGradeOneWords() {
		StudentWordKingActivity king = openGradeOne();
		play(king, R.id.start_btn);
		// A grade 1 child gets grade 1's 128 words.
		assertEquals(128, count("select count(*) from kword_library where grade_id = 1"));
		king.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aRoundWithTooFewWordsLeftTakesTheGradeBelow() {
		StudentWordKingActivity king = open();
		play(king, R.id.start_btn);
		// Answers 0 to 8 are right and 9 to 13 are wrong. The five misses end the round, and nine
		// words are kept.
		for (int i = 0; i < 14; i++) {
			answer(king, i < 9);
		}
		waitFor("nine right words kept, 119 questions left", () -> count("select count(*) from kword_user") == 9);
		play(king, R.id.btn_tryagin);
		// With 119 grade 3 questions left, the next round loads grade 2's words.
		assertEquals(128, count("select count(*) from kword_library where grade_id = 2"));
		king.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aFirstGraderWithTooFewWordsIsToldOfTheErrorInsteadOfALoop() {
		// Removes the grade 1 words whose id sorts after "1010" as text, for example "1011" or
		// "102". Starting then shows a connection error toast instead of a round.
		Store.delete("kingwords", w -> "1".equals(Store.str(w, "gradeId")) && Store.str(w, "id").compareTo("1010") > 0);
		click(openGradeOne().findViewById(R.id.start_btn));
		toast("连接错误或超时");
	}

	@Test
	public void theBlankOfALetterQuestionFallsOnALetterOfTheWord() throws Exception {
		// The activity is only built, with no lifecycle calls. Its private cavedWord is reached by
		// reflection.
		StudentWordKingActivity king = Robolectric.buildActivity(StudentWordKingActivity.class).get();
		Method cave = StudentWordKingActivity.class.getDeclaredMethod("cavedWord", List.class);
		cave.setAccessible(true);
		// Both words contain a non-letter. Over 100 tries each, the blank must land on a letter,
		// and that letter must be among the choices. At least one try must blank the last
		// character.
		for (String word : new String[] {"T-shirt", "ice cream"}) {
			Set<Integer> blanked = new HashSet<>();
			for (int n = 0; n < 100; n++) {
				List<String> chars = new ArrayList<>();
				for (char c : word.toCharArray()) {
					chars.add(String.valueOf(c));
				}
				// cavedWord takes the word as one-character strings. It returns a map with the
				// blank's index under targetWordIndex and the choice letters under wordList.
				Map<?, ?> caved = (Map<?, ?>) cave.invoke(king, chars);
				int at = (Integer) caved.get("targetWordIndex");
				assertTrue(word + " at " + at, Character.isLetter(word.charAt(at)));
				assertTrue(((List<?>) caved.get("wordList")).contains(String.valueOf(word.charAt(at))));
				blanked.add(at);
			}
			assertTrue(word + " " + blanked, blanked.contains(word.length() - 1));
		}
	}

	@Test
	public void aPictureNotSavedYetComesFromTheWordPictureHost() {
		StudentWordKingActivity king = open();
		play(king, R.id.start_btn);
		File pics = new File(PublicUtils.SDCARD_DIR + PublicUtils.PIC_DIR);
		waitFor("the pictures saved", () -> pics.list() != null && pics.list((d, n) -> n.startsWith("30")).length == 32);
		// With the saved pictures deleted, the picture shown must come from the server.
		for (File f : pics.listFiles()) {
			f.delete();
		}
		ImageView img = king.findViewById(R.id.questionimg);
		// Right answers keep the round going until a picture question shows.
		while (img.getVisibility() != View.VISIBLE) {
			answer(king, true);
		}
		// The stand-in server paints each picture in a colour made from its path.
		String path = "/kword/" + word("wordCn", text(king, R.id.questioncn), "pic");
		int rgb = Math.abs(path.hashCode()) & 0xffffff;
		waitFor("the picture", () -> img.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int px = shown.getPixel(1, 1);
		// Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB pixel at (1,1). Each
		// must be within 10 of the expected colour.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(path + " " + Integer.toHexString(px), Math.abs((px >> shift & 255) - (rgb >> shift & 255)) < 10);
		}
		king.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
