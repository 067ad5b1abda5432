package com.valbevan.vssmobile.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.playview.BackPlayerActivity;

/** MN playback from the Playback tab: search through SDK action 106, play through PlaybackCtrl. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackFragmentTest {

	@Test
	public void mnSearchPlayPauseRecordSnapshot() throws Exception {
		Activity main = signInAndSearch("MN0001");
		ListView list = (ListView) main.findViewById(R.id.playback_search_listview);
		// The labels' default window, the whole day up to now: one file per clock hour from 00:00:00.
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
		assertEquals(hours, list.getAdapter().getCount());
		assertEquals("00:00:00", ((DirInfo) list.getAdapter().getItem(0)).getStartTime().split(" ")[1]);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		Activity player = openRow(main, list, hours - 1);
		View progress = player.findViewById(R.id.backplayer_progress);
		AppFlow.waitUntil(() -> progress.getVisibility() == View.GONE, 5000);
		// The recording's pictures, decoded on the native side, are drawn on the player's surface.
		AppFlow.waitUntil(() -> screen.getPixel(176, 144) != 0, 3000);
		// The player's time line holds the whole list, at the row opened.
		assertEquals(hours, ((java.util.List<?>) ReflectionHelpers.getField(player, "dirInfoList")).size());

		int pictures = new File(MediaManager.getPicturePath()).list().length;
		AppFlow.tap(player, R.id.backview_control_photo);
		AppFlow.waitUntil(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()), 3000);
		assertEquals(pictures + 1, new File(MediaManager.getPicturePath()).list().length);

		AppFlow.tap(player, R.id.backview_control_record);
		String name = ReflectionHelpers.getField(player, "strFileName");
		File h264 = new File(MediaManager.getVideoPath(), name + ".h264");
		Thread.sleep(250);
		AppFlow.tap(player, R.id.backview_control_pause);
		Thread.sleep(200);
		long paused = h264.length();
		Thread.sleep(400);
		assertEquals(paused, h264.length());
		AppFlow.tap(player, R.id.backview_control_play);
		AppFlow.waitUntil(() -> h264.length() > paused, 2000);
		AppFlow.tap(player, R.id.backview_control_record);
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(MediaManager.getVideoPath(), name + ".mp4").length() > paused);
	}

	/** Signs in with an MN device, picks it and its second channel on the Playback tab, and searches. */
	static Activity signInAndSearch(String sn) {
		AppFlow.server();
		server.StandInServer.addDevice(sn, "VN1", "Yard", 2, true);
		server.StandInServer.shareDevice(sn, "ann");
		AppFlow.account("ann", "secret1");
		Activity main = AppFlow.signIn("ann", "secret1");
		Spinner devices = (Spinner) main.findViewById(R.id.playback_search_device_spinner);
		AppFlow.waitUntil(() -> {
			AppFlow.tap(main, R.id.main_tab_layout02);
			return devices.getAdapter().getCount() == 2;
		}, 20000);
		devices.setSelection(1);
		AppFlow.idle(0);
		((Spinner) main.findViewById(R.id.playback_search_channel_spinner)).setSelection(2);
		AppFlow.idle(0);
		AppFlow.tap(main, R.id.playback_search_btn_text);
		ListView list = (ListView) main.findViewById(R.id.playback_search_listview);
		AppFlow.waitUntil(() -> list.getAdapter().getCount() > 0, 5000);
		return main;
	}

	/** Picks the day the given number of days from today on the Playback tab and searches it. */
	public static void searchDay(Activity main, int days) {
		AppFlow.tap(main, R.id.playback_search_day_text);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle(0);
		AppFlow.tap(main, R.id.playback_search_btn_text);
	}

	/** Searches tomorrow, which has no recordings: the search closes its dialog and says so. */
	public static void searchEmptyDay(Activity main) {
		searchDay(main, 1);
		Dialog searching = ShadowDialog.getLatestDialog();
		AppFlow.waitUntil(() -> !searching.isShowing()
				&& "No recordings found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 8000);
	}

	/** What the player last opened draws on its surface. */
	static Bitmap screen;

	/**
	 * Taps a row and opens the player as the system does, with its surface made as soon as the
	 * screen exists.
	 */
	static Activity openRow(Activity main, ListView list, int row) {
		list.performItemClick(null, row, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<BackPlayerActivity> controller = Robolectric.buildActivity(BackPlayerActivity.class, intent).create();
		screen = AppFlow.surface((SurfaceView) controller.get().findViewById(R.id.backplayer_surface), 352, 288);
		return controller.start().postCreate(null).resume().visible().get();
	}
}
