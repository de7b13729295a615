/*
 * Serializable pair of search fields, a title and a name, both plain strings that may be null.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 检索条件
 */
public class SearchShow implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String name;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
