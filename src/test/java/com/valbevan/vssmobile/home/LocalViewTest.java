/*
 * Drives the Home tab's local device list under Robolectric. The setup in startLocal lands each
 * test in view 1, and each test adds one device through the add screen, then works its channel
 * rows, play button, device menu and the screens those open. The private helpers keep the order a
 * user would follow: a group must be expanded before its channel rows have flat positions, and a
 * menu tap is read back as main's next started activity. ShadowZlvss.zeroAbility is static state
 * that the setup turns on and one test turns off, so whether the multiview plays depends on it.
 */
package com.valbevan.vssmobile.home;

import static com.valbevan.vssmobile.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.SwitchButton;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.SettingInfo;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.ZeroPlayerActivity;

import shadows.ShadowZlvss;

/** The local view of the Home tab, from the first-run "Local devices" button, over the Zlvss stand-in. */
@RunWith(AppTestRunner.class)
public class LocalViewTest {

	/**
	 * The MainActivity left by the setup; taps, delivered results and started-activity reads all
	 * go through it.
	 */
	private MainActivity main;
	/**
	 * The local device list layout held by Common; the ExpandableListView and the device menu list
	 * are looked up inside it.
	 */
	private DevicesListLayout list;

	@Before
	public void startLocal() {
		// Set before launching, so devices report a zero channel, as the settings check of "Zero
		// channel: true" and the multiview rely on; it is reset here for each test.
		ShadowZlvss.zeroAbility = true;
		Activity select = launch();
		tap(select, R.id.local_activity_viewselect);
		// Choosing local devices starts the next activity, and follow returns that activity once
		// it is built.
		Activity player = follow(select);
		// Every start in view 1 opens the live player, with no selection saved yet.
		assertEquals(RealPlayerActivity.class, player.getClass());
		// With no saved channel selection yet, the player gets no device carts.
		assertNull(player.getIntent().getSerializableExtra("RealPlayer_devices"));
		// MainActivity keeps a static instance, and it is read from there rather than from the
		// started intent.
		main = (MainActivity) MainActivity.instance;
		list = Common.getInstance().getDevicesListLayout();
	}

