package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the local device table DeviceInfo, in the same file and with the same
 * columns as DeviceInfoDBManagerCloud's table (DBManager creates both). Each call opens the file
 * and closes it before returning; all methods lock on the class.
 */
public class DeviceInfoDBManager {

	private static final String DB_NAME = "zeno_1_2.sqlite";
	private static final String TABLE_NAME = "DeviceInfo";

	private static String getDBPath() {
		return Common.getInstance().getDBPath() + "/" + DB_NAME;
	}

	/**
	 * Every column except djLsh, which the table numbers itself.
	 */
	private static ContentValues toValues(DeviceInfo devInfo) {
		ContentValues values = new ContentValues();
		values.put("p2p", devInfo.getIsP2P());
		values.put("pushType", devInfo.getPushType());
		values.put("devName", devInfo.getDevname());
		values.put("uuid", devInfo.getUuid());
		values.put("IP", devInfo.getIpaddr());
		values.put("domain", devInfo.getDomain());
		values.put("userName", devInfo.getUserName());
		values.put("passwd", devInfo.getPasswd());
		values.put("port", devInfo.getnPort());
		values.put("chnNum", devInfo.getnChnNum());
		values.put("online", devInfo.getOnline());
		values.put("photoPath", devInfo.getPhotoPath());
		values.put("remark", devInfo.getRemark());
		values.put("p2ptype", devInfo.getP2PType());
		return values;
	}

	/**
	 * Columns are read by position, in the table's order: djLsh, p2p, push type, devName, uuid,
	 * IP, domain, userName, passwd, port, chnNum, online, photoPath, remark, p2ptype.
	 */
	private static DeviceInfo readItem(Cursor cursor) {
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
		return devInfo;
	}

	/**
	 * Returns false only for a null device.
	 */
	public static synchronized boolean addItem(DeviceInfo devInfo) {
		if (devInfo == null) {
			return false;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		db.insert(TABLE_NAME, null, toValues(devInfo));
		db.close();
		return true;
	}

	/**
	 * Matches the row by djLsh. Returns false only for a null device.
	 */
	public static synchronized boolean updateItem(DeviceInfo devInfo) {
		if (devInfo == null) {
			return false;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		db.update(TABLE_NAME, toValues(devInfo), "djLsh = ?", new String[] { devInfo.getDjLsh() });
		db.close();
		return true;
	}

	public static synchronized boolean deleteItem(int djLsh) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		db.delete(TABLE_NAME, "djLsh = ?", new String[] { String.valueOf(djLsh) });
		db.close();
		return true;
	}

	/**
	 * Sets online to isOn (1 when connected) on the row with this djLsh.
	 */
	public static synchronized boolean updateDeviceState(int djLsh, int isOn) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		ContentValues values = new ContentValues();
		values.put("online", String.valueOf(isOn));
		db.update(TABLE_NAME, values, "djLsh = ?", new String[] { String.valueOf(djLsh) });
		db.close();
		return true;
	}

	/**
	 * With no match this returns an empty DeviceInfo, never null.
	 */
	public static synchronized DeviceInfo getItem(int djLsh) {
		return getOne("djLsh = ?", String.valueOf(djLsh));
	}

	/**
	 * If several rows share the uuid, the last one read wins. With none, the result is an empty
	 * DeviceInfo.
	 */
	public static synchronized DeviceInfo getItemByUUID(String strUUID) {
		return getOne("uuid = ?", String.valueOf(strUUID));
	}

	private static DeviceInfo getOne(String where, String arg) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { arg }, null, null, null);

		DeviceInfo devInfo = new DeviceInfo();
		while (cursor.moveToNext()) {
			devInfo = readItem(cursor);
		}

		cursor.close();
		db.close();
		return devInfo;
	}

	/**
	 * The list is empty, not null, when the table is empty.
	 */
	public static synchronized List<DeviceInfo> getDeivceInfoList() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

		List<DeviceInfo> items = new ArrayList<DeviceInfo>();
		while (cursor.moveToNext()) {
			items.add(readItem(cursor));
		}

		cursor.close();
		db.close();
		return items;
	}
}
