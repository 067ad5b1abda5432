package com.valbevan.vssmobile.utils;

/**
 * Process-wide state and fixed values shared by the screens. Nothing here is persisted: Profile
 * and the databases keep what must survive a restart.
 */
public class Constants {

	/** VSS platform token, "" while no account is signed in */
	public static String token = "";
	public static String userName = "";
	public static String password = "";
	/** -1 no account, 0 internet view, 1 local view */
	public static int DefaultView = -1;
	/** the Event tab is the one showing */
	public static boolean isEventShown = false;
	/** the Event tab has not loaded yet */
	public static boolean isInit = true;

	// MN cloud session
	public static boolean MN_HaveNewChannelCover = false;
	public static String MN_timeToken = "";
	public static String MN_userid = "";
	public static String MN_username = "";
	public static String MN_session_Id = "";

	/** DeviceInfo.p2ptype values; 0 (the default) reads as VVNAT */
	public static final int P2PType_VVNAT = 0;
	public static final int P2PType_MN = 1;
	/** factory type whose frames carry an extended header and an 8-byte trailer */
	public static final int MN_FactorType_ZN = 1;

	/** decoder size, raised to 1280x720 on devices with more than 1 GB of RAM */
	public static int width = 352;
	public static int height = 288;

	/** path of the last recording started */
	public static String filepath = "";

	// Event tab filter: device, date "yyyy-MM-dd" and times "HH:mm"
	public static String devicesn = "";
	public static String date = "";
	public static String begin_time = "00:00";
	public static String end_time = "23:59";
}
