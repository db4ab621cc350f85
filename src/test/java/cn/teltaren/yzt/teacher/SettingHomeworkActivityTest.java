/*
 * Tests the assign-homework screen against the stub server's Store. The screen is opened from the
 * teacher's home for a new homework, or from a row's edit popup. Page 1 holds grids of date, class
 * and unit toggles; the next button leads to a list of content rows, and submit raises
 * confirmation dialogs. Their answers save to the Store and bring back page 3, the day's homework
 * with its edit and delete buttons. Several tests use clockAt from the list test, so the time zone
 * is restored after each.
 */
package cn.teltaren.yzt.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.CustomCalendar;
import stubserver.Store;

/** Assigning homework: dates, class, textbook, units, content; reading and dictation. */
public class SettingHomeworkActivityTest extends AppTest {
	/**
	 * The zone at class load, put back after each test because clockAt changes the JVM default.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void resetClock() {
		TimeZone.setDefault(ZONE);
	}

	/** The i-th toggle of a grid (dates two a row, classes and units three). */
	static View cell(Activity a, int table, int i) {
		// Dates sit two to a row and other grids three, so i / n is the row and i % n the column:
		// unit cell 4 is row 1, column 1.
		int n = table == R.id.dateTableLayout ? 2 : 3;
		return ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(i / n)).getChildAt(i % n);
	}

	/** The child of a list that shows the text. */
	static View child(ViewGroup list, String text) {
		// Returns the first direct child whose texts include text, or null when none does.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps row i of the content tree (0 the first unit). */
	static void tick(SettingHomeworkActivity set, int i) {
		ListView tree = set.findViewById(R.id.unitlistView);
		// getView builds a new row view from the adapter, and the click goes to that view rather
		// than to a row on screen.
		click(tree.getAdapter().getView(i, null, tree));
	}

	static Dialog dialog() {
		// The latest dialog Robolectric has seen, even one already closed; null if none has been
		// shown.
		return ShadowDialog.getLatestDialog();
	}

	SettingHomeworkActivity assigning(Activity home) {
		click(home.findViewById(R.id.btn_sethomework_first));
		SettingHomeworkActivity set = (SettingHomeworkActivity) bring(nextIntent());
		// The screen counts as ready once the unit grid, filled from the server, has any rows.
		waitFor("units", () -> ((TableLayout) set.findViewById(R.id.unitTableLayout)).getChildCount() > 0);
		return set;
	}

	/** The first day after today that the calendar offers. */
	static CalendarCellView nextDay(View root) {
		// Depth-first search of the view tree. A cell qualifies if it is in the shown month,
		// selectable and not today; the first such cell in child order is returned, or null.
		if (root instanceof CalendarCellView) {
			CalendarCellView c = (CalendarCellView) root;
			return c.isCurrentMonth() && c.isSelectable() && !c.isToday() ? c : null;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			CalendarCellView v = nextDay(((ViewGroup) root).getChildAt(i));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** From the list's row popup, edit: the screen shows that homework (page 3) on loaded units. */
	SettingHomeworkActivity editing(Activity home, int row) {
		ListView all = home.findViewById(R.id.list_allhomework);
		// The rows helper leaves out headers and footers, so this waits for real homework rows.
		waitFor("rows", () -> HomeWorkListActivityTest.rows(all) > 0);
		click(all.getAdapter().getView(row, null, all).findViewById(R.id.btn_edit));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_edit));
		SettingHomeworkActivity set = (SettingHomeworkActivity) bring(nextIntent());
		// Both page 3's first item and the unit grid must be present before the test goes on.
		waitFor("its homework", () -> item(set) != null
				&& ((TableLayout) set.findViewById(R.id.unitTableLayout)).getChildCount() > 0);
		return set;
	}

	/** The first homework that page 3 shows. */
	static View item(SettingHomeworkActivity set) {
		// null while page 3 shows nothing, since getChildAt gives null for a missing index.
		return ((ViewGroup) set.findViewById(R.id.layout_finish_data)).getChildAt(0);
	}

	/** Page 3 shown again after a change. */
	static View reloaded(SettingHomeworkActivity set, View before) {
		// A change rebuilds page 3, so the wait compares views by identity; with before null, any
		// first item ends it.
		waitFor("page 3 again", () -> item(set) != null && item(set) != before);
		return item(set);
	}

	static void page1(SettingHomeworkActivity set) {
		waitFor("page 1", () -> set.findViewById(R.id.layout_center1).getVisibility() == View.VISIBLE);
	}

	static String dialogText() {
		// Index 1 of the window's texts holds the message that the tests check.
		return texts(dialog().getWindow().getDecorView()).get(1);
	}

	@Test
	public void publishReadingHomeworkWithSms() {
		SettingHomeworkActivity set = assigning(loginAs("13800000003"));
		assertTrue(texts(set.findViewById(R.id.homeworklist)).get(0).contains(LocalDate.now() + "[三年级(1)班]作业"));
		// a date from the calendar heads the date grid
		click(set.findViewById(R.id.dateselect));
		Intent toCalendar = nextIntent();
		CustomCalendar calendar = (CustomCalendar) bring(toCalendar);
		click(nextDay(calendar.getWindow().getDecorView()));
		// The calendar's result carries the picked day in dateStr; passed on by receiveResult, it
		// becomes the first date cell, tagged and checked.
		String day = shadowOf(calendar).getResultIntent().getStringExtra("dateStr");
		shadowOf(set).receiveResult(toCalendar, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		assertEquals(day, cell(set, R.id.dateTableLayout, 0).getTag());
		// getValue runs from Monday 1 to Sunday 7, so % 7 makes Sunday 0 and indexes the string
		// from its first character; Wednesday gives 3.
		assertEquals("星期" + "日一二三四五六".charAt(LocalDate.parse(day).getDayOfWeek().getValue() % 7) + " " + day,
				((ToggleButton) cell(set, R.id.dateTableLayout, 0)).getText().toString());
		assertTrue(((ToggleButton) cell(set, R.id.dateTableLayout, 0)).isChecked());
		// the class is ticked; another textbook, its unit
		click(set.findViewById(R.id.lab_title));
		click(child(set.findViewById(R.id.publisher_data), "外研版"));
		waitFor("its units", () -> ((TableLayout) set.findViewById(R.id.unitTableLayout)).getChildCount() > 0
				&& "303".equals(((Unit) cell(set, R.id.unitTableLayout, 0).getTag()).getUnit_id()));
		click(cell(set, R.id.unitTableLayout, 0));
		click(set.findViewById(R.id.btn_next));
		tick(set, 1);
		click(set.findViewById(R.id.btn_submit));
		assertTrue(texts(dialog().getWindow().getDecorView()).get(1).startsWith("你将布置三年级(1)班" + day + "的朗读课文作业"));
		// Ticking dialog_check is what stores sms as 1.
		click(dialog().findViewById(R.id.dialog_check));
		click(dialog().findViewById(R.id.negativeButton));
		waitFor("the day's homework", () -> ((ViewGroup) set.findViewById(R.id.layout_finish_data)).getChildCount() == 1);
		assertEquals(Arrays.asList(day, "三年级(1)班", "编辑", "朗读课文", "外研版", "Module 1 Greetings", "布置听写单词", "布置听写课文"),
				texts(set.findViewById(R.id.layout_finish_data)));
		JsonObject row = Store.first("homework", "assign_date", day);
		// Expected: class 11, publisher 2, subject 3031, sentence 30311 and sms 1, joined by
		// spaces.
		assertEquals("11 2 3031 30311 1", Store.str(row, "class_id") + " " + Store.str(row, "publisher_id") + " "
				+ Store.str(row, "subject_ids") + " " + Store.str(row, "sentence_ids") + " " + Store.str(row, "sms"));
		click(dialog().findViewById(R.id.positiveButton));
		// The positive button ends the screen with refresh 2 in its result.
		assertEquals(2, shadowOf(set).getResultIntent().getIntExtra("refresh", 0));
	}

	@Test
	public void theCalendarFromAnOlderHomeworkOpensOnToday() {
		// 10:00 is before the 17:00 rule.
		HomeWorkListActivityTest.clockAt(10);
		SettingHomeworkActivity set = editing(loginAs("13800000003"), 2);
		// Row 2 is homework from two days ago.
		assertEquals(LocalDate.now().minusDays(2).toString(), cell(set, R.id.dateTableLayout, 0).getTag());
		click(set.findViewById(R.id.dateselect));
		CustomCalendar calendar = (CustomCalendar) bring(nextIntent());
		CalendarPickerView days = calendar.findViewById(R.id.calendar_view);
		// The calendar selects today, not the homework's older date.
		assertEquals(LocalDate.now().toString(), new SimpleDateFormat("yyyy-MM-dd").format(days.getSelectedDate()));
	}

	@Test
	public void setEditAndDeleteDictation() {
		HomeWorkListActivityTest.clockAt(10);
		SettingHomeworkActivity set = editing(loginAs("13800000003"), 1);
		View item = item(set);
		assertEquals(Arrays.asList(LocalDate.now().toString(), "三年级(1)班", "编辑", "朗读课文", "人教版", "Unit 1 Hello",
				"听写单词", "人教版", "Unit 1 Hello", "编辑", "删除", "听写课文", "人教版", "Unit 1 Hello", "编辑", "删除"), texts(item));
		// delete the sentence dictation
		click(item.findViewById(R.id.btn_del_sen));
		assertEquals("确定要删除课文听力作业么？", dialogText());
		click(dialog().findViewById(R.id.negativeButton));
		item = reloaded(set, item);
		assertEquals("", Store.str(Store.first("homework", "score_id", "1001"), "dic_sentence"));
		// With no sentence dictation left, page 3 offers to set one again.
		assertEquals(View.VISIBLE, item.findViewById(R.id.layout_setlistensen).getVisibility());
		// edit the word dictation: its unit and words come ticked; the talk is added
		click(item.findViewById(R.id.btn_edit_word));
		page1(set);
		assertTrue(((ToggleButton) cell(set, R.id.unitTableLayout, 0)).isChecked());
		click(set.findViewById(R.id.btn_next));
		tick(set, 1);
		click(set.findViewById(R.id.btn_submit));
		click(dialog().findViewById(R.id.negativeButton));
		item = reloaded(set, item);
		assertEquals("30111,30112,30121,30122", Store.str(Store.first("homework", "score_id", "1001"), "dic_word"));
		// set a sentence dictation again: the talk is left out of sentence dictation
		click(item.findViewById(R.id.btn_setlistensen));
		page1(set);
		click(cell(set, R.id.unitTableLayout, 0));
		click(set.findViewById(R.id.btn_next));
		// Three content rows here, against six for reading below: sentence dictation leaves the
		// talk out.
		assertEquals(3, ((ListView) set.findViewById(R.id.unitlistView)).getAdapter().getCount());
		tick(set, 1);
		click(set.findViewById(R.id.btn_submit));
		click(dialog().findViewById(R.id.negativeButton));
		item = reloaded(set, item);
		JsonObject row = Store.first("homework", "score_id", "1001");
		assertEquals("4 30121,30122", Store.str(row, "dic_sentence_id") + " " + Store.str(row, "dic_sentence"));
		// the reading of that day still offers the talk, and keeps it when handed in as shown
		click(item.findViewById(R.id.btn_edit_read));
		page1(set);
		click(set.findViewById(R.id.btn_next));
		assertEquals(6, ((ListView) set.findViewById(R.id.unitlistView)).getAdapter().getCount());
		click(set.findViewById(R.id.btn_submit));
		click(dialog().findViewById(R.id.negativeButton));
		reloaded(set, item);
		// A reading edit submitted as shown leaves subject_ids unchanged.
		assertEquals("3011,3012", Store.str(Store.first("homework", "score_id", "1001"), "subject_ids"));
	}

	@Test
	public void overTenModulesRefused_eightToTenWarned_andDictationStaysDictation() {
		// Ten extra subjects, 3901–3910, of course type 2 in unit 302. Each has one sentence whose
		// content_id is the subject id with 1 appended, e.g. 39011.
		for (int i = 3901; i <= 3910; i++) {
			JsonObject subject = new JsonObject();
			subject.addProperty("subject_id", "" + i);
			subject.addProperty("subject_title", "Words " + i);
			subject.addProperty("subject_course_type", "2");
			subject.addProperty("unit_id", "302");
			Store.rows("subjects").add(subject);
			JsonObject word = new JsonObject();
			word.addProperty("content_id", i + "1");
			word.addProperty("subject_id", "" + i);
			word.addProperty("content_conversation", "word" + i);
			word.addProperty("subject_course_type", "2");
			word.addProperty("content_index", "1");
			Store.rows("sentences").add(word);
		}
		SettingHomeworkActivity set = assigning(loginAs("13800000003"));
		// Date cell 1 is the day before today, as the saved row's assign_date shows at the end.
		click(cell(set, R.id.dateTableLayout, 1));
		click(cell(set, R.id.unitTableLayout, 1));
		click(set.findViewById(R.id.btn_next));
		tick(set, 0);
		click(set.findViewById(R.id.btn_submit));
		// With row 0 ticked the reading passes ten modules and is refused; this dialog offers only
		// the positive button.
		assertTrue(dialogText().startsWith("朗读作业内容不能勾选超过10个模块"));
		assertEquals(View.GONE, dialog().findViewById(R.id.negativeButton).getVisibility());
		click(dialog().findViewById(R.id.positiveButton));
		// Row 3 brings the count back to ten, which is allowed but warned as over eight.
		tick(set, 3);
		click(set.findViewById(R.id.btn_submit));
		assertTrue(dialogText().startsWith("您已经布置超过8个模块"));
		// The first negativeButton goes past the warning; the second confirms the publish.
		click(dialog().findViewById(R.id.negativeButton));
		click(dialog().findViewById(R.id.negativeButton));
		View item = reloaded(set, null);
		String day = LocalDate.now().minusDays(1).toString();
		// Ten reading modules are saved for the new row 1003.
		assertEquals(10, Store.str(Store.first("homework", "score_id", "1003"), "subject_ids").split(",").length);
		// nine modules of word dictation: warned, then saved as dictation
		click(item.findViewById(R.id.btn_setlistenword));
		page1(set);
		click(cell(set, R.id.unitTableLayout, 1));
		click(set.findViewById(R.id.btn_next));
		tick(set, 0);
		tick(set, 3);
		tick(set, 5);
		// Rows 0, 3 and 5 give nine word dictation modules.
		click(set.findViewById(R.id.btn_submit));
		assertTrue(dialogText().startsWith("您已经布置超过8个模块"));
		click(dialog().findViewById(R.id.negativeButton));
		assertTrue(dialogText(), dialogText().contains("的听力作业"));
		click(dialog().findViewById(R.id.negativeButton));
		reloaded(set, item);
		JsonObject row = Store.first("homework", "score_id", "1003");
		assertEquals(day + " 9", Store.str(row, "assign_date") + " " + Store.str(row, "dic_word").split(",").length);
		// The dictation save keeps assign_date and the ten reading modules as they were.
		assertEquals(10, Store.str(row, "subject_ids").split(",").length);
	}

	@Test
	public void publishRefusedWhereTheClassHasHomeworkThatDay() {
		SettingHomeworkActivity set = assigning(loginAs("13800000003"));
		// Date cell 0 is today, when class 11 already has homework.
		click(cell(set, R.id.dateTableLayout, 0));
		click(cell(set, R.id.unitTableLayout, 0));
		click(set.findViewById(R.id.btn_next));
		tick(set, 1);
		click(set.findViewById(R.id.btn_submit));
		click(dialog().findViewById(R.id.negativeButton));
		waitFor("refused", () -> ("三年级(1)班" + LocalDate.now() + "已布置作业，请选择其他日期").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, Store.rows("homework").size());
	}

	@Test
	public void withoutClassesTheScreenSaysSoAndCloses() {
		Store.delete("classes", c -> true);
		Activity home = loginAs("13800000003");
		click(home.findViewById(R.id.btn_sethomework_first));
		Activity set = bring(nextIntent());
		waitFor("the dialog", () -> dialog() != null && dialogText().contains("你的账号没有绑定班级"));
		click(dialog().findViewById(R.id.positiveButton));
		assertTrue(set.isFinishing());
	}

	@Test
	public void todaysHomeworkUnchangedAfterFivePm() {
		// 18:00 is past the 17:00 rule, so today's row 1001 can be neither deleted nor set again.
		HomeWorkListActivityTest.clockAt(18);
		SettingHomeworkActivity set = editing(loginAs("13800000003"), 1);
		click(item(set).findViewById(R.id.btn_del_word));
		assertTrue(dialogText().endsWith("因此该作业无法删除。"));
		click(dialog().findViewById(R.id.negativeButton));
		click(item(set).findViewById(R.id.btn_edit_read));
		page1(set);
		click(set.findViewById(R.id.btn_next));
		click(set.findViewById(R.id.btn_submit));
		assertTrue(dialogText().endsWith("因此该作业无法布置。"));
		JsonObject row = Store.first("homework", "score_id", "1001");
		// The row keeps its dic_word_id and subject_ids after both refusals.
		assertEquals("1 3011,3012", Store.str(row, "dic_word_id") + " " + Store.str(row, "subject_ids"));
	}
}
