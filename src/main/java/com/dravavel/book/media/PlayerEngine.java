package com.dravavel.book.media;

import com.dravavel.book.model.Playlist;

/**
 * 播放器引擎接口
 */
public interface PlayerEngine {
	/**
	 * 获取播放列表中的所有track内容
	 */
	public Playlist getPlaylist();

	/**
	 * 获取播放状态,true为播放状态
	 */
	public boolean isPlaying();
	
	/**
	 * 切换至下一个音频文件
	 */
	public void next();

	/**
	 * 打开播放列表
	 * @param playlist
	 */
	public void openPlaylist(Playlist playlist);

	/**
	 * 暂停音频文件播放
	 */
	public void pause();

	/**
	 * 播放
	 */
	public void play();
	
	/**
	 * 切换至前一个音频文件
	 */
	public void prev();

	/**
	 * 设置事件监听器
	 * @param playerEngineListener
	 */
	public void setListener(PlayerEngineListener playerEngineListener);

	/**
	 * 跳转到播放列表中指定的音频文件
	 * @param index
	 */
	public void skipTo(int index);

	/**
	 * 停止播放
	 */
	public void stop();
	
	/**
	 * 设置播放模式（随机播放or循环播放）
	 * @param aMode
	 */
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode);
	
	/**
	 * 获取播放模式
	 */
	public Playlist.PlaylistPlaybackMode getPlaybackMode();

	/**
	 * 快进
	 * @param forward_time 快进时间
	 */
	public void forward(int forward_time);
	
	/**
	 * 快退
	 * @param rewind_time 快退时间
	 */
	public void rewind(int rewind_time);
	
	/**
	 * 
	 * @param msec 快进定位时间
	 */
	public void seekTo(int msec);

}
