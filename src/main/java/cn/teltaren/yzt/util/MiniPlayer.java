/*
 * Plays a list of URLs in order through one MediaPlayer, which is prepared asynchronously and
 * started in onPrepared. onPlay creates the player when needed, and either rewinds it or reloads
 * the current entry. onCompletion advances currIndex and reloads until the list ends, then
 * releases the player. Status changes go to the CompletionCallBack through callPlayStatus, and a
 * pooled task reports the position through changePosition every 100 ms while playing. position
 * carries a seek offset from onPaused or setCurrPostion into the next onPrepared, which then
 * clears it.
 */
package cn.teltaren.yzt.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 智儿在线_播放器
 * 
 * 
 */

public class MiniPlayer implements OnPreparedListener, OnErrorListener,
		OnCompletionListener {

	public static final int PLAYNOINIT = 0;//未播放
	public static final int PLAYSTOP = 1;//暂停
	public static final int PLAYING = 2;//正在播放
	public static final int PLAYOVER = 3;//播放结束
	public static final int PLAYERROR = -1;//播放出错

	/**
	 * Millisecond offset that the next onPrepared seeks to before resetting it to 0.
	 */
	private int position;
	private MediaPlayer player;
	private Context context;
	private int playStatus = PLAYERROR;
	private ArrayList<String> playList = new ArrayList<String>();
	private int currIndex = 0;
	/**
	 * Cached list size that gates onPlay; it is kept in step with playList by the constructor and
	 * setPlayList.
	 */
	private int songSize = 0;
	private CompletionCallBack callBack;
	private int currPosition = 0;
	private int maxPosition = 0;

	private String tempFile = "";
	private String tempPath = Environment.getExternalStorageDirectory() + "/";

	public MiniPlayer(ArrayList<String> playList) {
		this.playList = playList;
		// A null or empty list leaves songSize at 0, so onPlay only reports PLAYNOINIT.
		if (this.playList != null && this.playList.size() > 0) {
			songSize = this.playList.size();
		}
	}

	/**
	 * 销毁播放器
	 * @return
	 */
	public int onDestroy() {
		int result = 0;

		if (player == null) {
			result = -1;
		} else {
			playStatus = PLAYNOINIT;
			if (callBack != null) {
				callBack.callPlayStatus(currIndex, this.playStatus);
			}
			player.stop();
			player.release();
			this.position = 0;
			player = null;
		}
		return result;
	}

	/**
	 * 暂停播放
	 * @return
	 */
	public int onPaused() {
		int status = 0;

		if (player == null) {
			playStatus = PLAYERROR;
			status = PLAYERROR;
		} else {
			if (player.isPlaying()) {
				// Uses stop rather than pause, so resuming goes through onPlay(true): the entry is
				// reloaded and onPrepared seeks back to this saved offset.
				position = player.getCurrentPosition();
				player.stop();
				playStatus = PLAYSTOP;
				if (callBack != null) {
					callBack.callPlayStatus(currIndex, this.playStatus);
				}
			}
			status = playStatus;
		}
		return status;
	}

	/**
	 * 开始播放/重新播放/切换歌曲播放
	 * @param replay 是否重新播放
	 * @return playStatus
	 */
	public int onPlay(boolean replay) {
		try {

			if (player == null && songSize > 0) {
				player = new MediaPlayer();
				player.setLooping(false);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setOnPreparedListener(this);
			} else if (songSize == 0) {//没有播放音乐
				playStatus = PLAYNOINIT;
				// Toast needs a thread with a Looper, so it is shown through the main thread's
				// Looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (context != null) {
							Toast t = Toast.makeText(context, "暂无播放文件",
									3);
							t.setGravity(Gravity.CENTER, 0, 20);
							t.show();
						}
					}
				});
				if (callBack != null) {
					callBack.callPlayStatus(currIndex, this.playStatus);
				}
				return playStatus;
			}
			if (songSize > 0) {
				// Rewinds in place while already playing; the other cases reload the current entry
				// from scratch.
				if (player.isPlaying() && replay) {//重新播放
					player.seekTo(0);
					playStatus = PLAYING;
					maxPosition = player.getDuration();
					if (callBack != null) {
						callBack.callPlayStatus(currIndex, playStatus);
						updatePosition();
					}
					maxPosition = player.getDuration();
				} else if (player.isPlaying() == false && replay) {//继续播放
					String url = playList.get(currIndex);
					player.reset();
					// Adds channel=mobile unless the URL already carries it as a query parameter:
					// "a.mp3" becomes "a.mp3?channel=mobile" and "a.mp3?x=1" becomes
					// "a.mp3?x=1&channel=mobile".
					player.setDataSource(url.matches(".*[?&]channel=mobile(&.*)?") ? url
							: url + (url.indexOf('?') < 0 ? "?" : "&") + "channel=mobile");
					player.prepareAsync();
					// Marked PLAYING before preparation finishes; sound only begins when
					// onPrepared calls start.
					playStatus = PLAYING;
					
				} else if (replay == false) {//播放下一首
					String url = playList.get(currIndex);
					player.reset();
					player.setDataSource(url.matches(".*[?&]channel=mobile(&.*)?") ? url
							: url + (url.indexOf('?') < 0 ? "?" : "&") + "channel=mobile");
					player.prepareAsync();
					playStatus = PLAYING;
				}
			}

		} catch (IllegalArgumentException e) {
			// Reset returns the player to its idle state, so a later onPlay can set a new data
			// source.
			player.reset();
			playStatus = PLAYERROR;
			if (callBack != null) {
				callBack.callPlayStatus(currIndex, this.playStatus);
			}

		} catch (IllegalStateException e) {
			player.reset();
			playStatus = PLAYERROR;
			if (callBack != null) {
				callBack.callPlayStatus(currIndex, this.playStatus);
			}

		} catch (IOException e) {
			playStatus = PLAYERROR;
			if (callBack != null) {
				callBack.callPlayStatus(currIndex, this.playStatus);
			}
		}
		return playStatus;
	}

	@Override
	/**
	 * 播放完成
	 */
	public void onCompletion(MediaPlayer mp) {
		playStatus = PLAYOVER;
		if (callBack != null) {
			callBack.callPlayStatus(currIndex, this.playStatus);
		}
		// After the last entry the index wraps to 0 and the player is released, so the next onPlay
		// builds a new player and starts from the first entry.
		currIndex++;
		if (currIndex >= songSize) {
			currIndex = 0;
			mp.release();
			player = null;
			playStatus = PLAYERROR;
		} else {
			position = 0;
			// Loads the next entry from its start, since position was cleared just above.
			onPlay(false);
		}
	}

	/**
	 * 播放被停止
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Drops the failed player so the next onPlay creates a new one.
		playStatus = PLAYNOINIT;
		if (mp != null) {
			mp.release();
			player = null;
		}
		if (callBack != null) {
			callBack.callPlayStatus(currIndex, this.playStatus);
		}
		return false;
	}

	@Override
	/**
	 * 播放装载完成
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Applies the offset saved by onPaused or setCurrPostion; clearing it afterwards makes
		// later entries start at 0.
		mp.seekTo(position);
		maxPosition = mp.getDuration();
		playStatus = PLAYING;
		position = 0;
		if (callBack != null) {
			callBack.callPlayStatus(currIndex, this.playStatus);
			updatePosition();
		}
	}

	/**
	 * 线程中更新进度条
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			do {
				// Read once into a local because onCompletion and onError set the field to null
				// from callbacks. A released player throws IllegalStateException, which ends the
				// loop.
				MediaPlayer mp = player;
				if (callBack != null && mp != null) {
					try {
						currPosition = mp.getCurrentPosition();
					} catch (IllegalStateException e) {
						break;
					}
					callBack.changePosition(currIndex, maxPosition,
							currPosition);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (currPosition < maxPosition && playStatus == PLAYING
					&& callBack != null);
		}
	};

	private void updatePosition() {
		if (callBack != null) {
			ThreadPoolUtils.execute(updateThread);
		}
	}

	/**
	 * 获取播放状态
	 * @return playStatus
	 */
	public int getPlayStatus() {
		return playStatus;
	}

	/**
	 * 设置当前播放位置
	 * @param curr
	 * @return
	 */
	public boolean setCurrPostion(int curr) {
		// Returns false when there is no player or no list. While playing, onPlay(false) reloads
		// the current entry and onPrepared seeks to curr; otherwise the offset is kept for the
		// next start.
		boolean b = false;
		if (player != null && songSize > 0) {
			position = curr;
			if (player.isPlaying()) {
				onPlay(false);
			}
			b = true;
		}
		return b;
	}

	/**
	 * 播放完成回调
	 * @param callBack
	 */
	public void setCallBack(CompletionCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 播放文件序列列表
	 * @param playList
	 */
	public void setPlayList(ArrayList<String> playList) {
		this.playList = playList;
		if (this.playList != null) {
			songSize = this.playList.size();
		} else {
			songSize = 0;
		}
		// The index restarts at the first entry so it stays inside the new list.
		currIndex = 0;
	}

	/**
	 * 获取当前播放文件最长进度
	 * @return
	 */
	public int getMaxPosition() {
		return maxPosition;
	}

	/**
	 * 从服务器中下载音频文件
	 * @param withNewThread 是否在新的线程中下载
	 * @return 是否下载成功
	 */
	private boolean downFile(boolean withNewThread) {
		// With withNewThread the copy runs on the pool and true is returned before it finishes;
		// otherwise it copies in this thread and returns false on a bad URL or an I/O error.
		if (withNewThread == false) {//单一线程中下载
			HttpDownloader httpDownloader = new HttpDownloader();
			try {
				InputStream inputStream = httpDownloader
						.getInputStreamFromUrl(playList.get(currIndex));
				FileOutputStream outputStream = new FileOutputStream(tempPath
						+ tempFile);
				BufferedOutputStream bufferWriter = new BufferedOutputStream(
						outputStream);
				byte[] temp = new byte[1024];
				int n = 0;

				// Copies in 1024-byte chunks until read reports no more data.
				while ((n = inputStream.read(temp)) > 0) {
					bufferWriter.write(temp, 0, n);
				}
				bufferWriter.flush();
				bufferWriter.close();
				outputStream.flush();
				outputStream.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {//新的线程中下载
			ThreadPoolUtils.execute(downThread);
		}
		return true;
	}

	/**
	 * 线程中下载音频文件
	 */
	Runnable downThread = new Runnable() {
		@Override
		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			try {
				InputStream inputStream = httpDownloader
						.getInputStreamFromUrl(playList.get(currIndex));
				FileOutputStream outputStream = new FileOutputStream(tempPath
						+ tempFile);
				BufferedOutputStream bufferWriter = new BufferedOutputStream(
						outputStream);
				byte[] temp = new byte[1024];
				int n = 0;

				while ((n = inputStream.read(temp)) > 0) {
					bufferWriter.write(temp, 0, n);
				}
				bufferWriter.flush();
				bufferWriter.close();
				outputStream.flush();
				outputStream.close();
				// Playback is requested only after the whole file has been written.
				onPlay(true);//开始播放

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public void setContext(Context context) {
		this.context = context;
	}

}
