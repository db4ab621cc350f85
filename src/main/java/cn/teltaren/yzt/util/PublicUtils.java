/*
 * Static helpers that the screens share. Requests go through HttpTool, and their XML replies go
 * through getHandler into a SAX handler the caller supplies. activityList records the open screens
 * so that closeSystem, SessionOut and exitApp can finish them all. The other methods are separate
 * conversions: storage paths, dates and weekdays, scores and levels, Chinese numerals, pixels and
 * audio samples.
 */
package cn.teltaren.yzt.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.iflytek.cloud.SpeechSynthesizer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import cn.teltaren.yzt.LoginService;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.ChildBean;
import cn.teltaren.yzt.user.ChildSaxHandler;
import cn.teltaren.yzt.user.UserSaxHandler;

/**
 * Shared helpers: requests and their parsing, the open screens, paths, dates and scores.
 */
public class PublicUtils {

	/** 打开的界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static String yzttoken = "";
	/** 缓存的推送消息 */
	public static String logMessageCache = "";

	/**
	 * Computed once when the class loads and ends in "/", so the relative directories below can be
	 * appended to it directly.
	 */
	public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getPath() + "/";
	public static String AUDIO_DIR = "yzt/audio/";
	public static String AUDIO_DIR_LISTENTEST = "yzt/listentest/";
	public static String DOWNLOAD_DIR = "yzt/download/";
	public static String PIC_DIR = "yzt/pic/";

	/**
	 * Sends the request through HttpTool and hands back its body as it came, HttpTool's
	 * message="500" reply when the server can't be reached.
	 */
	public static String getHttpResponse(String url, int type, Map<String, String> params,
			boolean flag, Context context) {
		// The reply is used as soon as postData returns, so the calling thread waits for the whole
		// request; call it off the UI thread.
		return new HttpTool().postData(params, "UTF-8", url, type).toString();
	}

