/*
 * Keeps a list of P2P devices in one SQLite table, reached through a SQLiteOpenHelper, where each
 * row has an autoincrement number djLsh and a device uuid. Callers share one instance from
 * getInstance. Every method takes the static lock, opens the database, does its work, closes the
 * database and then unlocks. The two insert methods add or change a row by uuid: an unknown uuid
 * gets a full new row, while a known uuid has only some columns rewritten. The read methods turn
 * each row into a DeviceInfo, mapping the isower integer 1 to true.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * p2p通道列表存储管理类
 */
public class P2PDBManger {

	/**
	 * The single shared instance, built on the first getInstance call and reused afterwards.
	 */
	static private P2PDBManger p2pDBmanger = null;

	/**
	 * Passed to the helper as the schema version. onUpgrade is empty, so a higher number would
	 * leave an existing table and its rows as they are.
	 */
	private static int VERSION = 1;// 数据库版本
	private static final String DB_NAME = "p2p.db"; // 数据库文件名
	private static final String TABLE_NAME = "p2pdevice";// 本地设备表名

	private MyOpenHelper myHelper;

	/**
	 * Static lock held by every method here, so these methods run one at a time even though the
	 * two UUID methods are not synchronized.
	 */
	private static Lock _Lock = new ReentrantLock();

	private P2PDBManger(Context context) {

		// Creating the helper does not open the file; it is opened, and created if needed, by the
		// first getWritableDatabase or getReadableDatabase call.
		myHelper = new MyOpenHelper(context);
	}

	/**
	 * 获取管理类单例
	 */
	static public P2PDBManger getInstance(Context context) {

		// Only the context from the first call is used; later calls get the same instance whatever
		// context they pass.
		if (p2pDBmanger == null) {
			p2pDBmanger = new P2PDBManger(context);
		}
		return p2pDBmanger;
	}

	/**
	 * djLsh is AUTOINCREMENT, so SQLite never hands out a number again, even after rows are
	 * deleted. isower holds 0 or 1, while online and p2p are text columns.
	 */
	private static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + "(" + "djLsh integer primary key autoincrement," // 流水号
			+ "p2p varchar(1)," // 是否是p2p
			+ "pushType varchar(1)," // 推送类型
			+ "devname varchar(20)," // 设备名称
			+ "uuid varchar(8)," // p2p序列号
			+ "userName varchar(20)," // 用户名
			+ "passwd varchar(20)," // 密码
			+ "chnNum varchar(2)," // 通道个数
			+ "online varchar(1)," // 是否在线
			+ "photoPath varchar(20)," // 设备头像路径
			+ "remark varchar(20)," + "p2ptype integer," + "isower integer)";

	/**
	 * 数据库打开辅助类
	 */
	private class MyOpenHelper extends SQLiteOpenHelper {
		public MyOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist, so the table is created once.
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	/**
	 * 删除所有信息
	 */
	synchronized public void deleteAll() {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		// A null where clause removes every row, but the autoincrement counter is kept, so later
		// rows still get higher djLsh values.
		db.delete(TABLE_NAME, null, null);
		db.close();
		_Lock.unlock();
	}

	/**
	 * 函数功能：p2p - 根据uuid添加或修改设备信息
	 */
	synchronized public void insertDevice(DeviceInfo dv) {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();

		// 检查uuid是否存在
		boolean exist = false;
		// Whether a row with this uuid already exists decides below between insert and update.
		Cursor cs = db.query(TABLE_NAME, new String[] { "uuid" }, "uuid=?",
				new String[] { dv.getUuid() }, null, null, null);
		// If the query gives no cursor, the database is closed and nothing is written.
		if (cs != null) {
			if (cs.moveToFirst()) {
				exist = true;
			}
			cs.close();

			// New uuid: every column except djLsh is filled, including online, p2p and p2ptype.
			if (exist == false) {
				ContentValues values = new ContentValues();
				values.put("devname", dv.getDevname());
				values.put("uuid", dv.getUuid());
				values.put("passwd", dv.getPasswd());
				values.put("online", dv.getOnline());
				values.put("userName", dv.getUserName());
				values.put("p2p", dv.getIsP2P());
				values.put("chnNum", dv.getnChnNum());
				values.put("p2ptype", dv.getP2PType());
				values.put("photoPath", dv.getPhotoPath());
				values.put("isower", dv.getIsOwn() ? 1 : 0);

				db.insert(TABLE_NAME, null, values);
			} else {
				// Known uuid: only these six columns change, so the stored online, p2p and p2ptype
				// values stay. Every row with this uuid is updated.
				ContentValues values = new ContentValues();
				values.put("chnNum", dv.getnChnNum());
				values.put("devname", dv.getDevname());
				values.put("passwd", dv.getPasswd());
				values.put("userName", dv.getUserName());
				values.put("photoPath", dv.getPhotoPath());
				values.put("isower", dv.getIsOwn() ? 1 : 0);
				db.update(TABLE_NAME, values, "uuid=?",
						new String[] { dv.getUuid() });
			}
		}

		db.close();
		_Lock.unlock();
	}

