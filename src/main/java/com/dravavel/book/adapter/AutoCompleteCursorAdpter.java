/*
 * Supplies dropdown suggestions for a text field from a database cursor. Each row is shown in a
 * one-line platform layout with the text of the column chosen at construction. That same text is
 * what gets put into the field when a row is picked, and each typed constraint runs a new title
 * query through ContentDao.
 */
package com.dravavel.book.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravavel.book.dao.ContentDao;

/**
 * 检索输入的候补: 显示游标的 column 列, 输入时按标题检索
 */
public class AutoCompleteCursorAdpter extends CursorAdapter {
	private int column;
	private LayoutInflater layoutInflater;

	public AutoCompleteCursorAdpter(Context context, Cursor cursor, int column) {
		super(context, cursor, 0);
		this.column = column;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return layoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(column));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// The picked row is turned into text from the same column that bindView shows, so the
		// field receives exactly what the dropdown displayed.
		return cursor.getString(column);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The adapter's filter calls this off the UI thread; String.valueOf turns a null
		// constraint into the text "null" before the query.
		return ContentDao.getInstance().selectContentsByTitle(String.valueOf(constraint));
	}
}
