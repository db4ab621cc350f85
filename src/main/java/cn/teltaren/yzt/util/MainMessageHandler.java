/*
 * Runs on the main looper whatever thread constructs it, so messages sent from worker threads
 * reach the listener on the UI thread; the listener must not be null.
 */
package cn.teltaren.yzt.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands each message to its listener.
 */
public class MainMessageHandler extends Handler {
	private HandlerMessageListener listener;

	public MainMessageHandler(HandlerMessageListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.onHandleMessage(msg);
	}

	public interface HandlerMessageListener {
		void onHandleMessage(Message msg);
	}
}
