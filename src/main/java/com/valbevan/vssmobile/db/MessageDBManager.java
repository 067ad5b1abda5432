package com.valbevan.vssmobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Alarm messages in message.db, rows (_id, mediakey, num, extend) as MessageAdapter shows them.
 * mediakey is "<devicesn>_<channel>_<alarmtype>_<time>".
 */
public class MessageDBManager {

	private static final String DB_NAME = "message.db";

	private static final int VERSION = 1;

	private static final String TABLE_NAME = "message";

	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ "(_id integer primary key autoincrement," + "mediakey varchar(100),"
			+ "num varchar(4)," + "extend varchar(10))";

	private static MessageDBManager mdb;

	private MyOpenHelper mHelper;

	/**
	 * The context given on the first call is kept for the life of the process.
	 */
	public static MessageDBManager getInstance(Context context) {
		if (mdb == null) {
			mdb = new MessageDBManager(context);
		}
		return mdb;
	}

	private MessageDBManager(Context context) {
		mHelper = new MyOpenHelper(context);
	}

	private class MyOpenHelper extends SQLiteOpenHelper {
		public MyOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public synchronized void deleteMsg(int _id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "_id=?", new String[] { String.valueOf(_id) });
		db.close();
	}
}
