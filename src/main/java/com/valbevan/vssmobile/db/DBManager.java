package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.Common;

import java.io.File;

/**
 * Prepares the database directory and the files that SettingDBManager, RealPlayInfoDBManager,
 * DeviceInfoDBManagerCloud and DeviceInfoDBManager open by path. Run once at start-up: it sets
 * Common's database directory and creates each missing table; existing tables and rows are kept.
 */
public class DBManager {

	private Context context;
	private SQLiteDatabase[] databases;

	// Column order matters: SettingDBManager reads by position 0-7.
	private static final String CREATE_SETTING = "create table if not exists Setting("
			+ "monitorAudio integer,alarmAudio integer,alarmContent integer,remote integer,"
			+ "stream integer,push integer,saveAlbum integer,mRealPlayInfo integer)";

	private static final String CREATE_CLOUD = "create table if not exists cloud("
			+ "uuid varchar(20),channelNum integer)";

	private static final String CREATE_LOCAL = "create table if not exists local("
			+ "djLsh integer,channelNum integer)";

	// Column order matters: the device managers read by position.
	private static final String DEVICE_COLUMNS = "(djLsh integer primary key autoincrement,"
			+ "p2p varchar(1),pushType varchar(1),devName varchar(20),uuid varchar(20),"
			+ "IP varchar(20),domain varchar(50),userName varchar(20),passwd varchar(20),"
			+ "port varchar(6),chnNum varchar(2),online varchar(1),photoPath varchar(20),"
			+ "remark varchar(20),p2ptype integer)";

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dir = context.getDatabasePath("x").getParentFile();
		dir.mkdirs();
		Common.getInstance().setDBPath(dir.getPath());

		SQLiteDatabase setting = open(dir, "zeno_setting_1_0.sqlite");
		setting.execSQL(CREATE_SETTING);
		// Exactly one row. 1 = on: monitor audio, alarm audio, alarm content and push; off: remote,
		// stream (0), save to album and remembering the live-view channels.
		if (DatabaseUtils.queryNumEntries(setting, "Setting") == 0) {
			ContentValues values = new ContentValues();
			values.put("monitorAudio", 1);
			values.put("alarmAudio", 1);
			values.put("alarmContent", 1);
			values.put("remote", 0);
			values.put("stream", 0);
			values.put("push", 1);
			values.put("saveAlbum", 0);
			values.put("mRealPlayInfo", 0);
			setting.insert("Setting", null, values);
		}

		SQLiteDatabase realPlay = open(dir, "zeno_realplayinfo_1_0.sqlite");
		realPlay.execSQL(CREATE_CLOUD);
		realPlay.execSQL(CREATE_LOCAL);

		SQLiteDatabase device = open(dir, "zeno_1_2.sqlite");
		device.execSQL("create table if not exists DeviceInfoCloud" + DEVICE_COLUMNS);
		device.execSQL("create table if not exists DeviceInfo" + DEVICE_COLUMNS);

		databases = new SQLiteDatabase[] { setting, realPlay, device };
	}

	public void closeDatabase() {
		if (databases != null) {
			for (SQLiteDatabase db : databases) {
				db.close();
			}
			databases = null;
		}
	}

	private static SQLiteDatabase open(File dir, String name) {
		return SQLiteDatabase.openOrCreateDatabase(new File(dir, name).getPath(), null);
	}
}
