package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.xs.SingEngine;

import java.io.File;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.HomeworkIndexActivity_p1;
import cn.teltaren.yzt.user.TestRecodActivity;
import cn.teltaren.yzt.util.PublicUtils;
import stubserver.Store;

/** Oral homework: a date with reading only goes straight on to it; listen, record, submit. */
public class StudentDoHomeworkTest extends AppTest {

	/** Child 101 logs in and opens homework 1000 (reading only), which it has not read yet. */
	private StudentDoHomeworkActivity_p1 oral() {
		Store.delete("scores", s -> Store.str(s, "id").equals("1"));
		Activity tabs = loginAs("13800000001");
		HomeworkIndexActivity_p1 home = (HomeworkIndexActivity_p1) tabScreen((TabActivity) tabs);
		ViewGroup strip = home.findViewById(R.id.repay_list_div);
		waitFor("the open dates", () -> strip.getChildCount() == 2);
		click(strip.getChildAt(0));
		next(StudentDohomeWorkList.class);
		StudentDoHomeworkActivity_p1 oral = next(StudentDoHomeworkActivity_p1.class);
		assertTrue(oral.getIntent().getBooleanExtra("isSingle", false));
		assertEquals(TestRecodActivity.class.getName(), nextIntent().getComponent().getClassName());
		return oral;
	}

	@Test
	public void readingIsHeardRecordedScoredReplayedAndSubmitted() {
		voice(1200);
		StudentDoHomeworkActivity_p1 oral = oral();
		ViewGroup center = oral.findViewById(R.id.layout_center);
		waitFor("the sentence", () -> texts(center).contains("Amy：This is my father."));
		click(oral.findViewById(R.id.nav_div));
		assertEquals(View.GONE, oral.findViewById(R.id.nav_div).getVisibility());

		// listen to the sentence, then to a tapped word
		TextView sentence = find(center, "Amy：This is my father.");
		View item = sentence;
		while (item.findViewById(R.id.play_layout) == null) {
			item = (View) item.getParent();
		}
		ImageView playing = item.findViewById(R.id.play_img);
		click(item.findViewById(R.id.play_layout));
		AnimationDrawable animation = (AnimationDrawable) playing.getBackground();
		assertTrue(animation.isRunning());
		waitFor("the sentence heard", () -> !animation.isRunning());
		sentence.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		waitFor("the word heard", () -> spans(sentence).contains(Color.GRAY));
		waitFor("the word done", () -> spans(sentence).contains(Color.WHITE));

		// follow-read: a pause while the model sentence plays stops it
		Button submit = oral.findViewById(R.id.btn_submit);
		View record = oral.findViewById(R.id.but_record);
		click(oral.findViewById(R.id.btn_more));
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		click(menu.findViewById(R.id.switch_reading));
		click(record);
		MediaPlayer model = ReflectionHelpers.getField(oral, "mp");
		waitFor("the model sentence", () -> model.isPlaying());
		click(record);
		assertFalse(model.isPlaying());
		click(menu.findViewById(R.id.switch_reading));

		// record, pause (the words heard so far are scored), and redo from the close panel
		click(record);
		assertEquals("pause", record.getTag());
		click(record);
		assertEquals("continue", record.getTag());
		// that score comes on the engine's own thread: it is in before the redo, as a child's would be
		waitFor("the pause's score", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "SingEngine".equals(t.getName())));
		click(oral.findViewById(R.id.ico_close));
		click(oral.findViewById(R.id.btn_redo));
		assertEquals(null, record.getTag());
		assertEquals(View.GONE, oral.findViewById(R.id.close_div).getVisibility());

		// record it all, replay it
		click(record);
		waitFor("recorded", () -> submit.isEnabled());
		TextView replay = oral.findViewById(R.id.btn_replay);
		click(replay);
		waitFor("replayed", () -> submit.isEnabled() && "回放".equals(replay.getText().toString()));

