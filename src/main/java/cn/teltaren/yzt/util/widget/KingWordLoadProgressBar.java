/*
 * Draws a dark blue rounded track across the whole view and, over it, a yellow rounded bar as wide
 * as the progress percentage of the view's width. setProgress only stores the value and queues a
 * redraw.
 */
package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The word king's loading bar: a rounded track filled from the left, progress 0-100.
 */
public class KingWordLoadProgressBar extends View {

	private int progress;
	private Paint paint = new Paint();

	public KingWordLoadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = getHeight() / 2f;
		paint.setColor(Color.parseColor("#006F9D"));
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
		paint.setColor(Color.parseColor("#FFDB00"));
		// Progress above 100 is capped to a full bar; at 40 on a view 300 px wide, the fill ends
		// at 120 px.
		canvas.drawRoundRect(new RectF(0, 0, getWidth() * Math.min(progress, 100) / 100f, getHeight()), r, r, paint);
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
