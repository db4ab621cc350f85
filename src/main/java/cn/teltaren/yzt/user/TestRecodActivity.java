/*
 * Runs a microphone test screen: the user holds a ring-shaped button to record for up to 20
 * seconds, then taps it to hear the recording back, and can either redo the test or confirm it.
 * Recording goes through a SingBase engine into a file under the app's audio directory. A pooled
 * background thread advances the ring and posts ticks to progressHandler, which updates the timer
 * and stops recording once the ring is full. The flags isRecording, playingRecord and finish are
 * shared between the touch listener, that thread and setStatus. Engine or recorder failures are
 * posted to getDataHandler, which shows a dialog pointing the user to permission settings.
 */
package cn.teltaren.yzt.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.base.Util.SingBase;
import cn.teltaren.yzt.homework.StudentDoHomeworkActivity_p1;
import cn.teltaren.yzt.homework.StudentDohomeWorkList;
import cn.teltaren.yzt.homework.StudentPractise;
import cn.teltaren.yzt.util.CompletionCallBack;
import cn.teltaren.yzt.util.Dialog.CustomDialog;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;
import cn.teltaren.yzt.util.widget.RoundProgressBar;
import cn.teltaren.yzt.util.yzs.IPlayListener;
import cn.teltaren.yzt.util.yzs.PlayPcmThread;

import com.baidu.mobstat.StatService;
import com.xs.AIRecorder;
import com.xs.SingEngine;

import java.io.File;

import org.json.JSONObject;

/**
 * 录音功能测试
 */
public class TestRecodActivity extends Activity implements SingEngine.ResultListener
{
	/**
	 * The ring is both the press-to-record button and the display of recording or playback
	 * progress.
	 */
	private RoundProgressBar btn_playing; // 按住录音按钮
	private Button btn_redo; // 重新录音按钮
	private Button btn_play; // 试听录音按钮
	private Button btn_contiue; // 完成按钮
	private TextView txt_play; // 录音提示
	private TextView txt_time; // 录音时长显示
	private Context context; // 上下文
	private LinearLayout div_dobtn;
	private TextView txt_title;
	private TextView txt_memo;
	private ImageView img_record;

	private String mDir;
	private PlayPcmThread mPlayPcmThread;

	/*--------------------变量设置--------------------*/
	private AIRecorder recorder = null;// 录音控件
	/**
	 * The progress thread advances only while this is true and exits its loop at the first check
	 * where it is false. doPlayRecord also sets it true so that the ring animates during playback.
	 */
	private boolean isRecording = false;// 记录是否正在录音
	/**
	 * progressHandler stores whole seconds here when the ring fills, but stopRecord then
	 * overwrites it with allTime in milliseconds. doPlayRecord uses it as the ring duration for
	 * playback.
	 */
	private int recordTime = 0;// 记录录音时长
	/**
	 * Milliseconds counted by the progress thread, which resets it to 0 each time it starts.
	 */
	private int allTime = 0;
	MediaPlayer mp = new MediaPlayer();
	/**
	 * doPlayRecord starts a playback only while this is false, so repeated taps do not stack
	 * players.
	 */
	private boolean playingRecord = false; // 记录是否正在试听
	/** 文件保存路径和名称 */
	String rawPath;

	LayoutInflater inflater;

	AlertDialog dialog = null;

	private PreferencesUtils preferences;

	SingBase singBaseEngine;

	/**
	 * Becomes true only when a recording ends (END) and is cleared by NORMAL. It decides whether
	 * touching the ring records or plays.
	 */
	private boolean finish = false;

	int pro = 0;

	/**
	 * 编辑状态 未开始，录音中 录音结束
	 */
	private static enum record_status {
		NORMAL, PLAING, END
	};

