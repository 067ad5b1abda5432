package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cloud account and P2P state, kept in login.db under row ids (the app uses id 1). It has its own
 * helper because SplashActivity reads it before MainActivity runs DBManager.
 */
public class LoginDBManager {

	private static final String DB_NAME = "login.db";

	private static final int VERSION = 1;

	private static final String TABLE_ACCOUNT = "account";

	/**
	 * State values: "1" devices come from p2p.db, "0" from the local device table, "-1" kept as is.
	 */
	private static final String TABLE_P2PSTATE = "p2pstate";

	private static final String CREATE_ACCOUNT = "create table if not exists " + TABLE_ACCOUNT
			+ "(id integer primary key," + "loginname varchar(20)," + "password varchar(20))";

	private static final String CREATE_P2PSTATE = "create table if not exists " + TABLE_P2PSTATE
			+ "(id integer primary key," + "state varchar(2))";

	private static LoginDBManager ldb;

	private MyOpenHelper mHelper;

	/**
	 * The context given on the first call is kept for the life of the process.
	 */
	public static LoginDBManager getInstance(Context context) {
		if (ldb == null) {
			ldb = new LoginDBManager(context);
		}
		return ldb;
	}

	private LoginDBManager(Context context) {
		mHelper = new MyOpenHelper(context);
	}

	private class MyOpenHelper extends SQLiteOpenHelper {
		public MyOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_ACCOUNT);
			db.execSQL(CREATE_P2PSTATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Never null: a missing row reads as "0", as on a fresh install.
	 */
	public synchronized String getP2PState(int id) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_P2PSTATE, new String[] { "state" }, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);

		String state = "0";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			state = cursor.getString(0);
		}

		cursor.close();
		db.close();
		return state;
	}

	public synchronized void updateP2PState(int id, String state) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("state", state);
		db.replace(TABLE_P2PSTATE, null, values);
		db.close();
	}

	/**
	 * Returns {login name, password}, or null when no account is stored under this id.
	 */
	public synchronized String[] getAccount(int id) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_ACCOUNT, new String[] { "loginname", "password" }, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);

		String[] account = null;
		if (cursor.moveToFirst()) {
			account = new String[] { cursor.getString(0), cursor.getString(1) };
		}

		cursor.close();
		db.close();
		return account;
	}

	/**
	 * Writes the account under id 1, replacing any stored one.
	 */
	public synchronized void updateAccount(String loginname, String password) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("loginname", loginname);
		values.put("password", password);
		db.replace(TABLE_ACCOUNT, null, values);
		db.close();
	}

	public synchronized void deleteAccount(int id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_ACCOUNT, "id=?", new String[] { String.valueOf(id) });
		db.close();
	}
}
