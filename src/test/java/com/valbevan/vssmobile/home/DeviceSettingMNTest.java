/*
 * Binds three devices for alice: SN1 is her own and online with a newer version on offer, SN2 is
 * bob's and only shared with her, and SN3 is offline. Menu item 6 is refused for the shared and
 * the offline device and opens the settings screen for SN1. The test then saves without changes,
 * edits the second channel, saves and reads the JSON config the server stored, and sends the
 * upgrade. Reopening the same intent checks that the saved values come back and that the newer
 * version hides the update button. The open, select, save and shown helpers each idle the main
 * looper so listeners and replies land before the next assertion.
 */
package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.UINavigationBar;

import server.StandInServer;

/** Job 10: an MN device's settings, from the device menu's "setting". */
@RunWith(AppTestRunner.class)
public class DeviceSettingMNTest {

	@Test
	public void settingsQuerySaveRequeryAndUpgrade() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("SN1", "VN1", "Hall", 2, true);
		StandInServer.addDevice("SN2", "VN2", "Bob's", 1, true);
		StandInServer.addDevice("SN3", "VN3", "Shed", 1, false);
		StandInServer.bindDevice("SN1", "alice");
		StandInServer.bindDevice("SN2", "bob");
		StandInServer.shareDevice("SN2", "alice");
		StandInServer.bindDevice("SN3", "alice");
		// The first version is the device's current one and the second the one offered; while they
		// differ, the update button is visible.
		StandInServer.setVersion("SN1", "V1.0.0", "V1.1.0");
		Activity main = AppFlow.signIn("alice", "secret1");
		HomeFlow.waitNames("Hall", "Bob's", "Shed");

		// only own, online devices
		HomeFlow.menu(1, 6);
		HomeFlow.expectToast(main, R.string.setting_no_authorization_configuration);
		HomeFlow.menu(2, 6);
		HomeFlow.expectToast(main, R.string.toast_not_online);
		HomeFlow.menu(0, 6);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity set = open(intent);
		// shown() joins the resolution, frame-rate and bit-stream selections with the alarm
		// switch; these are channel 1's values.
		assertEquals("352x288 15 96kbps false", shown(set));
		AppFlow.waitUntil(() -> "V1.0.0".equals(((TextView) set.findViewById(R.id.deviceset_mn_VersionNo)).getText().toString()), 20000);
		assertEquals(View.VISIBLE, set.findViewById(R.id.deviceset_mn_updatebutton).getVisibility());

		save(set);
		// Saving before any edit is refused, so the save compares against the queried values.
		HomeFlow.expectToast(set, R.string.toast_config_unchanged);
		// channel 2: 1280x720 at 5 fps, 1280 kbps, alarm on
		select(set, R.id.deviceset_mn_channelselector, 1);
		select(set, R.id.deviceset_mn_resolutionselector, 2);
		select(set, R.id.deviceset_mn_bitStreamselector, 5);
		select(set, R.id.deviceset_mn_frameRateselector, 1);
		((CompoundButton) set.findViewById(R.id.deviceset_mn_alarmswitch)).setChecked(true);
		save(set);
		HomeFlow.expectToast(set, R.string.toast_save_success);
		JSONObject saved = JSON.parseObject((String) StandInServer.device("SN1").get("config")).getJSONArray("cam_conf").getJSONObject(1);
		// The server's cam_conf entry at index 1 holds the edit; alert_type is expected to be 3
		// once the alarm switch is checked.
		assertEquals("1 1280 5 1280 3", saved.get("channel") + " " + saved.get("width") + " " + saved.get("fps") + " " + saved.get("bps") + " " + saved.get("alert_type"));

		AppFlow.tap(set, R.id.deviceset_mn_updatebutton);
		HomeFlow.expectToast(set, R.string.deviceset_mn_sendupgradesucceed);

		// a new query returns what was saved; the upgraded version offers no upgrade
		Activity again = open(intent);
		// Channel 1 still shows its old values because only the second channel was edited.
		assertEquals("352x288 15 96kbps false", shown(again));
		select(again, R.id.deviceset_mn_channelselector, 1);
		assertEquals("1280x720 5 1280kbps true", shown(again));
		AppFlow.waitUntil(() -> "V1.1.0".equals(((TextView) again.findViewById(R.id.deviceset_mn_VersionNo)).getText().toString()), 20000);
		// After the upgrade the device reports V1.1.0, so no upgrade is offered.
		assertEquals(View.GONE, again.findViewById(R.id.deviceset_mn_updatebutton).getVisibility());
	}

	/** Opens the screen and waits for the device's reply to the query. */
	private static Activity open(Intent intent) {
		Activity set = AppFlow.open(intent);
		// The resolution spinner becomes enabled only once the device's reply arrives; idle(0)
		// then runs what the reply queued on the main looper.
		AppFlow.waitUntil(() -> set.findViewById(R.id.deviceset_mn_resolutionselector).isEnabled(), 20000);
		AppFlow.idle(0);
		return set;
	}

	private static void select(Activity set, int spinner, int position) {
		((Spinner) set.findViewById(spinner)).setSelection(position);
		AppFlow.idle(0);
	}

	private static void save(Activity set) {
		((UINavigationBar) set.findViewById(R.id.navigation_activity_devicesetting)).getBtn_right().performClick();
		AppFlow.idle(0);
	}

	private static String shown(Activity set) {
		// Builds a string such as "352x288 15 96kbps false" from the three spinners and the alarm
		// switch.
		String s = "";
		for (int id : new int[] { R.id.deviceset_mn_resolutionselector, R.id.deviceset_mn_frameRateselector, R.id.deviceset_mn_bitStreamselector }) {
			s += ((Spinner) set.findViewById(id)).getSelectedItem() + " ";
		}
		return s + ((CompoundButton) set.findViewById(R.id.deviceset_mn_alarmswitch)).isChecked();
	}
}
