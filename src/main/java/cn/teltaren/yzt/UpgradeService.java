/*
 * Downloads an update package in the background, shows its progress in a notification, then opens
 * the system package installer. onStart takes the download URL and title from the intent and
 * stores them in system preferences, then reads them back. It then starts a plain thread running
 * updateThread, which calls downloadFile. downloadFile posts progress messages while writing, and
 * updateThread posts success or failure. The handler applies these on the main thread, updating
 * the notification, launching the installer and stopping the service.
 */
package cn.teltaren.yzt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.teltaren.yzt.util.FileUtils;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程版升级后台服務
 */
public class UpgradeService extends Service{
	PreferencesUtils preferences;
	private NotificationManager updateNotificationMgr = null;
	private Notification updateNotification = null;
	/**
	 * One id is used for every notify and for the cancel, so progress updates replace a single
	 * notification.
	 */
	private int notificationId = 289339;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private final int DOWNLOAD_PROGRESS = 0X01;
	private final int DOWNLOAD_FALL = 0X02;
	private final int DOWNLOAD_SUCCESS = 0X03;
	private File updateFile = null;
	String downurl = "";
	String title = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		try{
			preferences = PreferencesUtils.getnewInstance(this);
			downurl = intent.getStringExtra("downurl");
			title = intent.getStringExtra("title");
			preferences.putSysString("upgrade_downurl",downurl);
			preferences.putSysString("upgrade_title",title);
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			// Values are read back with the current ones as defaults, so if reading the intent
			// failed, the last stored URL and title are used.
			downurl = preferences.getSysString("upgrade_downurl", downurl);
			title = preferences.getSysString("upgrade_title", title);
		}
		// Only the last path segment of the title names the file; for example, a title of
		// "a/b/app.apk" is saved as "app.apk" in the download directory.
		updateFile = new File(PublicUtils.SDCARD_DIR + PublicUtils.DOWNLOAD_DIR + new File(String.valueOf(title)).getName());
		updateNotificationMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "更新文件下载中...";
		updateIntent = new Intent(this, LoginActivity.class);
		// Tapping the notification opens LoginActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.upgrade);
		updateNotification.contentView.setProgressBar(R.id.update_notification_progressbar,100,0,false);
		new Thread(new updateThread()).start();
		super.onStart(intent, startId);
	}
	
	class updateThread implements Runnable {
		/**
		 * The message is obtained once, when the runnable is built, and is sent at most once, as
		 * either success or failure; a download that writes zero bytes sends neither.
		 */
		Message msg = handler.obtainMessage();
		@Override
		public void run() {
			try {
				FileUtils fileUtils = new FileUtils();
				fileUtils.creatSDDir(PublicUtils.DOWNLOAD_DIR);
				if (downloadFile(downurl, updateFile) > 0) {
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.what = DOWNLOAD_FALL;
				handler.sendMessage(msg);
			}
		}
	}

	public long downloadFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream input = null;
		FileOutputStream fileOut = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The server's declared length, or -1 if it sends none, in which case the computed
			// percent stays 0.
			updateTotalSize = httpConnection.getContentLength();
			// Only a 404 status is turned into an exception here.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("conection net 404！");
			}
			input = httpConnection.getInputStream();
			fileOut = new FileOutputStream(saveFile);
			byte[] buf = new byte[256];
			int readSize = 0;
			while ((readSize = input.read(buf)) != -1) {
				fileOut.write(buf, 0, readSize);
				totalSize += readSize;
				int percent = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;
				// Progress advances in steps of 10, at most one per 256-byte read, and the first
				// read always posts 10. For a 1000-byte file, reads reach 25, 51, 76 and 100
				// percent and post 10, 20, 30 and 40.
				if (downloadCount == 0 || (percent - 10) > downloadCount) {
					downloadCount += 10;
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					msg.arg1 = downloadCount;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception ex) {
			// Rethrown so updateThread reports a failure; the finally block still disconnects and
			// closes both streams.
			throw ex;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (input != null) {
				input.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
		}
		// The number of bytes written, which updateThread checks to decide on success.
		return totalSize;
	}

	/**
	 * Built while the service is constructed on the main thread, so notification updates and the
	 * installer launch run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_PROGRESS:
					System.out.println(msg.arg1);
					updateNotification.contentView.setProgressBar(R.id.update_notification_progressbar,100,msg.arg1, false);
					updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext,"下载中"+ msg.arg1 + "%");
					updateNotificationMgr.notify(notificationId, updateNotification);
					break;
				case DOWNLOAD_SUCCESS:
					Uri uri = Uri.fromFile(updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					// The new-task flag is needed because a Service, not an Activity, starts the
					// installer.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
					updateNotificationMgr.cancel(notificationId);
					stopSelf();
					stopService(updateIntent);
					break;
				case DOWNLOAD_FALL:
					// On failure the notification stays, showing the failed text, while the
					// service stops.
					updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext,"下载失败");
					updateNotificationMgr.notify(notificationId, updateNotification);
					stopSelf();
					stopService(updateIntent);
					break;
				default:
					stopService(updateIntent);
					break;
			}
		}
	};
}
