/*
 * Keeps at most one MediaPlayer for a sound from the assets. Each play call first releases the
 * player before it, then opens the asset's descriptor, prepares and starts a new player. A sound
 * that finishes releases itself and clears the field, and any exception also releases the player.
 */
package cn.teltaren.yzt.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays a sound from the assets, once or in a loop, until stopBackgroundMusic.
 */
public class BackgroundMusic {

	private Context context;
	private MediaPlayer player;

	public BackgroundMusic(Context context) {
		this.context = context;
	}

	public void playBackgroundMusic(String assetName, boolean loop) {
		stopBackgroundMusic();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(assetName);
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(loop);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// The field is cleared only if the finished player is still the current one,
					// so a newer player started since is left in place.
					if (player == mp) {
						player = null;
					}
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopBackgroundMusic();
		}
	}

	public void stopBackgroundMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
