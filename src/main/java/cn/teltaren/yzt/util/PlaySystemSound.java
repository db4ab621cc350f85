/*
 * Loads one raw sound clip into a single-stream SoundPool and plays it when run, so the object can
 * be handed to a thread or handler. The clip is chosen by the constructor, either the default clip
 * or one picked by an operation key.
 */
package cn.teltaren.yzt.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.teltaren.yzt.R;

public class PlaySystemSound implements Runnable {
	private SoundPool soundPool = null;
	private int sound = 0;

	@SuppressWarnings("unused")
	private PlaySystemSound() {
	}

	public PlaySystemSound(Activity activity) {

		// At most one stream plays at a time, on the music stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.sound = soundPool.load(activity, R.raw.di, 1);

	}
	
	public PlaySystemSound(Activity activity,String operation) {
		
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		// Each known key loads one clip; an unmatched key loads nothing and sound stays 0.
		if("dicRight".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.dic_right, 1);
		}
		if("dicWrong".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.dic_wrong, 1);
		}
		if("startRecord".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_startrecord, 1);
		}
		if("stopRecord".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_stoprecord, 1);
		}
		if("part2_title".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_part2_title, 1);
		}
		if("part2_q12".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_part2_q12, 1);
		}
		if("part2_q34".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_part2_q34, 1);
		}
		if("part2_q56".equals(operation)){
			this.sound = soundPool.load(activity, R.raw.listen_part2_q56, 1);
		}
	}

	public void stop() {
		soundPool.stop(sound);
	}

	@Override
	public void run() {
		// Plays at volume 0.8 on both channels, with priority 0, no repeat and normal rate.
		soundPool.play(sound, 0.8f, 0.8f, 0, 0, 1);
	}

}
