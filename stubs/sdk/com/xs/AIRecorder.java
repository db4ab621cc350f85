// A stand-in for the speech SDK's AIRecorder: it records 16 kHz 16-bit mono sound through Android's
// AudioRecord into a file (raw PCM, or WAV with setFileheader(true)), hands each chunk to its
// Callback and tells its RecordError when the microphone fails.
package com.xs;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AIRecorder {
	public interface Callback {
		void run(byte[] buffer, int size);
	}

	public interface RecordError {
		void onRecordError(String message);
	}

	static final int RATE = 16000;
	static final int CHUNK = 640; // 20 ms
	static final int WAV_HEADER = 44;

	private static AIRecorder instance;

	private boolean fileHeader = true;
	private volatile boolean running;
	private volatile Thread thread;
	private volatile CountDownLatch closed = new CountDownLatch(0);

	public static synchronized AIRecorder getInstance() {
		if (instance == null) {
			instance = new AIRecorder();
		}
		return instance;
	}

	public void setFileheader(boolean fileHeader) {
		this.fileHeader = fileHeader;
	}

	/** Starts recording into path (none when null); a running recording is stopped first. */
	public synchronized void start(final String path, final Callback callback, final RecordError error) {
		stop();
		running = true;
		final boolean header = fileHeader;
		final CountDownLatch done = closed = new CountDownLatch(1);
		thread = new Thread("AIRecorder") {
			@Override
			public void run() {
				record(path, header, callback, error, done);
			}
		};
		thread.start();
	}

	/** Ends the recording; when it returns the file is complete. */
	public void stop() {
		running = false;
		if (Thread.currentThread() != thread) {
			try {
				closed.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record(String path, boolean header, Callback callback, RecordError error, CountDownLatch done) {
		AudioRecord rec = null;
		RandomAccessFile out = null;
		try {
			int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 8));
			if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IOException("microphone cannot be opened");
			}
			rec.startRecording();
			if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IOException("microphone does not record");
			}
			if (path != null) {
				out = new RandomAccessFile(path, "rw");
				out.setLength(0);
				if (header) {
					out.write(new byte[WAV_HEADER]);
				}
			}
			byte[] buf = new byte[CHUNK];
			long begun = System.nanoTime(), bytes = 0;
			while (running) {
				int n = rec.read(buf, 0, CHUNK);
				if (n < 0) {
					throw new IOException("microphone read failed: " + n);
				}
				if (n > 0) {
					if (out != null) {
						out.write(buf, 0, n);
					}
					bytes += n;
					callback.run(buf, n);
				}
				// A real microphone blocks in read(); one that answers at once is kept to real time.
				long ahead = bytes * 1000 / (RATE * 2) - (System.nanoTime() - begun) / 1000000;
				if (ahead > 0 || n == 0) {
					Thread.sleep(Math.max(ahead, 10));
				}
			}
			if (out != null && header) {
				out.seek(0);
				out.write(wavHeader((int) (out.length() - WAV_HEADER)));
			}
		} catch (Exception e) {
			running = false;
			error.onRecordError(e.toString());
		} finally {
			if (rec != null) {
				if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					rec.stop();
				}
				rec.release();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			done.countDown();
		}
	}

	static byte[] wavHeader(int dataLength) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(dataLength);
		return b.array();
	}
}
