/*
 * Serializable cell for the home grid, filled by Utils.type2Grid from a Type. Id, name and image
 * name are copied across, and desc takes the type's description.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 主页gridView的一格
 */
public class GridShow implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String imageName;
	private String desc;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
