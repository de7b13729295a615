/*
 * Plays a playlist through one MediaPlayer subclass at a time, each tagged with the entry it was
 * built for. play builds a player for the selected track and prepares it asynchronously. If play
 * is called while preparation is still running, it sets playAfterPrepare, and the prepared
 * callback calls play again to start the track. next, prev and skipTo move the selection and then
 * call play, which replaces the player when its entry no longer matches the selection. The
 * listener hears of track changes, buffering, errors, stops and, through a Handler task repeated
 * every second, progress; it can also veto playback in onTrackStart.
 */
package com.dravavel.book.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Playlist;
import com.dravavel.book.model.PlaylistEntry;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.util.Utils;

import java.io.IOException;

/**
 * 播放器核心实体
 */
public class PlayerEngineImpl implements PlayerEngine {

	private static final Logger logger = Logger.getLogger(PlayerEngineImpl.class);
	
	// 放弃播放前的错误允许次数
	private static final int ACCEPTABLE_FAIL_NUMBER = 2;	
	// 监控的时间间隔，间格大于这个值则重置次数
	private static final long FAIL_TIME_FRAME = 1000;
	// 上下文
	private Context context;
	
	private PlayerEngineListener mPlayerEngineListener;
	
	/**
	 * Null means nothing to play; openPlaylist stores null for an empty list.
	 */
	private Playlist mPlaylist = null;
	/**
	 * Null before the first play and after cleanUp.
	 */
	private InternalMediaPlayer mCurrentMediaPlayer;
	/**
	 * Bound to the constructing thread's Looper, so the progress task runs on that thread.
	 */
	private Handler mHandler;

	// 我们的错误处理机制（次数）
	private long mLastFailTime = 0;
	/**
	 * Counts errors with code -1 in a window that starts at the first such error and lasts
	 * FAIL_TIME_FRAME ms; errors at t, t+300 and t+600 give counts 1, 2 and 3, and 3 >
	 * ACCEPTABLE_FAIL_NUMBER stops playback.
	 */
	private long mTimesFailed = 0;

	/**
	 * 音频文件播放
	 * @param ctx
	 */
	public PlayerEngineImpl(Context ctx) {
		this.context = ctx;
		//我们设置一个handler来使用进度条
		mHandler = new Handler();
	}
	
	/**
	 * 切换至下一个音频文件
	 */
	public void next() {
		if (mPlaylist != null) {
			// The selection moves first, so play sees a different entry and rebuilds the player.
			mPlaylist.selectNext();
			play();
		}
	}

	/**
	 * 打开播放列表，空列表时清空
	 */
	public void openPlaylist(Playlist playlist) {
		// Dereferences playlist, so it must be non-null.
		if (!playlist.isEmpty()) {
			mPlaylist = playlist;
		} else {
			mPlaylist = null;
		}
	}
	
	/**
	 * 暂停音频文件播放
	 */
	public void pause() {
		// are we actually playing anything?
		if (mCurrentMediaPlayer != null) {
			// if we are in the middle of streaming, set the flag to make sure
			// that we don't pick up playing again immediately after preparation
			if (mCurrentMediaPlayer.preparing) {
				// While preparing, nothing is playing yet, so pausing only cancels the pending
				// start.
				mCurrentMediaPlayer.playAfterPrepare = false;
			}
			// if we are playing, pause
			else if (mCurrentMediaPlayer.isPlaying()) {
				mCurrentMediaPlayer.pause();
				Utils.showMsg(context, R.string.media_pause);
				if (mPlayerEngineListener != null) {
					mPlayerEngineListener.onTrackPause();
				}
			}
		}
	}
	
