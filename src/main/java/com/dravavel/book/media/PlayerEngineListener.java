package com.dravavel.book.media;

import com.dravavel.book.model.PlaylistEntry;

/**
 * Audio播放器的监听器
 */
public interface PlayerEngineListener {
	
	/**
	 * 读取缓冲的进度
	 * @param percent 正在缓冲的百分比
	 */
	public void onTrackBuffering(int percent);

	/**
	 * 在播放器的音频文件发生改变时调用
	 * @param currentTrack
	 */
	public void onTrackChanged(PlaylistEntry currentTrack);

	/**
	 * Called each time play starts a player that was not playing, after the track's duration in
	 * milliseconds has been stored on the entry.
	 */
	public void onTrackDuration(PlaylistEntry playlistEntry);

	/**
	 * 当播放器的播放暂停时调用，播放暂停时
	 */
	public void onTrackPause();

	/**
	 * 用当前的播放时间来更新UI
	 * 当播放器正在播放时调用,每秒被调用一次
	 * @param seconds 当前播放的时间
	 */
	public void onTrackProgress(int seconds);

	/**
	 * 
	 * @return true 播放当前音频文件
	 * @return false 不播放当前音频文件
	 */
	public boolean onTrackStart();

	/**
	 * 当播放器存在问题（如网络链接问题，或文件不存在）
	 */
	public void onTrackStreamError();
	
	/**
	 * 当播放器停止播放时调用（播放完成、异常停止、手动停止等）
	 */
	public void onTrackStop();
}