	/**
	 * Created on the activity's thread, so ticks from the worker thread reach the views here.
	 * "size" is the progress step count and "alltime" is the elapsed whole seconds. "nowpro" is
	 * never put by the sender, so getInt gives 0.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nowpro = msg.getData().getInt("nowpro");
			int alltime = msg.getData().getInt("alltime");
			int pro = msg.getData().getInt("size");
			btn_playing.setProgress(pro);
			String time = "00:";
			// Pads to two digits, for example 7 → "00:07" and 15 → "00:15". Values of 60 or more
			// come out as "00:60" and so on, but the 20 s cap keeps them at 20 or below.
			if (alltime < 10) {
				time += "0" + alltime;
			} else {
				time += String.valueOf(alltime);
			}
			txt_time.setText(time);
			// A full ring (100 steps) ends a recording that is still running, which caps its
			// length. During playback it only clears playingRecord.
			if (pro >= 100) {
				if (!finish) {
					recordTime = alltime;
					System.out.print("12");
					stopRecord();
				}
				playingRecord = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.testrecord);
		PublicUtils.activityList.add(this);
		context = this;
		inflater = this.getLayoutInflater();
		findById();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void findById() {
		btn_redo = (Button) this.findViewById(R.id.btn_redo);
		btn_contiue = (Button) this.findViewById(R.id.btn_contiue);
		btn_playing = (RoundProgressBar) this.findViewById(R.id.btn_playing);
		txt_play = (TextView) this.findViewById(R.id.txt_play);
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		div_dobtn = (LinearLayout) this.findViewById(R.id.div_dobtn);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_memo = (TextView) this.findViewById(R.id.txt_memo);
		img_record = (ImageView) this.findViewById(R.id.img_record);
		// 初始化录音界面状态
		setStatus(record_status.NORMAL);
		mDir = PublicUtils.SDCARD_DIR + PublicUtils.AUDIO_DIR;
		rawPath = mDir + "recordTest.raw";
		preferences = PreferencesUtils.getnewInstance(context);

		singBaseEngine = new SingBase(this, this);
		singBaseEngine.initSingEngine();
	}

	/**
	 * 设置控件动作监听
	 */
	private void setListener() {
		// Press starts recording before a recording exists. Release or cancel either stops the
		// recording or, once finished, plays it back.
		btn_playing.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!finish)
						startRecorder();
					break;
				case MotionEvent.ACTION_UP:
					if (finish) {
						doPlayRecord();
					} else {
						stopRecord();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (finish) {
						doPlayRecord();
					} else {
						stopRecord();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		btn_playing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finish) {
				}
			}
		});

		// 重新录音
		btn_redo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setStatus(record_status.NORMAL);
			}
		});

		// 完成
		btn_contiue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the passed test before closing the screen.
				saveStatus();
				finish();
			}
		});
	}

	/**
	 * 保存测试成功状态
	 * 
	 */
	private void saveStatus() {
		// A flag that other screens can read to skip this test.
		preferences.putPrvBoolean("Tested", true);
	}

	/**
	 * 试听录音内容 doPlayRecord
	 * 
	 */
	private void doPlayRecord() {
		if (!playingRecord) {
			// Reused so the progress thread keeps stepping the ring while the audio plays.
			isRecording = true;
			String mp3 = rawPath;
			btn_playing.setProgress(0);
			playingRecord = true;
			// The ring runs for recordTime over 100 steps of 1.
			play(mp3, new CompletionCallBack() {

				@Override
				public void callPlayStatus(int index, int statusType) {
					if (statusType == 0) {
						playingRecord = false;
					}
				}

				@Override
				public void changePosition(int index, int max, int curr) {

				}
			}, btn_playing, 100, 1, recordTime);
		}
	}

	private void startRecorder() {
		try {
			btn_playing.setProgress(0);
			playingRecord = true;
			isRecording = true;
			// The path changes to the .wav name here, and later playback reads whatever rawPath
			// holds.
			rawPath = mDir + "recordTest.wav";
			setStatus(record_status.PLAING);
			File file = new File(rawPath);
			File dir = file.getParentFile();
			// The engine writes into this directory, so it must exist before start.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Failures from the engine come back through onEnd with a nonzero type.
			singBaseEngine.startSingEngine("22", rawPath);

			// 20000 ms over 100 steps of 1 gives one step every 200 ms, so the ring fills after 20
			// s.
			readingWithProess(btn_playing, 100, 1, 20000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 开始录音 startRecord
	 * 
	 */
	private void startRecord() {
		// An alternative path using AIRecorder, writing without a file header. Errors are posted
		// to getDataHandler instead of being shown from the recorder's callback.
		recorder = AIRecorder.getInstance();
		rawPath = mDir + "recordTest.wav";
		setStatus(record_status.PLAING);
		recorder.setFileheader(false);
		recorder.start(rawPath, new AIRecorder.Callback() {
			@Override
			public void run(byte[] buffer, int numberOfbytes) {
			}
		}, new AIRecorder.RecordError() {

			@Override
			public void onRecordError(String string) {
				// Every sender puts result "1", which getDataHandler turns into the error dialog.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", "1");
				message.setData(bundle);
				getDataHandler.sendMessage(message);
			}
		});
		readingWithProess(btn_playing, 100, 1, 20000);

	}

	/**
	 * 播放录音
	 */
	void play(String path, CompletionCallBack ccb, final RoundProgressBar roundPro, final int total, final int speed,
			final int finishSec) {
		// A null or empty path returns without playing and without starting the ring.
		if (path == null || path.equals("")) {
			return;
		}
		mPlayPcmThread = new PlayPcmThread(path);
		mPlayPcmThread.setPlayerListener(new IPlayListener() {

			@Override
			public void onPrepare() {
				// The ring starts only once the PCM thread reports that it is prepared.
				readingWithProess(roundPro, total, speed, finishSec);
			}

			@Override
			public void onPlayEnd() {

			}
		});
		mPlayPcmThread.start();
	}

	/*
	 * 试听录音
	 */
	void playRecord(String mp3File, CompletionCallBack ccb, SpannableString span, int start, int end, TextView tv) {
		final CompletionCallBack cb = ccb;
		final SpannableString span_t = span;
		final int start_t = start;
		final int end_t = end;
		final TextView tv_t = tv;
		/** 录音结束对白变色 */
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});

			// This local player is separate from the field mp, and only its own completion
			// listener releases it.
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mp3File);
			mp.prepare();
			mp.start();
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					System.out.println("");
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// Clears the highlight over [start, end) once playback finishes.
					span_t.setSpan(new BackgroundColorSpan(Color.WHITE), start_t, end_t, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_t.setText(span_t);
					if (cb != null) {
						cb.callPlayStatus(0, 0);

					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			});

			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (cb != null) {
						// The callback reports status 2 when the player is prepared and 0 on
						// completion or error. doPlayRecord's callback reacts only to 0.
						cb.callPlayStatus(0, 2);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Resets the player, then does the same highlight cleanup and callback as
					// completion. Returning false also lets the player raise its completion
					// callback.
					mp.reset();

					span_t.setSpan(new BackgroundColorSpan(Color.WHITE), start_t, end_t, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_t.setText(span_t);
					if (cb != null) {
						cb.callPlayStatus(0, 0);

					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
					return false;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 停止录音 stopRecord
	 * 
	 */
	private void stopRecord() {
		try {

			// The engine stops before END so that setStatus can inspect the finished file.
			singBaseEngine.stopEngine();
			recordTime = allTime;
			setStatus(record_status.END);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 执行圆环进度
	 */
	private void readingWithProess(final RoundProgressBar roundPro, final int total, final int speed,
			final int finishSec) {
		try {
			roundPro.setMax(total);
			roundPro.setProgress(0);
			// 控制读秒线程
			final int perTime = (finishSec * speed) / total;
			Thread progresThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int progress = 0;
					// Resets the shared counter, so a playback run restarts the elapsed time from
					// zero.
					allTime = 0;
					try {
						while (progress < total) {
							if (isRecording) {
								progress = progress + speed;
								System.out.println(progress);
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("size", progress);
								message.setData(bundle);
								try {
									// Time is added after each sleep even if the sleep was
									// interrupted, so allTime counts planned steps rather than
									// measured time.
									Thread.sleep(perTime);
									allTime = allTime + perTime;
									bundle.putInt("alltime", allTime / 1000);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Each tick carries both the new step count and the rounded-down
								// seconds, for example step 35 → 7000 ms → 7.
								progressHandler.sendMessage(message);
							} else {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ThreadPoolUtils.execute(progresThread);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据状态设置 setStatus
	 */
	private void setStatus(record_status stat) {
		// NORMAL clears every flag and hides the result views, so the next press records anew.
		if (stat == record_status.NORMAL) {
			playingRecord = false;
			finish = false;
			btn_playing.setProgress(0);
			recordTime = 0;
			isRecording = false;
			div_dobtn.setVisibility(View.GONE);
			txt_title.setVisibility(View.GONE);
			txt_memo.setVisibility(View.GONE);
			txt_time.setVisibility(View.GONE);
			div_dobtn.setVisibility(View.GONE);
			txt_play.setText("请按住麦克风开始录音");
			img_record.setBackgroundResource(R.drawable.btn_testrcord_1);
		} else if (stat == record_status.PLAING) {
			playingRecord = false;
			isRecording = true;
			txt_play.setText("录音中");
			txt_time.setVisibility(View.VISIBLE);
			img_record.setBackgroundResource(R.drawable.btn_testrcord_3);
		} else if (stat == record_status.END) {
			// A missing or empty file after recording shows the permission dialog. The END state
			// is still applied afterwards.
			File file = new File(rawPath);
			if (!file.exists() || file.length() == 0) {
				errorInfo();
			}
			playingRecord = false;
			isRecording = false;
			txt_play.setText("点击播放录音");
			txt_memo.setVisibility(View.VISIBLE);
			txt_time.setVisibility(View.VISIBLE);
			txt_title.setVisibility(View.VISIBLE);
			div_dobtn.setVisibility(View.VISIBLE);
			img_record.setBackgroundResource(R.drawable.btn_testrcord_2);
			// Set last, so touches on the ring switch to playback only after the END state is
			// applied.
			finish = true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		// Releases only the field player, not those created in playRecord.
		mp.release();
		super.onDestroy();
	}

	@Override
	public void onRecordingBuffer(byte[] buffer) {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onResult(JSONObject resultObject) {

	}

	@Override
	public void onEnd(int type, String message) {
		// A nonzero end type is treated as a failure to start recording.
		if (type != 0) {
			Message message1 = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", "1");
			message1.setData(bundle);
			getDataHandler.sendMessage(message1);
		}
	}

	@Override
	public void onUpdateVolume(int volume) {

	}

	@Override
	public void onFrontVadTimeOut() {

	}

	@Override
	public void onBackVadTimeOut() {

	}

	@Override
	public void onRecordLengthOut() {

	}

	@Override
	public void onReady() {

	}

	@Override
	public void onPlayCompeleted() {

	}

	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			String text = msg.getData().getString("msg");
			String data = msg.getData().getString("text");
			// Both senders put result "1", so it is present here.
			if (result.equals("1")) {
				// 弹出提示，检测相关设置项
				errorInfo();
			}
		}
	};

	private void doFinish() {

		// Closes the homework and practice screens held in the shared activity list, then this
		// one.
		for (int i = 0; i < PublicUtils.activityList.size(); i++) {
			Activity act = PublicUtils.activityList.get(i);
			if (act instanceof StudentDohomeWorkList) {
				act.finish();
			}
			if (act instanceof StudentDoHomeworkActivity_p1) {
				act.finish();
			}
			if (act instanceof StudentPractise) {
				act.finish();
			}
		}
		finish();
	}

	public void errorInfo() {
		isRecording = false;
		// recorder is only created by startRecord
		if (recorder != null) {
			recorder.stop();
		}

		// The dialog is built once, and later failures show the same instance again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage(
							"启动录音设备失败，请检测系统自带或第三方软件(360卫士、腾讯手机管家、金山卫士、百度卫士等等)是否关闭了语智通的录音权限。如：360卫士→安全防护→隐私行为监控→软件隐私权限管理→语智通→使用话筒录音/通话录音→允许。\n或者重新下载后，重启手机。")
					.setPositiveButton("取消",

							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

									// Cancel leaves the homework flow entirely.
									doFinish();
								}
							})

					.setNegativeButton("去设置",

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							setStatus(record_status.NORMAL);

							// Opens the system application settings list, then closes the related
							// screens.
							Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
							startActivity(intent);
							doFinish();
						}
					})
					.show();
		} else {
			dialog.show();
		}

	}

	/**
	 * Asks for confirmation before leaving the test. Cancel only dismisses the dialog.
	 */
	private void showDialog() {

		CustomDialog.Builder resultBuilder = new CustomDialog.Builder(context);
		resultBuilder.setTitle("温馨提示");
		resultBuilder.setMessage("是否退出录音功能检测 ？");
		resultBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		resultBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		try {
			resultBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				showDialog();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
