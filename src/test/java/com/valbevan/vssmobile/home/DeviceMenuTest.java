package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.entity.DevCart;

import server.StandInServer;

/** Job 9: the device menu's rename, push on/off and delete. */
@RunWith(AppTestRunner.class)
public class DeviceMenuTest {

	@Test
	public void renamePushAndDeleteKeepListServerAndSelectionInStep() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("SN1", "VN1", "Hall", 2, true);
		StandInServer.addDevice("SN2", "VN2", "Gate", 1, true);
		StandInServer.bindDevice("SN1", "alice");
		StandInServer.bindDevice("SN2", "alice");
		Activity main = AppFlow.signIn("alice", "secret1");
		HomeFlow.waitNames("Hall", "Gate");
		HomeFlow.tapChannel(1, 0);

		// rename: on the MN cloud at once, in the list when the screen closes, by a sync (which renumbers the rows)
		HomeFlow.menu(0, 0);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Activity modify = AppFlow.open(Intent.CREATOR.createFromParcel(parcel));
		AppFlow.type(modify, R.id.name_activity_modifydevice, "Hall 2");
		AppFlow.tap(modify, R.id.save_activity_modifydevice);
		HomeFlow.expectToast(modify, R.string.modifydevice_success);
		assertEquals("Hall 2", StandInServer.device("SN1").get("name"));
		shadowOf(main).receiveResult(request, shadowOf(modify).getResultCode(), null);
		HomeFlow.waitNames("Hall 2", "Gate");

		// push on, then off: the cloud's switch, the stored flag and the menu's word follow
		assertEquals(main.getString(R.string.menu_push_open), HomeFlow.menuText(0, 3));
		StandInServer.device("SN1").put("push", "0");
		HomeFlow.menu(0, 3);
		HomeFlow.expectToast(main, R.string.push_open_success);
		assertEquals("1", StandInServer.device("SN1").get("push"));
		assertEquals(main.getString(R.string.menu_push_close), HomeFlow.menuText(0, 3));
		HomeFlow.menu(0, 3);
		HomeFlow.expectToast(main, R.string.push_close_success);
		assertEquals("0", StandInServer.device("SN1").get("push"));
		assertEquals(main.getString(R.string.menu_push_open), HomeFlow.menuText(0, 3));

		// delete with push on: removed once on the cloud and locally; the other device's channel
		// stays chosen although the sync renumbered the rows
		HomeFlow.menu(0, 3);
		HomeFlow.expectToast(main, R.string.push_open_success);
		HomeFlow.menu(0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeFlow.waitNames("Gate");
		assertEquals("", StandInServer.device("SN1").get("owner"));
		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout03);
		List<DevCart> carts = (List<DevCart>) shadowOf(main).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals(1, carts.size());
		assertEquals("SN2", carts.get(0).getDeviceInfo().getUuid());
	}
}
