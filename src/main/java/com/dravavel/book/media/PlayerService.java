/*
 * Hosts the player engine for the app. On creation it builds the engine, attaches a forwarding
 * listener and hands the engine to MediaApplication. Start intents are handled by their action,
 * and engine events are passed to whatever listener the application holds at that moment. On
 * destroy the engine is stopped and the application's reference is cleared.
 */
package com.dravavel.book.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravavel.book.log.Logger;
import com.dravavel.book.model.PlaylistEntry;

/**
 * 播放服务
 * 
 * 生成 PlayerEngineImpl 交给 MediaApplication, 执行 play/next/prev/stop/bind_listener;
 * 引擎的事件转交给 MediaApplication 当前的监听器。
 */
public class PlayerService extends Service {
	private static final Logger logger = Logger.getLogger(PlayerService.class);

	private PlayerEngine mPlayerEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayerEngine = new PlayerEngineImpl(this);
		// The listener is attached before the engine is published, so events from the first
		// command already reach the forwarding listener.
		mPlayerEngine.setListener(mLocalListener);
		MediaApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		logger.debug("PlayerService action=" + action);
		// play/next/prev 经由 MediaApplication 的接口, 先把播放列表交给引擎
		if ("play".equals(action)) {
			MediaApplication.getInstance().getPlayerEngineInterface().play();
		} else if ("next".equals(action)) {
			MediaApplication.getInstance().getPlayerEngineInterface().next();
		} else if ("prev".equals(action)) {
			MediaApplication.getInstance().getPlayerEngineInterface().prev();
		} else if ("stop".equals(action)) {
			// Stop goes straight to this service's engine rather than through the application's
			// interface.
			mPlayerEngine.stop();
		} else if ("bind_listener".equals(action)) {
			// Points the engine back at the forwarding listener, so later events again reach the
			// application's current listener.
			mPlayerEngine.setListener(mLocalListener);
		}
		// If the system kills the service, it is not recreated until another start request
		// arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mPlayerEngine.stop();
		// Clearing the application's reference after stopping keeps the application from holding
		// an engine whose service is gone.
		MediaApplication.getInstance().setConcretePlayerEngine(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven only through start intents.
		return null;
	}

	/**
	 * 转交给 MediaApplication 的监听器; 没有监听器时照常播放
	 */
	private PlayerEngineListener mLocalListener = new PlayerEngineListener() {

		// The listener is looked up on every event rather than cached, so swapping the
		// application's listener takes effect on the very next event.
		private PlayerEngineListener app() {
			return MediaApplication.getInstance().fetchPlayerEngineListener();
		}

		public void onTrackBuffering(int percent) {
			if (app() != null) {
				app().onTrackBuffering(percent);
			}
		}

		public void onTrackChanged(PlaylistEntry currentTrack) {
			if (app() != null) {
				app().onTrackChanged(currentTrack);
			}
		}

		public void onTrackDuration(PlaylistEntry playlistEntry) {
			if (app() != null) {
				app().onTrackDuration(playlistEntry);
			}
		}

		public void onTrackPause() {
			if (app() != null) {
				app().onTrackPause();
			}
		}

		public void onTrackProgress(int seconds) {
			if (app() != null) {
				app().onTrackProgress(seconds);
			}
		}

		public boolean onTrackStart() {
			// With no listener this returns true, so the track starts; otherwise the listener's
			// answer decides.
			return app() == null || app().onTrackStart();
		}

		public void onTrackStreamError() {
			if (app() != null) {
				app().onTrackStreamError();
			}
		}

		public void onTrackStop() {
			if (app() != null) {
				app().onTrackStop();
			}
		}
	};
}
