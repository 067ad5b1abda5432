package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.playview.RealPlayerActivity;

import P2P.SDK;
import server.StandInServer;

/** Job 7: the internet device list on the Home tab. */
@RunWith(AppTestRunner.class)
public class DeviceListTest {

	@Test
	public void listSyncsShowsCoversAndPlaysUpToFourOnlineChannels() {
		AppFlow.server();
		AppFlow.account("alice", "secret1");
		StandInServer.addDevice("SN1", "VN1", "Hall", 4, true);
		// Hall has not put its fourth channel's cover on the cloud
		StandInServer.putCover("SN1", 3, false);
		StandInServer.addDevice("SN2", "VN2", "Gate", 1, true);
		StandInServer.addDevice("SN3", "VN3", "Shed", 2, false);
		for (String sn : new String[] { "SN1", "SN2", "SN3" }) {
			StandInServer.bindDevice(sn, "alice");
		}
		Activity main = AppFlow.signIn("alice", "secret1");
		HomeFlow.waitNames("Hall", "Gate", "Shed");
		assertEquals(4, HomeFlow.list().getExpandableListAdapter().getChildrenCount(0));
		assertEquals(R.drawable.home_dvr_online, icon(0));
		assertEquals(R.drawable.home_ipc_online, icon(1));
		assertEquals(R.drawable.home_dvr_offline, icon(2));
		// each channel's cover from the MN cloud lands on its channel row, a one-channel device's too
		AppFlow.waitUntil(() -> cover(0, 2) != null && cover(1, 0) != null, 20000);
		// the missing cover is asked of Hall again through the SDK: Hall puts one on the cloud for the next sync
		AppFlow.waitUntil(() -> StandInServer.cover("SN1", 3) != null, 20000);
		assertNull(cover(0, 3));

		// pulling the list logs in again and syncs what changed on the server
		StandInServer.addDevice("SN2", "VN2", "Gate 2", 1, true);
		StandInServer.addDevice("SN4", "VN4", "Roof", 1, true);
		StandInServer.bindDevice("SN4", "alice");
		HomeFlow.pull();
		HomeFlow.waitNames("Hall", "Gate 2", "Shed", "Roof");
		AppFlow.waitUntil(() -> cover(0, 3) != null, 20000);

		// selection rules: nothing chosen, an offline device, more than four channels
		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout03);
		HomeFlow.expectToast(main, R.string.home_select_chn);
		HomeFlow.tapChannel(2, 0);
		HomeFlow.expectToast(main, R.string.toast_not_online);
		for (int c = 0; c < 4; c++) {
			HomeFlow.tapChannel(0, c);
		}
		HomeFlow.tapChannel(1, 0);
		HomeFlow.expectToast(main, R.string.alertMsg23);
		HomeFlow.tapChannel(0, 3);
		HomeFlow.tapChannel(1, 0);
		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout03);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(RealPlayerActivity.class.getName(), play.getComponent().getClassName());
		StringBuilder carts = new StringBuilder();
		for (DevCart cart : (List<DevCart>) play.getSerializableExtra("RealPlayer_devices")) {
			carts.append(cart.getDeviceInfo().getUuid()).append('/').append(cart.getChannelNum()).append(' ');
		}
		assertEquals("SN1/1 SN1/2 SN1/3 SN2/1 ", carts.toString());

		// the MN server drops the login: the kicked-out notice, for either signal
		new SDK().OnCommand(8, 0, 0, 0, 0, 0, 0, 0, "", "", "");
		HomeFlow.expectToast(main, R.string.user_kicked_out);
		new SDK().OnStatus(3, 0, 0, "", 0, 0);
		HomeFlow.expectToast(main, R.string.user_kicked_out);
	}

	private static Object cover(int g, int c) {
		return ((ImageView) HomeFlow.list().getExpandableListAdapter().getChildView(g, c, false, null, HomeFlow.list())
				.findViewById(R.id.home_devslist_channel_cell_img)).getDrawable();
	}

	private static int icon(int g) {
		return shadowOf(((ImageView) HomeFlow.group(g).findViewById(R.id.home_devslist_cell_img)).getDrawable()).getCreatedFromResId();
	}
}
