/*
 * Tests push messages as they reach MainActivity. A JPush delivery after sign-in marks the event
 * tab unread and posts a notification, and opening that notification's intent lands on the event
 * tab and reloads its alarms. A GCM delivery with no stored account produces a notification that
 * asks the user to sign in first. Both tests read the notification's intent through
 * notificationIntent.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

/** Job 6: a push message, its notification and MainActivity opened from it. */
@RunWith(AppTestRunner.class)
public class MainActivityPushTest {

	/**
	 * Returns the intent saved in the first posted notification's content PendingIntent; if
	 * nothing was posted, get(0) throws.
	 */
	private static Intent notificationIntent(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void aPushMessageMarksUnreadAndItsNotificationOpensTheEventTab() {
		MainActivity main = MainActivityTest.signIn();
		Bundle message = new Bundle();
		message.putString("devicesn", "MN0001");
		// Idling the looper afterwards lets the app handle the message on the main thread before
		// the checks run.
		JPushInterface.deliver(main, message);
		AppFlow.idle(0);
		assertTrue(Profile.getInstance(main).getHasUnread());
		assertEquals(R.drawable.main_event_default_unread, MainActivityTest.icon(main, R.id.main_tab_btn03));

		Intent intent = notificationIntent(main);
		assertEquals("notification", intent.getAction());
		assertEquals("MN0001", intent.getStringExtra("devicesn"));
		// opened as a new process would be, before the home list has signed in again
		Constants.token = "";
		// The app's clock is not advanced here, so the event tab must be chosen from the intent
		// alone.
		MainActivity opened = (MainActivity) AppFlow.open(intent);
		assertEquals("MN0001", Profile.getInstance(opened).getDevicesn());
		assertTrue(Constants.isEventShown);
		assertEquals(R.drawable.main_event_selected_unread, MainActivityTest.icon(opened, R.id.main_tab_btn03));
		// The alarm list loads only after the home list signs in again, which can take up to 30 s
		// of real time.
		AppFlow.waitUntil(() -> MainActivityTest.events(opened) == 1, 30000);
		assertTrue(Common.getInstance().getEventFragment().isVisible());
	}

	@Test
	public void aNotificationWithoutAnAccountAsksToSignIn() {
		// Resets the server with no accounts or devices.
		AppFlow.server();
		Context context = RuntimeEnvironment.getApplication();
		LoginDBManager.getInstance(context).deleteAccount(1);
		Bundle data = new Bundle();
		data.putString("devicesn", "VV0001");
		// No looper run is needed before reading the notification, since the open call below
		// follows directly.
		GoogleCloudMessaging.deliver(context, data);
		MainActivity opened = (MainActivity) AppFlow.open(notificationIntent(context));
		assertTrue(ShadowToast.showedToast(opened.getString(R.string.sync_login_first)));
		assertTrue(Common.getInstance().getEventFragment().isVisible());
		assertEquals("VV0001", Profile.getInstance(opened).getDevicesn());
	}
}
