// Stand-in for the JPush SDK's JPushInterface (push sign-up): the SDK is served, but it needs its
// native libraries and its servers, which can't run here. No network:
// init() keeps a random registration id in the app's SharedPreferences, so it stays the same
// across launches; getRegistrationID() reads it ("" before the first init). A message that the MN
// cloud would push comes from a test's own call to deliver(), handed, as the SDK's service does, to
// each receiver that the app's manifest declares for the SDK's action.
package cn.jpush.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_ID = "registration_id";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_ID)) {
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}

	/** Delivers a push message (its extras) to the app's receiver. */
	public static void deliver(Context context, Bundle extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName()).putExtras(extras);
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
