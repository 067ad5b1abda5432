/*
 * Stores one push flag per device uuid in its own push.db. A SQLiteOpenHelper creates the table on
 * first use. One process-wide instance serves all callers. Each synchronized method opens the
 * database, does a single query or write, and closes it again.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Push flag per device uuid in push.db: 0 means push is on, 1 off.
 */
public class PushDBManager {

	private static final String DB_NAME = "push.db";

	private static final int VERSION = 1;

	private static final String TABLE_NAME = "push";

	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ "(uuid varchar(20) primary key," + "push integer)";

	private static PushDBManager pdb;

	private MyOpenHelper mHelper;

	/**
	 * The context given on the first call is kept for the life of the process.
	 */
	public static PushDBManager getInstance(Context context) {
		if (pdb == null) {
			pdb = new PushDBManager(context);
		}
		return pdb;
	}

	private PushDBManager(Context context) {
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

	/**
	 * A device with no row reads as 1 (push off).
	 */
	public synchronized int getPush(String uuid) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// String.valueOf turns a null uuid into the text "null", so the query still binds and
		// looks for that text.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "push" }, "uuid=?",
				new String[] { String.valueOf(uuid) }, null, null, null);

		int push = 1;
		if (cursor.moveToFirst()) {
			push = cursor.getInt(0);
		}

		cursor.close();
		db.close();
		return push;
	}

	public synchronized void updatePush(String uuid, int push) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("push", push);
		// uuid is the primary key, so replace overwrites an existing row for the device instead of
		// adding a second one.
		db.replace(TABLE_NAME, null, values);
		db.close();
	}

	public synchronized void deleteDevice(String uuid) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "uuid=?", new String[] { String.valueOf(uuid) });
		db.close();
	}
}
