package cn.teltaren.yzt.util.yzs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays a headerless recording: 16 kHz mono 16-bit samples, each stored big-endian (as
 * DataOutputStream.writeShort leaves them), whatever the file's extension.
 */
public class PlayPcmThread extends Thread {

	private static final int SAMPLE_RATE = 16000;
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
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			size = Math.max(size, 2048) & ~1;
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			track.play();
			if (listener != null) {
				listener.onPrepare();
			}
			byte[] buf = new byte[size];
			int n, kept = 0;
			while (!stop && (n = in.read(buf, kept, buf.length - kept)) > 0) {
				n += kept;
				kept = n & 1;
				// AudioTrack takes the samples little-endian
				for (int i = 0; i + 1 < n; i += 2) {
					byte high = buf[i];
					buf[i] = buf[i + 1];
					buf[i + 1] = high;
				}
				track.write(buf, 0, n - kept);
				if (kept == 1) {
					buf[0] = buf[n - 1];
				}
			}
			track.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (track != null) {
				track.release();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (listener != null) {
				listener.onPlayEnd();
			}
		}
	}
}
