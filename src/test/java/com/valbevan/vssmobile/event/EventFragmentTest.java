package com.valbevan.vssmobile.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.PullToRefreshListView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.TimeUtil;

import P2P.ViESurfaceRenderer;
import server.StandInServer;

/**
 * The Event tab against the stand-ins: MN device "MN0001" (Gate, 2 channels) bound through the app's add call and
 * synced by the home list; VSS device "VSS0001" (Yard) in the device list and the local table (3 channels).
 */
@RunWith(AppTestRunner.class)
public class EventFragmentTest {

	private Activity main;
	private ListView lv;

	@Test
	public void refreshMergesBothSourcesThenFooterLoadsUntilAllLoaded() {
		for (int i = 0; i < 6; i++) StandInServer.addAlarmItem(item("v:" + i, "2026-03-01 01:0" + i + ":00", i == 0 ? "1" : "0", "260", ""));
		for (int i = 0; i < 5; i++) StandInServer.addMNMessage("MN0001", i % 2, 1, "2026-03-01 10:0" + i + ":00", StandInServer.jpeg(0xFF0000), null);
		start(10);
		List<Event> page = events();
		assertEquals(10, new HashSet<>(keys(page)).size());
		List<String> mnTimes = new ArrayList<>();
		for (Event e : page) if (e.getP2PType() == Constants.P2PType_MN) mnTimes.add(e.getAlarmtime());
		assertEquals(Arrays.asList("2026-03-01 10:04:00", "2026-03-01 10:03:00", "2026-03-01 10:02:00", "2026-03-01 10:01:00", "2026-03-01 10:00:00"), mnTimes);
		assertEquals(View.INVISIBLE, row(keys(page).indexOf("v:0")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());
		assertEquals(View.VISIBLE, row(keys(page).indexOf("v:1")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());

		// the next DynamoDB page holds the sixth record; the next MN page is empty (J54: that ends MN paging)
		tapFooter();
		AppFlow.waitUntil(() -> events().size() == 11, 20000);
		assertEquals("v:5", keys(events()).get(10));
		AppFlow.idle(1000);
		tapFooter();
		assertEquals(main.getString(R.string.p2refresh_footer_load_all), ShadowToast.getTextOfLatestToast());
		assertEquals(11, events().size());

		// a new pull lists the first pages again, once each (J53)
		refresh(10);
		AppFlow.idle(2000);
		assertEquals(10, new HashSet<>(keys(events())).size());
		assertEquals(10, events().size());
	}

	@Test
	public void filterNarrowsBothSourcesToDeviceChannelsDayAndTimes() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			StandInServer.addAlarmItem(item("v:in", "2026-03-01 01:30:00", "0", "260", ""));	// 10:30 in Tokyo
			StandInServer.addAlarmItem(item("v:out", "2026-03-01 10:30:00", "0", "260", ""));	// 19:30 in Tokyo
			StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:10:00", StandInServer.jpeg(0xFF0000), null);
			StandInServer.addMNMessage("MN0001", 1, 1, "2026-03-01 10:20:00", StandInServer.jpeg(0xFF0000), null);
			StandInServer.addMNMessage("MN0001", 1, 1, "2026-03-01 12:00:00", StandInServer.jpeg(0xFF0000), null);
			start(5);

			// VSS device, 2026-03-01 10:00 to 11:00 local: the DynamoDB query runs (J51) in UTC
			Dialog dialog = openFilter("Yard");
			click(dialog.findViewById(R.id.tv_time_query_dialog));
			click(dialog.findViewById(R.id.tv_date_query_dialog));
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			date.updateDate(2026, 2, 1);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			setTime(dialog, R.id.tv_end_query_dialog, 11, 0);
			setTime(dialog, R.id.tv_begin_query_dialog, 10, 0);
			confirm(dialog, "v:in");

			// MN device, channel 2 checked
			dialog = openFilter("Gate");
			check(dialog, 1);
			confirm(dialog, "2026-03-01 10:20:00");

			// a channel checked before the device is chosen again, or before Cancel, is no filter (J55)
			dialog = openFilter("Gate");
			check(dialog, 1);
			pick(dialog, "Gate");
			confirm(dialog, "2026-03-01 10:20:00", "2026-03-01 10:10:00");
			dialog = openFilter("Gate");
			check(dialog, 1);
			click(dialog.findViewById(R.id.button_cancel_query_dialog));
			AppFlow.waitUntil(() -> events().size() == 3, 20000);
			dialog = openFilter("Gate");
			confirm(dialog, "2026-03-01 10:20:00", "2026-03-01 10:10:00");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void rowTapMarksReadAndDetailShowsPictureChannelsDiskAndRecording() {
		StandInServer.addAlarmItem(item("v:a", "2026-03-01 01:00:00", "0", "260", "{\"data\":{\"channelMask\":5}}"));
		StandInServer.addAlarmItem(item("v:b", "2026-03-01 00:00:00", "1", "259", "{\"data\":{\"diskNo\":1}}"));
		StandInServer.putPicture("v:a_0.jpg", StandInServer.jpeg(0x00FF00));
		StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:00:00", StandInServer.jpeg(0xFF0000), new byte[50000]);
		start(3);

		EventDetailActivity detail = tap(keys(events()).indexOf("v:a"));
		assertEquals(View.INVISIBLE, row(keys(events()).indexOf("v:a")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());
		assertEquals(main.getString(R.string.alarmPush_alarm_0x0104), text(detail, R.id.msg_activity_eventdetail));
		assertTrue(text(detail, R.id.time_activity_eventdetail).startsWith(TimeUtil.transTime("2026-03-01 01:00:00")));
		assertEquals(0x00FF00, picture(detail));
		ListView channels = (ListView) detail.findViewById(R.id.lv_activity_eventdetail);
		assertEquals(3, channels.getAdapter().getCount());
		assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(channels.getAdapter().getItem(0), channels.getAdapter().getItem(1), channels.getAdapter().getItem(2)));

		detail = tap(keys(events()).indexOf("v:b"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_diskNo_activity_eventdetail).getVisibility());
		assertEquals("2", text(detail, R.id.diskNo_activity_eventdetail));

		// J4: the MN picture comes from its own address, not from S3
		int mn = keys(events()).indexOf(events().stream().filter(e -> e.getP2PType() == Constants.P2PType_MN).findFirst().get().getMediakey());
		new File(ThumbnailsManager.getThumbnailpath(events().get(mn).getMediakey() + "_0.png")).delete();
		detail = tap(mn);
		assertEquals(0xFF0000, picture(detail));
		ViESurfaceRenderer.bitmap = null;
		click(detail.findViewById(R.id.playback_activity_eventdetail));
		AppFlow.waitUntil(() -> ViESurfaceRenderer.bitmap != null, 20000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.eventAlarmRecordPlayer_singlesurface).getVisibility());
		click(detail.findViewById(R.id.playback_activity_eventdetail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_activity_eventdetail).getVisibility());

		// both marks reached the servers
		refresh(3);
		for (int i = 0; i < 3; i++) assertEquals("1", events().get(i).getStatus());
	}

	@Test
	public void detailAndRowDeleteRemoveOnServerAndFromList() {
		StandInServer.addAlarmItem(item("v:a", "2026-03-01 01:00:00", "0", "260", ""));
		StandInServer.addAlarmItem(item("v:b", "2026-03-01 00:00:00", "0", "260", ""));
		String m1 = StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:00:00", StandInServer.jpeg(0xFF0000), null);
		String m2 = StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 09:00:00", StandInServer.jpeg(0xFF0000), null);
		start(4);

		// J57: a VSS delete from the detail screen leaves the list too
		EventDetailActivity detail = tap(keys(events()).indexOf("v:a"));
		click(detail.findViewById(R.id.delete_activity_eventdetail));
		AppFlow.waitUntil(() -> detail.isFinishing(), 20000);
		assertEquals(main.getString(R.string.toast_delete_success), ShadowToast.getTextOfLatestToast());
		AppFlow.waitUntil(() -> !keys(events()).contains("v:a"), 5000);

		// J56: the row's own delete
		row(keys(events()).indexOf(m1)).findViewById(R.id.delete_message_item_layout).performClick();
		AppFlow.waitUntil(() -> !keys(events()).contains(m1), 20000);
		assertEquals(Arrays.asList("v:b", m2), keys(events()));

		// a delete the server refuses (another phone removed it) is reported and the row stays
		HttpCenter.deleteMNDeviceAlarmMessage(m2, "", Constants.MN_userid);
		row(keys(events()).indexOf(m2)).findViewById(R.id.delete_message_item_layout).performClick();
		AppFlow.waitUntil(() -> main.getString(R.string.toast_delete_failed).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(Arrays.asList("v:b", m2), keys(events()));

		refresh(1);
		assertEquals(Arrays.asList("v:b"), keys(events()));
	}

	/** Signs alice in, binds and syncs the MN device, lists the VSS device, and opens the Event tab. */
	private void start(int count) {
		AppFlow.server();
		Constants.devicesn = "";
		Constants.date = "";
		Constants.begin_time = "00:00";
		Constants.end_time = "23:59";
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("MN0001", "VN1", "Gate", 2, true);
		main = AppFlow.signIn("alice", "secret1");
		int[] added = { 1 };
		HttpCenter.registerMNDevices("MN0001", "VN1", "", "", "", new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				added[0] = msg.what;
			}
		});
		AppFlow.waitUntil(() -> added[0] == 0, 20000);
		Common.getInstance().getMyDeviceListLayout().pullToRefreshListView();
		AppFlow.waitUntil(() -> P2PDBManger.getInstance(main).getP2PDeviceList().size() == 1, 20000);
		DeviceInfo vss = new DeviceInfo();
		vss.setUuid("VSS0001");
		vss.setDevname("Yard");
		vss.setnChnNum("3");
		vss.setP2PType(Constants.P2PType_VVNAT);
		P2PDBManger.getInstance(main).insertDevice(vss);
		DeviceInfoDBManager.addItem(vss);
		click(main.findViewById(R.id.main_tab_layout03));
		lv = (ListView) main.findViewById(R.id.lv_fragment_event);
		AppFlow.waitUntil(() -> events().size() == count, 20000);
		AppFlow.idle(2000);
	}

