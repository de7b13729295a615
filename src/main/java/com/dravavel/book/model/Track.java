/*
 * Serializable description of one audio item: its url, name, duration, album number and image url.
 * Playlist entries wrap it.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 音频文件; duration 为毫秒
 */
public class Track implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String stream;
	private String name;
	/**
	 * In milliseconds, so a 90-second track is stored as 90000.
	 */
	private int duration;
	private int numAlbum;
	private String imageUrl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStream() {
		return stream;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setNumAlbum(int numAlbum) {
		this.numAlbum = numAlbum;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