	/**
	 * 
	 * P2P - 根据设备流水号删除对应的设备信息
	 * 
	 */
	synchronized public void deleteDevice(int djlsh) {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();

		// The number is written straight into the where clause; if no row has it, nothing is
		// deleted.
		String deleteSql = "djLsh=" + djlsh;
		db.delete(TABLE_NAME, deleteSql, null);

		db.close();
		_Lock.unlock();
	}

	/**
	 * 函数功能：p2p - 根据设备流水号更新设备信息中的在线状态
	 * 
	 * 参数：设备信息
	 */
	synchronized public void updateOnline(DeviceInfo dv) {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("online", dv.getOnline());
		// Only the online column is rewritten, on the row whose djLsh matches the device's number.
		db.update(TABLE_NAME, values, "djLsh=" + Integer.valueOf(dv.getDjLsh()), null);
		db.close();
		_Lock.unlock();
	}

	/**
	 * 函数功能：p2p - 根据设备流水号更新设备信息中得设备名称
	 * 
	 * 参数：设备信息
	 */
	synchronized public void updateDeviceName(DeviceInfo dv) {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("devname", dv.getDevname());
		// Only devname changes; all other columns of the row keep their values.
		db.update(TABLE_NAME, values, "djLsh=" + Integer.valueOf(dv.getDjLsh()), null);
		db.close();
		_Lock.unlock();
	}

	/**
	 * Stores an int in the text column online. For example, 1 is read back by the list methods as
	 * the string "1".
	 */
	synchronized public void updateOnlineByDjlsh(int djlsh, int online) {
		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("online", online);
		db.update(TABLE_NAME, values, "djLsh=" + djlsh, null);
		db.close();
		_Lock.unlock();
	}

	/**
	 * 函数功能：p2p - 获取数据库中所有的设备信息
	 * 
	 * 返回：设备信息列表
	 */
	synchronized public List<DeviceInfo> getP2PDeviceList() {
		List<DeviceInfo> listDevice = new ArrayList<DeviceInfo>();
		DeviceInfo device = null;
		_Lock.lock();
		SQLiteDatabase db = myHelper.getReadableDatabase();
		// No ordering is given, so rows come back in whatever order SQLite returns them.
		Cursor cs = db.query(TABLE_NAME, null, null, null, null, null, null);

		if (cs != null) {
			if (cs.moveToFirst()) {
				do {
					device = new DeviceInfo();
					// djLsh is read as an int and turned into a string, so row 7 becomes "7".
					device.setDjLsh("" + cs.getInt(cs.getColumnIndex("djLsh")));
					device.setIsP2P(cs.getString(cs.getColumnIndex("p2p")));
					device.setDevname(cs.getString(cs.getColumnIndex("devname")));
					device.setUuid(cs.getString(cs.getColumnIndex("uuid")));
					device.setUserName(cs.getString(cs
							.getColumnIndex("userName")));
					device.setPasswd(cs.getString(cs.getColumnIndex("passwd")));
					device.setnChnNum(cs.getString(cs.getColumnIndex("chnNum")));
					device.setOnline(cs.getString(cs.getColumnIndex("online")));
					device.setP2PType(cs.getInt(cs.getColumnIndex("p2ptype")));
					device.setPhotoPath(cs.getString(cs
							.getColumnIndex("photoPath")));
					// Any value other than 1, including 0, gives false.
					device.setIsOwn(cs.getInt(cs.getColumnIndex("isower")) == 1 ? true
							: false);
					listDevice.add(device);
				} while (cs.moveToNext());
			}

			cs.close();
		}
		db.close();
		_Lock.unlock();
		// An empty table gives an empty list, never null.
		return listDevice;
	}

	/**
	 * 函数功能：p2p - 获取流水号最大的设备流水号
	 * 
	 * 返回：最大流水号
	 */
	synchronized public int getRecentDjlsh() {
		// Returned as is when the table has no rows.
		int djlsh = -1;
		_Lock.lock();
		SQLiteDatabase db = myHelper.getReadableDatabase();

		// Descending order with limit "1" returns only the highest djLsh. For rows 3, 5 and 9 the
		// result is 9, which is the newest row because the numbers only grow.
		Cursor cs = db.query(TABLE_NAME, new String[] { "djLsh" }, null, null,
				null, null, "djLsh DESC", "1");

		if (cs.moveToFirst()) {
			djlsh = cs.getInt(cs.getColumnIndex("djLsh"));
		}
		cs.close();

		db.close();

		_Lock.unlock();
		return djlsh;
	}

