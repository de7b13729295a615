/*
 * Reads and writes rows of the content_location table, each pairing a content id with an integer
 * reading position. Methods that take a handle work on the connection the caller passes, so the
 * table can be read in full and written back as a list. The single-row lookup, insert and delete
 * use the shared DatabaseFactory connection and key on the id. One private reader and one private
 * writer map between cursor columns and ContentLocation fields, so all paths agree on the column
 * order.
 */
package com.dravavel.book.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.ContentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读位置表(content_location)的操作。getInstance 不打开数据库(同 CollectionDao)。
 */
public class ContentLocationDao {
	private static ContentLocationDao contentLocationDao = new ContentLocationDao();
	private static BaseLogger logger = BaseLogger.getLogger(ContentLocationDao.class);

	private static final String TABLE_CONTENT_LOCATION = "content_location";
	private static final String LOCATION_ID = "id";
	private static final String LOCATION_LOCATION = "location";

	private ContentLocationDao() {
	}

	public static ContentLocationDao getInstance() {
		return contentLocationDao;
	}

	public List<ContentLocation> selectAllContentLocations(SQLiteDatabase db) {
		logger.debug("selectAllContentLocations start");
		List<ContentLocation> lstLocation = new ArrayList<ContentLocation>();
		// No filter or order, so every row is returned; the column array fixes indexes 0 and 1
		// that read relies on.
		Cursor cursor = db.query(TABLE_CONTENT_LOCATION, new String[] { LOCATION_ID, LOCATION_LOCATION },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			lstLocation.add(read(cursor));
		}
		cursor.close();
		logger.debug("selectAllContentLocations end");
		return lstLocation;
	}

	/**
	 * 写回保留的阅读位置, list 为null时什么也不做
	 */
	public void insertContentLocations(SQLiteDatabase db, List<ContentLocation> lstLocation) {
		// An empty list writes nothing; otherwise each element becomes its own insert on the given
		// handle.
		if (lstLocation == null) {
			return;
		}
		for (ContentLocation cl : lstLocation) {
			insert(db, cl);
		}
	}

	/**
	 * 没有记录时返回null
	 */
	public ContentLocation selectContentLocationByLocationId(int id) {
		ContentLocation cl = null;
		// The id is bound as a string argument; since the query passes no limit, it can match
		// several rows.
		Cursor cursor = DatabaseFactory.getInstance().query(TABLE_CONTENT_LOCATION,
				new String[] { LOCATION_ID, LOCATION_LOCATION }, LOCATION_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		// Only the first matching row is read; any further rows with the same id are ignored.
		if (cursor.moveToNext()) {
			cl = read(cursor);
		}
		cursor.close();
		return cl;
	}

	public void insertContentLocation(ContentLocation cl) {
		insert(DatabaseFactory.getInstance(), cl);
	}

	public void deleteContentLocation(ContentLocation cl) {
		// Every row with this id is deleted, including duplicates.
		DatabaseFactory.getInstance().delete(TABLE_CONTENT_LOCATION, LOCATION_ID + "=?",
				new String[] { String.valueOf(cl.getId()) });
	}

	/**
	 * Expects the cursor to be on a row whose columns are id then location, as both queries here
	 * request.
	 */
	private ContentLocation read(Cursor cursor) {
		ContentLocation cl = new ContentLocation();
		cl.setId(cursor.getInt(0));
		cl.setLocation(cursor.getInt(1));
		return cl;
	}

	/**
	 * db.insert is used for both the bulk and single paths, so the same two columns are written
	 * either way.
	 */
	private void insert(SQLiteDatabase db, ContentLocation cl) {
		ContentValues values = new ContentValues();
		values.put(LOCATION_ID, cl.getId());
		values.put(LOCATION_LOCATION, cl.getLocation());
		db.insert(TABLE_CONTENT_LOCATION, null, values);
	}
}
