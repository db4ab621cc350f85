package cn.teltaren.yzt.util.yzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.util.PublicUtils;

public class PlayPcmThreadTest extends AppTest {

	/** A recording written as the app writes it plays back as the samples that were recorded. */
	@Test
	public void playsTheRecordedSamplesOffTheUiThread() throws Exception {
		byte[] recorded = { 0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x01, 0x00 }; // AudioRecord's little-endian
		File file = File.createTempFile("rec", ".wav");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		for (int i = 0; i < recorded.length; i += 2) {
			out.writeShort(PublicUtils.byteToShort(recorded[i], recorded[i + 1]));
		}
		out.close();
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		final List<String> calls = new ArrayList<String>();
		final Thread ui = Thread.currentThread();
		PlayPcmThread thread = new PlayPcmThread(file.getPath());
		thread.setPlayerListener(new IPlayListener() {
			public void onPrepare() {
				calls.add("prepare" + (Thread.currentThread() == ui ? " on ui" : ""));
			}

			public void onPlayEnd() {
				calls.add("end" + (Thread.currentThread() == ui ? " on ui" : ""));
			}
		});
		thread.start();
		thread.join(5000);
		assertArrayEquals(recorded, played.toByteArray());
		assertEquals("[prepare, end]", calls.toString());
	}
}
