// Stand-in for Google Play services' GoogleCloudMessaging (GCM push sign-up), which no registry
// serves. No network: register() returns an id made from the sender id and the app's package.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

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
}
