package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.MD5Util;
import com.valbevan.vssmobile.utils.Profile;

import server.StandInServer;

/** Job 6: MainActivity's tabs, push registration and messages, back to exit, and result dispatch. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private static final int[] TABS = { R.id.main_tab_layout01, R.id.main_tab_layout02, R.id.main_tab_layout03, R.id.main_tab_layout04 };
	private static final int[] ICONS = { R.drawable.main_home_selected, R.drawable.main_playback_selected,
			R.drawable.main_event_selected, R.drawable.main_more_selected };
	private static final int[] PLAIN_ICONS = { R.drawable.main_home_default, R.drawable.main_playback_default,
			R.drawable.main_event_default, R.drawable.main_more_default };
	private static final int[] FRAGMENTS = { R.id.home_fragment, R.id.playback_fragment, R.id.event_fragment, R.id.more_fragment };
	private static final int[] TEXTS = { R.id.main_tab_tv01, R.id.main_tab_tv02, R.id.main_tab_tv03, R.id.main_tab_tv04 };
	private static final int[] BUTTONS = { R.id.main_tab_btn01, R.id.main_tab_btn02, R.id.main_tab_btn03, R.id.main_tab_btn04 };

	@Before
	public void reset() {
		AppFlow.server();
		Constants.token = "";
		Constants.isInit = true;
	}

	/**
	 * The program started with alice's account (signed in on the first run; the app keeps it in a static
	 * database for the later tests of this class), who has a shared MN camera with one alarm message.
	 */
	private static MainActivity signIn() {
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("MN0001", "vn1", "Gate", 1, true);
		StandInServer.shareDevice("MN0001", "alice");
		StandInServer.addMNMessage("MN0001", 0, 1, "2024-05-01 10:00:00", null, null);
		if (LoginDBManager.getInstance(RuntimeEnvironment.getApplication()).getAccount(1) == null) {
			AppFlow.signIn("alice", "secret1");
		} else {
			AppFlow.launch();
		}
		MainActivity main = MainActivity.instance;
		AppFlow.waitUntil(() -> listCount(main, R.id.myhome_devslist_refreshview) == 1, 20000);
		return main;
	}

	private static int listCount(Activity activity, int id) {
		return ((ExpandableListView) activity.findViewById(id)).getExpandableListAdapter().getGroupCount();
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The event list's rows without its header and footer. */
	private static int events(Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv_fragment_event);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void eachTabShowsItsFragmentAndRunsItsCall() {
		MainActivity main = signIn();
		Spinner devices = (Spinner) main.findViewById(R.id.playback_search_device_spinner);
		System.out.println("DEBUG spinner " + devices.getAdapter().getCount() + " " + DeviceInfoDBManager.getDeivceInfoList().size());
		assertEquals(1, devices.getAdapter().getCount());
		for (int tab = 3; tab >= 0; tab--) {
			AppFlow.tap(main, TABS[tab]);
			for (int i = 0; i < 4; i++) {
				assertEquals(i == tab, main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isVisible());
				assertEquals(i == tab ? ICONS[i] : PLAIN_ICONS[i], icon(main, BUTTONS[i]));
				assertEquals(i == tab ? Color.WHITE : Color.rgb(190, 190, 190), ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
			}
			assertEquals(tab == 2, Constants.isEventShown);
		}
		// Playback read the synced cloud list: a prompt row and the camera
		assertEquals(2, devices.getAdapter().getCount());
		// Event loaded the camera's alarm
		AppFlow.waitUntil(() -> events(main) == 1, 20000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.internetLayout_fragment_home).getVisibility());
	}

	@Test
	public void pushRegistrationAtStartReachesTheServers() {
		MainActivity main = signIn();
		String jpushId = JPushInterface.getRegistrationID(main);
		assertFalse(jpushId.isEmpty());
		// the MN logon the home list makes at start carries the id, and the alias is MD5 of the user's sid
		String sid = (String) StandInServer.mnUser("VSS_alice").get("sid");
		assertEquals(jpushId, StandInServer.mnUser("VSS_alice").get("registrationId"));
		assertEquals(MD5Util.MD5(sid), StandInServer.jpush(jpushId).get("alias"));
		// GCM registered with the project number; the id is kept for the next start
		AppFlow.waitUntil(() -> !Profile.getInstance(main).getRegistrationId().isEmpty(), 5000);
		String gcmId = Profile.getInstance(main).getRegistrationId();
		try {
			assertEquals(GoogleCloudMessaging.getInstance(main).register(main.getString(R.string.project_number)), gcmId);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		assertEquals(gcmId, main.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("registrationId", ""));
	}

	@Test
	public void aPushMessageMarksUnreadAndItsNotificationOpensTheEventTab() {
		MainActivity main = signIn();
		Bundle message = new Bundle();
		message.putString("devicesn", "MN0001");
		JPushInterface.deliver(main, message);
		AppFlow.idle(0);
		assertTrue(Profile.getInstance(main).getHasUnread());
		assertEquals(R.drawable.main_event_default_unread, icon(main, R.id.main_tab_btn03));

		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("notification", intent.getAction());
		assertEquals("MN0001", intent.getStringExtra("devicesn"));
		// opened as a new process would be, before the home list has signed in again
		Constants.token = "";
		MainActivity opened = (MainActivity) AppFlow.open(intent);
		assertEquals("MN0001", Profile.getInstance(opened).getDevicesn());
		assertTrue(Constants.isEventShown);
		assertEquals(R.drawable.main_event_selected_unread, icon(opened, R.id.main_tab_btn03));
		AppFlow.waitUntil(() -> events(opened) == 1, 20000);
		assertTrue(Common.getInstance().getEventFragment().isVisible());
	}

	@Test
	public void aNotificationWithoutAnAccountAsksToSignIn() {
		Context context = RuntimeEnvironment.getApplication();
		LoginDBManager.getInstance(context).deleteAccount(1);
		Bundle data = new Bundle();
		data.putString("devicesn", "VV0001");
		GoogleCloudMessaging.deliver(context, data);
		AppFlow.idle(0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		MainActivity opened = (MainActivity) AppFlow.open(intent);
		assertEquals(opened.getString(R.string.sync_login_first), ShadowToast.getTextOfLatestToast());
		assertTrue(Common.getInstance().getEventFragment().isVisible());
		assertEquals("VV0001", Profile.getInstance(opened).getDevicesn());
	}

	@Test
	public void backOnceShowsTheExitHintAndAgainAfterTwoSeconds() {
		MainActivity main = signIn();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
		AppFlow.idle(2001);
		// more than 2 s later it only shows the hint again (a press within 2 s would end the process)
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void resultCodeOneRefreshesTheLocalListAndTwoTheCloudList() {
		MainActivity main = signIn();
		DeviceInfo local = new DeviceInfo();
		local.setUuid("VV0002");
		local.setDevname("Hall");
		local.setnChnNum("1");
		DeviceInfoDBManager.addItem(local);
		StandInServer.addDevice("MN0003", "vn3", "Yard", 1, true);
		StandInServer.shareDevice("MN0003", "alice");
		assertEquals(0, listCount(main, R.id.devices_list_refreshview));

		AppFlow.tap(main, R.id.devices_list_add);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, null);
		AppFlow.waitUntil(() -> listCount(main, R.id.devices_list_refreshview) == 1, 20000);
		assertEquals(1, listCount(main, R.id.myhome_devslist_refreshview));

		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout02);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2, null);
		AppFlow.waitUntil(() -> listCount(main, R.id.myhome_devslist_refreshview) == 2, 20000);
	}
}
