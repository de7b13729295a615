/*
 * Reads and writes rows of the collection table, each an id plus a time in milliseconds. Methods
 * that take a database handle work on whatever connection the caller passes, so all rows can be
 * read with selectAllCollections and later written back with insertCollections. Methods without a
 * handle go through the shared DatabaseFactory connection. Deleting keys on the id, and one
 * private insert builds the row values for both the bulk path and the single-add path.
 */
package com.dravavel.book.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Collection;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏表(collection)的操作。DatabaseHelper 在打开数据库的途中调用带db参数的方法,
 * 所以 getInstance 不打开数据库; 不带db参数的方法使用 DatabaseFactory 的连接。
 */
public class CollectionDao {
	private static CollectionDao collectionDao = new CollectionDao();
	private static BaseLogger logger = BaseLogger.getLogger(CollectionDao.class);

	private static final String TABLE_COLLECTION = "collection";
	private static final String COLLECTION_ID = "id";
	private static final String COLLECTION_TIME = "time";

	private CollectionDao() {
	}

	public static CollectionDao getInstance() {
		return collectionDao;
	}

	/**
	 * 收藏表是否存在
	 */
	public boolean tabIsExist(SQLiteDatabase db) {
		if (db == null || !db.isOpen()) {
			return false;
		}
		// Looks up a table of this name in sqlite_master with the name bound as a parameter; a
		// count above zero means it exists, and an empty cursor also gives false.
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { TABLE_COLLECTION });
		boolean exist = cursor.moveToNext() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	public List<Collection> selectAllCollections(SQLiteDatabase db) {
		logger.debug("selectAllCollections start");
		List<Collection> lstCollection = new ArrayList<Collection>();
		String[] column = { COLLECTION_ID, COLLECTION_TIME };
		// With no selection or order, every row comes back in whatever order SQLite yields;
		// indexes 0 and 1 below follow the order of the column array.
		Cursor cursor = db.query(TABLE_COLLECTION, column, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Collection collection = new Collection();
			collection.setId(cursor.getInt(0));
			collection.setTime(cursor.getLong(1));
			lstCollection.add(collection);
		}
		cursor.close();
		logger.debug("selectAllCollections end");
		return lstCollection;
	}

	/**
	 * 写回保留的收藏, list 为null时什么也不做
	 */
	public void insertCollections(SQLiteDatabase db, List<Collection> lstCollection) {
		if (lstCollection == null) {
			return;
		}
		// An empty list writes nothing; each element becomes one insert on the passed handle.
		for (Collection collection : lstCollection) {
			insert(db, collection);
		}
	}

	/**
	 * 以当前时间收藏
	 */
	public void insertCollection(Collection collection) {
		// Any time already on the caller's object is replaced, and the object keeps the new value
		// after the call.
		collection.setTime(System.currentTimeMillis());
		insert(DatabaseFactory.getInstance(), collection);
	}

	public void deleteCollection(Collection collection) {
		// Every row whose id matches is removed, so duplicate rows for one id all go at once.
		DatabaseFactory.getInstance().delete(TABLE_COLLECTION, COLLECTION_ID + "=?",
				new String[] { String.valueOf(collection.getId()) });
	}

	private void insert(SQLiteDatabase db, Collection collection) {
		// Shared by the bulk restore and the single add, so both write the same two columns.
		ContentValues values = new ContentValues();
		values.put(COLLECTION_ID, collection.getId());
		values.put(COLLECTION_TIME, collection.getTime());
		db.insert(TABLE_COLLECTION, null, values);
	}
}
