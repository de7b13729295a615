/*
 * Reads rows of the content table through a shared SQLiteDatabase, joining the collection table to
 * mark collected items or to list them. getInstance must run first: it fetches the database from
 * DatabaseFactory and creates the single instance that every query method uses. The list and
 * single-row methods copy each row into a Content and close their cursor. selectContentsByTitle
 * and selectAllContentsCursor instead return an open cursor, with id renamed to _id, which the
 * caller must close.
 */
package com.dravavel.book.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Content;

import java.util.ArrayList;
import java.util.List;

public class ContentDao {
	/**
	 * Created together with db on the first getInstance call; later calls return the same
	 * instance.
	 */
	private static ContentDao contentDao;
	private static BaseLogger logger = BaseLogger.getLogger(ContentDao.class);
	private static SQLiteDatabase db = null;
	
	private static final String TABLE_CONTENT = "content";
	private static final String CONTENT_ID = "id";
	private static final String CONTENT_TYPE_ID = "type_id";
	private static final String CONTENT_TITLE = "title";
	private static final String CONTENT_IMAGE_NAME = "image_name";
	private static final String CONTENT_CONTENT = "content";
	private static final String CONTENT_SHOW_ORDER = "show_order";
	private static final String CONTENT_COMMENT = "comment";
	
	/**
	 * Aliasing id to _id gives the returned cursors the column name that Android's CursorAdapter
	 * requires.
	 */
	private static final String CONTENT_AS_ID = " as _id ";
	private static final String CONTENT_COUNT_ID = " count(id) ";
	
	private ContentDao(){
		
	}
	
	public static ContentDao getInstance(){
		if(db == null){
			db = DatabaseFactory.getInstance();
			contentDao = new ContentDao();
		}
		return contentDao;
	}
	
