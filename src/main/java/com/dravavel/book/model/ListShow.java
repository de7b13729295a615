/*
 * Serializable row shared by category and content lists. Utils fills it from a Type or a Content
 * and sets mode to tell them apart. FileManager.getListShowPath reads mode to choose between the
 * category and content image folders.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 列表的一行; mode 0 为分类, 1 为内容
 */
public class ListShow implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String imageName;
	/**
	 * For content rows, 1 when there is no image name and 0 when there is one; for category rows
	 * it is copied from the type.
	 */
	private int imageShowFlg;
	private int mode;
	/**
	 * Set only for content rows, to LIST_IMAGE_BUTTON_0 or LIST_IMAGE_BUTTON_1; category rows
	 * leave it null.
	 */
	private String collectFlg;
	private String comment;
	/**
	 * Plain text of the content body after HTML tags are stripped.
	 */
	private String info;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getImageShowFlg() {
		return imageShowFlg;
	}

	public void setImageShowFlg(int imageShowFlg) {
		this.imageShowFlg = imageShowFlg;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getCollectFlg() {
		return collectFlg;
	}

	public void setCollectFlg(String collectFlg) {
		this.collectFlg = collectFlg;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
