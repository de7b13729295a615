/*
 * Reads the type table, a tree in which parent_id links each row to its parent, through a
 * SQLiteDatabase obtained on the first getInstance call. Top-level rows and the children of a
 * given id are both sorted by show_order and copied into Type objects. checkExistChildrenByTypeId
 * counts a node's children to report whether it has any.
 */
package com.dravavel.book.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Type;

import java.util.ArrayList;
import java.util.List;

public class TypeDao {
	private static TypeDao typeDao;
	private static BaseLogger logger = BaseLogger.getLogger(TypeDao.class);
	private static SQLiteDatabase db = null;
	
	private static final String TABLE_TYPE = "type";
	private static final String TYPE_ID = "id";
	private static final String TYPE_NAME = "name";
	private static final String TYPE_PARENT_ID = "parent_id";
	private static final String TYPE_IMAGE_NAME = "image_name";
	private static final String TYPE_IMAGE_SHOW_FLG = "image_show_flg";
	private static final String TYPE_SHOW_ORDER = "show_order";
	private static final String TYPE_DESCRIPTION = "description";
	
	private static final String TYPE_COUNT_ID = " count(id) ";
	
	private TypeDao(){
	}
	
	/**
	 * Both fields are set together while db is still null; later calls reuse them.
	 */
	public static TypeDao getInstance(){
		if(db == null){
			db = DatabaseFactory.getInstance();
			typeDao = new TypeDao();
		}
		return typeDao;
	}
	
	/**
	 * 取得一级节点数据
	 * @return List<Type>
	 */
	public List<Type> selectParentNodes(){
		logger.debug("selectParentNodes start");
		List<Type> lstType = new ArrayList<Type>();
		String[] column = {TYPE_ID,TYPE_NAME,TYPE_PARENT_ID,TYPE_IMAGE_NAME,TYPE_IMAGE_SHOW_FLG,TYPE_SHOW_ORDER,TYPE_DESCRIPTION};
		StringBuilder where = new StringBuilder();
		where.append(TYPE_PARENT_ID).append(" is null or ");
		where.append(TYPE_PARENT_ID).append(" = 0 ");
		Cursor cursor = db.query(TABLE_TYPE, column, where.toString(), null, null, null, TYPE_SHOW_ORDER, null);
		while (cursor.moveToNext()) {
			Type tmpType = new Type();
			tmpType.setId(cursor.getInt(0));
			tmpType.setName(cursor.getString(1));
			tmpType.setParentId(cursor.getInt(2));
			tmpType.setImageName(cursor.getString(3));
			tmpType.setImageShowFlg(cursor.getInt(4));
			tmpType.setShowOrder(cursor.getInt(5));
			tmpType.setDescription(cursor.getString(6));
			lstType.add(tmpType);
		}
		cursor.close();
		logger.debug("selectParentNodes end");
		return lstType;
	}
	
	/**
	 * 根据上级节点的id,取得下级节点
	 * @param typeId
	 * @return
	 */
	public List<Type> selectChildrenNodesByTypeId(int typeId){
		logger.debug("selectChildrenNodesByTypeId start");
		List<Type> lstType = new ArrayList<Type>();
		String[] column = {TYPE_ID,TYPE_NAME,TYPE_PARENT_ID,TYPE_IMAGE_NAME,TYPE_IMAGE_SHOW_FLG,TYPE_SHOW_ORDER,TYPE_DESCRIPTION};
		StringBuilder where = new StringBuilder();
		where.append(TYPE_PARENT_ID).append("=?");
		String[] whereValue = {String.valueOf(typeId)};
		// Only direct children are returned; deeper levels need another call with each child's id.
		Cursor cursor = db.query(TABLE_TYPE, column, where.toString(), whereValue, null, null, TYPE_SHOW_ORDER, null);
		while (cursor.moveToNext()) {
			Type tmpType = new Type();
			tmpType.setId(cursor.getInt(0));
			tmpType.setName(cursor.getString(1));
			tmpType.setParentId(cursor.getInt(2));
			tmpType.setImageName(cursor.getString(3));
			tmpType.setImageShowFlg(cursor.getInt(4));
			tmpType.setShowOrder(cursor.getInt(5));
			tmpType.setDescription(cursor.getString(6));
			lstType.add(tmpType);
		}
		cursor.close();
		logger.debug("selectChildrenNodesByTypeId end");
		return lstType;
	}
	
	public boolean checkExistChildrenByTypeId(int typeId){
		logger.debug("checkExistChildrenByTypeId start");
		boolean exist = false;
		String[] column = {TYPE_COUNT_ID};
		StringBuilder where = new StringBuilder();
		where.append(TYPE_PARENT_ID).append("=?");
		String[] whereValue = {String.valueOf(typeId)};
		// count(id) returns a single row, so the loop checks one count. A typeId of 0 counts
		// top-level rows stored with parent_id 0 but not those with NULL.
		Cursor cursor = db.query(TABLE_TYPE, column, where.toString(), whereValue, null, null, TYPE_SHOW_ORDER, null);
		while (cursor.moveToNext()) {
			if(cursor.getInt(0) > 0){
				exist = true;
			}
		}
		cursor.close();
		logger.debug("checkExistChildrenByTypeId end");
		return exist;
	}
	
}