	/** Pulls the list and waits for it to be listed anew with count events. */
	private void refresh(int count) {
		Event first = events().get(0);
		((PullToRefreshListView) lv).pullToRefreshManually();
		AppFlow.waitUntil(() -> events().size() == count && events().get(0) != first, 20000);
	}

	@SuppressWarnings("unchecked")
	private List<Event> events() {
		return (List<Event>) getField(Common.getInstance().getEventFragment(), "listEvent");
	}

	private static Object getField(Object o, String name) {
		try {
			java.lang.reflect.Field f = EventFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<String> keys(List<Event> events) {
		List<String> keys = new ArrayList<>();
		for (Event e : events) keys.add(e.getMediakey());
		return keys;
	}

	/** The bound view of event i (list position i + 1, after the pull header). */
	private View row(int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private void tapFooter() {
		int last = lv.getAdapter().getCount() - 1;
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
		AppFlow.idle(0);
	}

	private EventDetailActivity tap(int i) {
		lv.performItemClick(row(i), i + 1, i + 1);
		return (EventDetailActivity) AppFlow.follow(main);
	}

	private static void click(View view) {
		view.performClick();
		AppFlow.idle(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The RGB of the middle of the detail picture, once it shows. */
	private static int picture(Activity detail) {
		ImageView iv = (ImageView) detail.findViewById(R.id.iv_activity_eventdetail);
		AppFlow.waitUntil(() -> iv.getVisibility() == View.VISIBLE && iv.getDrawable() instanceof BitmapDrawable, 20000);
		Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return ((c >> 16 & 0xFF) > 0x80 ? 0xFF0000 : 0) | ((c >> 8 & 0xFF) > 0x80 ? 0x00FF00 : 0) | ((c & 0xFF) > 0x80 ? 0xFF : 0);
	}

	private Dialog openFilter(String device) {
		click(((UINavigationBar) main.findViewById(R.id.navigation_fragment_event)).getBtn_left());
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, device);
		return dialog;
	}

	private static void pick(Dialog dialog, String device) {
		click(dialog.findViewById(R.id.tv_devicesn_query_dialog));
		ListView devices = (ListView) dialog.findViewById(R.id.lv_devicesn_query_dialog);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			if (device.equals(devices.getAdapter().getItem(i))) {
				devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, i);
			}
		}
	}

	private static void check(Dialog dialog, int channel) {
		ListView channels = (ListView) dialog.findViewById(R.id.lv_channel_dialog);
		channels.performItemClick(channels.getAdapter().getView(channel, null, channels), channel, channel);
	}

	private static void setTime(Dialog dialog, int id, int hour, int minute) {
		click(dialog.findViewById(id));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Confirms the filter and waits for the list to hold just the given keys or MN times, in order. */
	private void confirm(Dialog dialog, String... expected) {
		click(dialog.findViewById(R.id.button_confirm_query_dialog));
		AppFlow.waitUntil(() -> {
			List<String> got = new ArrayList<>();
			for (Event e : events()) got.add(e.getP2PType() == Constants.P2PType_MN ? e.getAlarmtime() : e.getMediakey());
			return got.equals(Arrays.asList(expected));
		}, 20000);
		AppFlow.idle(1000);
	}

	private static Map<String, String> item(String key, String time, String status, String type, String data) {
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
