package com.valbevan.vssmobile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Receives an alarm pushed by JPush (MN devices) or GCM (VSS devices), both registered in the
 * manifest. The message names the device in its extra "devicesn". Marks the events unread, tells a
 * running MainActivity to show the unread icon, and posts a notification that opens MainActivity
 * on the event tab.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String devicesn = intent.getStringExtra("devicesn");
		Profile profile = Profile.getInstance(context);
		profile.setHasUnread(true);
		profile.flush();
		context.sendBroadcast(new Intent(MainActivity.TAG).setPackage(context.getPackageName()));

		Intent open = new Intent(context, MainActivity.class);
		open.setAction("notification");
		open.putExtra("devicesn", devicesn);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.main_event_default_unread)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(devicesn)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		// Android 8 shows no notification without a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("push");
		}
		manager.notify(0, builder.build());
	}
}
