/*
 * Plain holder for one row of the type table. Utils turns it into grid cells or list rows, and
 * both copy id, name and image name. The grid cell also takes the description, while the list row
 * takes the image-show flag and gets mode MODE_TYPE.
 */
package com.dravavel.book.model;

/**
 * 代码表(type)的一行
 */
public class Type {
	private int id;
	private String name;
	private int parentId;
	private String imageName;
	private int imageShowFlg;
	private int showOrder;
	private String description;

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

	public void setParentId(int parentId) {
		this.parentId = parentId;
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

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
