/*
 * Draws an on/off switch on top of CompoundButton, which supplies the checked state and toggles it
 * on click. setChecked redraws, and onDraw paints a rounded track and a round knob from isChecked.
 * setEnabled fades the whole view. The default size is 52x28dp unless the parent's measure spec
 * limits it.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道 + 圆形滑块，打开时滑块在右、轨道为绿色，点击切换
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws at once, so the knob moves as soon as a click toggles the state.
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// 不可用时变淡
		setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 52dp by 28dp unless the parent requires an exact size or allows less.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(isChecked() ? 0xff4cd964 : 0xffbbbbbb);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(0xffffffff);
		// Example: at 28dp and density 2 the view is 56px high, so radius is 28 and the knob
		// radius is 22.4. The knob is centred 28px from the chosen end.
		canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
	}
}
