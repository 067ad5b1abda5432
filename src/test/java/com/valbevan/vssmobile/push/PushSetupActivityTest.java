/*
 * Drives the app from sign-in through the More tab's second item and the next screen's push-setup
 * entry, then checks the four push-type boxes (motion, video loss, alarm, disk) before and after a
 * save. The open helper taps the push-setup entry on the screen it is given and waits for the
 * dialog to close, so it can be called twice on the same screen to reload the saved values.
 * assertChecks reads the four boxes in that fixed order.
 */
package com.valbevan.vssmobile.push;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PushSetupActivityTest {

	@Test
	public void pushSetupFromTheAccountScreenShowsAndUploadsTheConfiguration() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		Activity main = AppFlow.signIn("alice", "secret1");
		AppFlow.tap(main, R.id.main_tab_layout04);
		ListView more = (ListView) main.findViewById(R.id.more_listview);
		// Clicks position 1 of the More list, passing 1 as both the position and the id.
		more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
		Activity logout = AppFlow.follow(main);

		// the stand-in's configuration for a phone that never uploaded one: every type on
		Activity push = open(logout);
		assertChecks(push, true, true, true, true);
		((CheckBox) push.findViewById(R.id.motion_activity_pushsetup)).setChecked(false);
		((CheckBox) push.findViewById(R.id.disk_activity_pushsetup)).setChecked(false);
		AppFlow.tap(push, R.id.save_activity_pushsetup);
		AppFlow.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
		assertEquals(push.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());

		// Reopening from the same screen shows motion and disk off, the two boxes cleared before
		// the save, while video loss and alarm stay on.
		assertChecks(open(logout), false, true, true, false);
	}

	private static Activity open(Activity logout) {
		AppFlow.tap(logout, R.id.push_setup_activity_logout);
		Activity push = AppFlow.follow(logout);
		assertTrue(push instanceof PushSetupActivity);
		AppFlow.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
		return push;
	}

	private static void assertChecks(Activity push, boolean motion, boolean videoloss, boolean alarm, boolean disk) {
		assertEquals(motion, ((CheckBox) push.findViewById(R.id.motion_activity_pushsetup)).isChecked());
		assertEquals(videoloss, ((CheckBox) push.findViewById(R.id.videoloss_activity_pushsetup)).isChecked());
		assertEquals(alarm, ((CheckBox) push.findViewById(R.id.alarm_activity_pushsetup)).isChecked());
		assertEquals(disk, ((CheckBox) push.findViewById(R.id.disk_activity_pushsetup)).isChecked());
	}
}
