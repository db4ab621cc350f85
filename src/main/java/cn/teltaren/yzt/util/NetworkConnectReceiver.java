package cn.teltaren.yzt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver that MainActivity unregisters on leaving. Nothing in the app registers it or
 * asks it anything, so it does nothing with what it receives.
 */
public class NetworkConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