	/**
	 * 函数功能：p2p - 添加或修改设备信息
	 * 
	 * 参数：设备信息列表
	 */
	synchronized public void insertDeviceList(List<DeviceInfo> deviceList) {

		_Lock.lock();
		// One database handle is opened for the whole list. Each device follows the same
		// add-or-update rule as insertDevice.
		SQLiteDatabase db = myHelper.getWritableDatabase();

		DeviceInfo dv = null;

		// An empty list opens and closes the database without writing anything. If a uuid appears
		// twice, the first entry inserts a row and the second overwrites that row's six update
		// columns, so the last entry wins.
		for (int i = 0; i < deviceList.size(); i++) {

			dv = deviceList.get(i);
			boolean exist = false;
			Cursor cs = db.query(TABLE_NAME, new String[] { "uuid" }, "uuid=?",
					new String[] { dv.getUuid() }, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					exist = true;
				}
				cs.close();

				if (exist == false) {
					ContentValues values = new ContentValues();
					values.put("devname", dv.getDevname());
					values.put("passwd", dv.getPasswd());
					values.put("online", dv.getOnline());
					values.put("uuid", dv.getUuid());
					values.put("userName", dv.getUserName());
					values.put("p2p", dv.getIsP2P());
					values.put("chnNum", dv.getnChnNum());
					values.put("p2ptype", dv.getP2PType());
					values.put("photoPath", dv.getPhotoPath());
					values.put("isower", dv.getIsOwn() ? 1 : 0);

					db.insert(TABLE_NAME, null, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("chnNum", dv.getnChnNum());
					values.put("devname", dv.getDevname());
					values.put("passwd", dv.getPasswd());
					values.put("userName", dv.getUserName());
					values.put("photoPath", dv.getPhotoPath());
					values.put("isower", dv.getIsOwn() ? 1 : 0);
					db.update(TABLE_NAME, values, "uuid=?",
							new String[] { dv.getUuid() });
				}
			}

		}

		db.close();
		_Lock.unlock();
	}

	/**
	 * 函数功能：p2p - 通过设备流水号获取设备信息
	 * 
	 * 参数：设备流水号
	 * 
	 * 返回：设备信息
	 */
	synchronized public DeviceInfo getDevice(int djLsh) {

		_Lock.lock();
		SQLiteDatabase db = myHelper.getReadableDatabase();

		DeviceInfo device = null;

		// At most one row can match, because djLsh is the primary key.
		Cursor cs = db.query(TABLE_NAME, null, "djLsh=" + djLsh, null, null,
				null, null);

		if (cs != null) {
			if (cs.moveToFirst()) {
				device = new DeviceInfo();
				device.setDjLsh("" + cs.getInt(cs.getColumnIndex("djLsh")));
				device.setIsP2P(cs.getString(cs.getColumnIndex("p2p")));
				device.setDevname(cs.getString(cs.getColumnIndex("devname")));
				device.setUuid(cs.getString(cs.getColumnIndex("uuid")));
				device.setUserName(cs.getString(cs.getColumnIndex("userName")));
				device.setPasswd(cs.getString(cs.getColumnIndex("passwd")));
				device.setnChnNum(cs.getString(cs.getColumnIndex("chnNum")));
				device.setOnline(cs.getString(cs.getColumnIndex("online")));
				device.setP2PType(cs.getInt(cs.getColumnIndex("p2ptype")));
				device.setPhotoPath(cs.getString(cs
						.getColumnIndex("photoPath")));
				device.setIsOwn(cs.getInt(cs.getColumnIndex("isower")) == 1 ? true
						: false);
			}

			cs.close();
		}
		db.close();
		_Lock.unlock();

		// Null when no row has the given number.
		return device;
	}

	/**
	 * 函数功能：p2p - 根据uuid查询对应的设备是否存在
	 * 
	 * 参数：uuid
	 * 
	 * 返回：p2p通道是否存在
	 */
	public boolean getDeviceByUUID(String UUID) {

		boolean success = false;

		_Lock.lock();
		SQLiteDatabase db = myHelper.getReadableDatabase();

		// True when at least one row has this uuid.
		Cursor cs = db.query(TABLE_NAME, null, "uuid=?", new String[] { UUID },
				null, null, null);

		if (cs.moveToFirst()) {
			success = true;
		}
		cs.close();

		db.close();
		_Lock.unlock();
		return success;
	}

	/**
	 * 函数功能：p2p - 根据设备的UUID删除对应的设备信息
	 * 
	 * 参数：uuid编码
	 */
	public void deleteDeviceByUUID(String UUID) {

		_Lock.lock();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		// Removes every row with this uuid, whatever its djLsh.
		db.delete(TABLE_NAME, "uuid=?", new String[] { UUID });
		db.close();
		_Lock.unlock();
	}
}
