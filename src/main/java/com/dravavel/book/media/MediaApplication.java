/*
 * Keeps app-wide media state: an image cache created in onCreate, the current playlist, the
 * listener, and the engine supplied through setConcretePlayerEngine. Callers go through
 * getPlayerEngineInterface, which lazily creates and then reuses one IntentPlayerEngine proxy. The
 * proxy forwards calls to the supplied engine when there is one. For play, next, prev, stop and
 * listener binding, it instead sends an Intent action to PlayerService. Playlist and listener are
 * held here, so they outlive the engine's absence, and playlistCheck hands the playlist to the
 * engine once the engine has none.
 */
package com.dravavel.book.media;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Playlist;
import com.dravavel.book.util.ImageCache;

/**
 * audio music主程序
 * 
 * 保存播放器引擎、监听器和播放列表，供应用各处访问。
 */
public class MediaApplication extends Application {

	private static final Logger logger = Logger.getLogger(MediaApplication.class);
	
	public static String TAG = "MediaApplication";
	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	private static MediaApplication instance;

	/**
	 * Null until setConcretePlayerEngine is called; the proxy tests it before each forwarded call.
	 */
	private PlayerEngine mServicePlayerEngine;
	/**
	 * Created on first request and then reused, so all callers share one proxy.
	 */
	private PlayerEngine mIntentPlayerEngine;
	private PlayerEngineListener mPlayerEngineListener;
	private Playlist mPlaylist;
	private ImageCache mImageCache;
	public static MediaApplication getInstance() {
	      return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mImageCache = new ImageCache();
		instance = this;
	}
	
	public ImageCache getImageCache() {
		return mImageCache;
	}

	//设置播放器引擎接口
	public void setConcretePlayerEngine(PlayerEngine playerEngine) {
		mServicePlayerEngine = playerEngine;
	}
	
	//获取播放器引擎接口
	public PlayerEngine getPlayerEngineInterface() {
		if (mIntentPlayerEngine == null) {
			mIntentPlayerEngine = new IntentPlayerEngine();
		}

		return mIntentPlayerEngine;
	}

	//设置事件监听器
	public void setPlayerEngineListener(PlayerEngineListener l) {
		// Goes through the proxy, which stores the listener here and sends a bind request to the
		// service.
		getPlayerEngineInterface().setListener(l);
	}

	//获取监听器
	public PlayerEngineListener fetchPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	//获取当前的播放列表
	public Playlist fetchPlaylist() {
		return mPlaylist;
	}
	
	/**
	 * 获取应用版本信息
	 */
	public String getVersion() {
		String version = "0.0.0";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 内部类
	 *
	 * 服务引擎未设置时通过Intent启动PlayerService；
	 * 设置后所有操作转交给服务的播放器引擎。
	 */
	private class IntentPlayerEngine implements PlayerEngine {
		
		/**
		 * 获取播放列表中的所有track内容
		 */
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		/**
		 * 获取播放状态,true为播放状态
		 */
		public boolean isPlaying() {
			// Reports not playing while no engine is set.
			if (mServicePlayerEngine == null) {
				return false;
			}
			return mServicePlayerEngine.isPlaying();
		}

		/**
		 * 切换至下一个音频文件
		 */
		public void next() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.next();
			} else {
				// Without an engine the command travels as an Intent action, and startService
				// starts PlayerService if it is not running.
				startAction("next");
			}
		}

		/**
		 * 打开播放列表
		 */
		public void openPlaylist(Playlist playlist) {
			// Stored even without an engine so that playlistCheck can pass it on later.
			mPlaylist = playlist;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(playlist);
			}
		}

		public void pause() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
			}
		}

		public void play() {
			if (mServicePlayerEngine != null) {
				// Play is skipped when no playlist has been opened through this proxy.
				if (playlistCheck()) {
					mServicePlayerEngine.play();
				}
			} else {
				startAction("play");
			}
		}

		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {
				startAction("prev");
			}
		}

		public void setListener(PlayerEngineListener playerEngineListener) {
			mPlayerEngineListener = playerEngineListener;
			// bind_listener is sent whenever an engine exists or the new listener is non-null;
			// clearing the listener with no engine sends nothing.
			if (mServicePlayerEngine != null || mPlayerEngineListener != null) {
				startAction("bind_listener");
			}
		}

		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		public void stop() {
			// Unlike the other commands, stop always goes to the service as an action, even when
			// an engine is set, and the service is then stopped.
			startAction("stop");
			stopService(new Intent(MediaApplication.this, PlayerService.class));
		}

		private void startAction(String action) {
			Intent intent = new Intent(MediaApplication.this, PlayerService.class);
			intent.setAction(action);
			startService(intent);
		}
		
		/**
		 * 播放列表的检查
		 */
		private boolean playlistCheck() {
			// the service is not primed, so send along tracks that have been
			// sent over if they are there
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null
					&& mPlaylist != null) {
				// The stored playlist is handed over only when the engine has none, so a playlist
				// the engine already holds is kept.
				mServicePlayerEngine.openPlaylist(mPlaylist);
			}

			// True means a playlist is stored here; play relies on it to decide whether to start.
			return (mPlaylist != null);
		}

		public void setPlaybackMode(Playlist.PlaylistPlaybackMode aMode) {
			// Reads and writes the mode on the stored playlist, so a playlist must have been
			// opened first.
			mPlaylist.setPlaylistPlaybackMode(aMode);
		}

		public Playlist.PlaylistPlaybackMode getPlaybackMode() {
			return mPlaylist.getPlaylistPlaybackMode();
		}

		public void forward(int time) {
			// Seeking is dropped without an engine.
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.forward(time);
			}
		}

		public void rewind(int time) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.rewind(time);
			}
		}

		@Override
		public void seekTo(int time) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.seekTo(time);
			}
		}
	}

}