	/** Parses xml into handler (namespace-aware, interned names); a bad reply leaves it as it is. */
	public static DefaultHandler getHandler(DefaultHandler handler, String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/string-interning", true);
			// Trimming drops any whitespace before the XML declaration, which the parser would
			// otherwise reject.
			factory.newSAXParser().parse(new InputSource(new StringReader(xml.trim())), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handler;
	}

	/** 切换宝宝 */
	public static ChildBean selecChild(String childid) {
		ChildSaxHandler handle = LoginService.selectChild(childid);
		return handle.getChildBean();
	}

	/** Logs in again with the stored account, off the UI thread; true when the server took it. */
	public static boolean loginAgain(final Context context, int type) {
		final PreferencesUtils prv = PreferencesUtils.getnewInstance(context);
		// A one-slot array, because the anonymous Runnable can only capture final locals yet has
		// to hand the message back.
		final String[] message = { "" };
		Thread login = new Thread(new Runnable() {
			public void run() {
				UserSaxHandler handle = LoginService.login(prv.getPrvString("mobile", ""),
						prv.getPrvString("password", ""), context);
				message[0] = handle.getmUserBean().getMessage();
			}
		});
		login.start();
		try {
			// join blocks the caller until the login thread ends, so the method is synchronous
			// despite the thread; an interrupt while it waits reports false.
			login.join();
		} catch (InterruptedException e) {
			return false;
		}
		return "1".equals(message[0]);
	}

	/** session过期，重新登陆 */
	public static void SessionOut(Context context) {
		closeSystem();
		Intent intent = new Intent().setClassName(context, "cn.teltaren.yzt.LoginActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 关闭所有界面 */
	public static void closeSystem() {
		// Iterating over a copy keeps the loop apart from any change to activityList while the
		// activities finish.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	public static void exitApp() {
		closeSystem();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 清除缓存 */
	public static void cleanCache() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
			loader.clearDiskCache();
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void closeDialog(DialogInterface dialog, boolean close) {
		if (close) {
			dialog.dismiss();
		}
	}

	public static int getPixelByDip(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 15 dip give
		// 22.5 + 0.5, which truncates to 23.
		return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
	}

	/** {宽, 高} */
	public static int[] getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** -1 无网络，-101 wifi，其余为移动网络类型 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return -101;
		}
		// For mobile networks this is the network subtype, which is never negative, so it cannot
		// clash with -1 or -101.
		return info.getSubtype();
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 成绩等级：1 优秀，2 良好，3 中等，4 不合格 */
	public static int getSoreLevel(int score) {
		// Bands are checked from the top and a score takes the first band it reaches: 85 gives 1,
		// 84 gives 2, 60 gives 3 and 59 gives 4.
		if (score >= 85) {
			return 1;
		} else if (score >= 70) {
			return 2;
		} else if (score >= 60) {
			return 3;
		}
		return 4;
	}

	public static int adjustScore100(int score) {
		return Math.max(0, Math.min(100, score));
	}

	/** 百分制单词分转十分制 */
	public static int adjustScore10(int score) {
		// Divides by ten, rounds half up, then clamps to 0..10: 84 gives 8.4 and so 8, 85 gives
		// 8.5 and so 9, and 130 gives 10.
		return Math.max(0, Math.min(10, Math.round(score / 10f)));
	}

	/** 保留一位小数 */
	public static double formatDouble(double value, DecimalFormat format) {
		if (format != null) {
			// The text the caller's format produces is parsed back, so the pattern has to yield
			// digits that Double.valueOf accepts.
			return Double.valueOf(format.format(value));
		}
		// Without a format it rounds half up to one decimal: 2.45 gives 2.5 and 2.44 gives 2.4.
		return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static final String[] CH = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 0 to 10 come straight from the table and 11 to 19 are 十 plus the units digit. From 20 the
	 * tens digit goes before 十 and a zero units digit is dropped, so 20 gives 二十 and 23 gives 二十三.
	 * n must lie in 0..99.
	 */
	public static String getCH(int n) {
		if (n >= 0 && n <= 10) {
			return CH[n];
		}
		if (n < 20) {
			return "十" + CH[n % 10];
		}
		return CH[n / 10] + "十" + (n % 10 == 0 ? "" : CH[n % 10]);
	}

	/** n distinct random numbers from [min, max] */
	public static int[] randomArray(int min, int max, int n) {
		// Every value in the range is listed and shuffled, then the first n are taken, so no value
		// repeats; n must not exceed max - min + 1.
		List<Integer> all = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = all.get(i);
		}
		return result;
	}

	/** yyyy-MM-dd plus days */
	public static String getDateStr(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If date does not parse, the error is printed and the days are added to the current
			// date instead.
			c.setTime(format.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Calendar carries the sum over into the next month and year: the 30th of a 31-day month
		// plus 3 gives the 2nd of the next month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format.format(c.getTime());
	}

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getWeekZhStr(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return getWeekZhStrByDate(c);
	}

	public static String getWeekZhStrByDate(Calendar c) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one to index WEEK from 星期日.
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Two bytes of a little-endian 16-bit sample */
	public static short byteToShort(byte low, byte high) {
		// The low byte is masked to stop sign extension, and the high byte keeps its sign so the
		// sample stays signed: low 0x34 and high 0xFF give 0xFF34, which is -204.
		return (short) ((high << 8) | (low & 0xff));
	}

	public static byte[] hexStringToByteArray(String hex) {
		// Two hex digits make one byte, so "0aff" gives 0x0A and 0xFF; a trailing odd digit is
		// ignored, and a non-hex pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static String getRamdomHadoopFileName(String fileName) {
		// The extension is taken from the last dot and keeps the dot, so "a.tar.gz" gives ".gz"; a
		// name without a dot gets no extension.
		String ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
		return UUID.randomUUID().toString().replace("-", "") + ext;
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setParam(SpeechSynthesizer tts) {
		tts.setParameter("voice_name", "xiaoyan");
		tts.setParameter("speed", "50");
	}

	public static void showNotification(Context context, Intent intent, int id, String title,
			String content) {
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(content)
				.setContentIntent(pending).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification instead of adding
		// another.
		manager.notify(id, notification);
	}
}
