/*
 * Fills an ActivityManager.MemoryInfo through the system activity service and returns its totalMem
 * field, the device's RAM in bytes.
 */
package com.valbevan.vssmobile.utils;

import android.app.ActivityManager;
import android.content.Context;

public class FileSizeUtil {

	/**
	 * Total RAM of the device in bytes.
	 */
	public static long getTotalMemorySize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}
}
