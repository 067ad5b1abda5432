/*
 * Covers the live view opened from the device list's play button. It signs in as ann with two
 * shared devices: Door has 2 channels and streams H.265, and Yard has 1. The test chooses all
 * three channels and opens the player, then checks each tile's status, that Door's decoded
 * pictures reach its surface, the decoder size, a snapshot and a recording. Finally it checks that
 * leaving and destroying the player closes both of Door's channels and releases the decoder. The
 * player field comes from LiveViewFlow's lifecycle callback, which sets it when the live view is
 * created.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import androidx.test.platform.app.InstrumentationRegistry;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.ExpandableListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.entity.Monitor;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.media.ThumbnailsManager;

import P2P.SDK;
import server.StandInServer;
import shadows.ShadowSDK;

/** Live view from the device list's play button: connect, play, fail, snapshot, record, leave. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealPlayerActivityTest extends LiveViewFlow {


	@Test
	public void playButtonPlaysChosenChannelsSnapsRecordsAndClosesThemOnLeaving() {
		AppFlow.account("ann", "secret1");
		// The arguments give Door 2 channels, and true marks it online, as the false passed for
		// Yard below shows.
		StandInServer.addDevice("SN1", "VN1", "Door", 2, true);
		// Door streams H.265, which the app decodes on the native side and draws on the tile; Robolectric's
		// hardware codec draws nothing here.
		ShadowSDK.codecs.put("SN1", ShadowSDK.CODEC_H265);
		StandInServer.addDevice("SN2", "VN2", "Yard", 1, true);
		StandInServer.shareDevice("SN1", "ann");
		StandInServer.shareDevice("SN2", "ann");
		// A phone with more than 1 GB of memory: the players' decoders are sized 1280x720.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2000000000L;
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Activity main = AppFlow.signIn("ann", "secret1");
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.myhome_devslist_refreshview);
		AppFlow.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2, 20000);
		// Group 0 children 0 and 1 are both of Door's channels, and group 1 child 0 is Yard's only
		// one, which makes the three devices asserted below.
		choose(list, 0, 0, 1);
		choose(list, 1, 0);
		// Yard goes offline after the list showed it online.
		StandInServer.addDevice("SN2", "VN2", "Yard", 1, false);
		// The bottom button starts the live view, and follow opens it so the callback sets player.
		AppFlow.tap(main, R.id.myhome_devslist_bottomlayout03);
		AppFlow.follow(main);
		// The intent carries one entry for each chosen channel.
		assertEquals(3, ((List<?>) player.getIntent().getSerializableExtra("RealPlayer_devices")).size());
		// The window gives each tile its surface.
		Bitmap door = AppFlow.surface((SurfaceView) player.findViewById(R.id.realplayer_surface1), 320, 240);
		for (int id : new int[] { R.id.realplayer_surface2, R.id.realplayer_surface3, R.id.realplayer_surface4 }) {
			AppFlow.surface((SurfaceView) player.findViewById(id), 320, 240);
		}
		// Door's two channels fill tiles 1 and 2, and tile 3 reports the failure from Yard, which
		// was chosen while it was still listed as online.
		AppFlow.waitUntil(() -> text(R.id.realplayer_status1).equals("Door Playing") && text(R.id.realplayer_status2).equals("Door Playing")
				&& text(R.id.realplayer_status3).equals("Yard Opening the channel failed"), 20000);
		// Door's pictures, decoded on the native side, are drawn on its tile.
		AppFlow.waitUntil(() -> door.getPixel(160, 120) != 0, 10000);
		// SDK channel 0 is Door's first channel; it has to be playing, and its hardware decoder
		// has to take a 1280-wide input.
		Monitor monitor = SDK.GetChannelMonitor("SN1", 0);
		assertEquals(1, monitor.getPlay_status());
		MediaCodec codec = ReflectionHelpers.getField(monitor.getAVDecoder(), "mediaCodec");
		assertEquals(1280, codec.getInputFormat().getInteger(MediaFormat.KEY_WIDTH));

		// These are the pictures present before the shot, so a new one shows up by difference.
		List<String> pictures = MediaManager.getPicturesList();
		// Deleting the thumbnail first means the size check after the shot proves the shot wrote
		// it.
		new File(ThumbnailsManager.getThumbnailpath("SN1", 1)).delete();
		AppFlow.tap(player, R.id.realplayer_shot);
		AppFlow.waitUntil(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(new File(ThumbnailsManager.getThumbnailpath("SN1", 1)).length() > 0);
		assertTrue(MediaManager.getPicturesList().stream().anyMatch(p -> !pictures.contains(p)));

		File videos = new File(MediaManager.getVideoPath());
		// The file names present before recording let the new files be found by difference.
		List<String> before = java.util.Arrays.asList(videos.list());
		AppFlow.tap(player, R.id.realplayer_record);
		// While recording, exactly one new non-empty .h264 file has to appear.
		AppFlow.waitUntil(() -> videos.listFiles((d, n) -> !before.contains(n) && n.endsWith(".h264") && new File(d, n).length() > 0).length == 1, 10000);
		// Another tile chosen meanwhile: the stop still closes Door 1's file.
		player.findViewById(R.id.realplayer_surface2).performClick();
		AppFlow.tap(player, R.id.realplayer_record);
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
		// Stopping leaves exactly one new non-empty .mp4 whose name starts with MN_1_1_.
		assertEquals(1, videos.listFiles((d, n) -> !before.contains(n) && n.startsWith("MN_1_1_") && n.endsWith(".mp4") && new File(d, n).length() > 0).length);

		((UINavigationBar) player.findViewById(R.id.navigation_realplayer)).getBtn_left().performClick();
		// The navigation bar's left button only finishes the player.
		assertTrue(player.isFinishing());
		// Under Robolectric, finishing alone does not run onDestroy, so the test calls it to reach
		// the teardown.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
		// After teardown both of Door's play contexts are 0, its monitor is gone and the decoder
		// is released.
		assertEquals(0, SDK.GetChannelPlayContext("SN1", 0));
		assertEquals(0, SDK.GetChannelPlayContext("SN1", 1));
		assertNull(SDK.GetChannelMonitor("SN1", 0));
		assertTrue(monitor.getAVDecoder().isRelease());
	}
}
