/*
 * Seeds two VSS alarm items and one MN message through StandInServer, lists them with the
 * EventFlow helpers, then taps rows to open EventDetailActivity. The first two taps check that a
 * tap clears the row's unread mark and that the detail screen shows the message text, time,
 * picture, channel mask and disk number. For the MN row, the cached thumbnail is deleted before
 * the tap, so its picture must be fetched again; its recording is then played and closed. A final
 * refresh checks that every listed event comes back with status "1".
 */
package com.valbevan.vssmobile.event;

import static com.valbevan.vssmobile.event.EventFlow.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.TimeUtil;

import P2P.ViESurfaceRenderer;
import server.StandInServer;

/** A row tap: mark read and the detail screen. (one class per sign-in: the app keeps its accounts in static state; native graphics draw the
 * RGB_565 frames of the alarm recording) */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailActivityTest {

	@Test
	public void rowTapMarksReadAndDetailShowsPictureChannelsDiskAndRecording() {
		signIn();
		// channelMask 5 is binary 101, so on the three-channel Yard device the detail list expects
		// items 1, 0, 1.
		StandInServer.addAlarmItem(item("v:a", "2026-03-01 01:00:00", "0", "260", "{\"data\":{\"channelMask\":5}}"));
		// diskNo 1 is expected to show as "2" on the detail screen.
		StandInServer.addAlarmItem(item("v:b", "2026-03-01 00:00:00", "1", "259", "{\"data\":{\"diskNo\":1}}"));
		StandInServer.putPicture("v:a_0.jpg", StandInServer.jpeg(0x00FF00));
		// The 50000-byte array goes where other tests pass null; the playback step below uses this
		// message.
		StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:00:00", StandInServer.jpeg(0xFF0000), new byte[50000]);
		openEvents(3);

		EventDetailActivity detail = tap(keys(events()).indexOf("v:a"));
		// row() binds a fresh view, so it reflects the read mark the tap just set.
		assertEquals(View.INVISIBLE, row(keys(events()).indexOf("v:a")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());
		assertEquals(main.getString(R.string.alarmPush_alarm_0x0104), text(detail, R.id.msg_activity_eventdetail));
		assertTrue(text(detail, R.id.time_activity_eventdetail).startsWith(TimeUtil.transTime("2026-03-01 01:00:00")));
		// picture() rounds the centre pixel to full channels, so the green JPEG reads as 0x00FF00.
		assertEquals(0x00FF00, picture(detail));
		ListView channels = (ListView) detail.findViewById(R.id.lv_activity_eventdetail);
		assertEquals(3, channels.getAdapter().getCount());
		assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(channels.getAdapter().getItem(0), channels.getAdapter().getItem(1), channels.getAdapter().getItem(2)));

		detail = tap(keys(events()).indexOf("v:b"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_diskNo_activity_eventdetail).getVisibility());
		assertEquals("2", text(detail, R.id.diskNo_activity_eventdetail));

		// J4: the MN picture comes from its own address, not from S3
		int mn = keys(events()).indexOf(events().stream().filter(e -> e.getP2PType() == Constants.P2PType_MN).findFirst().get().getMediakey());
		View mnRow = row(mn);
		File cached = new File(ThumbnailsManager.getThumbnailpath(events().get(mn).getMediakey() + "_0.png"));
		// Waits for the list to cache the thumbnail and pauses so the write finishes; deleting it
		// afterwards forces the detail screen to load the picture from the message itself.
		AppFlow.waitUntil(cached::exists, 20000);
		pause(1000);
		cached.delete();
		// The list position is mn + 1 because the pull header occupies position 0.
		lv.performItemClick(mnRow, mn + 1, mn + 1);
		detail = (EventDetailActivity) AppFlow.follow(main);
		assertEquals(0xFF0000, picture(detail));
		// Clearing the renderer's static bitmap makes the wait below pass only on a frame drawn by
		// this playback.
		ViESurfaceRenderer.bitmap = null;
		click(detail.findViewById(R.id.playback_activity_eventdetail));
		AppFlow.waitUntil(() -> ViESurfaceRenderer.bitmap != null, 20000);
		// the recording's address comes from the chosen region's MN host (SO: us.)
		assertTrue(((String) ReflectionHelpers.getField(detail, "MNAlarmRecordRealURL")).startsWith("http://us.cloud-relay.example/"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.eventAlarmRecordPlayer_singlesurface).getVisibility());
		// A second playback click returns to the still picture.
		click(detail.findViewById(R.id.playback_activity_eventdetail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_activity_eventdetail).getVisibility());

		// both marks reached the servers
		refresh(3);
		// Each status is "1" after re-listing from the servers, v:b having been seeded that way
		// and the other two marked by taps.
		for (int i = 0; i < 3; i++) assertEquals("1", events().get(i).getStatus());
	}
}
