/*
 * Pairs a content id with an integer reading position; ContentLocationDao uses the id as the key
 * for lookup and delete.
 */
package com.dravavel.book.model;

/**
 * 阅读位置(content_location)的一行
 */
public class ContentLocation {
	private int id;
	private int location;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
