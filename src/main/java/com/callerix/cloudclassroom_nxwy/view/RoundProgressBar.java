package com.callerix.cloudclassroom_nxwy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped download progress: a gray ring with a blue arc that grows clockwise from the top
 * in proportion to progress / max.
 */
public class RoundProgressBar extends View {

	private static final int RING_COLOR = 0xFFDDDDDD;
	private static final int PROGRESS_COLOR = 0xFF1E88E5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * A max below 1 is ignored, so the ratio below never divides by zero.
	 */
	public synchronized void setMax(int max) {
		if (max > 0) {
			this.max = max;
			if (progress > max) {
				progress = max;
			}
			postInvalidate();
		}
	}

	/**
	 * Clamped to 0..max. postInvalidate lets download callbacks call this from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(2f, size / 10f);
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setStrokeWidth(stroke);

		paint.setColor(RING_COLOR);
		canvas.drawArc(oval, 0, 360, false, paint);

		paint.setColor(PROGRESS_COLOR);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
