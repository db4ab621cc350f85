// A stand-in for iFlytek's SpeechUtility: there is no speech service to register the app id with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
