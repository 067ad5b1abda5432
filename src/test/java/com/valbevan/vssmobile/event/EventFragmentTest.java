package com.valbevan.vssmobile.event;

import static com.valbevan.vssmobile.event.EventFlow.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppFlow;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;

import server.StandInServer;

/** The Event tab list: pull to refresh, footer paging, unread marks. (one class per sign-in: the app keeps its accounts in static state) */
@RunWith(AppTestRunner.class)
public class EventFragmentTest {

	@Test
	public void refreshMergesBothSourcesThenFooterLoadsUntilAllLoaded() {
		signIn();
		// no events yet: the footer says so, also after the empty MN page
		openEvents(0);
		pause(1500);
		assertEquals(main.getString(R.string.p2refresh_footer_nodata), footerText());
		for (int i = 0; i < 6; i++) StandInServer.addAlarmItem(item("v:" + i, "2026-03-01 01:0" + i + ":00", i == 0 ? "1" : "0", "260", ""));
		// a record of a device that is not the account's is not listed
		Map<String, String> other = item("x:0", "2026-03-01 01:09:00", "0", "260", "");
		other.put("devicesn", "VSS0999");
		StandInServer.addAlarmItem(other);
		// a short MN page: MN paging is done, DynamoDB is not
		for (int i = 0; i < 4; i++) StandInServer.addMNMessage("MN0001", i % 2, 1, "2026-03-01 10:0" + i + ":00", StandInServer.jpeg(0xFF0000), null);
		refresh(9);
		List<Event> page = events();
		assertEquals(9, new HashSet<>(keys(page)).size());
		List<String> mnTimes = new ArrayList<>();
		for (Event e : page) if (e.getP2PType() == Constants.P2PType_MN) mnTimes.add(e.getAlarmtime());
		assertEquals(Arrays.asList("2026-03-01 10:03:00", "2026-03-01 10:02:00", "2026-03-01 10:01:00", "2026-03-01 10:00:00"), mnTimes);
		assertEquals(View.INVISIBLE, row(keys(page).indexOf("v:0")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());
		assertEquals(View.VISIBLE, row(keys(page).indexOf("v:1")).findViewById(R.id.layout_unread_message_item_layout).getVisibility());
		assertEquals(main.getString(R.string.p2refresh_end_click_load_more), footerText());

		// the next DynamoDB page holds the sixth record, the last one
		tapFooter();
		AppFlow.waitUntil(() -> events().size() == 10, 20000);
		assertEquals("v:5", keys(events()).get(9));
		pause(1500);
		assertEquals(main.getString(R.string.p2refresh_footer_load_all), footerText());
		tapFooter();
		assertEquals(main.getString(R.string.p2refresh_footer_load_all), ShadowToast.getTextOfLatestToast());
		assertEquals(10, events().size());

		// a new pull lists the first pages again, once each (J53)
		refresh(9);
		AppFlow.idle(2000);
		assertEquals(9, new HashSet<>(keys(events())).size());
		assertEquals(9, events().size());

		// the VSS device leaves the account; the home sync drops it and its old DynamoDB paging key is not followed (J52)
		HttpCenter.deleteDevice(Constants.token, "VSS0001");
		Common.getInstance().getMyDeviceListLayout().pullToRefreshListView();
		AppFlow.waitUntil(() -> P2PDBManger.getInstance(main).getP2PDeviceList().size() == 1, 20000);
		// a full first MN page; the next one is empty (J54: that ends MN paging)
		StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:04:00", StandInServer.jpeg(0xFF0000), null);
		refresh(5);
		tapFooter();
		pause(1500);
		assertEquals(main.getString(R.string.p2refresh_footer_load_all), footerText());
		ShadowToast.reset();
		tapFooter();
		assertEquals(main.getString(R.string.p2refresh_footer_load_all), ShadowToast.getTextOfLatestToast());
		assertEquals(5, events().size());
	}
}
