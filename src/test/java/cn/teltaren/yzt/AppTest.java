package cn.teltaren.yzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.yzt.util.PreferencesUtils;
import stubserver.StubServer;
import stubserver.Store;

/**
 * Runs the app under Robolectric against the stand-in server (started once, in-process, and
 * reseeded before each test): wifi on, permissions granted, media of one second, the app's
 * static state (preferences, open screens, current child) new; a screen that the manifest lacks
 * fails to start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		try {
			StubServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected Application app;
	private final List<Activity> screens = new ArrayList<>();

	@Before
	public void setUpApp() throws Exception {
		Store.reset();
		app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, android.os.Bundle b) {
				screens.add(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		shadowOf(app).checkActivities(true);
		// a phone's dialer, browser, QQ and package installer
		IntentFilter dialer = new IntentFilter(Intent.ACTION_CALL);
		dialer.addDataScheme("tel");
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("http");
		browser.addDataScheme("https");
		IntentFilter qq = new IntentFilter(Intent.ACTION_VIEW);
		qq.addDataScheme("mqqwpa");
		IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
		IntentFilter[] filters = { dialer, browser, qq, installer };
		for (int i = 0; i < filters.length; i++) {
			IntentFilter filter = filters[i];
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ComponentName handler = new ComponentName("phone.app" + i, "Handler");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
		}
		shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.CALL_PHONE");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		cn.teltaren.yzt.util.HttpTool.cookies = "";
		cn.teltaren.yzt.util.PublicUtils.activityList.clear();
		cn.teltaren.yzt.util.PublicUtils.logMessageCache = "";
		MainTabActivity.childBean = null;
		// PreferencesUtils keeps the first test's preferences for good: bind it to this test's app
		java.lang.reflect.Field prefs = cn.teltaren.yzt.util.PreferencesUtils.class.getDeclaredField("preference");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	/** Takes this test's screens off the window manager, so that no later frame lays them out. */
	@After
	public void tearDownApp() {
		for (Activity screen : screens) {
			View decor = screen.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				screen.getWindowManager().removeViewImmediate(decor);
			}
		}
	}

	/** Runs the main looper (its clock too) until the condition holds, or fails after timeout ms. */
	protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 30000, condition);
	}

	/** Lets the main looper and background work run for about ms. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen that the app started, as an Intent (waits for it). */
	protected Intent nextIntent() {
		final Intent[] next = new Intent[1];
		waitFor("a screen to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start the given screen, and brings it up. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Brings up the screen that an Intent of the app names. */
	protected static Activity bring(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The screen of the tab that a TabActivity shows, brought up from that tab's Intent:
	 * Robolectric's TabHost keeps each tab's Intent but starts no tab screens itself.
	 */
	protected static Activity tabScreen(android.app.TabActivity tabs) {
		android.widget.TabHost.TabSpec tab = ((org.robolectric.shadows.ShadowTabHost) org.robolectric.shadow.api.Shadow
				.extract(tabs.getTabHost())).getCurrentTabSpec();
		return bring(((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow
				.extract(tab)).getContentAsIntent());
	}

	/** Starts the launcher activity and brings up the screen it goes on to (guide or login). */
	protected Activity startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return bring(nextIntent());
	}

	/**
	 * From the app's start, through the guide, logs in with a seeded account (password 123456).
	 * The login screen logs the stored account in by itself: for that mobile its own login is
	 * awaited, for another the stored password is dropped first so that only one login runs.
	 */
	protected Activity loginAs(String mobile) {
		PreferencesUtils prefs = PreferencesUtils.getnewInstance(app);
		boolean stored = mobile.equals(prefs.getPrvString("mobile", "")) && !prefs.getPrvString("password", "").isEmpty();
		if (!stored) {
			prefs.putPrvString("password", "");
		}
		Activity screen = startApp();
		if (screen instanceof GuideActivity) {
			click(screen.findViewById(R.id.btn_start));
			screen = bring(nextIntent());
		}
		if (!stored) {
			((EditText) screen.findViewById(R.id.txt_loginname)).setText(mobile);
			((EditText) screen.findViewById(R.id.txt_loginpwd)).setText("123456");
			click(screen.findViewById(R.id.but_login));
		}
		return bring(nextIntent());
	}

	/** Clicks the view and lets the app answer. */
	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that are shown in a view tree, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Types the text into the screen's field. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until the latest toast says the text. */
	protected static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The server offers this version (type "0" a normal, "1" a forced update); the row is returned. */
	protected static JsonObject offerUpdate(String lastversion, String url, String remark, String type) {
		JsonObject version = new JsonObject();
		version.addProperty("lastversion", lastversion);
		version.addProperty("url", url);
		version.addProperty("remark", remark);
		version.addProperty("type", type);
		Store.rows("versions").add(version);
		return version;
	}

	/** Sets the server's clock ("yyyy-MM-dd HH:mm:ss"). */
	protected static void serverDate(String now) {
		Store.delete("clock", c -> true);
		JsonObject clock = new JsonObject();
		clock.addProperty("now", now);
		Store.insert("clock", "now", clock);
	}

	/** A voice for each recording: ms of a 440 Hz tone of amplitude 8000, then silence (16 kHz, 16 bit). */
	protected static void voice(int ms) {
		Map<AudioRecord, int[]> samples = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				int[] n = samples.computeIfAbsent(record, r -> new int[1]);
				for (int i = 0; i + 1 < len; i += 2, n[0]++) {
					short v = n[0] < ms * 16 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * n[0] / 16000)) : 0;
					b[off + i] = (byte) v;
					b[off + i + 1] = (byte) (v >> 8);
				}
				return len;
			}
		});
	}

	/** The microphone gives a steady voice. */
	protected static void voice() {
		voice(Integer.MAX_VALUE / 16);
	}
}
