/*
 * Reads and writes the app settings as integer columns of the Setting table, in a SQLite file
 * under Common's directory. Each static synchronized method opens the file, runs one statement and
 * closes it.
 */
package com.valbevan.vssmobile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.entity.SettingInfo;

public class SettingDBManager {

	// 数据库路径根目录
	private static String getDBPath() {
		return Common.getInstance().getDBPath() + "/" + DB_NAME;
	}

	// 数据库名称
	private static final String DB_NAME = "zeno_setting_1_0.sqlite";

	// 数据表名称
	private static final String TABLE_NAME = "Setting";

	synchronized static public boolean updateItem(SettingInfo item) {

		// A null item returns false without opening the database.
		if (item == null) {
			return false;
		}

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		String sqlString;
		// There is no where clause, so every row in Setting gets these values. Each getter's value
		// is placed directly into the SQL text.
		sqlString = "update " + TABLE_NAME + " set";
		sqlString += " monitorAudio = " + item.getMonitorAudio();
		sqlString += ",alarmAudio = " + item.getAlarmAudio();
		sqlString += ",alarmContent = " + item.getAlarmContent();
		sqlString += ",remote = " + item.getRemote();
		sqlString += ",stream = " + item.getStream();
		sqlString += ",push = " + item.getAlarmPush();
		sqlString += ",saveAlbum = " + item.getSaveAlbum();
		sqlString += ",mRealPlayInfo = " + item.getmRealPlayInfo();

		sqlDatabase.execSQL(sqlString);

		sqlDatabase.close();

		return true;
	}

	synchronized static public SettingInfo getItem() {

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = sqlDatabase.query(TABLE_NAME, null, null, null, null,
				null, null, null);

		SettingInfo recode = null;
		// Each row replaces the last one read, so the final row's values are returned, and an
		// empty table gives null.
		while (cursor.moveToNext()) {
			recode = new SettingInfo();
			// Columns are read by position, 0 to 7, in the same order as the set list in
			// updateItem.
			recode.setMonitorAudio(cursor.getInt(0));
			recode.setAlarmAudio(cursor.getInt(1));
			recode.setAlarmContent(cursor.getInt(2));
			recode.setRemote(cursor.getInt(3));
			recode.setStream(cursor.getInt(4));
			recode.setAlarmPush(cursor.getInt(5));
			recode.setSaveAlbum(cursor.getInt(6));
			recode.setmRealPlayInfo(cursor.getInt(7));
		}

		cursor.close();
		sqlDatabase.close();

		return recode;
	}
}
