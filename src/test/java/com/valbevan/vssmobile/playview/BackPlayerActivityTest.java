package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.entity.SettingInfo;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.playback.PlaybackFragmentTest;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.TimeUtil;

/** VSS playback from the Playback tab in the local view: search, play and the player's controls. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackPlayerActivityTest {

	@Test
	public void vssPlaysOnPausesSeeksAndChangesSpeed() throws Exception {
		// A phone whose hardware decoder takes the stream: the frames go to it.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {}));
		ListView list = searchYesterday();
		assertEquals(24, list.getAdapter().getCount());
		Activity player = openRow(list, 1);
		View line = player.findViewById(R.id.time_horizontal_activity_backplayer);
		// The time line follows the frames and moves on to the next file when one ends.
		until(() -> line.getScrollX() > px(list, 1), 5000);
		until(() -> line.getScrollX() > px(list, 2), 5000);

		AppFlow.tap(player, R.id.backview_control_pause);
		Thread.sleep(200);
		double paused = ReflectionHelpers.getField(player, "play_percent");
		Thread.sleep(400);
		assertEquals(paused, (double) ReflectionHelpers.getField(player, "play_percent"), 0);
		AppFlow.tap(player, R.id.backview_control_play);
		until(() -> paused != (double) ReflectionHelpers.getField(player, "play_percent"), 2000);

		// A drag of the time line into file 5 plays that file from there.
		int target = px(list, 5) + 36;
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		AppFlow.idle(1000);
		line.scrollTo(target, 0);
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		until(() -> line.getScrollX() > target && line.getScrollX() < px(list, 6), 3000);

		// At a quarter speed a second plays under 4 frames (36 px a frame); at 4 times, 4 files in 2.5 s.
		AppFlow.tap(player, R.id.backview_control_slow);
		AppFlow.tap(player, R.id.backview_control_slow);
		Thread.sleep(500);
		AppFlow.idle(1000);
		int slow = line.getScrollX();
		Thread.sleep(1000);
		AppFlow.idle(1000);
		assertTrue(line.getScrollX() - slow < 4 * 36);
		for (int i = 0; i < 4; i++) {
			AppFlow.tap(player, R.id.backview_control_fast);
		}
		int from = line.getScrollX();
		until(() -> line.getScrollX() > from + 4 * 360, 2500);
	}

	@Test
	public void vssRecordSnapshotToGalleryAndCut() throws Exception {
		ListView list = searchYesterday();
		SettingInfo setting = SettingDBManager.getItem();
		setting.setSaveAlbum(1);
		SettingDBManager.updateItem(setting);
		Activity player = openRow(list, 1);
		until(() -> player.findViewById(R.id.backplayer_progress).getVisibility() == View.GONE, 5000);

		AppFlow.tap(player, R.id.backview_control_record);
		Thread.sleep(500);
		AppFlow.tap(player, R.id.backview_control_record);
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
		File record = new File(Constants.filepath);
		assertTrue(record.length() > 0);

		int pictures = new File(MediaManager.getPicturePath()).list().length;
		AppFlow.tap(player, R.id.backview_control_photo);
		until(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals(pictures + 1, new File(MediaManager.getPicturePath()).list().length);

		// The cut downloads the window around the played time into a file, its ring showing the progress.
		Thread.sleep(1000);
		AppFlow.tap(player, R.id.backview_control_cut);
		View overlay = player.findViewById(R.id.framelayout_cut_activity_backplayer);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		View ring = player.findViewById(R.id.round_progressbar);
		until(() -> (int) ReflectionHelpers.getField(ring, "progress") > 0, 5000);
		until(() -> overlay.getVisibility() == View.GONE, 5000);
		assertEquals("Clip saved", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Constants.filepath).length() >= 100000 && !Constants.filepath.equals(record.getPath()));
	}

	/** Local view with one VSS device, tomorrow (nothing) then yesterday searched on its first channel. */
	private static ListView searchYesterday() {
		AppFlow.server();
		Activity select = AppFlow.launch();
		AppFlow.tap(select, R.id.local_activity_viewselect);
		AppFlow.follow(select);
		Activity main = MainActivity.instance;
		DeviceInfo dev = new DeviceInfo();
		dev.setDjLsh("1");
		dev.setIsP2P("1");
		dev.setUuid("VSS0001");
		dev.setDevname("Gate");
		dev.setUserName("admin");
		dev.setPasswd("");
		dev.setnChnNum("2");
		dev.setOnline("0");
		dev.setP2PType(Constants.P2PType_VVNAT);
		DeviceInfoDBManager.addItem(dev);
		// The local page's refresh logs in to the device.
		AppFlow.tap(main, R.id.switch2_fragment_home);
		until(() -> "1".equals(DeviceInfoDBManager.getDeivceInfoList().get(0).getOnline()), 5000);
		AppFlow.tap(main, R.id.main_tab_layout02);
		((Spinner) main.findViewById(R.id.playback_search_device_spinner)).setSelection(1);
		AppFlow.idle(0);
		((Spinner) main.findViewById(R.id.playback_search_channel_spinner)).setSelection(1);
		AppFlow.idle(0);
		PlaybackFragmentTest.searchEmptyDay(main);
		PlaybackFragmentTest.searchDay(main, -1);
		ListView list = (ListView) main.findViewById(R.id.playback_search_listview);
		until(() -> list.getAdapter().getCount() > 0, 8000);
		return list;
	}

	/** Waits while the app's clock runs on with real time, as the player's time line needs. */
	private static void until(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		AppFlow.waitUntil(() -> {
			AppFlow.idle(50);
			return condition.getAsBoolean();
		}, timeoutMillis);
	}

	/** Where a row's file starts on the time line. */
	private static int px(ListView list, int row) {
		return TimeUtil.parseTimeToPx((DirInfo) list.getAdapter().getItem(row), list.getContext());
	}

	/** Taps a row and opens the player as the system does, with its surface made as soon as the screen exists. */
	private static Activity openRow(ListView list, int row) {
		list.performItemClick(null, row, 0);
		ActivityController<BackPlayerActivity> controller = Robolectric.buildActivity(BackPlayerActivity.class,
				shadowOf(MainActivity.instance).getNextStartedActivity()).create();
		AppFlow.surface((SurfaceView) controller.get().findViewById(R.id.backplayer_surface), 352, 288);
		Activity player = controller.start().postCreate(null).resume().visible().get();
		AppFlow.idle(2000);
		return player;
	}
}
