// A stand-in for android-gif-drawable's GifDrawable: it shows the image that Android itself decodes
// from the resource (a GIF's first frame) and answers the MediaPlayerControl calls that a
// MediaController makes, with a play/pause state and a position that runs while it plays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.MediaController.MediaPlayerControl;

public class GifDrawable extends Drawable implements Animatable, MediaPlayerControl {
	static final int DURATION_MS = 1000;

	private final Drawable image;
	private long startedAt = SystemClock.uptimeMillis();
	private int pausedAt = -1;

	public GifDrawable(Resources res, int id) {
		image = res.getDrawable(id, null);
	}

	/**
	 * Only one still image is drawn here, unlike GifDrawable, which decodes the GIF and animates
	 * through its frames.
	 */
	@Override
	public void draw(Canvas canvas) {
		image.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		image.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return image.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return image.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		image.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		image.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		return image.getOpacity();
	}

	@Override
	public void start() {
		if (pausedAt >= 0) {
			startedAt = SystemClock.uptimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	@Override
	public void stop() {
		pause();
	}

	@Override
	public boolean isRunning() {
		return pausedAt < 0;
	}

	@Override
	public void pause() {
		if (pausedAt < 0) {
			pausedAt = getCurrentPosition();
		}
	}

	@Override
	public boolean isPlaying() {
		return isRunning();
	}

	/**
	 * This stub gives a fixed length, unlike GifDrawable, which gives the duration of one loop of
	 * the GIF's own frames.
	 */
	@Override
	public int getDuration() {
		return DURATION_MS;
	}

	@Override
	public int getCurrentPosition() {
		return pausedAt >= 0 ? pausedAt : (int) ((SystemClock.uptimeMillis() - startedAt) % DURATION_MS);
	}

	@Override
	public void seekTo(int pos) {
		if (pausedAt >= 0) {
			pausedAt = pos;
		} else {
			startedAt = SystemClock.uptimeMillis() - pos;
		}
	}

	@Override
	public int getBufferPercentage() {
		return 100;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
