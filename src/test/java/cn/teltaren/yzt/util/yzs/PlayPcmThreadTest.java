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

	private static final byte[] RECORDED = { 0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x01, 0x00 }; // AudioRecord's little-endian

	/**
	 * A recording written as the app writes it (big-endian, no header), or as a WAV by the speech
	 * engine, plays back as the samples that were recorded.
	 */
	@Test
	public void playsTheRecordedSamplesOffTheUiThread() throws Exception {
		File file = File.createTempFile("rec", ".wav");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		for (int i = 0; i < RECORDED.length; i += 2) {
			out.writeShort(PublicUtils.byteToShort(RECORDED[i], RECORDED[i + 1]));
		}
		out.close();
		assertEquals("[prepare, end]", play(file));

		out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("RIFF");
		out.write(new byte[40]);
		out.write(RECORDED);
		out.close();
		assertEquals("[prepare, end]", play(file));
	}

	private String play(File file) throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener written = (track, data, format) -> played.write(data, 0, data.length);
		ShadowAudioTrack.addAudioDataListener(written);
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
		ShadowAudioTrack.removeAudioDataListener(written);
		assertArrayEquals(RECORDED, played.toByteArray());
		return calls.toString();
	}
}
