/*
 * Serializable wrapper holding the single track that one playlist entry plays.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 播放列表的一项
 */
public class PlaylistEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private Track track;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}
}
