/*
 * Holds one story's title and the text of its page, audio and image links, each as a plain string.
 */
package com.dravavel.book.model;

/**
 * 网上故事
 */
public class Story {
	private String title;
	private String pageHref;
	private String mp3Href;
	private String imageHref;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPageHref() {
		return pageHref;
	}

	public void setPageHref(String pageHref) {
		this.pageHref = pageHref;
	}

	public String getMp3Href() {
		return mp3Href;
	}

	public void setMp3Href(String mp3Href) {
		this.mp3Href = mp3Href;
	}

	public String getImageHref() {
		return imageHref;
	}
}
