/*
 * Plain holder for one collection row, written and deleted by CollectionDao by its id.
 */
package com.dravavel.book.model;

/**
 * 收藏(collection)的一行, time 为收藏时间(毫秒)
 */
public class Collection {
	private int id;
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
