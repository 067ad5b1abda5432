/*
 * Records which channels were open in live preview, in two tables of a SQLite file under the
 * directory from Common. Rows in the cloud table are keyed by uuid and channel number, and rows in
 * the local table by djLsh and channel number. Every method is static and synchronized on the
 * class, opens the file with openOrCreateDatabase and closes it before returning. The update
 * methods delete any matching pair and then insert it, so each pair is stored once. The read
 * methods take columns by position: 0 is the key and 1 is channelNum.
 */
package com.valbevan.vssmobile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.entity.RealPlayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时预览通道记录存储管理类
 * 
 */
public class RealPlayInfoDBManager {

	// 数据库路径根目录
	private static String getDBPath() {
		// Built again on each call from Common's directory plus the file name.
		return Common.getInstance().getDBPath() + "/" + DB_NAME;
	}

	// 数据库名称
	private static final String DB_NAME = "zeno_realplayinfo_1_0.sqlite";

	// 数据表名称
	private static final String TABLE_NAME_CLOUD = "cloud";
	private static final String TABLE_NAME_LOCAL = "local";

	synchronized static public boolean updateCloud(String uuid, int channelNum) {

		// Deleting first means saving ("A", 2) twice leaves one row. The nested call locks the
		// same class monitor, which Java allows to be entered again.
		deleteCloud(uuid, channelNum);

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		String sqlString;
		// channelNum is written into the SQL text as a number, while uuid is bound as the "?"
		// argument.
		sqlString = "insert into " + TABLE_NAME_CLOUD
				+ " (uuid,channelNum) VALUES (?," + channelNum
				+ ")";

		sqlDatabase.execSQL(sqlString, new Object[] { uuid });

		sqlDatabase.close();

		// Always true; the return value carries no result.
		return true;
	}

	synchronized static public boolean deleteCloud() {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		String sqlString;
		sqlString = "delete from " + TABLE_NAME_CLOUD;

		sqlDatabase.execSQL(sqlString);

		sqlDatabase.close();

		return true;
	}

	synchronized static public boolean deleteCloud(String uuid, int channelNum) {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);
		String where = "uuid=? and channelNum=?";
		// channelNum is passed as a string for binding, so 3 becomes "3".
		sqlDatabase.delete(TABLE_NAME_CLOUD, where, new String[] { uuid, channelNum + "" });
		sqlDatabase.close();
		return true;
	}

	synchronized static public boolean deleteCloud(String uuid) {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);
		String where = "uuid=?";
		// Removes every channel saved for this uuid.
		sqlDatabase.delete(TABLE_NAME_CLOUD, where, new String[] { uuid });
		sqlDatabase.close();
		return true;
	}

	synchronized static public List<RealPlayInfo> getCloud() {

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = sqlDatabase.query(TABLE_NAME_CLOUD, null, null, null,
				null, null, null, null);

		List<RealPlayInfo> recode = new ArrayList<RealPlayInfo>();

		// moveToNext starts before the first row, so each row is visited once, and an empty table
		// gives an empty list.
		while (cursor.moveToNext()) {
			RealPlayInfo record = new RealPlayInfo();
			record.setUuid(cursor.getString(0));
			record.setChannelNum(cursor.getInt(1));
			recode.add(record);
		}

		cursor.close();
		sqlDatabase.close();

		return recode;

	}

	/**
	 * Steps through the cloud cursor without reading it; the result is the cursor's row count.
	 */
	synchronized static public int getCursorCloud() {

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = sqlDatabase.query(TABLE_NAME_CLOUD, null, null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {

		}
		cursor.close();
		sqlDatabase.close();
		return cursor.getCount();

	}

	synchronized static public boolean updateLocal(String djLsh, int channelNum) {

		// Same delete-then-insert as updateCloud, here keyed by the djLsh string.
		deleteLocal(djLsh, channelNum);

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		String sqlString;
		sqlString = "insert into " + TABLE_NAME_LOCAL
				+ " (djLsh,channelNum) VALUES " + "(?,"
				+ channelNum + ")";

		sqlDatabase.execSQL(sqlString, new Object[] { djLsh });

		sqlDatabase.close();

		return true;
	}

	synchronized static public boolean deleteLocal() {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		String sqlString;
		sqlString = "delete from " + TABLE_NAME_LOCAL;

		sqlDatabase.execSQL(sqlString);

		sqlDatabase.close();

		return true;
	}

	synchronized static public boolean deleteLocal(String djlsh, int channelNum) {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);
		String where = "djLsh=? and channelNum=?";
		sqlDatabase.delete(TABLE_NAME_LOCAL, where,
				new String[] { djlsh, channelNum + "" });
		sqlDatabase.close();
		return true;
	}

	synchronized static public boolean deleteLocal(String djlsh) {
		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);
		String where = "djLsh=?";
		// Removes every channel saved for this djLsh.
		sqlDatabase.delete(TABLE_NAME_LOCAL, where, new String[] { djlsh });
		sqlDatabase.close();
		return true;
	}

	synchronized static public List<RealPlayInfo> getLocal() {

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = sqlDatabase.query(TABLE_NAME_LOCAL, null, null, null,
				null, null, null, null);

		List<RealPlayInfo> recode = new ArrayList<RealPlayInfo>();

		while (cursor.moveToNext()) {
			RealPlayInfo record = new RealPlayInfo();
			// djLsh is bound as a string when saved but read here as an int.
			record.setDjLsh(cursor.getInt(0));
			record.setChannelNum(cursor.getInt(1));
			recode.add(record);
		}

		cursor.close();
		sqlDatabase.close();

		return recode;

	}

	/**
	 * Same as getCursorCloud, but counts the local table.
	 */
	synchronized static public int getCursorLocal() {

		SQLiteDatabase sqlDatabase = SQLiteDatabase
				.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = sqlDatabase.query(TABLE_NAME_LOCAL, null, null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {

		}

		cursor.close();
		sqlDatabase.close();

		return cursor.getCount();

	}
}
