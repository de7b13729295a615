/*
 * Plain holder for one content row. Utils.content2List turns it into a list row. The title becomes
 * the name, a null collectFlg marks it as not collected, and the HTML body is stripped into the
 * row's info text.
 */
package com.dravavel.book.model;

/**
 * 内容(content)的一行; collectFlg 为左连接收藏表得到的id, 未收藏时为null
 */
public class Content {
	private int id;
	private int typeId;
	private String title;
	private String imageName;
	/**
	 * The body as stored, possibly containing HTML tags and entities.
	 */
	private String content;
	private int showOrder;
	private String comment;
	private String collectFlg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCollectFlg() {
		return collectFlg;
	}

	public void setCollectFlg(String collectFlg) {
		this.collectFlg = collectFlg;
	}
}
