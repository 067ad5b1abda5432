/*
 * Keeps a list of favourite names in its own SQLite file, opened through an SQLiteOpenHelper that
 * is held by one lazily created shared instance. The first time the file is created, the table is
 * made and seeded with a default name read from MainActivity.instance, so that activity must
 * already be set. Inserts reject duplicate names, lookups map columns by name, and rows can be
 * removed by name, by _id or all at once.
 */
package com.valbevan.vssmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.entity.DevFavorNameInfo;

import java.util.ArrayList;
import java.util.List;

public class FavorDevDBManager {

	private static final String DB_NAME = "favordevlist.db";

	private static final int VERSION = 1;

	private static String TABLE_NAME = "favordevlist";

	/**
	 * Set by the private constructor, which getInstance runs only while pdb is null, so every call
	 * shares this helper.
	 */
	private static MyOpenHelper mHelper;

	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ "(_id integer primary key autoincrement," + "favorname varchar(20)" + ")";

	private static FavorDevDBManager pdb;

	public static FavorDevDBManager getInstance(Context context) {
		if (pdb == null) {
			pdb = new FavorDevDBManager(context);
		}
		return pdb;
	}

	private FavorDevDBManager(Context context) {
		mHelper = new MyOpenHelper(context);
	}

	private class MyOpenHelper extends SQLiteOpenHelper {
		public MyOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		/**
		 * Runs only when the database file is first created, so the default row is seeded once and
		 * is not restored after the deletes below remove it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);

			ContentValues values = new ContentValues();
			values.put("favorname", MainActivity.instance.getString(R.string.home_favdev_default));

			db.insert(TABLE_NAME, null, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * Inserts the name only when no row already holds it; otherwise it shows the alertMsg55 toast
	 * and writes nothing.
	 */
	public synchronized void insertfavDevname(DevFavorNameInfo favdevnameinfo) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		Cursor cursor = db.query(TABLE_NAME, new String[] { "favorname" }, "favorname=?",
				new String[] { favdevnameinfo.getFavorname() }, null, null, null);

		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				values.put("favorname", favdevnameinfo.getFavorname());
				db.insert(TABLE_NAME, null, values);
			} else {
				Toast.makeText(MainActivity.instance, R.string.alertMsg55, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			values.put("favorname", R.string.home_favdev_default);
			db.insert(TABLE_NAME, null, values);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Returns an empty DevFavorNameInfo rather than null when no row has that name; with a match,
	 * it fills in the first row's name and _id.
	 */
	public synchronized DevFavorNameInfo find(String favorname) {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where favorname=?",
				new String[] { favorname });

		DevFavorNameInfo dfni = new DevFavorNameInfo();
		if (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("favorname"));

			dfni.setFavorname(name);
			dfni.setId(id);
		}

		cursor.close();
		return dfni;
	}

	/**
	 * Returns every row and its _id in the order SQLite yields them, or an empty list for an empty
	 * table.
	 */
	public synchronized List<DevFavorNameInfo> getDevFavorNameInfoList() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

		List<DevFavorNameInfo> items = new ArrayList<DevFavorNameInfo>();
		while (cursor.moveToNext()) {
			DevFavorNameInfo favdevinfo = new DevFavorNameInfo();
			favdevinfo.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
			favdevinfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			items.add(favdevinfo);
		}

		cursor.close();
		db.close();
		return items;
	}

	/**
	 * String.valueOf turns a null name into the text null, so a null argument deletes only rows
	 * holding that literal text.
	 */
	public synchronized void deleteDevFavor(String name) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		db.delete(TABLE_NAME, "favorname = ?", new String[] { String.valueOf(name) });

		db.close();
	}

	/**
	 * Deletes by primary key; id is an int, so the built clause is a plain number such as _id = 3.
	 */
	public synchronized void deleteDevFavor(int id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		String sqlString = "delete from " + TABLE_NAME + " where " + "_id" + " = " + id;

		db.execSQL(sqlString);
		db.close();
	}

	/**
	 * Removes every row, including the seeded default.
	 */
	public synchronized void deleteFavorDev() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
