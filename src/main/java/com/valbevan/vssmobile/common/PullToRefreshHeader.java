/*
 * Turns a pull-down gesture on a ListView into an extra header row that grows with the finger.
 * onTouchEvent starts a pull only at the top of the list and sets the inner height to half the
 * travel beyond the touch slop. On release it either calls refresh, which shows the spinner and
 * runs the owner's Runnable, or it collapses the row. isRefreshing ignores all touches until
 * onRefreshComplete hides the spinner and resets the height to 0.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的表头，PullToRefreshListView 和 PullToRefreshExpandableListView 共用。
 * 表头是列表唯一的 header 行，平时高度为0；在列表顶部下拉时随手指变高，
 * 松手时高度超过刷新高度就显示进度圈并触发刷新。
 */
class PullToRefreshHeader {

	/* 手指移动距离与表头高度之比 */
	private static final int RATIO = 2;

	private final ListView listView;
	private final Runnable onRefresh;
	private final LinearLayout header;
	/* 表头内容，高度即下拉高度（ListView 把高度0的行当作自适应，所以高度设在内层） */
	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView lastUpdatedText;
	private final int refreshHeight;
	private final int touchSlop;
	private boolean isRefreshing = false;
	/* 下拉开始时手指的Y坐标，-1 表示没有在下拉 */
	private float startY = -1;
	private int pullHeight = 0;

	PullToRefreshHeader(ListView listView, Runnable onRefresh) {
		this.listView = listView;
		this.onRefresh = onRefresh;
		Context context = listView.getContext();
		// refreshHeight is 50dp. At density 3 that is 150px, so the finger must move 300px past
		// the slop before a release refreshes.
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LinearLayout(context);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		content.addView(progressBar);
		lastUpdatedText = new TextView(context);
		content.addView(lastUpdatedText);
		header.addView(content);
		setHeight(0);
		// The header is added as a non-selectable row with no data, so it takes position 0 and the
		// adapter's items start at position 1.
		listView.addHeaderView(header, null, false);
	}

	private void setHeight(int height) {
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * 显示刷新状态（不触发刷新）
	 */
	void showRefreshing() {
		isRefreshing = true;
		progressBar.setVisibility(View.VISIBLE);
		setHeight(refreshHeight);
		// Scrolls back to show the header even when a refresh starts while the list is scrolled
		// down.
		listView.setSelection(0);
	}

	/**
	 * 显示刷新状态并触发刷新
	 */
	void refresh() {
		showRefreshing();
		onRefresh.run();
	}

	/**
	 * 结束刷新，lastUpdatedLabel 不为 null 时更新表头文字
	 */
	void onRefreshComplete(String lastUpdatedLabel) {
		isRefreshing = false;
		progressBar.setVisibility(View.GONE);
		if (lastUpdatedLabel != null) {
			lastUpdatedText.setText(lastUpdatedLabel);
		}
		setHeight(0);
	}

	/**
	 * 处理下拉手势，返回 true 表示事件用于下拉，列表自身不应再处理
	 */
	boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				// 只有列表在顶部时才开始下拉
				if (listView.getFirstVisiblePosition() != 0 || header.getTop() < 0) {
					return false;
				}
				startY = ev.getY();
			}
			float distance = ev.getY() - startY;
			if (distance < 0) {
				// Moving above the start point ends this pull. The height below becomes 0, and the
				// next move picks a new start.
				startY = -1;
			}
			// 移动不超过 touchSlop 时仍交给列表，以免误吞点击
			int height = distance > touchSlop ? (int) (distance - touchSlop) / RATIO : 0;
			if (height != pullHeight) {
				pullHeight = height;
				setHeight(height);
			}
			// Claims the event only while the row is visibly pulled, so small moves still reach
			// the list as taps or scrolls.
			return pullHeight > 0;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pullHeight <= 0) {
				return false;
			}
			// A cancel, or a release below refreshHeight, collapses the row without refreshing.
			if (ev.getAction() == MotionEvent.ACTION_UP && pullHeight >= refreshHeight) {
				refresh();
			} else {
				setHeight(0);
			}
			pullHeight = 0;
			return true;
		}
		return false;
	}
}
