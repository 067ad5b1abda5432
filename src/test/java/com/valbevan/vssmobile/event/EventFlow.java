package com.valbevan.vssmobile.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.PullToRefreshListView;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.utils.Constants;

import server.StandInServer;

/**
 * Test steps for the Event tab against the stand-ins: MN device "MN0001" (Gate, 2 channels) bound through the app's
 * add call and VSS device "VSS0001" (Yard, 3 channels) bound on the VSS platform, both synced by the home list.
 */
final class EventFlow {

	static Activity main;
	static ListView lv;

	private EventFlow() {
	}

	/** Signs alice in, binds both devices and syncs them. */
	static void signIn() {
		AppFlow.server();
		Constants.devicesn = "";
		Constants.date = "";
		Constants.begin_time = "00:00";
		Constants.end_time = "23:59";
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("MN0001", "VN1", "Gate", 2, true);
		StandInServer.addDevice("VSS0001", "VN2", "Yard", 3, true);
		StandInServer.bindVSSDevice("VSS0001", "alice");
		main = AppFlow.signIn("alice", "secret1");
		int[] added = { 1 };
		HttpCenter.registerMNDevices("MN0001", "VN1", "", "", "", new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				added[0] = msg.what;
			}
		});
		AppFlow.waitUntil(() -> added[0] == 0, 20000);
		Common.getInstance().getMyDeviceListLayout().pullToRefreshListView();
		AppFlow.waitUntil(() -> P2PDBManger.getInstance(main).getP2PDeviceList().size() == 2, 20000);
	}

	/** Opens the Event tab and waits for its first pull to list count events. */
	static void openEvents(int count) {
		AppFlow.tap(main, R.id.main_tab_layout03);
		lv = (ListView) main.findViewById(R.id.lv_fragment_event);
		until(() -> events().size() == count);
		AppFlow.idle(2000);
	}

	/** Waits for the app; on time-out tells what the list holds. */
	static void until(java.util.function.BooleanSupplier condition) {
		try {
			AppFlow.waitUntil(condition, 20000);
		} catch (AssertionError e) {
			throw new AssertionError("timed out; listed: " + keys(events()));
		}
	}

	/** Runs the main looper while the app's threads work for the given real time. */
	static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		AppFlow.waitUntil(() -> System.currentTimeMillis() > end, millis + 5000);
	}

	/** Pulls the list and waits for it to be listed anew with count events. */
	static void refresh(int count) {
		Event first = events().isEmpty() ? null : events().get(0);
		((PullToRefreshListView) lv).pullToRefreshManually();
		AppFlow.waitUntil(() -> events().size() == count && events().get(0) != first, 20000);
	}

	@SuppressWarnings("unchecked")
	static List<Event> events() {
		return (List<Event>) getField(Common.getInstance().getEventFragment(), "listEvent");
	}

	static Object getField(Object o, String name) {
		try {
			java.lang.reflect.Field f = EventFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static List<String> keys(List<Event> events) {
		List<String> keys = new ArrayList<>();
		for (Event e : events) keys.add(e.getMediakey());
		return keys;
	}

	/** The bound view of event i (list position i + 1, after the pull header). */
	static View row(int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String footerText() {
		int last = lv.getAdapter().getCount() - 1;
		return ((TextView) lv.getAdapter().getView(last, null, lv).findViewById(R.id.load_more)).getText().toString();
	}

	static void tapFooter() {
		int last = lv.getAdapter().getCount() - 1;
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
		AppFlow.idle(0);
	}

	static EventDetailActivity tap(int i) {
		lv.performItemClick(row(i), i + 1, i + 1);
		return (EventDetailActivity) AppFlow.follow(main);
	}

	static void click(View view) {
		view.performClick();
		AppFlow.idle(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The RGB of the middle of the detail picture, once it shows. */
	static int picture(Activity detail) {
		ImageView iv = (ImageView) detail.findViewById(R.id.iv_activity_eventdetail);
		AppFlow.waitUntil(() -> iv.getVisibility() == View.VISIBLE && iv.getDrawable() instanceof BitmapDrawable, 20000);
		Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return ((c >> 16 & 0xFF) > 0x80 ? 0xFF0000 : 0) | ((c >> 8 & 0xFF) > 0x80 ? 0x00FF00 : 0) | ((c & 0xFF) > 0x80 ? 0xFF : 0);
	}

	static Dialog openFilter(String device) {
		click(((UINavigationBar) main.findViewById(R.id.navigation_fragment_event)).getBtn_left());
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, device);
		return dialog;
	}

	static void pick(Dialog dialog, String device) {
		click(dialog.findViewById(R.id.tv_devicesn_query_dialog));
		ListView devices = (ListView) dialog.findViewById(R.id.lv_devicesn_query_dialog);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			if (device.equals(devices.getAdapter().getItem(i))) {
				devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, i);
			}
		}
	}

	static void check(Dialog dialog, int channel) {
		ListView channels = (ListView) dialog.findViewById(R.id.lv_channel_dialog);
		channels.performItemClick(channels.getAdapter().getView(channel, null, channels), channel, channel);
	}

	static void setTime(Dialog dialog, int id, int hour, int minute) {
		click(dialog.findViewById(id));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Confirms the filter and waits for the list to hold just the given keys or MN times, in order. */
	static void confirm(Dialog dialog, String... expected) {
		click(dialog.findViewById(R.id.button_confirm_query_dialog));
		until(() -> {
			List<String> got = new ArrayList<>();
			for (Event e : events()) got.add(e.getP2PType() == Constants.P2PType_MN ? e.getAlarmtime() : e.getMediakey());
			return got.equals(Arrays.asList(expected));
		});
		AppFlow.idle(1000);
	}

	static Map<String, String> item(String key, String time, String status, String type, String data) {
		Map<String, String> m = new HashMap<>();
		m.put("status", status);
		m.put("mediakey", key);
		m.put("devicesn", "VSS0001");
		m.put("expiretime", "");
		m.put("alarmtime", time);
		m.put("alarmtype", type);
		m.put("alarmlevel", "1");
		m.put("medianum", "1");
		m.put("channel", "0");
		m.put("mediaext", ".jpg");
		m.put("alarmdata", data);
		return m;
	}
}
