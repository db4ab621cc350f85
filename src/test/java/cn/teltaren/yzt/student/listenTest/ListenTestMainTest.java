package cn.teltaren.yzt.student.listenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.util.HttpTool;

/** The exam: parts 1 to 3, the recordings scored, uploaded and submitted; pause and exit. */
public class ListenTestMainTest extends ListenTestCase {

	/** The pupil answers every recording: a steady tone into the microphone. */
	@Before
	public void speaks() {
		voice();
	}

	/** From the paper list, paper 1 downloaded and its exam begun. */
	ListenTestMainActivity exam(Activity tabs) {
		click(child(paperList(tabs).findViewById(R.id.list_listentest), "小学听说模拟试卷一"));
		ListenTestReadyActivity ready = next(ListenTestReadyActivity.class);
		waitFor("the download", () -> ListenTestReadyTest.shown(ready, R.id.layout_downloadfinish));
		click(ready.findViewById(R.id.btn_start));
		return next(ListenTestMainActivity.class);
	}

	/** Like waitFor, with the main looper's clock running ahead of the wall clock (the audio, the pauses). */
	static void fastFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle(5);
		}
	}

	/** Waits for the countdown with this label to run; the time the pupil waits then passes at once. */
	static void waitOut(ListenTestMainActivity exam, String label) {
		TextView left = (TextView) exam.findViewById(R.id.txt_lefttxt);
		fastFor(label, () -> exam.readingThread != null && exam.readingThread.isAlive()
				&& exam.findViewById(R.id.layout_readproess).isShown() && label.equals(left.getText().toString()));
		exam.readingThread.interrupt();
		Message end = new Message();
		Bundle poss = new Bundle();
		poss.putInt("readPoss", 100);
		end.setData(poss);
		exam.readingHandler.sendMessage(end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a recording to begin and answers for a while. */
	static void answer(ListenTestMainActivity exam) {
		fastFor("a recording", () -> exam.readingThread != null && exam.readingThread.isAlive()
				&& "时间剩余".equals(((TextView) exam.findViewById(R.id.txt_lefttxt)).getText().toString()));
		settle(1500);
	}

	@Test
	public void anExamIsRecordedScoredUploadedAndSubmitted() {
		Activity tabs = loginAs("13800000001");
		ListenTestMainActivity exam = exam(tabs);
		assertTrue(texts(exam.findViewById(R.id.layout_test)).contains("Tom gets up at seven. He walks to school with Amy."));
		waitOut(exam, "阅读时间剩余");
		answer(exam);
		click(exam.findViewById(R.id.btn_submit)); // early stop
		waitFor("part 2", () -> texts(exam.findViewById(R.id.layout_test)).contains("1、What does Tom do after school?\nfootball"));
		waitOut(exam, "阅读时间剩余");
		answer(exam);
		waitOut(exam, "时间剩余");
		waitFor("the way to part 3", () -> texts(exam.findViewById(R.id.layout_pass)).contains("第三部分 信息转述 即将开始"));
		waitFor("part 3", () -> texts(exam.findViewById(R.id.layout_test)).contains("请转述 Lily 的周末"));
		waitOut(exam, "阅读时间剩余"); // the mind map
		waitOut(exam, "阅读时间剩余"); // the key words
		answer(exam);
		click(exam.findViewById(R.id.btn_submit));
		waitFor("the question to ask", () -> texts(exam.findViewById(R.id.layout_test)).toString().contains("询问对方最喜欢的季节"));
		waitOut(exam, "阅读时间剩余");
		answer(exam);
		String session = HttpTool.cookies;
		HttpTool.cookies = ""; // the uploads are refused: the error page offers a retry
		waitOut(exam, "时间剩余");
		waitFor("the upload error", 90000, () -> exam.findViewById(R.id.layout_uploaderror).isShown());
		assertEquals(0, Store.rows("uploads").size());
		HttpTool.cookies = session;
		click(exam.findViewById(R.id.btn_retry));

		Intent[] page = new Intent[1];
		waitFor("the result page", 90000, () -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(StudentWebDetailActivity.class.getName(), page[0].getComponent().getClassName());
		assertTrue(page[0].getStringExtra("url").endsWith("exam-result.html?scoreId=4"));
		JsonObject row = Store.first("listenscores", "scoreid", "4");
		assertEquals("1", Store.str(row, "paperid"));
		assertEquals(4, row.getAsJsonArray("detail").size());
		assertEquals(4, Store.rows("uploads").size());
		double total = Double.parseDouble(Store.str(row, "totalscore")), sum = 0;
		for (JsonElement part : row.getAsJsonArray("detail")) {
			double score = Double.parseDouble(Store.str(part.getAsJsonObject(), "SCORE"));
			assertTrue(part + " scored", score > 0);
			sum += score;
		}
		assertEquals(sum, total, 0.05);

		// the score shows in the results page and in the paper list
		ListenTestTabActivity tab = listeningTab(tabs);
		click(tab.findViewById(R.id.rb_listenresult));
		String average = String.format("%.1f", (15.5 + 13.5 + 17.5 + total) / 4);
		waitFor("the new average", () -> ((TextView) tab.findViewById(R.id.txt_avg)).getText().toString().equals(average));
		List<String> paper = rows(paperList(tabs)).get(0);
		assertEquals("小学听说模拟试卷一", paper.get(0));
		assertEquals(total + "分", paper.get(2));
	}

	@Test
	public void theExamPausesAndGoesOnPastAnEngineError() {
		shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
		ListenTestMainActivity exam = exam(loginAs("13800000001"));
		waitFor("the reading time", () -> exam.readingThread != null && exam.readingThread.isAlive());
		click(exam.findViewById(R.id.btn_exit));
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(texts(pause.getWindow().getDecorView()).contains("考试还没结束哦，退出后将无法保存已完成内容，确定退出吗?"));
		assertEquals(null, exam.readingThread); // the countdown stopped
		click(pause.findViewById(R.id.btn_contiue));
		assertEquals(false, pause.isShowing());

		// the part begins again; the recording fails, its answer gets the fallback score
		waitOut(exam, "阅读时间剩余");
		waitFor("part 2", 20000, () -> texts(exam.findViewById(R.id.layout_test)).toString().contains("What does Tom do after school?"));
		click(exam.findViewById(R.id.btn_exit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_back));
		assertTrue(exam.isFinishing());
	}
}
