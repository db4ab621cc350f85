// A stand-in for the Baidu mobile statistics SDK's StatService: page and event counts are only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static boolean debug;

	public static void setOn(Context context, int flags) {
	}

	public static void setDebugOn(boolean on) {
		debug = on;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
		if (debug) {
			Log.d("StatService", eventId + ": " + label);
		}
	}
}
