/*
 * Drives the paper download screen under Robolectric against the stub server's Store. A paper is
 * picked from the list, and its files land in the directory held by ListenTestReadyActivity.mDir.
 * The start button then sends that paper's paperId on to ListenTestMainActivity. Later visits
 * within a test depend on what the earlier download left on disk and on the save toggle, so
 * results are read only once the finished or retry layout is visible. The failure test edits the
 * stored paper row in place, which changes what the server answers on the next request.
 */
package cn.teltaren.yzt.student.listenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;

import stubserver.Store;

import cn.teltaren.yzt.R;

/** The download screen: the paper and its audio, the offline copy, the start of the exam. */
public class ListenTestReadyTest extends ListenTestCase {

	/**
	 * True only for VISIBLE: INVISIBLE and GONE both count as not shown. The id must be found, or
	 * the call throws a NullPointerException.
	 */
	static boolean shown(Activity ready, int id) {
		return ready.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void downloadsThePaperAndItsAudioThenStartsTheExam() {
		Activity tabs = loginAs("13800000001");
		ListenTestListActivity list = paperList(tabs);
		click(child(list.findViewById(R.id.list_listentest), "小学听说模拟试卷一"));
		ListenTestReadyActivity ready = next(ListenTestReadyActivity.class);
		waitFor("the download", () -> shown(ready, R.id.layout_downloadfinish));
		assertEquals("100%", ((TextView) ready.findViewById(R.id.txt_pro)).getText().toString());
		// Counts entries in the download directory whose names begin with "1p"; six are expected
		// for paper 1 once the bar reads 100%.
		assertEquals(6, new File(ListenTestReadyActivity.mDir).list((d, n) -> n.startsWith("1p")).length);

		click(ready.findViewById(R.id.btn_start));
		Intent exam = nextIntent();
		assertEquals(ListenTestMainActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("1", exam.getStringExtra("paperId"));

		// the offline copy: the next visit needs no download, and imitation reading reads that paper
		ListenTestReadyActivity again = (ListenTestReadyActivity) bring(new Intent(list, ListenTestReadyActivity.class).putExtra("paperId", "1"));
		// The new activity shows the finished layout at once, with no waitFor, because the files
		// from the first visit are still on disk.
		assertEquals(true, shown(again, R.id.layout_downloadfinish));
		click(again.findViewById(R.id.btn_back));
		assertTrue(again.isFinishing());
		// The earlier start of paper 1 is what sends this entry straight to the exam; in the tab
		// test, with no paper started, the same entry opens the list.
		click(entry(listeningTab(tabs), "模仿朗读"));
		exam = nextIntent();
		assertEquals(ListenTestMainActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("1", exam.getStringExtra("paperId"));
	}

	@Test
	public void theOfflineSwitchTurnsSavingOffAndOnAtTheFirstTap() {
		Intent paper = new Intent(loginAs("13800000001"), ListenTestReadyActivity.class).putExtra("paperId", "1");
		ListenTestReadyActivity ready = (ListenTestReadyActivity) bring(paper);
		waitFor("the download", () -> shown(ready, R.id.layout_downloadfinish));
		assertEquals(R.drawable.icon_savesel, icon(ready));
		click(ready.findViewById(R.id.btn_issave)); // off: the next visit downloads again
		ListenTestReadyActivity again = (ListenTestReadyActivity) bring(paper);
		// The downloading layout shows at once, so the earlier files were not kept once saving was
		// off.
		assertEquals(true, shown(again, R.id.layout_downloading));
		waitFor("the download", () -> shown(again, R.id.layout_downloadfinish));
		click(again.findViewById(R.id.btn_issave)); // on: the next visit needs none
		ListenTestReadyActivity third = (ListenTestReadyActivity) bring(paper);
		assertEquals(true, shown(third, R.id.layout_downloadfinish));
		// With saving back on, the third visit both skips the download and shows the saved icon
		// again.
		assertEquals(R.drawable.icon_savesel, icon(third));
	}

	private static int icon(Activity ready) {
		// Index 0 of getCompoundDrawables is the left drawable; its shadow gives the resource id
		// it was made from, which can be compared with R.drawable.icon_savesel.
		return shadowOf(((TextView) ready.findViewById(R.id.btn_issave)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void aFailedDownloadIsRetriedToTheEnd() {
		JsonObject part1 = Store.first("listenpapers", "paperid", "1").getAsJsonObject("questions").getAsJsonObject("part1");
		// The row is the Store's own JsonObject, so this edit changes what the server returns; the
		// wait for btn_retry shows the download cannot finish with this audio path.
		part1.addProperty("AUDIO", "/listen/1/gone");
		ListenTestReadyActivity ready = (ListenTestReadyActivity) bring(new Intent(loginAs("13800000001"), ListenTestReadyActivity.class).putExtra("paperId", "1"));
		waitFor("the failure", () -> shown(ready, R.id.btn_retry));
		// The extra 1.5 s lets any delayed work run, so the check below shows the failure is not
		// followed by a finish.
		settle(1500);
		assertEquals(false, shown(ready, R.id.layout_downloadfinish));

		// The path is restored before Retry, so the repeated download can reach 100%.
		part1.addProperty("AUDIO", "/listen/1/p1.mp3");
		click(ready.findViewById(R.id.btn_retry));
		waitFor("the download", () -> shown(ready, R.id.layout_downloadfinish));
		assertEquals("100%", ((TextView) ready.findViewById(R.id.txt_pro)).getText().toString());
	}
}