	/**
	 * 根据代码表ID，取得关联的内容
	 * @param typeId
	 * @return
	 */
	public List<Content> selectContentsByTypeId(int typeId){
		logger.debug("selectContentsByTypeId start");
		List<Content> lstContent = new ArrayList<Content>();
		String[] whereValue = {String.valueOf(typeId)};
		// The left join keeps every content of the type. t2.id is NULL for rows absent from
		// collection, so column 7 goes into collectFlg and tells collected items apart. There is
		// no ORDER BY, so rows come in whatever order SQLite returns.
		Cursor cursor = db.rawQuery("select t1."+CONTENT_ID + ",t1." + CONTENT_TYPE_ID + ",t1." + CONTENT_TITLE 
				+ ",t1." + CONTENT_IMAGE_NAME + ",t1."+ CONTENT_CONTENT + ",t1." + CONTENT_SHOW_ORDER + ",t1." + CONTENT_COMMENT 
				+ ",t2.id"
				+ " from " + TABLE_CONTENT+ " t1"  
				+ " left join collection t2"   
				+ " on t1." + CONTENT_ID + " = t2.id"
				+ " where t1." + CONTENT_TYPE_ID + " = ?"	, whereValue);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setId(cursor.getInt(0));
			content.setTypeId(cursor.getInt(1));
			content.setTitle(cursor.getString(2));
			content.setImageName(cursor.getString(3));
			content.setContent(cursor.getString(4));
			content.setShowOrder(cursor.getInt(5));
			content.setComment(cursor.getString(6));
			content.setCollectFlg(cursor.getString(7));
			lstContent.add(content);
		}
		cursor.close();
		logger.debug("selectContentsByTypeId end");
		return lstContent;
	}
	
	/**
	 * 根据内容ID，取得一条内容
	 * @param contentId
	 * @return
	 */
	public Content selectContentByContentId(int contentId){
		logger.debug("selectContentByContentId start");
		// Created before the query, so an unknown id yields a Content with default fields rather
		// than null. If several rows matched, the last one in show_order order would fill it.
		Content content = new Content();
		String[] column = {CONTENT_ID,CONTENT_TYPE_ID,CONTENT_TITLE,CONTENT_IMAGE_NAME,CONTENT_CONTENT,CONTENT_SHOW_ORDER,CONTENT_COMMENT};
		StringBuilder where = new StringBuilder();
		where.append(CONTENT_ID).append("=?");
		String[] whereValue = {String.valueOf(contentId)};
		Cursor cursor = db.query(TABLE_CONTENT, column, where.toString(), whereValue, null, null, CONTENT_SHOW_ORDER, null);
		while (cursor.moveToNext()) {
			content.setId(cursor.getInt(0));
			content.setTypeId(cursor.getInt(1));
			content.setTitle(cursor.getString(2));
			content.setImageName(cursor.getString(3));
			content.setContent(cursor.getString(4));
			content.setShowOrder(cursor.getInt(5));
			content.setComment(cursor.getString(6));
		}
		cursor.close();
		logger.debug("selectContentByContentId end");
		return content;
	}
	
	/**
	 * 根据收藏夹，取得内容
	 * @return
	 */
	public List<Content> selectContentsByCollections(){
		logger.debug("selectContentsByCollections start");
		List<Content> lstContent = new ArrayList<Content>();
		// The inner join returns only collected contents, sorted by collection time ascending;
		// collectFlg is not set on these objects.
		Cursor cursor = db.rawQuery("SELECT t1."+CONTENT_ID+", t1."+CONTENT_TYPE_ID+", t1."+CONTENT_TITLE+","+"t1."+CONTENT_IMAGE_NAME+", t1."+CONTENT_CONTENT
		+", t1."+CONTENT_SHOW_ORDER+", t1."+CONTENT_COMMENT+" FROM " + TABLE_CONTENT+" t1, collection t2 "
		+"WHERE t1."+CONTENT_ID+" = t2.id order by t2.time", null);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setId(cursor.getInt(0));
			content.setTypeId(cursor.getInt(1));
			content.setTitle(cursor.getString(2));
			content.setImageName(cursor.getString(3));
			content.setContent(cursor.getString(4));
			content.setShowOrder(cursor.getInt(5));
			content.setComment(cursor.getString(6));
			lstContent.add(content);
		}
		cursor.close();
		logger.debug("selectContentsByCollections end");
		return lstContent;
	}
	
	public int countContents(){
		logger.debug("countContents start");
		int count = 0;
		String[] column = {CONTENT_COUNT_ID};
		// count(id) skips NULL ids and always yields exactly one row, so the loop runs once and an
		// empty table gives 0.
		Cursor cursor = db.query(TABLE_CONTENT, column, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		logger.debug("countContents end");
		return count;
	}
	
	/**
	 * 根据标题，取得符合条件的内容
	 * @param name
	 * @return
	 */
	public Cursor selectContentsByTitle(String name){
		logger.debug("selectContentsByTitle start");
		String[] column = {CONTENT_ID+CONTENT_AS_ID,CONTENT_TITLE};
		StringBuilder where = new StringBuilder();
		where.append(CONTENT_TITLE).append(" like '%' || ? || '%' ");
		where.append(" or ").append(CONTENT_COMMENT).append(" like '%' || ? || '%' ");
		// String.valueOf turns a null name into the text "null", which is then searched for.
		String[] whereValue = {String.valueOf(name),String.valueOf(name)};
		// The cursor is returned open and unread; the caller owns it and must close it.
		Cursor cursor = db.query(TABLE_CONTENT, column, where.toString(), whereValue, null, null, CONTENT_SHOW_ORDER, null);
		logger.debug("selectContentsByTitle end");
		return cursor;
	}
	
	/**
	 * 根据标题，取得符合条件的内容
	 * @param name
	 * @return
	 */
	public List<Content> selectContentsByName(String name){
		logger.debug("selectContentsByName start");
		List<Content> lstContent = new ArrayList<Content>();
		// Runs the same substring search as selectContentsByTitle but returns full Content
		// objects, with collectFlg taken from the collection join and no show_order sort.
		String[] whereValue = {String.valueOf(name),String.valueOf(name)};
		Cursor cursor = db.rawQuery("select t1."+CONTENT_ID + ",t1." + CONTENT_TYPE_ID + ",t1." + CONTENT_TITLE 
				+ ",t1." + CONTENT_IMAGE_NAME + ",t1."+ CONTENT_CONTENT + ",t1." + CONTENT_SHOW_ORDER + ",t1." + CONTENT_COMMENT 
				+ ",t2.id"
				+ " from " + TABLE_CONTENT+ " t1"  
				+ " left join collection t2"   
				+ " on t1." + CONTENT_ID + " = t2.id"
				+ " where t1." + CONTENT_TITLE + " like '%' || ? || '%' or t1." + CONTENT_COMMENT + " like '%' || ? || '%' "	, whereValue);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setId(cursor.getInt(0));
			content.setTypeId(cursor.getInt(1));
			content.setTitle(cursor.getString(2));
			content.setImageName(cursor.getString(3));
			content.setContent(cursor.getString(4));
			content.setShowOrder(cursor.getInt(5));
			content.setComment(cursor.getString(6));
			content.setCollectFlg(cursor.getString(7));
			lstContent.add(content);
		}
		cursor.close();
		logger.debug("selectContentsByName end");
		return lstContent;
	}
	
	/**
	 * 取得所有内容
	 * @return
	 */
	public Cursor selectAllContentsCursor(){
		logger.debug("selectAllContentsCursor start");
		String[] column = {CONTENT_ID+CONTENT_AS_ID,CONTENT_TITLE};
		// There is no ORDER BY, so rows come in whatever order SQLite returns; the caller must
		// close the cursor.
		Cursor cursor = db.query(TABLE_CONTENT, column, null, null, null, null, null, null);
		logger.debug("selectAllContentsCursor end");
		return cursor;
	}
}
