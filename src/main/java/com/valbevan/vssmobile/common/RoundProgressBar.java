/*
 * Draws a ring sized from the view's shorter side, with a clockwise progress arc and the
 * percentage in the middle. setProgress stores the value in a volatile field and calls
 * postInvalidate. This lets worker threads update the view while onDraw reads the value on the UI
 * thread.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/* 0..100 */
	private volatile int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 可在工作线程调用
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 200x160 view gives center 80, ring width 10 and radius 70. The ring is
		// centred at (80, 80), so it sits to the left in the wider view.
		float center = Math.min(getWidth(), getHeight()) / 2f;
		float ringWidth = center / 8;
		float radius = center - ringWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0xff888888);
		canvas.drawCircle(center, center, radius, paint);
		paint.setColor(0xff2196f3);
		oval.set(center - radius, center - radius, center + radius, center + radius);
		// The arc starts at -90 degrees, the top, and sweeps clockwise. A progress of 25 sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff2196f3);
		paint.setTextSize(center / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down and
		// centres the text vertically.
		canvas.drawText(progress + "%", center, center - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
