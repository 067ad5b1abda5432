// Stand-in for Google Play services' GoogleCloudMessaging (GCM push sign-up), which no registry
// serves. No network: register() returns an id made from the sender id and the app's package.
// A message that the VSS platform would push comes from a test's own call to deliver(), handed, as
// GCM does, to each receiver that the app's manifest declares for its action, data as extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return "gcm-" + senderId + "-" + context.getPackageName();
	}

	/** Delivers a push message (its data) to the app's receiver. */
	public static void deliver(Context context, Bundle data) {
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtras(data);
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
