/*
 * Reads colours, sizes, max, style and display flags from the XML attributes once, in the
 * constructor. onDraw then draws, in order, the base ring, the image inset inside it, the texts
 * centred on the ring, and last the progress arc. Each setter changes one field and calls
 * postInvalidate, which queues a redraw on the UI thread.
 */
package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.teltaren.yzt.R;

/**
 * A ring that fills clockwise from the top with the progress, an optional image in the middle,
 * a centre text (the progress text, or the percentage) and a sub text below it.
 * The setters may be called from any thread.
 */
public class RoundProgressBar extends View {

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float subTextSize;
	private float roundWidth;
	private int max = 100;
	private int progress;
	private String progressText;
	private String progressSubText;
	private boolean textIsDisplayable;
	private boolean isProgressText;
	public static final int STROKE = 0;
	public static final int FILL = 1;
	/**
	 * STROKE draws the progress as an arc along the ring, and FILL as a filled pie wedge from the
	 * centre.
	 */
	private int style;
	private boolean imgIsDisplayable;
	private Drawable imgDrawable;
	private Paint paint = new Paint();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs is null when the one-argument constructor is used, and then every default below
		// applies.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x2A, 0x9B, 0xE0));
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(0x2A, 0x9B, 0xE0));
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		subTextSize = a.getDimension(R.styleable.RoundProgressBar_subTextSize, 12);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		isProgressText = a.getBoolean(R.styleable.RoundProgressBar_isProgressText, true);
		imgIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_imgIsDisplayable, false);
		imgDrawable = a.getDrawable(R.styleable.RoundProgressBar_imgDrawable);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the shorter side and is anchored at the top left, so both centre
		// coordinates use the same value and a wider view leaves the ring at its left.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Half the stroke width is taken off the radius, so the outer edge of the stroke meets the
		// view's edge instead of being clipped.
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		if (imgIsDisplayable && imgDrawable != null) {
			int inset = (int) (roundWidth * 2);
			imgDrawable.setBounds(inset, inset, (int) (centre * 2) - inset, (int) (centre * 2) - inset);
			imgDrawable.draw(canvas);
		}

		if (textIsDisplayable) {
			// With isProgressText (the default) the text is progressText, which draws nothing
			// until it is set. Otherwise the percentage uses integer arithmetic: 37 of 150 gives
			// 3700 / 150 = 24%, and max 0 shows 0%.
			String text = isProgressText ? progressText : (max > 0 ? progress * 100 / max : 0) + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.CENTER);
			if (text != null) {
				paint.setTextSize(textSize);
				// With no sub text the main text is lowered by a third of its size so it looks
				// centred; with a sub text its baseline sits on the centre and the sub text goes
				// below.
				canvas.drawText(text, centre, progressSubText == null ? centre + textSize / 3 : centre, paint);
			}
			if (progressSubText != null) {
				paint.setTextSize(subTextSize);
				canvas.drawText(progressSubText, centre, centre + subTextSize * 1.4f, paint);
			}
		}

		// Drawn last, so the arc covers the ring; nothing is drawn at zero progress or when max is
		// not positive.
		if (progress > 0 && max > 0) {
			paint.setColor(roundProgressColor);
			paint.setStrokeWidth(roundWidth);
			RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
			// The sweep grows clockwise from -90 degrees, which is 12 o'clock: progress 25 of 100
			// sweeps 90 degrees, to 3 o'clock.
			float sweep = 360f * progress / max;
			if (style == FILL) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawArc(oval, -90, sweep, true, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, -90, sweep, false, paint);
			}
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
		postInvalidate();
	}

	public void setProgressSubText(String progressSubText) {
		this.progressSubText = progressSubText;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}
}
