package com.valbevan.vssmobile.event;

import static com.valbevan.vssmobile.event.EventFlow.*;
import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.entity.Event;

import server.StandInServer;

/** The Event tab filter dialog. (one class per sign-in: the app keeps its accounts in static state) */
@RunWith(AppTestRunner.class)
public class EventFilterTest {

	@Test
	public void filterNarrowsBothSourcesToDeviceChannelsDayAndTimes() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			signIn();
			StandInServer.addAlarmItem(item("v:in", "2026-03-01 01:30:00", "0", "260", ""));	// 10:30 in Tokyo
			StandInServer.addAlarmItem(item("v:out", "2026-03-01 10:30:00", "0", "260", ""));	// 19:30 in Tokyo
			StandInServer.addMNMessage("MN0001", 0, 1, "2026-03-01 10:10:00", StandInServer.jpeg(0xFF0000), null);
			StandInServer.addMNMessage("MN0001", 1, 1, "2026-03-01 10:20:00", StandInServer.jpeg(0xFF0000), null);
			StandInServer.addMNMessage("MN0001", 1, 1, "2026-03-01 12:00:00", StandInServer.jpeg(0xFF0000), null);
			openEvents(5);

			// VSS device, 2026-03-01 10:00 to 11:00 local: the DynamoDB query runs (J51) in UTC
			Dialog dialog = openFilter("Yard");
			click(dialog.findViewById(R.id.tv_time_query_dialog));
			click(dialog.findViewById(R.id.tv_date_query_dialog));
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			date.updateDate(2026, 2, 1);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			setTime(dialog, R.id.tv_end_query_dialog, 11, 0);
			setTime(dialog, R.id.tv_begin_query_dialog, 10, 0);
			confirm(dialog, "v:in");

			// MN device, channel 2 checked
			dialog = openFilter("Gate");
			check(dialog, 1);
			confirm(dialog, "2026-03-01 10:20:00");

			// a channel checked before the device is chosen again is no filter
			dialog = openFilter("Gate");
			check(dialog, 1);
			pick(dialog, "Gate");
			confirm(dialog, "2026-03-01 10:20:00", "2026-03-01 10:10:00");
			// Cancel drops the filters: the first pages are listed unfiltered, also by a later refresh (J55)
			dialog = openFilter("Gate");
			check(dialog, 1);
			confirm(dialog, "2026-03-01 10:20:00");
			dialog = openFilter("Gate");
			check(dialog, 1);
			click(dialog.findViewById(R.id.button_cancel_query_dialog));
			until(() -> events().size() == 5);
			refresh(5);
			dialog = openFilter("Gate");
			confirm(dialog, "2026-03-01 10:20:00", "2026-03-01 10:10:00");
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
