package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.MD5Util;
import com.valbevan.vssmobile.utils.Profile;

import server.StandInServer;

/**
 * Job 6 signed in: the tabs, push registration at start, result dispatch and back. One sign-in per class:
 * the app keeps its account and list state in static fields.
 */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private static final int[] TABS = { R.id.main_tab_layout01, R.id.main_tab_layout02, R.id.main_tab_layout03, R.id.main_tab_layout04 };
	private static final int[] FRAGMENTS = { R.id.home_fragment, R.id.playback_fragment, R.id.event_fragment, R.id.more_fragment };
	private static final int[] BUTTONS = { R.id.main_tab_btn01, R.id.main_tab_btn02, R.id.main_tab_btn03, R.id.main_tab_btn04 };
	private static final int[] TEXTS = { R.id.main_tab_tv01, R.id.main_tab_tv02, R.id.main_tab_tv03, R.id.main_tab_tv04 };
	private static final int[] SELECTED = { R.drawable.main_home_selected, R.drawable.main_playback_selected,
			R.drawable.main_event_selected, R.drawable.main_more_selected };
	private static final int[] PLAIN = { R.drawable.main_home_default, R.drawable.main_playback_default,
			R.drawable.main_event_default, R.drawable.main_more_default };

	/** alice signed in from the first run, with a shared MN camera that has one alarm message (with a picture). */
	static MainActivity signIn() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("MN0001", "vn1", "Gate", 1, true);
		StandInServer.shareDevice("MN0001", "alice");
		StandInServer.addMNMessage("MN0001", 0, 1, "2024-05-01 10:00:00", StandInServer.jpeg(0xC03030), null);
		MainActivity main = (MainActivity) AppFlow.signIn("alice", "secret1");
		AppFlow.waitUntil(() -> groups(main, R.id.myhome_devslist_refreshview) == 1, 20000);
		return main;
	}

	static int groups(Activity activity, int id) {
		return groups(activity.getWindow().getDecorView(), id);
	}

	static int groups(View root, int id) {
		return ((ExpandableListView) root.findViewById(id)).getExpandableListAdapter().getGroupCount();
	}

	static int icon(Activity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The event list's rows without its header and footer. */
	static int events(Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv_fragment_event);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void tabsPushRegistrationResultsAndBack() throws Exception {
		MainActivity main = signIn();

		// push registration at start: the MN logon made by the home list carries the JPush id, and the alias
		// is the MD5 of the user's sid; GCM registered with the project number and Profile keeps the id
		String jpushId = JPushInterface.getRegistrationID(main);
		assertFalse(jpushId.isEmpty());
		assertEquals(jpushId, StandInServer.mnUser("VSS_alice").get("registrationId"));
		String sid = (String) StandInServer.mnUser("VSS_alice").get("sid");
		assertEquals(MD5Util.MD5(sid), StandInServer.jpush(jpushId).get("alias"));
		AppFlow.waitUntil(() -> !Profile.getInstance(main).getRegistrationId().isEmpty(), 5000);
		String gcmId = GoogleCloudMessaging.getInstance(main).register(main.getString(R.string.project_number));
		assertEquals(gcmId, Profile.getInstance(main).getRegistrationId());
		assertEquals(gcmId, main.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("registrationId", ""));

		// a second camera reaches the home list by a pull; Playback still holds the list it read at start
		StandInServer.addDevice("MN0003", "vn3", "Yard", 1, true);
		StandInServer.shareDevice("MN0003", "alice");
		Common.getInstance().getMyDeviceListLayout().pullToRefreshListView();
		AppFlow.waitUntil(() -> groups(main, R.id.myhome_devslist_refreshview) == 2, 20000);
		Spinner devices = (Spinner) main.findViewById(R.id.playback_search_device_spinner);
		assertTrue(devices.getAdapter().getCount() < 3);

		for (int tab = 3; tab >= 0; tab--) {
			AppFlow.tap(main, TABS[tab]);
			for (int i = 0; i < 4; i++) {
				assertEquals(i == tab, main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isVisible());
				assertEquals(i == tab ? SELECTED[i] : PLAIN[i], icon(main, BUTTONS[i]));
				assertEquals(i == tab ? Color.WHITE : Color.rgb(190, 190, 190), ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
			}
			assertEquals(tab == 2, Constants.isEventShown);
		}
		// Playback re-read the list (a prompt row and two cameras), Event loaded the alarms, Home kept the
		// internet view
		assertEquals(3, devices.getAdapter().getCount());
		AppFlow.waitUntil(() -> events(main) == 1, 20000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.internetLayout_fragment_home).getVisibility());

		// result 2 (a cloud device added) refreshes the internet list; 1, in the local view, the local list
		StandInServer.addDevice("MN0004", "vn4", "Door", 1, true);
		StandInServer.shareDevice("MN0004", "alice");
		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout02);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2, null);
		AppFlow.waitUntil(() -> groups(main, R.id.myhome_devslist_refreshview) == 3, 20000);
		AppFlow.tap(main, R.id.switch2_fragment_home);
		AppFlow.idle(1000);
		View localList = Common.getInstance().getDevicesListLayout();
		DeviceInfo local = new DeviceInfo();
		local.setUuid("VV0002");
		local.setDevname("Hall");
		local.setnChnNum("1");
		DeviceInfoDBManager.addItem(local);
		assertEquals(0, groups(localList, R.id.devices_list_refreshview));
		localList.findViewById(R.id.devices_list_add).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, null);
		AppFlow.waitUntil(() -> groups(localList, R.id.devices_list_refreshview) == 1, 20000);

		// back shows the exit hint, and again more than 2 s later (a press within 2 s ends the process)
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int toasts = ShadowToast.shownToastCount();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);	// the app reads the wall clock
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}
}
