package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.common.Common;

/**
 * Test helper for the Home tab's internet view, as a user sees and taps it: the device list, its
 * channel rows, the pull gesture and the device menu.
 */
final class HomeFlow {

	private HomeFlow() {
	}

	static ExpandableListView list() {
		return (ExpandableListView) Common.getInstance().getMyDeviceListLayout().findViewById(R.id.myhome_devslist_refreshview);
	}

	/** Waits for the list to show the given device names, in order. */
	static void waitNames(String... names) {
		AppFlow.waitUntil(() -> String.join(",", names).equals(names()), 20000);
	}

	static String names() {
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
			sb.append(g > 0 ? "," : "").append(((TextView) group(g).findViewById(R.id.home_devslist_cell_txtlabel)).getText());
		}
		return sb.toString();
	}

	static android.view.View group(int g) {
		return list().getExpandableListAdapter().getGroupView(g, false, null, list());
	}

	/** Taps channel row c (0-based) of device g. */
	static void tapChannel(int g, int c) {
		ExpandableListView list = list();
		list.expandGroup(g);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		AppFlow.idle(0);
	}

	/** Pulls the list down past the refresh height and lets go. */
	static void pull() {
		ExpandableListView list = list();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= 1210; y += 200) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1210, 0));
		AppFlow.idle(0);
	}

	/** Opens device g's menu ("More") and returns its list. */
	static ListView menu(int g) {
		group(g).findViewById(R.id.home_devslist_cell_morelayout).performClick();
		return (ListView) Common.getInstance().getMyDeviceListLayout().findViewById(R.id.home_devslist_menu_listview);
	}

	/** Taps menu item i of device g. */
	static void menu(int g, int i) {
		ListView menu = menu(g);
		menu.performItemClick(null, i, i);
		AppFlow.idle(0);
	}

	static String menuText(int g, int i) {
		String text = (String) ((Map<?, ?>) menu(g).getAdapter().getItem(i)).get("option_name");
		MyDeviceListLayout layout = Common.getInstance().getMyDeviceListLayout();
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		return text;
	}

	/** Waits for the toast with the given text, then forgets the toasts shown. */
	static void expectToast(Activity activity, int res) {
		String text = activity.getString(res);
		try {
			AppFlow.waitUntil(() -> ShadowToast.showedToast(text), 20000);
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
	}
}
