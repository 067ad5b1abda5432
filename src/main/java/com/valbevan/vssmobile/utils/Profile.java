package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in the SharedPreferences file "profile". Setters change the value
 * at once in memory; flush() writes everything to the file.
 */
public class Profile {

	private static final String PREFS_NAME = "profile";

	private static Profile instance = null;

	private Context appContext;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private int defaultView;
	private String registrationId;
	private boolean hasUnread;
	private String devicesn;
	private boolean isPasswordOn;
	private String lockPassword;
	private int h265;

	private Profile(Context context) {
		appContext = context.getApplicationContext();
		sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		defaultView = sp.getInt("defaultView", -1);
		registrationId = sp.getString("registrationId", "");
		hasUnread = sp.getBoolean("hasUnread", false);
		devicesn = sp.getString("devicesn", "");
		isPasswordOn = sp.getBoolean("isPasswordOn", false);
		lockPassword = sp.getString("lockPassword", "");
		h265 = sp.getInt("h265", 0);
	}

	/**
	 * One instance per application; a new application (as each Robolectric test has) reloads it.
	 */
	public static synchronized Profile getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new Profile(context);
		}
		return instance;
	}

	/**
	 * Writes every value set since the last flush.
	 */
	public synchronized void flush() {
		editor.commit();
	}

	/** -1 no account, 0 internet view, 1 local view */
	public int getDefaultView() {
		return defaultView;
	}

	public synchronized void setDefaultView(int defaultView) {
		this.defaultView = defaultView;
		editor.putInt("defaultView", defaultView);
	}

	/** GCM registration id, "" until registered */
	public String getRegistrationId() {
		return registrationId;
	}

	public synchronized void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
		editor.putString("registrationId", registrationId);
	}

	public boolean getHasUnread() {
		return hasUnread;
	}

	public synchronized void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
		editor.putBoolean("hasUnread", hasUnread);
	}

	/** serial of the device named by the last notification opened */
	public String getDevicesn() {
		return devicesn;
	}

	public synchronized void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
		editor.putString("devicesn", devicesn);
	}

	/** app lock on */
	public boolean getIsPasswordOn() {
		return isPasswordOn;
	}

	public synchronized void setIsPasswordOn(boolean isPasswordOn) {
		this.isPasswordOn = isPasswordOn;
		editor.putBoolean("isPasswordOn", isPasswordOn);
	}

	/** app lock password */
	public String getLockPassword() {
		return lockPassword;
	}

	public synchronized void setLockPassword(String lockPassword) {
		this.lockPassword = lockPassword;
		editor.putString("lockPassword", lockPassword);
	}

	/** 1 = H.265 decoding on */
	public int getH265() {
		return h265;
	}

	public synchronized void setH265(int h265) {
		this.h265 = h265;
		editor.putInt("h265", h265);
	}
}