	/** Adds a device through AddP2PDeviceActivity and waits for the refresh its result 1 starts. */
	private void addDevice(String address, String name, String channels) {
		tap(main, R.id.devices_list_add);
		// The add screen's intent is kept so its result can be handed back to main against the
		// same request.
		Intent request = shadowOf(main).getNextStartedActivity();
		Activity add = open(request);
		type(add, R.id.address_activity_addlocaldevice, address);
		type(add, R.id.name_activity_addlocaldevice, name);
		type(add, R.id.user_activity_addlocaldevice, "admin");
		type(add, R.id.channel_activity_addlocaldevice, channels);
		tap(add, R.id.add_activity_addlocaldevice);
		// Result code 1 is what main treats as a device added; delivering it through receiveResult
		// starts the refresh that the wait below watches.
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), null);
		ExpandableListView lv = listView();
		// The newest device is the last group, and its online flag "1" shows that both the refresh
		// and the device login are done, not just that a row appeared; the wait lasts up to 10 s.
		waitUntil(() -> lv.getExpandableListAdapter().getGroupCount() > 0 && "1".equals(device(lv.getExpandableListAdapter().getGroupCount() - 1).getOnline()), 10000);
	}

	private ExpandableListView listView() {
		return (ExpandableListView) list.findViewById(R.id.devices_list_refreshview);
	}

	/**
	 * The adapter's groups are DeviceInfo entries, so a group index gives the device behind that
	 * row.
	 */
	private com.valbevan.vssmobile.entity.DeviceInfo device(int group) {
		return (com.valbevan.vssmobile.entity.DeviceInfo) listView().getExpandableListAdapter().getGroup(group);
	}

	private void tapChannel(int group, int child) {
		ExpandableListView lv = listView();
		// Expanding comes first, because getFlatListPosition only maps a child of an expanded
		// group to a list position.
		lv.expandGroup(group);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// A click at that flat position toggles the channel's selection, so tapping a row twice
		// unselects it; idle then lets the posted work run.
		lv.performItemClick(null, flat, 0);
		idle(0);
	}

	/** Opens the device menu of a row and taps its item (0 rename .. 5 setting). */
	private Activity menu(int group, int item) {
		// Null when the item starts no activity, as the favourite and delete items do.
		Intent next = menuIntent(group, item);
		return next == null ? null : open(next);
	}

	private Intent menuIntent(int group, int item) {
		// The group view is built straight from the adapter; clicking its More layout shows the
		// menu list inside the device list layout.
		View row = listView().getExpandableListAdapter().getGroupView(group, false, null, listView());
		row.findViewById(R.id.home_devslist_cell_morelayout).performClick();
		ListView menu = (ListView) list.findViewById(R.id.home_devslist_menu_listview);
		menu.performItemClick(null, item, item);
		idle(0);
		// Robolectric removes the intent it returns, so each call sees only what this tap started,
		// or null.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void addSelectUpToFourPlayAndRestoreAtNextStart() {
		// Five channels, so the fifth tap goes past the limit of four.
		addDevice("NVR0001", "Shop", "5");
		for (int c = 0; c < 5; c++) {
			tapChannel(0, c);
		}
		// The fifth tap is refused with the alertMsg23 toast, leaving channels 1 to 4 chosen.
		assertEquals(main.getString(R.string.alertMsg23), ShadowToast.getTextOfLatestToast());
		tapChannel(0, 0); // unselect channel 1
		tap(main, R.id.devices_list_play);
		List<DevCart> carts = (List<DevCart>) shadowOf(main).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		// Channels 2, 3 and 4 remain, so three carts are passed and three rows are stored in the
		// local real-play table.
		assertEquals(3, carts.size());
		assertEquals(3, RealPlayInfoDBManager.getCursorLocal());

		// With "remember the channels" on, the next start plays the same channels.
		SettingInfo setting = SettingDBManager.getItem();
		// Value 1 turns on replaying the last channels at start.
		setting.setmRealPlayInfo(1);
		SettingDBManager.updateItem(setting);
		// A second MainActivity, built from scratch, reads that setting and starts the live player
		// by itself.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		carts = (List<DevCart>) shadowOf(again).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals(3, carts.size());
		assertEquals("Shop", carts.get(0).getDeviceInfo().getDevname());
		// The first cart is channel 2, since channel 1 was unselected before playing.
		assertEquals(2, carts.get(0).getChannelNum());

		// The history page lists them; a tap plays one, a long press keeps it as a favourite.
		HistoryLayout history = Common.getInstance().getHistoryLayout();
		history.reloadHistoryLayout();
		ListView hl = (ListView) history.getChildAt(0);
		// One history row for each saved channel: 2, 3 and 4.
		assertEquals(3, hl.getCount());
		hl.performItemClick(null, 1, 1);
		carts = (List<DevCart>) shadowOf(main).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals(1, carts.size());
		// Row 1 is the second saved channel, channel 3, which is played alone.
		assertEquals(3, carts.get(0).getChannelNum());
		hl.getOnItemLongClickListener().onItemLongClick(hl, null, 1, 1);
		ListView fl = (ListView) Common.getInstance().getFavoriteLayout().getChildAt(0);
		// The long-pressed row is added last, labelled as device name, two spaces, the channel
		// word, a space and the number.
		assertEquals("Shop  " + main.getString(R.string.home_chn) + " 3", fl.getItemAtPosition(fl.getCount() - 1));
		fl.performItemClick(null, fl.getCount() - 1, 0);
		carts = (List<DevCart>) shadowOf(main).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals(3, carts.get(0).getChannelNum());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playsTheChosenChannelsLiveAndClosesTheirLinks() {
		// Two channels are chosen, so the player fills two status views.
		addDevice("NVR0004", "Lobby", "2");
		tapChannel(0, 0);
		tapChannel(0, 1);
		tap(main, R.id.devices_list_play);
		// The player is built from main's started intent with a controller, so that it can be
		// destroyed later.
		ActivityController<RealPlayerActivity> controller = Robolectric.buildActivity(RealPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity player = controller.get();
		for (int id : new int[] { R.id.realplayer_status1, R.id.realplayer_status2 }) {
			TextView status = (TextView) player.findViewById(id);
			// Each pane waits, up to 5 s, until it shows the device name followed by the playing
			// text.
			waitUntil(() -> status.getText().toString().equals("Lobby " + player.getString(R.string.realplayer_playing)), 5000);
		}
		tap(player, R.id.realplayer_shot);
		assertEquals(player.getString(R.string.playerview_HUDMsg_photoSuccess), ShadowToast.getTextOfLatestToast());
		tap(player, R.id.realplayer_record);
		// Recording counts as running once the file at Constants.filepath holds data.
		waitUntil(() -> new java.io.File(com.valbevan.vssmobile.utils.Constants.filepath).length() > 0, 5000);
		tap(player, R.id.realplayer_record);
		assertEquals(player.getString(R.string.playerview_HUDMsg_videoSuccess), ShadowToast.getTextOfLatestToast());
		// Destroying the player runs its teardown before the connection check below.
		controller.destroy();
		com.valbevan.vssmobile.libzlvss.Zlvss zlvss = com.valbevan.vssmobile.libzlvss.Zlvss.getInstance();
		assertEquals(2, zlvss.devmanager_isConnectVideoToDevice(zlvss.devmanager_get_devID_fromDeviceInfo(device(0)), 2));
	}

	@Test
	public void deviceMenuRenamesFavorsAndDeletes() {
		addDevice("192.168.1.20", "Gate", "2");
		// Item 0 opens the modify screen.
		Activity modify = menu(0, 0);
		type(modify, R.id.name_activity_modifydevice, "Front gate");
		tap(modify, R.id.save_activity_modifydevice);
		// As with adding, main only sees the rename once the modify result is delivered to it.
		shadowOf(main).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), null);
		waitUntil(() -> "Front gate".equals(device(0).getDevname()), 10000);

		// Favourite devices: the seeded group, then this device; a tap plays its channels, a long press removes it.
		assertNull(menu(0, 2));
		ListView fl = (ListView) Common.getInstance().getFavoriteLayout().getChildAt(0);
		// Position 0 is taken by a seeded group, so the new favourite sits at 1.
		assertEquals("Front gate", fl.getItemAtPosition(1));
		fl.performItemClick(null, 1, 1);
		// Playing a favourite device passes one cart for each of its 2 channels.
		assertEquals(2, ((List<DevCart>) shadowOf(main).getNextStartedActivity().getSerializableExtra("RealPlayer_devices")).size());
		fl.performItemClick(null, 0, 0);
		// The seeded group at 0 holds no device, so tapping it only shows the favor_no_device
		// toast.
		assertEquals(main.getString(R.string.favor_no_device), ShadowToast.getTextOfLatestToast());
		fl.getOnItemLongClickListener().onItemLongClick(fl, null, 1, 1);
		assertEquals(2, fl.getCount()); // the seeded device and channel groups

		// A channel is played so that a real-play row exists; the delete below must bring that
		// count back to 0.
		tapChannel(0, 1);
		tap(main, R.id.devices_list_play);
		assertNotNull(shadowOf(main).getNextStartedActivity());
		// Item 1 asks for confirmation in a dialog instead of starting an activity, and button1 is
		// that dialog's positive button.
		assertNull(menu(0, 1));
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
		idle(0);
		assertEquals(0, listView().getExpandableListAdapter().getGroupCount());
		assertEquals(0, RealPlayInfoDBManager.getCursorLocal());
	}

	@Test
	public void settingsShowTheDeviceAndSaveTheSwitches() {
		addDevice("CAM0002", "Hall", "2");
		// Item 5 opens the device setting screen.
		Activity setting = menu(0, 5);
		// The local switch becomes enabled once the settings have loaded, so the reads below wait
		// for that.
		waitUntil(() -> ((SwitchButton) setting.findViewById(R.id.devicesetting_localswitch)).isEnabled(), 5000);
		assertTrue(((TextView) setting.findViewById(R.id.devicesetting_version)).getText().toString().startsWith("Version: V1.0."));
		assertTrue(((TextView) setting.findViewById(R.id.devicesetting_ability)).getText().toString().contains("Zero channel: true"));
		assertTrue(((SwitchButton) setting.findViewById(R.id.devicesetting_pushswitch)).isChecked());
		assertFalse(((SwitchButton) setting.findViewById(R.id.devicesetting_motionswitch)).isChecked());
		// Each click flips one switch: motion and audio go on, push goes off, and then the right
		// navigation button saves.
		setting.findViewById(R.id.devicesetting_motionswitch).performClick();
		setting.findViewById(R.id.devicesetting_audioswitch).performClick();
		setting.findViewById(R.id.devicesetting_pushswitch).performClick();
		((com.valbevan.vssmobile.UINavigationBar) setting.findViewById(R.id.navigation_devicesetting)).getBtn_right().performClick();
		waitUntil(() -> setting.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()), 5000);

		// The device keeps what was saved: the screen opened again shows it.
		Activity again = menu(0, 5);
		waitUntil(() -> ((SwitchButton) again.findViewById(R.id.devicesetting_localswitch)).isEnabled(), 5000);
		assertTrue(((SwitchButton) again.findViewById(R.id.devicesetting_motionswitch)).isChecked());
		assertTrue(((SwitchButton) again.findViewById(R.id.devicesetting_audioswitch)).isChecked());
		assertFalse(((SwitchButton) again.findViewById(R.id.devicesetting_pushswitch)).isChecked());
		// Cloud was not touched and stays off.
		assertFalse(((SwitchButton) again.findViewById(R.id.devicesetting_cloudswitch)).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void multiviewPlaysTheZeroChannelAndRemoteListsRecordings() {
		addDevice("DVR0003", "Yard", "4");
		// The device drops its link each time: multiview and remote play log in again.
		com.valbevan.vssmobile.libzlvss.Zlvss zlvss = com.valbevan.vssmobile.libzlvss.Zlvss.getInstance();
		// The device's ID in Zlvss, used to log it out before each player opens.
		int devID = zlvss.devmanager_get_devID_fromDeviceInfo(device(0));
		zlvss.devmanager_logoutFromDevice_devID(devID);
		// menuIntent is used instead of menu so that the ZeroPlayerActivity is built with a
		// controller and can be destroyed.
		ActivityController<ZeroPlayerActivity> controller = Robolectric.buildActivity(ZeroPlayerActivity.class, menuIntent(0, 3)).setup();
		Activity zero = controller.get();
		TextView status = (TextView) zero.findViewById(R.id.zeroplayer_status);
		waitUntil(() -> zero.getString(R.string.realplayer_playing).equals(status.getText().toString()), 5000);
		// A decoded frame leaves a drawable on the image view; the native graphics mode set on
		// this test is what decodes it.
		assertNotNull(((ImageView) zero.findViewById(R.id.zeroplayer_image)).getDrawable());
		controller.destroy();

		// With the zero ability off, the next multiview shows devNoZero instead of playing.
		ShadowZlvss.zeroAbility = false;
		Activity none = menu(0, 3);
		waitUntil(() -> none.getString(R.string.playerview_detailtext_devNoZero)
				.equals(((TextView) none.findViewById(R.id.zeroplayer_status)).getText().toString()), 5000);

		// The device is logged out again, so remote play has to log in on its own.
		zlvss.devmanager_logoutFromDevice_devID(devID);
		Activity remote = menu(0, 4);
		ListView files = (ListView) remote.findViewById(R.id.remoteplayer_listview);
		// The status view is hidden once the recording list has loaded; this can take up to 30 s.
		waitUntil(() -> remote.findViewById(R.id.remoteplayer_status).getVisibility() == View.GONE, 30000);
		assertTrue(files.getCount() >= 4);
		files.performItemClick(null, 0, 0);
		Intent play = shadowOf(remote).getNextStartedActivity();
		// Tapping a recording starts BackPlayerActivity and passes the file's DirInfo.
		assertEquals(BackPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertNotNull(play.getSerializableExtra("DirInfo"));
	}
}