		// submit with the server's clock two hours behind: the MP3 is made, its upload token is past
		// its deadline, the upload is refused and the retry dialog comes
		serverDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000)));
		click(submit);
		waitFor("the retry dialog", 30000, () -> texts(latest()).contains("重试"));
		assertTrue(new File(PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR + "0.mp3").length() > 0);
		assertTrue(Store.rows("uploads").isEmpty());

		// the clock right, the homework gone meanwhile: the upload goes in, the submission is refused
		Store.delete("clock", c -> true);
		JsonObject homework = Store.first("homework", "score_id", "1000");
		Store.delete("homework", h -> h == homework);
		click(latest().findViewById(R.id.positiveButton));
		waitFor("the retry dialog again", 30000, () -> texts(latest()).contains("重试"));

		// the homework back: a retry sends the score once, not the sum of both tries, and the result opens
		Store.insert("homework", "score_id", homework);
		click(latest().findViewById(R.id.positiveButton));
		Intent result = nextIntent();
		assertEquals(StudentHomeworkListen.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getStringExtra("url").contains("assign_date=" + LocalDate.now().minusDays(2) + "&dicType=0"));
		JsonObject row = row("1000", "101", "0");
		String key = Store.str(Store.rows("uploads").get(1), "key");
		assertEquals("http://upload-bucket.example/" + key + "||This is my father.", Store.str(row, "content"));
		assertTrue(Store.str(row, "detail").contains("\"text\":\"father.\""));
		assertEquals("", Store.str(row, "errorword"));
		String score = Store.str(row, "score");
		assertTrue(score, Integer.parseInt(score) >= 85 && Integer.parseInt(score) <= 100);
	}

	@Test
	public void aScoreStillOutAtTheSubmitCountsAsSixty() {
		voice(1200);
		StudentDoHomeworkActivity_p1 oral = oral();
		waitFor("the sentence", () -> texts(oral.findViewById(R.id.layout_center)).contains("Amy：This is my father."));
		// no score of the engine's is in by the submit: they are dropped
		SingEngine engine = ReflectionHelpers.getField(ReflectionHelpers.getField(oral, "singBaseEngine"), "engine");
		engine.setListener((SingEngine.ResultListener) Proxy.newProxyInstance(SingEngine.class.getClassLoader(),
				new Class<?>[] { SingEngine.ResultListener.class },
				(proxy, method, args) -> method.getName().equals("onResult") ? null : method.invoke(oral, args)));
		Button submit = oral.findViewById(R.id.btn_submit);
		click(oral.findViewById(R.id.but_record));
		waitFor("recorded", () -> submit.isEnabled());
		click(submit);
		assertEquals(StudentHomeworkListen.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("60", Store.str(row("1000", "101", "0"), "score"));
	}

	@Test
	public void twelveSentencesGoUpEachWithItsOwnRecordingAndTheWeakWordsWithThem() {
		// homework 1000 gets eleven more sentences: from twelve on, the screen uploads in another order
		List<String> texts = new ArrayList<>(Arrays.asList("This is my father."));
		JsonObject homework = Store.first("homework", "score_id", "1000");
		for (int i = 1; i < 12; i++) {
			JsonObject sentence = Store.first("sentences", "content_id", "30211").deepCopy();
			sentence.addProperty("content_id", String.valueOf(40000 + i));
			sentence.addProperty("content_conversation", "Number " + i + ".");
			sentence.addProperty("content_index", String.valueOf(i + 1));
			sentence.addProperty("time", "500");
			Store.rows("sentences").add(sentence);
			homework.addProperty("sentence_ids", Store.str(homework, "sentence_ids") + "," + (40000 + i));
			texts.add("Number " + i + ".");
		}
		// a voice too short for any word: every word is weak
		voice(100);
		StudentDoHomeworkActivity_p1 oral = oral();
		ViewGroup center = oral.findViewById(R.id.layout_center);
		waitFor("the sentences", () -> texts(center).contains("Amy：Number 11."));
		Button submit = oral.findViewById(R.id.btn_submit);
		click(oral.findViewById(R.id.but_record));
		waitFor("recorded", 90000, () -> submit.isEnabled());
		click(submit);
		assertEquals(StudentHomeworkListen.class.getName(), nextIntent().getComponent().getClassName());
		// each sentence goes with the key under which its own recording (its index, ".mp3") went up
		JsonObject row = row("1000", "101", "0");
		String words = "";
		for (int i = 0; i < 12; i++) {
			String key = Store.str(Store.where("uploads", "file", i + ".mp3").get(0), "key");
			assertTrue(Store.str(row, "content"), Store.str(row, "content").contains("http://upload-bucket.example/" + key + "||" + texts.get(i)));
			words += texts.get(i).replace(".", "").replace(" ", ",") + ",";
		}
		assertEquals(words, Store.str(row, "errorword"));
	}

	/** The child's row of scores for one part of a homework. */
	static JsonObject row(String scoreId, String childid, String type) {
		return Store.where("scores", s -> Store.str(s, "score_id").equals(scoreId) && Store.str(s, "childid").equals(childid)
				&& Store.str(s, "type").equals(type)).get(0);
	}

	static View latest() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? new View(RuntimeEnvironment.getApplication()) : dialog.getWindow().getDecorView();
	}

	/** The text view that shows this text. */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The background colours spanned on a text. */
	static List<Integer> spans(TextView text) {
		List<Integer> colours = new ArrayList<>();
		if (text.getText() instanceof Spanned) {
			Spanned spanned = (Spanned) text.getText();
			for (BackgroundColorSpan span : spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class)) {
				colours.add(span.getBackgroundColor());
			}
		}
		return colours;
	}
}
