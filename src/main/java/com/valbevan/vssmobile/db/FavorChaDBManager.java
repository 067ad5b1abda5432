/*
 * Keeps a list of favourite names in a one-table SQLite database that is opened through an
 * SQLiteOpenHelper and reached via one lazily created shared instance. The first time the database
 * file is created, the table is made and seeded with one default name from MainActivity.instance's
 * string resources, so that activity must exist before the first database access. Reads look up
 * columns by name, and every database method is synchronized on the shared instance.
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
import com.valbevan.vssmobile.entity.ChaFavorNameInfo;

import java.util.ArrayList;
import java.util.List;

public class FavorChaDBManager {
	
	private static FavorChaDBManager pdb;

	private static final String DB_NAME = "favorchalist.db";

	private static final int VERSION = 1;

	private static final String TABLE_NAME = "favorchalist";

	/**
	 * Set by the private constructor, which getInstance runs only while pdb is still null, so all
	 * calls share this one helper.
	 */
	private static MyOpenHelper mHelper;

	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ "(_id integer primary key autoincrement," + "favorname varchar(20)" + ")";

	public static FavorChaDBManager getInstance(Context context) {
		if (pdb == null) {
			pdb = new FavorChaDBManager(context);
		}
		return pdb;
	}

	private FavorChaDBManager(Context context) {
		mHelper = new MyOpenHelper(context);
	}

	private class MyOpenHelper extends SQLiteOpenHelper {
		public MyOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		/**
		 * Runs only when the database file does not yet exist, so the default row is seeded once,
		 * and deleteFavorCha or deleteFavorChaName can remove it for good.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);

			ContentValues values = new ContentValues();
			values.put("favorname", MainActivity.instance.getString(R.string.home_favdev_default));

			db.insert(TABLE_NAME, null, values);
		}

		/**
		 * Empty because VERSION is still 1, so no schema migration takes place here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public synchronized void deleteChaFavor(int id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		String sqlString = "delete from " + TABLE_NAME + " where " + "_id" + " = " + id;

		db.execSQL(sqlString);
		db.close();
	}

	/**
	 * Adds the name only when no row already holds it; a duplicate shows the alertMsg55 toast and
	 * leaves the table unchanged.
	 */
	public synchronized void insertfavDevname(ChaFavorNameInfo favchanameinfo) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		Cursor cursor = db.query(TABLE_NAME, new String[] { "favorname" }, "favorname=?",
				new String[] { favchanameinfo.getFavorname() }, null, null, null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				values.put("favorname", favchanameinfo.getFavorname());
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
	 * Returns the first row whose favorname matches, or null when none does.
	 */
	public synchronized ChaFavorNameInfo find(String favorname) {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where favorname=?",
				new String[] { favorname });

		ChaFavorNameInfo dfni = null;
		if (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("favorname"));
			int id = cursor.getInt(cursor.getColumnIndex("_id"));

			dfni = new ChaFavorNameInfo(name);
			dfni.setId(id);
		}

		cursor.close();
		return dfni;
	}

	/**
	 * Returns every row together with its _id, in the order SQLite yields them; an empty table
	 * gives an empty list.
	 */
	public synchronized List<ChaFavorNameInfo> getChaFavorNameInfoList() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

		List<ChaFavorNameInfo> items = new ArrayList<ChaFavorNameInfo>();
		while (cursor.moveToNext()) {
			ChaFavorNameInfo favchainfo = new ChaFavorNameInfo();
			favchainfo.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
			favchainfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			items.add(favchainfo);
		}

		cursor.close();
		db.close();
		return items;
	}

	/**
	 * Deletes every row that has this name, which can include the seeded default.
	 */
	public synchronized void deleteFavorChaName(String favorname) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "favorname=?", new String[] { favorname });
		db.close();
	}

	public synchronized void deleteFavorCha() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
