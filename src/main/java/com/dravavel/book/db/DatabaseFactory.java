/*
 * Lazily opens one shared writable database. setContext must run before the first getInstance,
 * which builds the helper from the stored context.
 */
package com.dravavel.book.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 保存应用的Context, 第一次取得时通过DatabaseHelper打开book.db, 以后共用同一个连接
 */
public class DatabaseFactory {
	private static Context context;
	private static SQLiteDatabase db = null;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static synchronized SQLiteDatabase getInstance() {
		if (db == null) {
			db = new DatabaseHelper(context).getWritableDatabase();
		}
		return db;
	}
}
