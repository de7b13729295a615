/*
 * Keeps entries in insertion order alongside a permutation of their indexes. selected walks that
 * permutation, so shuffling reorders playback without moving any entry. Changing the mode
 * reshuffles or re-sorts the permutation, then finds the current entry again so the selection
 * follows it.
 */
package com.dravavel.book.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 播放列表
 * 
 * 播放顺序(playOrder)保存各项的下标, 随机模式时打乱; selected 为播放顺序中的位置。
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum PlaylistPlaybackMode {
		NORMAL, SHUFFLE, REPEAT, SHUFFLE_AND_REPEAT
	}

	private ArrayList<PlaylistEntry> playlist = new ArrayList<PlaylistEntry>();
	private ArrayList<Integer> playOrder = new ArrayList<Integer>();
	private int selected = 0;
	private PlaylistPlaybackMode mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;

	/**
	 * 加入专辑的所有音频文件
	 */
	public void addTracks(Album album) {
		for (Track track : album.getTracks()) {
			PlaylistEntry entry = new PlaylistEntry();
			entry.setTrack(track);
			playlist.add(entry);
			// Each new entry's index is appended, so before any shuffle playOrder reads 0..n-1.
			playOrder.add(playlist.size() - 1);
		}
		// The whole permutation is reshuffled, including entries added earlier.
		if (isShuffle()) {
			shuffle();
		}
	}

	/**
	 * 删除指定下标的音频文件
	 */
	public void remove(int position) {
		if (position < 0 || position >= playlist.size()) {
			return;
		}
		playlist.remove(position);
		// Removes the index by value, not by position, then shifts higher indexes down by one.
		// With order [2,0,1], removing entry 0 gives [2,1] and then [1,0].
		playOrder.remove(Integer.valueOf(position));
		for (int i = 0; i < playOrder.size(); i++) {
			if (playOrder.get(i) > position) {
				playOrder.set(i, playOrder.get(i) - 1);
			}
		}
		// selected is a position in playOrder, which is now one shorter; it is clamped to the last
		// position, or to 0 when the list is empty.
		if (selected >= playlist.size()) {
			selected = Math.max(playlist.size() - 1, 0);
		}
	}

	public boolean isEmpty() {
		return playlist.isEmpty();
	}

	/**
	 * 选中指定下标的音频文件
	 */
	public void select(int index) {
		if (index >= 0 && index < playlist.size()) {
			// Converts an entry index into its position in the play order; an out-of-range index
			// leaves the selection as it was.
			selected = playOrder.indexOf(index);
		}
	}

	/**
	 * 选中下一个; 列表尽头时循环模式回到开头, 否则停在最后
	 */
	public void selectNext() {
		if (isEmpty()) {
			return;
		}
		selected++;
		if (selected >= playlist.size()) {
			selected = isRepeat() ? 0 : playlist.size() - 1;
		}
	}

	/**
	 * 选中前一个; 列表开头时循环模式跳到最后, 否则停在开头
	 */
	public void selectPrev() {
		if (isEmpty()) {
			return;
		}
		selected--;
		if (selected < 0) {
			selected = isRepeat() ? playlist.size() - 1 : 0;
		}
	}

	public PlaylistEntry getSelectedTrack() {
		if (isEmpty()) {
			return null;
		}
		// The position is mapped through playOrder to the actual entry.
		return playlist.get(playOrder.get(selected));
	}

	public boolean isLastTrackOnList() {
		// This compares a play-order position, so in shuffle mode it means last to be played, not
		// last added.
		return selected == playlist.size() - 1;
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaylistPlaybackMode;
	}

	/**
	 * 切换模式; 随机模式打乱播放顺序, 其他模式恢复原顺序, 当前选中项不变
	 */
	public void setPlaylistPlaybackMode(PlaylistPlaybackMode aMode) {
		PlaylistEntry current = getSelectedTrack();
		mPlaylistPlaybackMode = aMode;
		if (isShuffle()) {
			shuffle();
		} else {
			// Sorting restores 0..n-1 because add and remove keep each index in playOrder exactly
			// once.
			Collections.sort(playOrder);
		}
		if (current != null) {
			// The current entry is looked up again so the selection moves to wherever the reorder
			// placed it.
			select(playlist.indexOf(current));
		}
	}

	private boolean isShuffle() {
		return mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE
				|| mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	private boolean isRepeat() {
		return mPlaylistPlaybackMode == PlaylistPlaybackMode.REPEAT
				|| mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	private void shuffle() {
		Collections.shuffle(playOrder);
	}
}
