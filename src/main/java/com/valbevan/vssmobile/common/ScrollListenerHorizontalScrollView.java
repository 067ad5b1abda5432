/*
 * Reports a change of scroll state to one listener, and only on an actual change. Drag moves set
 * TOUCH_SCROLL. After a drag, a release or cancel starts scrollRunnable, which compares scrollX
 * every 50ms on the supplied Handler, reporting FLING while it changes and IDLE once it holds
 * still. setHandler must be called before touches arrive, because onTouchEvent posts to mHandler.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动状态的 HorizontalScrollView：手指拖动时报告 TOUCH_SCROLL，
 * 松手后惯性滑动时报告 FLING，滚动停止后报告 IDLE
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}

	/* 检查是否停止滚动的间隔（毫秒） */
	private static final int CHECK_DELAY = 50;

	private Handler mHandler;
	private ScrollViewListener scrollViewListener;
	private ScrollType scrollType = ScrollType.IDLE;
	/* 上一次检查时的 scrollX */
	private int lastScrollX;

	/**
	 * 松手后每隔 CHECK_DELAY 检查一次，scrollX 不再变化即为停止
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// If scrollX has not changed since the release, the state goes straight from
			// TOUCH_SCROLL to IDLE and no FLING is reported.
			if (getScrollX() == lastScrollX) {
				setScrollType(ScrollType.IDLE);
				return;
			}
			setScrollType(ScrollType.FLING);
			lastScrollX = getScrollX();
			mHandler.postDelayed(this, CHECK_DELAY);
		}
	};

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	/**
	 * 状态改变时才通知
	 */
	private void setScrollType(ScrollType type) {
		if (scrollType != type) {
			scrollType = type;
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(type);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A new drag drops any pending check, so an old release cannot report FLING or IDLE in
			// the middle of this drag.
			mHandler.removeCallbacks(scrollRunnable);
			setScrollType(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖动过才检查停止
			if (scrollType == ScrollType.TOUCH_SCROLL) {
				// Baseline for the first check, 50ms after the finger lifts.
				lastScrollX = getScrollX();
				mHandler.postDelayed(scrollRunnable, CHECK_DELAY);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
