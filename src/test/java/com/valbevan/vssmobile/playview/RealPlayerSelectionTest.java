package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import androidx.test.platform.app.InstrumentationRegistry;
import android.widget.ExpandableListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.SplashActivity;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.SettingInfo;

import server.StandInServer;
import shadows.ShadowSDK;

/** Live view with no extra: adding channels up to 4, kept in the cloud table and restored at the next start. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealPlayerSelectionTest extends LiveViewFlow {


	@Test
	public void emptyViewAddsUpToFourChannelsKeptForTheNextStart() throws Exception {
		AppFlow.account("bob", "secret2");
		StandInServer.addDevice("SN3", "VN3", "Hall", 5, true);
		// Hall streams H.265, which the app decodes on the native side and draws on the tile; Robolectric's
		// hardware codec draws nothing here.
		ShadowSDK.codecs.put("SN3", ShadowSDK.CODEC_H265);
		StandInServer.shareDevice("SN3", "bob");
		// Gate, a VSS device bound to the account on the platform.
		StandInServer.addDevice("VSS3", "VN4", "Gate", 1, true);
		StandInServer.bindVSSDevice("VSS3", "bob");
		AppFlow.signIn("bob", "secret2");
		// Nothing saved: the start opens the live view with no extra, and it shows no channel.
		RealPlayerActivity empty = player;
		assertNull(empty.getIntent().getSerializableExtra("RealPlayer_devices"));
		assertEquals("", text(R.id.realplayer_status1));
		Bitmap first = AppFlow.surface((SurfaceView) empty.findViewById(R.id.realplayer_surface1), 320, 240);
		SettingInfo setting = SettingDBManager.getItem();
		setting.setmRealPlayInfo(1);
		SettingDBManager.updateItem(setting);

		AppFlow.tap(empty, R.id.realplayer_add);
		ShadowActivity.IntentForResult request = shadowOf(empty).getNextStartedActivityForResult();
		Activity add = AppFlow.open(request.intent);
		ExpandableListView list = (ExpandableListView) add.findViewById(R.id.lv_activity_addchannel);
		choose(list, 1, 0, 1, 2);
		choose(list, 0, 0);
		choose(list, 1, 3);
		assertEquals("At most 4 channels can be chosen", ShadowToast.getTextOfLatestToast());
		AppFlow.tap(add, R.id.play_addchannel_activity);
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(empty).receiveResult(request.intent, 1, shadowOf(add).getResultIntent());
		AppFlow.waitUntil(() -> text(R.id.realplayer_status3).equals("Hall Playing") && text(R.id.realplayer_status4).equals("Gate Playing"), 20000);
		// A channel added after its tile's surface came is decoded and drawn there too.
		AppFlow.waitUntil(() -> first.getPixel(160, 120) != 0, 10000);
		assertEquals(4, RealPlayInfoDBManager.getCloud().size());

		// Leaving closes the channels; the next start opens the kept selection, its MN channels too when the
		// restore runs after the sync fetched the VSS list and before the MN list came.
		((UINavigationBar) empty.findViewById(R.id.navigation_realplayer)).getBtn_left().performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(empty);
		StandInServer.holdMNDeviceList(true);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppFlow.idle(2500);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
				.create().start().postCreate(null).resume();
		while (!StandInServer.mnDeviceListWaits()) {
			Thread.sleep(50);
		}
		AppFlow.follow(main.visible().get());
		StandInServer.holdMNDeviceList(false);
		assertTrue(player != empty);
		List<DevCart> restored = (List<DevCart>) player.getIntent().getSerializableExtra("RealPlayer_devices");
		assertEquals(4, restored.size());
		assertEquals(3, restored.get(2).getChannelNum());
		AppFlow.waitUntil(() -> text(R.id.realplayer_status1).equals("Hall Playing") && text(R.id.realplayer_status4).equals("Gate Playing"), 20000);
	}
}
