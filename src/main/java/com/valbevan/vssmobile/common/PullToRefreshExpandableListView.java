/*
 * Adds pull-to-refresh to an ExpandableListView by delegating to a PullToRefreshHeader. The
 * constructor installs the header as the list's header row. Each touch goes to the header first. A
 * finished pull reaches the registered OnRefreshListener through a Runnable. The host calls
 * onRefreshComplete after loading, which hides the spinner and collapses the row.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新的可展开列表，带一个 header 行
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private PullToRefreshHeader header;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Runnable reads onRefreshListener when it fires, so a listener set after construction
		// still receives refreshes.
		header = new PullToRefreshHeader(this, new Runnable() {
			@Override
			public void run() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 显示刷新状态并调用 onRefresh
	 */
	public void pullToRefreshManually() {
		header.refresh();
	}

	public void onRefreshComplete() {
		header.onRefreshComplete(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouchEvent(ev)) {
			// 下拉时取消列表自己的点击、长按和滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			// obtain takes the copy from a shared pool, so it is recycled once the list has seen
			// it.
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
