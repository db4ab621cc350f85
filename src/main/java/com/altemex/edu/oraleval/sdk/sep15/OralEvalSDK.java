/*
 * Runs an oral evaluation session on one background HandlerThread. The constructor starts the
 * thread and posts the creation of an Arbitrator, which gets this object as its ISDK for server,
 * config, callback and handlers. Each Handler from newHandler uses that thread's looper, so
 * message processors run one at a time alongside the working handler. stop posts an exStop event
 * to the current Arbitrator; quit clears it and ends the looper, and join then waits for the
 * thread to finish.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.altemex.edu.oraleval.sdk.sep15.handlers.Arbitrator;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

class OralEvalSDK implements IOralEvalSDK, ISDK {

	/**
	 * These are static, so every instance reports the same server and port.
	 */
	public static String SERVER = null;
	public static int PORT = 0;

	private Context _cxt;
	private OralEvalSDKFactory.StartConfig _startCfg;
	private ICallback _cb;
	HandlerThread _ht;
	Handler _handler;

	OralEvalSDK(Context cxt, OralEvalSDKFactory.StartConfig cfg, ICallback cb) {
		Runtime.getRuntime().gc();

		this._cxt = cxt;
		this._startCfg = cfg;
		this._cb = cb;

		_ht = new HandlerThread("OralEvalSDK-BGT");
		_ht.start();

		_handler = new Handler(_ht.getLooper());

		LogBuffer.SETONE(cfg.isBufferLog());
		// The Arbitrator is built on the background thread, so the constructor returns before it
		// exists.
		_handler.post(new Runnable() {

			@Override
			public void run() {
				new Arbitrator(OralEvalSDK.this);
			}
		});

	}

	@Override
	public String getServer ( ) {
		return SERVER;
	}

	@Override
	public int getPort ( ) {
		return PORT;
	}

	@Override
	public String getDeviceInfo() {
		// The static helper fills both DID and INFO at once, and later calls reuse the cached
		// strings.
		if (INFO == null)
			getDeviceInfo(_cxt);
		return INFO;
	}

	@Override
	public void quit() {
		Arbitrator.THIS = null;
		_ht.quit();
	}

	@Override
	public String getDeviceID() {
		if (DID == null)
			getDeviceInfo(_cxt);
		return DID;
	}

	@Override
	public String getAppKey() {
		return "YOUR_APP_KEY";
	}

	@Override
	public ICallback cb() {
		return _cb;
	}

	@Override
	public void join() {
		try {
			_ht.join();
		} catch (InterruptedException e) {
			// noop
		}
	}

	@Override
	public Handler newHandler(String name, final MessageProcessor h) {
		HandlerThread t = _ht;
		Log.i("SDK", "new  " + name + "handler @ t" + t.getId());
		return new Handler(t.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				h.handleMessage(msg);
			}
		};
	}

	@Override
	public Handler getWorkingHandler() {
		return _handler;
	}

	@Override
	public OralEvalSDKFactory.StartConfig getCfg() {
		return _startCfg;
	}

	@Override
	public void stop() {
		try {
			// The post happens only while the thread is alive, so a stop after quit does nothing.
			// Exceptions are logged, not passed to the caller.
			if (_ht != null && _ht.isAlive()) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (Arbitrator.THIS != null)
								Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exStop, null);
						} catch (Exception ex) {
							LogBuffer.ONE.e("OralEvalSDK", "ERROR-----ERROR---------------", ex);
						}
					}
				});
			}
		} catch (Exception ex) {
			LogBuffer.ONE.e("OralEvalSDK", "ERROR-----ERROR---------------", ex);
		}

	}

	@Override
	public String getLog() {
		return LogBuffer.ONE.getString();
	}

	private static void getDeviceInfo(Context cxt) {

		WifiManager manager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		// INFO puts the model and SDK level together with no space between them, for example
		// "...Pixel26 ...".
		DID = "MAC-" + info.getMacAddress();
		INFO = "Android " + "3.5.9" + " "
				+ android.os.Build.BRAND + " " + Build.MODEL + Build.VERSION.SDK + " " + cxt.getPackageName() + " ";

		try {
			PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			// On a failed lookup, INFO keeps everything built before the version name.
			INFO += " " + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogBuffer.ONE.e("SDK", "SHOULD NOT SHOWN because we are looking for current package information", e);
		}
	}

	static String DID;
	static String INFO;

}
