/*
 * Reaches the microphone test by logging in and opening today's oral homework, then presses the
 * test's ring with raw touch events, because recording depends on holding the ring down. The list
 * and oral fields keep the screens under the test, so the second test can check that refusing the
 * microphone closes all three. Passing is remembered through the Tested preference.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.homework.StudentDoHomeworkActivity_p1;
import cn.teltaren.yzt.homework.StudentDohomeWorkList;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.widget.RoundProgressBar;

/** The microphone test that oral homework opens until it has been passed once. */
public class TestRecodTest extends AppTest {
	StudentDohomeWorkList list;
	StudentDoHomeworkActivity_p1 oral;

	/** Logs in and opens today's reading, which opens the microphone test first. */
	TestRecodActivity microphoneTest() {
		Activity tabs = loginAs("13800000001");
		HomeworkIndexActivity_p1 home = (HomeworkIndexActivity_p1) tabScreen((TabActivity) tabs);
		waitFor("today's homework", () -> home.findViewById(R.id.homework_status_unfinish).getVisibility() == View.VISIBLE);
		click(home.findViewById(R.id.btn_unfinish));
		list = next(StudentDohomeWorkList.class);
		// homework_res3 turning GONE is taken as the sign that the homework's parts have loaded.
		waitFor("the parts", () -> list.findViewById(R.id.homework_res3).getVisibility() == View.GONE);
		click(list.findViewById(R.id.dohomework));
		oral = next(StudentDoHomeworkActivity_p1.class);
		// Opening the oral homework opens the microphone test on top of it.
		return next(TestRecodActivity.class);
	}

	/**
	 * Builds one MotionEvent at (10, 10) with zero times and sends it straight to the view, so a
	 * down and an up can be separated by a wait.
	 */
	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void holdingRecordsTappingPlaysBackAndDoneIsRemembered() {
		voice(800);
		TestRecodActivity test = microphoneTest();
		RoundProgressBar ring = test.findViewById(R.id.btn_playing);
		TextView hint = test.findViewById(R.id.txt_play);
		touch(ring, MotionEvent.ACTION_DOWN);
		// The ring is held for 1.2 seconds of settled time before it is released.
		settle(1200);
		touch(ring, MotionEvent.ACTION_UP);
		assertEquals("点击播放录音", hint.getText().toString());
		assertEquals(View.VISIBLE, test.findViewById(R.id.div_dobtn).getVisibility());
		assertTrue(new File(PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR + "recordTest.wav").length() > 16000);

		touch(ring, MotionEvent.ACTION_DOWN);
		// A quick down and up is a tap, which plays the recording back until the ring reaches 100.
		touch(ring, MotionEvent.ACTION_UP);
		waitFor("played back", () -> ring.getProgress() >= 100);

		click(test.findViewById(R.id.btn_redo));
		assertEquals("请按住麦克风开始录音", hint.getText().toString());
		click(test.findViewById(R.id.btn_contiue));
		assertTrue(test.isFinishing());
		// Continue closes the test and stores Tested as true; the default false is passed, so the
		// flag must have been written.
		assertTrue(PreferencesUtils.getnewInstance(app).getPrvBoolean("Tested", false));
	}

	@Test
	public void withoutTheMicrophoneItExplainsAndLeavesTheHomework() {
		TestRecodActivity test = microphoneTest();
		// Recording permission is denied only now, after the test screen is up.
		shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
		touch(test.findViewById(R.id.btn_playing), MotionEvent.ACTION_DOWN);
		waitFor("the explanation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("启动录音设备失败"));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming the explanation closes the test, the oral homework and the homework list.
		assertTrue(test.isFinishing() && oral.isFinishing() && list.isFinishing());
	}
}
