/*
 * One table with one row per key. Callers query a key, then add the row with addMethod when the
 * cursor is empty or update it with modMethod when a row exists. The file is qbz.db, schema
 * version 1.
 */
package com.obmezo.qbz.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 列表页缓存：每个栏目（catid，论坛栏目为 catid+"b"）一行，存最近一次的返回结果和时间（秒）。
 */
public class MyDataBase extends SQLiteOpenHelper {
	private static final String TABLE = "listcache";

	public MyDataBase(Context context) {
		super(context, "qbz.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key on catid allows only one row per key.
		db.execSQL("CREATE TABLE " + TABLE + " (catid TEXT PRIMARY KEY, result TEXT, uptime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table only holds cached results, so an upgrade discards them and recreates an empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 结果有 result、uptime 两列，没有缓存时为空 */
	public Cursor query(String key) {
		// The caller owns the returned Cursor and has to close it.
		return getReadableDatabase().query(TABLE, new String[] { "result", "uptime" }, "catid=?",
				new String[] { key }, null, null, null);
	}

	public void addMethod(String key, String result, String time) {
		ContentValues cv = new ContentValues();
		cv.put("catid", key);
		cv.put("result", result);
		cv.put("uptime", time);
		// An insert for a key that already has a row is rejected by the primary key, and insert
		// returns -1, so existing keys must go through modMethod.
		getWritableDatabase().insert(TABLE, null, cv);
	}

	public void modMethod(String key, String result, String time) {
		ContentValues cv = new ContentValues();
		cv.put("result", result);
		cv.put("uptime", time);
		// An update for a missing key changes no rows and inserts nothing.
		getWritableDatabase().update(TABLE, cv, "catid=?", new String[] { key });
	}
}
