// A stand-in for iFlytek's text-to-speech SpeechSynthesizer: no voice is made; it tells its listener,
// on the main thread, that speaking began, how far it got and that it ended, taking a short while
// for each word of the text.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	static final long MS_PER_WORD = 150;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final SpeechSynthesizer tts = new SpeechSynthesizer();
		if (listener != null) {
			tts.main.post(new Runnable() {
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return tts;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		final int words = Math.max(1, text.trim().split("\\s+").length);
		main.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
				for (int i = 1; i <= words; i++) {
					final int done = i;
					main.postDelayed(new Runnable() {
						public void run() {
							listener.onSpeakProgress(done * 100 / words, 0, text.length());
							if (done == words) {
								listener.onCompleted(null);
							}
						}
					}, MS_PER_WORD * i);
				}
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		main.removeCallbacksAndMessages(null);
	}
}
