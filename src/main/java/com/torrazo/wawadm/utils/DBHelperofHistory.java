/*
 * Keeps browsing history in a one-table SQLite database: add updates or inserts by URL, and query
 * reads rows newest first. open must run before add or query, because both use the db field it
 * sets.
 */
package com.torrazo.wawadm.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrazo.wawadm.domain.BookMark;

import java.util.ArrayList;

/**
 * 历史记录数据库
 */
public class DBHelperofHistory extends SQLiteOpenHelper {

	private static final String DB_NAME = "history.db";
	private static final String TABLE = "history";
	private SQLiteDatabase db;

	public DBHelperofHistory(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time holds milliseconds from System.currentTimeMillis, and query orders its results by
		// it.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	/**
	 * 添加历史，已有的url更新标题和时间
	 */
	public void add(String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("time", System.currentTimeMillis());
		// Rows matching url get the new title and time; a row is inserted only when none matched,
		// so repeat visits through add keep one row per URL.
		if (db.update(TABLE, values, "url = ?", new String[] { url }) == 0) {
			values.put("url", url);
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * 查询历史，新的在前；text为空时返回全部，否则返回url或标题包含text的记录
	 */
	public ArrayList<BookMark> query(String text) {
		ArrayList<BookMark> list = new ArrayList<BookMark>();
		Cursor c;
		if (text == null || "".equals(text)) {
			c = db.query(TABLE, new String[] { "title", "url" }, null, null, null, null, "time DESC");
		} else {
			// The backslash is escaped first so that the escapes added for % and _ are not
			// doubled; for 50%_off the pattern becomes %50\%\_off%.
			String like = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			c = db.query(TABLE, new String[] { "title", "url" },
					"url LIKE ? ESCAPE '\\' OR title LIKE ? ESCAPE '\\'",
					new String[] { like, like }, null, null, "time DESC");
		}
		while (c.moveToNext()) {
			list.add(new BookMark(c.getString(0), c.getString(1)));
		}
		c.close();
		return list;
	}
}
