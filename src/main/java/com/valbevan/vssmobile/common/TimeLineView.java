/*
 * Draws one day as a horizontal strip. Recording spans from rectList are filled as full-height
 * blocks first. A ruler is then drawn over them, with a baseline and 144 ten-minute ticks labelled
 * on each hour. The width is fixed at one day in pixels from TimeUtil.SECONDS_PER_PX, whatever the
 * parent asks. The list is kept by reference, so each redraw shows its current contents.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valbevan.vssmobile.entity.MyRect;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.util.List;

/**
 * 回放时间轴：24小时刻度尺（0点在 x=0，比例见 TimeUtil.SECONDS_PER_PX），每个录像文件画一段色块
 */
public class TimeLineView extends View {

	/* 每10分钟一个刻度的宽度（px） */
	private static final float TICK_WIDTH = 600f / TimeUtil.SECONDS_PER_PX;

	private final List<MyRect> rectList;
	private final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rectPaint = new Paint();

	public TimeLineView(Context context, List<MyRect> rectList) {
		super(context);
		this.rectList = rectList;
		rulerPaint.setColor(0xff333333);
		rectPaint.setColor(0xff2196f3);
	}

	/**
	 * 录像色块的透明度 0..255
	 */
	public void setAlpha(int alpha) {
		// This int overload is separate from View.setAlpha(float). Only the recording blocks fade;
		// the ruler stays opaque.
		rectPaint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(24 * 3600 / TimeUtil.SECONDS_PER_PX,
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		for (MyRect rect : rectList) {
			canvas.drawRect(rect.left, 0, rect.right, height, rectPaint);
		}
		rulerPaint.setTextSize(height / 4);
		canvas.drawLine(0, height - 1, getWidth(), height - 1, rulerPaint);
		for (int i = 0; i < 24 * 6; i++) {
			float x = i * TICK_WIDTH;
			if (i % 6 == 0) {
				// 整点：长刻度和时间
				canvas.drawLine(x, height / 2, x, height, rulerPaint);
				canvas.drawText(String.format("%02d:00", i / 6), x + 2, height / 2 - 2, rulerPaint);
			} else {
				canvas.drawLine(x, height * 3 / 4, x, height, rulerPaint);
			}
		}
	}
}
