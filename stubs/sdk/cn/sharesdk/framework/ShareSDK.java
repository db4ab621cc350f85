// A stand-in for ShareSDK's entry point: there is no share service to start.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