	/**
	 * 播放
	 */
	public void play() {
		// The listener, when set, can veto playback. It is consulted before the playlist check.
		if (mPlayerEngineListener != null && !mPlayerEngineListener.onTrackStart()) {
			// A false answer stops play before any player is built.
			return;
		}

		// 没有播放歌曲列表
		if (mPlaylist == null) {
			return;
		}

		// 选中曲目变化时重建播放器
		if (mCurrentMediaPlayer == null) {
			// build returns null on an empty path or a data-source failure, and the checks below
			// allow for that.
			mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
		}

		if (mCurrentMediaPlayer != null
				&& mCurrentMediaPlayer.playlistEntry != mPlaylist.getSelectedTrack()) {
			cleanUp();
			mCurrentMediaPlayer = build(mPlaylist.getSelectedTrack());
		}

		if (mCurrentMediaPlayer != null) {
			// 如果音频文件没有做好准备
			if (mCurrentMediaPlayer.preparing) {
				// The start is deferred; onPrepared calls play again once preparation ends.
				mCurrentMediaPlayer.playAfterPrepare = true;
			} else {
				// play if we are not playing
				if (!mCurrentMediaPlayer.isPlaying()) {
					logger.info("Player [playing] "+ mCurrentMediaPlayer.playlistEntry.getTrack().getName());
					//每秒发送播放发送，更新UI
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 1000);

					//开始播放音频文件
					mCurrentMediaPlayer.start();
					logger.debug("\u53d6\u5f97\u65f6\u95f4");
					logger.debug("mCurrentMediaPlayer.getDuration()="+mCurrentMediaPlayer.getDuration());
					// The player has finished preparing by this point, so its duration can be read
					// and stored on the track before the listener is told.
					mPlaylist.getSelectedTrack().getTrack().setDuration(mCurrentMediaPlayer.getDuration());
					if (mPlayerEngineListener != null) {
						logger.debug("\u53d6\u5f97\u65f6\u95f4 onTrackDuration");
						mPlayerEngineListener.onTrackDuration(mPlaylist.getSelectedTrack());
					}
					Utils.showMsg(context, R.string.media_play);
				}
			}
		}
	}
	
	/**
	 * 切换至前一个音频文件
	 */
	public void prev() {
		if (mPlaylist != null) {
			mPlaylist.selectPrev();
			play();
		}
	}

	/**
	 * 跳转到播放列表中指定的音频文件
	 * @param index
	 */
	public void skipTo(int index) {
		// select is called without a null check, so a playlist must be open.
		mPlaylist.select(index);
		play();
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// The listener hears onTrackStop even when no player existed.
		cleanUp();
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackStop();
		}
	}
	
	/**
	 * 销毁播放的音频文件对象
	 */
	private void cleanUp() {
		if (mCurrentMediaPlayer != null) {
			try {
				//停止播放
				mCurrentMediaPlayer.stop();
				Utils.showMsg(context, R.string.media_stop);
			} catch (IllegalStateException e) {
				// If stop throws, the method returns, but finally still releases the player and
				// clears the field.
				return;
			} finally {
				mCurrentMediaPlayer.release();
				mCurrentMediaPlayer = null;
			}
		}
	}
	
	/**
	 * 生成MediaPlayer实例对象
	 * @param playlistEntry 歌曲对应链接或物理地址
	 */
	private InternalMediaPlayer build(PlaylistEntry playlistEntry) {
		InternalMediaPlayer build = new InternalMediaPlayer();
		
		// The URL takes precedence; the stream is used only when the URL is null.
		String playPath = playlistEntry.getTrack().getUrl();
		if (playPath == null) {
			playPath = playlistEntry.getTrack().getStream();
		}
		//播放路径为空时报告错误并停止
		if (playPath.length() == 0) {
			if (mPlayerEngineListener != null) {
				mPlayerEngineListener.onTrackStreamError();
				mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
			}
			// This releases whatever player is current; the one being built is released here.
			stop();
			build.release();
			build = null;
		} else {
			try {
				//设置播放路径
				build.setDataSource(playPath);
				
				// The tag set here is what play and onPrepared compare with the current selection.
				build.playlistEntry = playlistEntry;
				
				//设置媒体播放完成监听器
				build.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// At the last track with neither repeat mode, playback stops; otherwise next
					// selects the following track and plays it.
					public void onCompletion(MediaPlayer mediaPlayer) {
						//如果播放列表已经到了列表尽头
						if (mPlaylist.isLastTrackOnList() //列表尽头
								&& mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.REPEAT //非循环播放
								&& mPlaylist.getPlaylistPlaybackMode() != Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT) { //非随机循环
							stop();
						} else { //非列表尽头
							next();
						}
	                }
				});
				//final定义用于匿名内部类
				final InternalMediaPlayer player = build;
				//媒体资源准备监听器
				build.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mediaPlayer) {
						// 标准播放
						player.preparing = false;
						// Starts only if this player still matches the selection and a start was
						// requested; a player prepared after the user moved on stays idle.
						if (mPlaylist.getSelectedTrack() == player.playlistEntry && player.playAfterPrepare) {
							player.playAfterPrepare = false;
							play();
						}
					}
				});
				//媒体缓冲监听器
				build.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
						if (mPlayerEngineListener != null) {
							mPlayerEngineListener.onTrackBuffering(percent);
						}
					}
				});
				//媒体播放时发生错误的监听器
				build.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						logger.warn("PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
						
						// An unknown error stops playback at once.
						if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
							//停止播放
							if (mPlayerEngineListener != null) {
								mPlayerEngineListener.onTrackStreamError();
							}
							stop();
							return true;
						}
						// Errors with code -1 are counted per time window; see mTimesFailed.
						if (what == -1) {
							long now = System.currentTimeMillis();
							if (now - mLastFailTime > FAIL_TIME_FRAME) {
								mTimesFailed = 1;
								mLastFailTime = now;
								logger.warn("PlayerEngineImpl " + mTimesFailed + " fail within FAIL_TIME_FRAME");
							} else {
								mTimesFailed++;
								if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
									logger.warn("PlayerEngineImpl too many fails, aborting playback");
									if (mPlayerEngineListener != null) {
										mPlayerEngineListener.onTrackStreamError();
									}
									stop();
									return true;
								}
							}
						}
						// Returning false leaves the error unhandled, so MediaPlayer then calls
						// the completion listener, which advances or stops.
						return false;
					}
				});
				
				logger.info("Player [buffering] " + build.playlistEntry.getTrack().getName());
				
				//设置音频文件播放前为准备状态
				build.preparing = true;
				
				//异步准备音频文件，完成后调用监听器
				build.prepareAsync();
				
				// onTrackChanged fires as soon as preparation has begun, before the track can
				// play.
				if (mPlayerEngineListener != null) {
					mPlayerEngineListener.onTrackChanged(mPlaylist.getSelectedTrack());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				build.release();
				// Any failure while setting up releases the half-built player and returns null, so
				// play ends without a player.
				build = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				build.release();
				build = null;
			} catch (IOException e) {
				e.printStackTrace();
				build.release();
				build = null;
			}
		}
		return build;
	}

	 /**
     * 播放期间每秒更新一次播放进度
     */
    private Runnable mUpdateTimeTask = new Runnable() {
       public void run() {
          if(mPlayerEngineListener != null) {
        	  // Progress is sent in whole seconds: a position of 65432 ms reports 65.
        	  if (mCurrentMediaPlayer != null) {
        		  logger.debug("mUpdateTimeTask mCurrentMediaPlayer="+mCurrentMediaPlayer);
        		  logger.debug("mUpdateTimeTask mCurrentMediaPlayer.getCurrentPosition()="+mCurrentMediaPlayer.getCurrentPosition());
        		  //发送更新
              mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition()/1000);
        	  }
              // Reschedules itself only while a listener is set, so clearing the listener ends the
              // loop; a null player only skips that tick's update.
              mHandler.postDelayed(this, 1000);
          }
       }
    };
	
	@Override
	public Playlist getPlaylist() {
		return mPlaylist;
	}

	@Override
	public boolean isPlaying() {
		// A player that is still preparing counts as not playing.
		return mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing
				&& mCurrentMediaPlayer.isPlaying();
	}

	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		mPlayerEngineListener = playerEngineListener;
	}

	@Override
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
		mPlaylist.setPlaylistPlaybackMode(aMode);
	}

	@Override
	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	@Override
	public void forward(int time) {
		// Offsets in milliseconds from the current position and needs a current player.
		mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() + time);
	}

	@Override
	public void rewind(int time) {
		// At 30000 ms, rewind(10000) seeks to 20000.
		mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition() - time);
	}
	
	/**
	 * 内部audio music播放器类
	 */
	private class InternalMediaPlayer extends MediaPlayer {
		/**
		 * Compared by reference with the playlist's selected entry.
		 */
		public PlaylistEntry playlistEntry;
		//如果是True的话，当前Mediaplayer是在准备状态。否则，它是准备好的
		public boolean preparing = false;
		//为True时，准备完成后立即开始播放
		public boolean playAfterPrepare = false;
	}

	@Override
	public void seekTo(int time) {
		logger.debug("seekTo time="+time);
		// Absolute position in milliseconds on the current player, which must exist.
		mCurrentMediaPlayer.seekTo(time);
	}
}
