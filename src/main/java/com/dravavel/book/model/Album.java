/*
 * Serializable holder of an album's track array; the setter stores and the getter returns the same
 * array reference.
 */
package com.dravavel.book.model;

import java.io.Serializable;

/**
 * 专辑
 */
public class Album implements Serializable {
	private static final long serialVersionUID = 1L;
	private Track[] tracks;

	public Track[] getTracks() {
		return tracks;
	}

	public void setTracks(Track[] tracks) {
		this.tracks = tracks;
	}
}
