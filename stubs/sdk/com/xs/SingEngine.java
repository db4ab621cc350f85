// A stand-in for the speech-scoring SDK's SingEngine (English read-aloud scoring). It records for
// real through AIRecorder (Android's AudioRecord, 16 kHz 16-bit mono) into the WAV file set with
// setWavPath, and on stop() scores the recording against the request of setStartCfg: there is no
// speech recognition here, so each word's score comes from how much voice the matching stretch of
// the recording holds, scaled by the loudness and by the voiced length relative to the text's length.
// Every callback arrives on a worker thread: onReady from newEngine(); onBegin, then
// onRecordingBuffer and onUpdateVolume (0-100) per 20 ms chunk; after stop(), onEnd(0, file) and
// onResult(json); on a failure only onEnd(code != 0, message).
// Result: {"result": {"overall": 0-100, "details": [...]}}; details hold one {"char", "score"} per
// word of the reference text ("en.sent.score", and "en.pqan.score" for the best-fitting answer of
// "lm"). For "en.pred.score", which the listening test reads both as words (retell) and as
// sentences (reading), each word's entry also has "text" and "snt_details": [{"char", "score"}].
package com.xs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingEngine {
	public interface ResultListener {
		void onBegin();

		void onResult(JSONObject result);

		void onEnd(int code, String message);

		void onUpdateVolume(int volume);

		void onFrontVadTimeOut();

		void onBackVadTimeOut();

		void onRecordingBuffer(byte[] buffer);

		void onRecordLengthOut();

		void onReady();

		void onPlayCompeleted();
	}

	static final int ERROR_RECORD = 1, ERROR_REQUEST = 2;
	static final double VOICE_RMS = 300, LOUD_RMS = 2000, MS_PER_WORD = 300;

	private final Context context;
	private final AIRecorder recorder = new AIRecorder();
	private ResultListener listener;
	private boolean vad;
	private long frontVadMs, backVadMs;
	private JSONObject startCfg;
	private String wavPath;
	private volatile Session session;

	private SingEngine(Context context) {
		this.context = context;
	}

	public static SingEngine newInstance(Context context) {
		return new SingEngine(context);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setServerType(String serverType) {
	}

	public void setOpenVad(boolean open, String resource) {
		vad = open;
	}

	public void setFrontVadTime(long ms) {
		frontVadMs = ms;
	}

	public void setBackVadTime(long ms) {
		backVadMs = ms;
	}

	public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
		return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
	}

	public void setNewCfg(JSONObject cfg) {
	}

	public void newEngine() {
		listener.onReady();
	}

	public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
		return new JSONObject().put("app", new JSONObject().put("userId", userId))
				.put("audio", new JSONObject().put("audioType", "wav").put("sampleRate", AIRecorder.RATE)
						.put("channel", 1).put("sampleBytes", 2))
				.put("request", request);
	}

	public void setStartCfg(JSONObject cfg) {
		startCfg = cfg;
	}

	public void setWavPath(String path) {
		wavPath = path;
	}

	/** Starts recording and scoring; a recording still running is dropped without a result. */
	public synchronized void start() {
		cancel();
		final Session s = new Session(wavPath);
		if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			s.fail(ERROR_RECORD, "no permission to record");
			return;
		}
		session = s;
		recorder.start(s.path, s, s);
	}

	/** Ends the recording (its file is complete when this returns); the result follows. */
	public void stop() {
		Session s;
		synchronized (this) {
			s = session;
			session = null;
		}
		if (s != null) {
			recorder.stop();
			s.score();
		}
	}

	/** Scores a recording already made (raw PCM or WAV, 16 kHz 16-bit mono). */
	public synchronized void startWithPCM(final String path) {
		cancel();
		final Session s = new Session(path);
		new Thread("SingEngine") {
			@Override
			public void run() {
				byte[] data;
				try {
					DataInputStream in = new DataInputStream(new FileInputStream(path));
					try {
						data = new byte[(int) new File(path).length()];
						in.readFully(data);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					s.fail(ERROR_REQUEST, "cannot read " + path + ": " + e);
					return;
				}
				boolean wav = data.length >= AIRecorder.WAV_HEADER && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F';
				for (int i = wav ? AIRecorder.WAV_HEADER : 0; i < data.length; i += AIRecorder.CHUNK) {
					s.measure(Arrays.copyOfRange(data, i, Math.min(i + AIRecorder.CHUNK, data.length)), Math.min(AIRecorder.CHUNK, data.length - i));
				}
				s.score();
			}
		}.start();
	}

	private void cancel() {
		session = null;
		recorder.stop();
	}

	/** One recording: it measures the chunks as they come and scores them for the request. */
	private class Session implements AIRecorder.Callback, AIRecorder.RecordError {
		final String path;
		final JSONObject request = startCfg == null ? null : startCfg.optJSONObject("request");
		final List<double[]> chunks = new ArrayList<double[]>(); // {rms, samples}
		long ms, lastVoiceMs = -1;
		boolean ending;

		Session(String path) {
			this.path = path;
		}

		@Override
		public void run(byte[] buffer, int size) {
			if (chunks.isEmpty()) {
				listener.onBegin();
			}
			double rms = measure(buffer, size);
			listener.onRecordingBuffer(Arrays.copyOf(buffer, size));
			listener.onUpdateVolume(rms <= 0 ? 0 : (int) Math.max(0, Math.min(100, (20 * Math.log10(rms / 32768) + 60) * 100 / 60)));
			if (vad && !ending) {
				if (lastVoiceMs < 0 && ms >= frontVadMs) {
					listener.onFrontVadTimeOut();
					endByItself();
				} else if (lastVoiceMs >= 0 && ms - lastVoiceMs >= backVadMs) {
					listener.onBackVadTimeOut();
					endByItself();
				}
			}
		}

		@Override
		public void onRecordError(String message) {
			if (session == this) {
				session = null;
			}
			fail(ERROR_RECORD, message);
		}

		private void endByItself() {
			ending = true;
			new Thread("SingEngine") {
				@Override
				public void run() {
					synchronized (SingEngine.this) {
						if (session != Session.this) {
							return;
						}
					}
					SingEngine.this.stop();
				}
			}.start();
		}

		double measure(byte[] b, int size) {
			double sum = 0;
			int samples = size / 2;
			for (int i = 0; i < samples; i++) {
				double v = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
				sum += v * v;
			}
			double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
			chunks.add(new double[] { rms, samples });
			ms += samples * 1000L / AIRecorder.RATE;
			if (rms > VOICE_RMS) {
				lastVoiceMs = ms;
			}
			return rms;
		}

		void fail(final int code, final String message) {
			new Thread("SingEngine") {
				@Override
				public void run() {
					listener.onEnd(code, message);
				}
			}.start();
		}

		void score() {
			new Thread("SingEngine") {
				@Override
				public void run() {
					JSONObject result;
					try {
						result = result();
					} catch (Exception e) {
						listener.onEnd(ERROR_REQUEST, "bad request: " + e);
						return;
					}
					listener.onEnd(0, path == null ? "" : path);
					listener.onResult(result);
				}
			}.start();
		}

		private JSONObject result() throws JSONException {
			if (request == null) {
				throw new JSONException("no start config");
			}
			String coreType = request.getString("coreType");
			double voicedMs = 0, voicedRms = 0;
			int first = -1, last = -1;
			for (int i = 0; i < chunks.size(); i++) {
				double[] c = chunks.get(i);
				if (c[0] > VOICE_RMS) {
					voicedMs += c[1] * 1000 / AIRecorder.RATE;
					voicedRms += c[0] * c[1];
					first = first < 0 ? i : first;
					last = i;
				}
			}
			String[] refWords;
			if ("en.pqan.score".equals(coreType)) {
				JSONArray lm = request.getJSONArray("lm");
				refWords = null;
				for (int i = 0; i < lm.length(); i++) {
					String[] answer = words(lm.getJSONObject(i).getString("text"));
					if (refWords == null || Math.abs(answer.length * MS_PER_WORD - voicedMs) < Math.abs(refWords.length * MS_PER_WORD - voicedMs)) {
						refWords = answer;
					}
				}
			} else {
				refWords = words(request.getString("refText"));
			}
			int total = refWords.length;
			double length = voicedMs / (Math.max(total, 1) * MS_PER_WORD);
			double factor = (length < 1 ? length : length > 3 ? 3 / length : 1)
					* Math.min(1, 0.7 + 0.3 * voicedRms / Math.max(voicedMs * AIRecorder.RATE / 1000, 1) / LOUD_RMS);
			JSONArray details = new JSONArray();
			int sum = 0;
			for (int i = 0; i < total; i++) {
				int score = first < 0 ? 0 : (int) Math.round(100 * factor * (0.4 + 0.6 * voicedShare(first, last, i, total)));
				JSONObject word = new JSONObject().put("char", refWords[i]).put("score", score);
				details.put("en.pred.score".equals(coreType) ? new JSONObject(word.toString()).put("text", refWords[i])
						.put("snt_details", new JSONArray().put(word)) : word);
				sum += score;
			}
			return new JSONObject().put("result",
					new JSONObject().put("overall", total == 0 ? 0 : Math.round((double) sum / total)).put("details", details));
		}

		/** The voiced part of the word-th of total equal stretches between the first and last voice. */
		private double voicedShare(int first, int last, int word, int total) {
			int span = last - first + 1, from = first + word * span / total;
			int to = Math.max(first + (word + 1) * span / total, from + 1);
			double voiced = 0, all = 0;
			for (int i = from; i < to && i <= last; i++) {
				double[] c = chunks.get(i);
				all += c[1];
				voiced += c[0] > VOICE_RMS ? c[1] : 0;
			}
			return all == 0 ? 0 : voiced / all;
		}
	}

	static String[] words(String text) {
		List<String> out = new ArrayList<String>();
		for (String w : text.trim().split("\\s+")) {
			w = w.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
			if (w.length() > 0) {
				out.add(w);
			}
		}
		return out.toArray(new String[0]);
	}
}
