/*
 * Signs alice in with SN1 bound to her and SN9 bound to bob, opens the add-device screen from the
 * Home tab, and tries empty fields, a wrong VN, another user's device and a valid pair, checking
 * the toast for each. On success the screen finishes with result code 2, which the test hands back
 * to main so the list shows the new device.
 */
package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;

import server.StandInServer;

/** Job 8: adding a device from the Home tab's internet view. */
@RunWith(AppTestRunner.class)
public class AddDeviceTest {

	@Test
	public void addedDeviceAppearsInTheListAndRefusalsAreShown() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("SN1", "VN1", "Hall", 1, true);
		StandInServer.addDevice("SN2", "VN2", "Gate", 2, true);
		StandInServer.addDevice("SN9", "VN9", "Bob's", 1, true);
		StandInServer.bindDevice("SN1", "alice");
		StandInServer.bindDevice("SN9", "bob");
		Activity main = AppFlow.signIn("alice", "secret1");
		HomeFlow.waitNames("Hall");

		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout02);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity add = AppFlow.open(started.intent);
		// Both fields are still empty here, so this tap gives the field-missing toast.
		AppFlow.tap(add, R.id.add_activity_addp2pdevice);
		HomeFlow.expectToast(add, R.string.adddevice_field_null);
		addDevice(add, "SN2", "wrong");
		HomeFlow.expectToast(add, R.string.adddevice_failed);
		addDevice(add, "SN9", "VN9");
		HomeFlow.expectToast(add, R.string.adddevice_exist_other_user);
		// The refused add leaves SN9 with bob, whose owner the server stores as "VSS_bob".
		assertEquals("VSS_bob", StandInServer.device("SN9").get("owner"));

		addDevice(add, "SN2", "VN2");
		HomeFlow.expectToast(add, R.string.adddevice_success);
		assertTrue(add.isFinishing());
		assertEquals(2, shadowOf(add).getResultCode());
		// The add screen was opened by hand through AppFlow.open, so its result has to be
		// delivered to main explicitly.
		shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
		HomeFlow.waitNames("Hall", "Gate");
	}

	/**
	 * Each call overwrites both fields before tapping add, so earlier values do not carry over.
	 */
	private static void addDevice(Activity add, String sn, String vn) {
		AppFlow.type(add, R.id.sn_activity_addp2pdevice, sn);
		AppFlow.type(add, R.id.vn_activity_addp2pdevice, vn);
		AppFlow.tap(add, R.id.add_activity_addp2pdevice);
	}
}
