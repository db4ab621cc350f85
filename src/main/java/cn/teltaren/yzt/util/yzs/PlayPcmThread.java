package cn.teltaren.yzt.util.yzs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Plays a 16 kHz mono 16-bit recording. A headerless file holds the app's own samples, each
 * stored big-endian (as DataOutputStream.writeShort leaves them), whatever its extension; a WAV
 * (the speech engine's recordings) is played after its 44-byte header, little-endian as WAV is.
 */
public class PlayPcmThread extends Thread {

	private static final int SAMPLE_RATE = 16000;
	private static final int WAV_HEADER = 44;
	private String path;
	private IPlayListener listener;
	private volatile boolean stop;

	public PlayPcmThread(String path) {
		this.path = path;
	}

	public void setPlayerListener(IPlayListener listener) {
		this.listener = listener;
	}

	/** ends playing at the next buffer */
	public void reqStop() {
		stop = true;
	}

	@Override
	public void run() {
		AudioTrack track = null;
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			boolean wav = data.length >= WAV_HEADER && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F';
			int from = wav ? WAV_HEADER : 0;
			int end = from + ((data.length - from) & ~1);
			// AudioTrack takes the samples little-endian
			for (int i = from; !wav && i < end; i += 2) {
				byte high = data[i];
				data[i] = data[i + 1];
				data[i + 1] = high;
			}
			int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 2048) & ~1;
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			track.play();
			if (listener != null) {
				listener.onPrepare();
			}
			for (int off = from; off < end && !stop; off += size) {
				track.write(data, off, Math.min(size, end - off));
			}
			track.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (track != null) {
				track.release();
			}
			if (listener != null) {
				listener.onPlayEnd();
			}
		}
	}
}
