/*
 * Runs one account-synced VSS scenario against StandInServer. Two devices are bound to the
 * signed-in account, one online and one offline, and are listed in the order they were added; the
 * menu items are then worked through in turn. The steps depend on one another: the rename only
 * shows after a pull triggers a sync, the push item's label flips after its first tap, and the
 * delete is checked both in the list and after a further sync.
 */
package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.playview.ZeroPlayerActivity;

import server.StandInServer;

/** Jobs 7, 9, 10, 12: a VSS device bound to the account on the platform is synced and goes through its menu. (native
 * graphics decode the multiview's frames) */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VSSDeviceMenuTest {

	@Test
	public void vssDeviceOfTheAccountIsListedAndGoesThroughItsMenu() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("VSS1", "VN1", "Yard", 2, true);
		StandInServer.bindVSSDevice("VSS1", "alice");
		// The false flag on VSS2 is what makes Porch the offline device checked below.
		StandInServer.addDevice("VSS2", "VN2", "Porch", 1, false);
		StandInServer.bindVSSDevice("VSS2", "alice");
		Activity main = AppFlow.signIn("alice", "secret1");
		HomeFlow.waitNames("Yard", "Porch");

		// a device that the platform holds as offline can't be logged in: listed offline, its players say so
		assertEquals(R.drawable.home_ipc_offline, shadowOf(((ImageView) HomeFlow.group(1).findViewById(R.id.home_devslist_cell_img)).getDrawable()).getCreatedFromResId());
		String failed = main.getString(R.string.playerview_detailtext_loginFailed);
		// On the offline device, items 4 and 5 open the multiview and the remote player, and both
		// end in loginFailed.
		HomeFlow.menu(1, 4);
		Activity zero = AppFlow.open(shadowOf(main).getNextStartedActivity());
		AppFlow.waitUntil(() -> failed.equals(((TextView) zero.findViewById(R.id.zeroplayer_status)).getText().toString()), 20000);
		HomeFlow.menu(1, 5);
		Activity remote = AppFlow.open(shadowOf(main).getNextStartedActivity());
		AppFlow.waitUntil(() -> failed.equals(((TextView) remote.findViewById(R.id.remoteplayer_status)).getText().toString()), 20000);

		// rename on the platform, listed by the next sync
		HomeFlow.menu(0, 0);
		Activity modify = AppFlow.open(shadowOf(main).getNextStartedActivity());
		AppFlow.type(modify, R.id.name_activity_modifydevice, "Yard 2");
		AppFlow.tap(modify, R.id.save_activity_modifydevice);
		HomeFlow.expectToast(modify, R.string.modifydevice_success);
		// The rename only reaches the platform; the list shows it after the pull starts a sync.
		HomeFlow.pull();
		HomeFlow.waitNames("Yard 2", "Porch");

		HomeFlow.menu(0, 3);
		HomeFlow.expectToast(main, R.string.push_open_success);
		// After enabling, item 3 reads menu_push_close; menuText closes the menu again by clicking
		// the layout's last child.
		assertEquals(main.getString(R.string.menu_push_close), HomeFlow.menuText(0, 3));
		HomeFlow.menu(0, 3);
		HomeFlow.expectToast(main, R.string.push_close_success);

		// settings need the device online, as the sync's login through Zlvss left it
		HomeFlow.menu(0, 6);
		// Settings, multiview and remote play all open for the online device, which the sync had
		// already logged in.
		assertTrue(AppFlow.open(shadowOf(main).getNextStartedActivity()) instanceof MyDeviceSettingActivity);
		HomeFlow.menu(0, 4);
		assertTrue(AppFlow.open(shadowOf(main).getNextStartedActivity()) instanceof ZeroPlayerActivity);
		HomeFlow.menu(0, 5);
		assertTrue(AppFlow.open(shadowOf(main).getNextStartedActivity()) instanceof RemotePlayerActivity);

		HomeFlow.menu(0, 1);
		// The deleted row goes at once, and the later pull, followed by 3 s of idle, must not
		// bring it back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeFlow.waitNames("Porch");
		HomeFlow.pull();
		AppFlow.idle(3000);
		assertEquals("Porch", HomeFlow.names());
	}
}
