/*
 * Stores and reads device records in the DeviceInfoCloud table of a SQLite file under the
 * directory given by Common.getDBPath. Every method is static and synchronized, so all calls share
 * one class lock and run one at a time. Each method opens the database itself and closes it before
 * returning, so no connection is held between calls. Writes bind fields by name as text, but reads
 * map columns back by position in the order djLsh, p2p, pushType, devname, uuid, IP, domain,
 * userName, passwd, port, chnNum, online, photoPath, remark, p2ptype.
 */
package com.valbevan.vssmobile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDBManagerCloud {
	
	private static final String DB_NAME = "zeno_1_2.sqlite";
	private static final String TABLE_NAME = "DeviceInfoCloud";
	
	/**
	 * Joins the shared database directory and DB_NAME with a slash; for example, a directory of
	 * /data/x gives /data/x/zeno_1_2.sqlite, and openOrCreateDatabase creates the file there if it
	 * is absent.
	 */
	private static String getDBPath() {
		return Common.getInstance().getDBPath() + "/" + DB_NAME;
	}

	/**
	 * Inserts one row built from devInfo and returns true; a null devInfo opens nothing and
	 * returns false.
	 */
	public static synchronized boolean addItem(DeviceInfo devInfo) {
		boolean flag = false;
		if (devInfo != null) {
			String sqlString = null;
			Object[] bindArgs = null;
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
			Cursor cursor = db.query(TABLE_NAME, new String[] {"uuid"}, "uuid=?",
					new String[] {devInfo.getUuid()}, null, null, null);
			// The insert statement and its arguments are only built when the uuid query returns a
			// cursor, and that cursor's rows are not read before it is closed.
			if (cursor != null) {
				sqlString = "insert into " + TABLE_NAME + " (p2p,devName,uuid,IP,domain," +
						"userName,passwd,port,chnNum,online,photoPath,remark,p2ptype)";
				// p2ptype is appended to the SQL text as a literal from getP2PType instead of a
				// placeholder, so the twelve question marks line up with the twelve entries in
				// bindArgs.
				sqlString += "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,"
						+ devInfo.getP2PType() + ")";
				// Bind values follow the column list order exactly; String.valueOf turns each into
				// text, so an object getter returning null stores the text null rather than SQL
				// NULL.
				bindArgs = new Object[] {
						String.valueOf(devInfo.getIsP2P()),
						String.valueOf(devInfo.getDevname()),
						String.valueOf(devInfo.getUuid()),
						String.valueOf(devInfo.getIpaddr()),
						String.valueOf(devInfo.getDomain()),
						String.valueOf(devInfo.getUserName()),
						String.valueOf(devInfo.getPasswd()),
						String.valueOf(devInfo.getnPort()),
						String.valueOf(devInfo.getnChnNum()),
						String.valueOf(devInfo.getOnline()),
						String.valueOf(devInfo.getPhotoPath()),
						String.valueOf(devInfo.getRemark()) };
				cursor.close();
			}
			db.execSQL(sqlString, bindArgs);
			db.close();
			
			flag = true;
		}

		return flag;
	}

	/**
	 * Overwrites every listed column of the row whose djLsh equals devInfo.getDjLsh() and returns
	 * true even if no row matched; a null devInfo returns false.
	 */
	public static synchronized boolean updateItem(DeviceInfo devInfo) {
		boolean flag = false;
		if (devInfo != null) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

			String sqlString = "update " + TABLE_NAME + " set";
			sqlString += " p2p = ?";
			sqlString += ",devname = ?";
			sqlString += ",uuid = ?";
			sqlString += ",IP = ?";
			sqlString += ",domain = ?";
			sqlString += ",userName = ?";
			sqlString += ",passwd = ?";
			sqlString += ",port = ?";
			sqlString += ",chnNum = ?";
			sqlString += ",online = ?";
			sqlString += ",photoPath = ?";
			sqlString += ",remark = ?";
			sqlString += ",p2ptype = " + devInfo.getP2PType();
			sqlString += " where djLsh = ?";

			// Thirteen values: the twelve set columns in order, then djLsh last for the where
			// clause, passed as returned rather than through String.valueOf.
			Object[] bindArgs = new Object[] {
					String.valueOf(devInfo.getIsP2P()),
					String.valueOf(devInfo.getDevname()),
					String.valueOf(devInfo.getUuid()),
					String.valueOf(devInfo.getIpaddr()),
					String.valueOf(devInfo.getDomain()),
					String.valueOf(devInfo.getUserName()),
					String.valueOf(devInfo.getPasswd()),
					String.valueOf(devInfo.getnPort()),
					String.valueOf(devInfo.getnChnNum()),
					String.valueOf(devInfo.getOnline()),
					String.valueOf(devInfo.getPhotoPath()),
					String.valueOf(devInfo.getRemark()),
					devInfo.getDjLsh() };

			db.execSQL(sqlString, bindArgs);
			db.close();
			flag = true;
		}
		
		return flag;
	}

	/**
	 * Removes every row, since there is no where clause, and always returns true.
	 */
	public static synchronized boolean deleteItem() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		String sqlString = "delete from " + TABLE_NAME;

		db.execSQL(sqlString);
		db.close();
		
		return true;
	}

	/**
	 * Reads the row whose djLsh equals nId; because nId is an int, concatenating it yields a plain
	 * clause such as djLsh = 7.
	 */
	public static synchronized DeviceInfo getItem(int nId) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = db.query(TABLE_NAME, null, "djLsh = " + nId, null, null, null, null, null);

		// Starts from a fresh DeviceInfo, so no match returns this default object rather than
		// null, and with several matches the loop leaves the last row's values.
		DeviceInfo devInfo = new DeviceInfo();

		// i advances once per setter, so the setter order must match the table's column order; the
		// third column goes to pushType, which addItem and updateItem never write.
		while (cursor.moveToNext()) {
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));
		}

		cursor.close();
		db.close();

		return devInfo;
	}

	/**
	 * Returns the row with the largest djLsh by sorting descending and limiting the query to one
	 * row; an empty table gives a default DeviceInfo.
	 */
	public static synchronized DeviceInfo getRecentItem() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "djLsh DESC", "1");

		DeviceInfo devInfo = new DeviceInfo();

		while (cursor.moveToNext()) {
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));
		}

		cursor.close();
		db.close();

		return devInfo;
	}

	/**
	 * Matches devname through a bound parameter; String.valueOf turns a null name into the text
	 * null, which is then matched literally.
	 */
	public static synchronized DeviceInfo getItemByName(String strDevName) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = db.query(TABLE_NAME, null, "devname = ?", new String[] { String.valueOf(strDevName) },
				null, null, null, null);

		DeviceInfo devInfo = new DeviceInfo();

		while (cursor.moveToNext()) {
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));
		}

		cursor.close();
		db.close();

		return devInfo;
	}

	/**
	 * Same mapping and empty-result behaviour as getItemByName, but matches the uuid column.
	 */
	public static synchronized DeviceInfo getItemByUUID(String strUUID) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = db.query(TABLE_NAME, null, "uuid = ?", new String[] { String.valueOf(strUUID) },
				null, null, null, null);

		DeviceInfo devInfo = new DeviceInfo();

		while (cursor.moveToNext()) {
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));
		}

		cursor.close();
		db.close();

		return devInfo;
	}

	/**
	 * Returns every row in the order SQLite yields them, since no sort is given; an empty table
	 * gives an empty list.
	 */
	public static synchronized List<DeviceInfo> getDeivceInfoList() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

		List<DeviceInfo> items = new ArrayList<DeviceInfo>();
		while (cursor.moveToNext()) {
			// A new DeviceInfo per row keeps the list entries separate; reusing one object would
			// make every entry hold the last row.
			DeviceInfo devInfo = new DeviceInfo();
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));

			items.add(devInfo);
		}

		cursor.close();
		db.close();
		return items;
	}

	public static synchronized List<DeviceInfo> getP2PDeivceInfoList() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);

		// Keeps only rows whose p2p column is the text 1; for example, a row added when getIsP2P()
		// gives 1 is stored as '1' and matches.
		Cursor cursor = db.query(TABLE_NAME, null, "p2p = '1'", null, null, null, null, null);

		List<DeviceInfo> items = new ArrayList<DeviceInfo>();
		while (cursor.moveToNext()) {
			DeviceInfo devInfo = new DeviceInfo();
			int i = 0;
			devInfo.setDjLsh(cursor.getString(i++));
			devInfo.setIsP2P(cursor.getString(i++));
			devInfo.setPushType(cursor.getString(i++));
			devInfo.setDevname(cursor.getString(i++));
			devInfo.setUuid(cursor.getString(i++));
			devInfo.setIpaddr(cursor.getString(i++));
			devInfo.setDomain(cursor.getString(i++));
			devInfo.setUserName(cursor.getString(i++));
			devInfo.setPasswd(cursor.getString(i++));
			devInfo.setnPort(cursor.getString(i++));
			devInfo.setnChnNum(cursor.getString(i++));
			devInfo.setOnline(cursor.getString(i++));
			devInfo.setPhotoPath(cursor.getString(i++));
			devInfo.setRemark(cursor.getString(i++));
			devInfo.setP2PType(cursor.getInt(i++));

			items.add(devInfo);
		}

		cursor.close();
		db.close();
		return items;
	}
}
