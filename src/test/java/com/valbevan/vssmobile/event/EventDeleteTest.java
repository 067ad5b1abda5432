package com.valbevan.vssmobile.event;

import static com.valbevan.vssmobile.event.EventFlow.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.utils.Constants;

import server.StandInServer;

/** Deleting events from the detail screen and from a row. (one class per sign-in: the app keeps its accounts in static state) */
@RunWith(AppTestRunner.class)
public class EventDeleteTest {

	@Test
	public void detailAndRowDeleteRemoveOnServerAndFromList() {
		signIn();
		StandInServer.addAlarmItem(item("v:a", "2026-03-01 01:00:00", "0", "260", ""));
		StandInServer.addAlarmItem(item("v:b", "2026-03-01 00:00:00", "0", "260", ""));
		String m1 = StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:00:00", StandInServer.jpeg(0xFF0000), null);
		String m2 = StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 09:00:00", StandInServer.jpeg(0xFF0000), null);
		openEvents(4);

		// J57: a VSS delete from the detail screen leaves the list too
		EventDetailActivity detail = tap(keys(events()).indexOf("v:a"));
		click(detail.findViewById(R.id.delete_activity_eventdetail));
		AppFlow.waitUntil(() -> detail.isFinishing(), 20000);
		assertEquals(main.getString(R.string.toast_delete_success), ShadowToast.getTextOfLatestToast());
		AppFlow.waitUntil(() -> !keys(events()).contains("v:a"), 5000);

		// J56: the row's own delete
		row(keys(events()).indexOf(m1)).findViewById(R.id.delete_message_item_layout).performClick();
		AppFlow.waitUntil(() -> !keys(events()).contains(m1), 20000);
		assertEquals(Arrays.asList("v:b", m2), keys(events()));

		// a delete the server refuses (another phone removed it) is reported and the row stays
		HttpCenter.deleteMNDeviceAlarmMessage(m2, "", Constants.MN_userid);
		row(keys(events()).indexOf(m2)).findViewById(R.id.delete_message_item_layout).performClick();
		AppFlow.waitUntil(() -> main.getString(R.string.toast_delete_failed).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(Arrays.asList("v:b", m2), keys(events()));

		refresh(1);
		assertEquals(Arrays.asList("v:b"), keys(events()));
	}
}
