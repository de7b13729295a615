/*
 * Lists pages of stories, fetches the chosen story's content on a background thread, and plays its
 * MP3 through the PlayerEngine held by MediaApplication. Page and content requests run in
 * CommonProcess threads that post results to mHandler, which either installs a new list adapter or
 * puts the story into the engine's playlist and starts playback. Between onStart and onStop the
 * activity registers mPlayerEngineListener, so engine callbacks update the play button, seek bar
 * and time labels. The seek bar counts whole seconds: its max is the track duration divided by
 * 1000, and a drag is multiplied by 1000 before seekTo.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.book.adapter.ListMp3Adapter;
import com.dravavel.book.analyze.Analyze;
import com.dravavel.book.dialog.PlayerAlbumLoadingDialog;
import com.dravavel.book.log.Logger;
import com.dravavel.book.media.MediaApplication;
import com.dravavel.book.media.PlayerEngine;
import com.dravavel.book.media.PlayerEngineListener;
import com.dravavel.book.media.PlayerService;
import com.dravavel.book.model.Album;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.model.Playlist;
import com.dravavel.book.model.PlaylistEntry;
import com.dravavel.book.model.Story;
import com.dravavel.book.model.Track;
import com.dravavel.book.util.CommonProcess;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Helper;
import com.dravavel.book.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayListActivity extends Activity
{
	private static final Logger logger = Logger.getLogger(PlayListActivity.class);

	private SeekBar sbProgress = null;
	private ImageButton ibtnPlay = null;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private TextView tvCurrentName;
	private Button btnBack = null;
	private ImageButton ibtnLastPage = null;
	private ImageButton ibtnNextPage = null;
	// 记录是否在滑动滚动杆
	private boolean isChanging = false;

	private AudioManager myAudioManager;// 音频管理器
	private ListView lvSum;
	/**
	 * Index into whichever adapter lvSum currently holds; setTrack reads the story at this index.
	 */
	private int position = Constants.NO_SELECT_DATA; // 选择行
	RelativeLayout layout;
	private GridShow gridShow;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private Story lastStory = null;

	/**
	 * Looked up on every call, so each handler acts on whatever engine the application holds at
	 * that moment.
	 */
	private PlayerEngine getPlayerEngine()
	{
		return MediaApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this activity in
	 * the task before delivering the playlist.
	 */
	public static void launch(Context c, Playlist playlist)
	{
		Intent intent = new Intent(c, PlayListActivity.class);
		intent.putExtra("playlist", playlist);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);
	}

	/**
	 * Does not start the activity here; the album goes to PlayerAlbumLoadingDialog, which is given
	 * the loading and failure string resources.
	 */
	public static void launch(Activity c, Album album)
	{
		// 利用异步显示进度条
		final PlayerAlbumLoadingDialog pad = new PlayerAlbumLoadingDialog(c, R.string.album_loading, R.string.album_fail);
		pad.execute(album);
	}

	@Override
	protected void onResume()
	{
		super.onResume(); // Always call the superclass method first
		// The color is read again on every resume, so a change made in SettingActivity shows when
		// the user returns.
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(PlayListActivity.this)));
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list);
		logger.debug("onCreate");

		// Must be set here because onResume, which always follows onCreate, paints this layout.
		layout = (RelativeLayout) this.findViewById(R.id.layout);
		// 取得传过来的值
		Intent i = this.getIntent();
		// The grid extra's description is used for every page request; launch(Context, Playlist)
		// sends a playlist instead, which is opened in the player and has no pages.
		gridShow = (GridShow) i.getSerializableExtra(Constants.VAR_GRID_SHOW);
		// A playlist extra is opened in the engine at once, before any list page is loaded.
		Playlist playlist = (Playlist) i.getSerializableExtra("playlist");
		if (playlist != null) {
			getPlayerEngine().openPlaylist(playlist);
		}

		// 音频管理器
		myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (gridShow != null) {
			// The dialog is closed at the end of mHandler.handleMessage, whatever message arrives.
			Utils.showProgressDialog(this, R.string.in_data_load);
			// TYPE_FIRST loads the first page; the paging buttons send TYPE_PREV and TYPE_NEXT. The
			// result arrives in mHandler as HANDLE_GET_PAGE_SUCCESS.
			new CommonProcess.GetPageThread(this, gridShow.getDesc(), Constants.TYPE_FIRST, mHandler)
					.start();
		}
		// Finding the views after the page thread starts still works, because mHandler runs on the
		// main thread, which stays busy in onCreate until every view is assigned.
		lvSum = (ListView) findViewById(R.id.lvSum);

		lvSum.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				// Playback stops and the time labels clear at once; the new story only plays after
				// its content arrives as HANDLE_GET_CONTENT_SUCCESS.
				getPlayerEngine().stop();
				tvTotalTime.setText("");
				tvCurrentTime.setText("");
				position = index;
				setTrack();
			}
		});

		// 播放按钮
		ibtnPlay = (ImageButton) findViewById(R.id.ibtnPlay);
		ibtnPlay.setOnClickListener(mPlayOnClickListener);
		// 当前时间
		tvCurrentTime = (TextView) this.findViewById(R.id.tvCurrentTime);
		// 全部时间
		tvTotalTime = (TextView) this.findViewById(R.id.tvTotalTime);

		tvCurrentName = (TextView) this.findViewById(R.id.tvCurrentName);

		// 播放进度
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		sbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// 返回
		btnBack = (Button) findViewById(R.id.btnBack);
		// Unlike the hardware back key in onKeyDown, this stops the engine before finishing.
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getPlayerEngine().stop();
				PlayListActivity.this.finish();
			}
		});
		// 上页
		ibtnLastPage = (ImageButton) findViewById(R.id.btnLastPage);
		// Swaps the button image on press and release; returning false lets the event go on, so
		// the click listener still fires.
		ibtnLastPage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.setBackgroundResource(R.drawable.previous_orange);
				}
				else if (e.getAction() == MotionEvent.ACTION_UP)
				{
					view.setBackgroundResource(R.drawable.previous_blue);
				}
				return false;
			}
		});
		// Requests the previous page for the same grid description; the result replaces the
		// adapter in mHandler, and setPageButton then refreshes both buttons.
		ibtnLastPage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Utils.showProgressDialog(PlayListActivity.this,
						R.string.in_data_load);
				new CommonProcess.GetPageThread(PlayListActivity.this, gridShow
						.getDesc(), Constants.TYPE_PREV, mHandler).start();
			}
		});
		// 下页
		ibtnNextPage = (ImageButton) findViewById(R.id.btnNextPage);
		ibtnNextPage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					view.setBackgroundResource(R.drawable.next_orange);
				}
				else if (e.getAction() == MotionEvent.ACTION_UP)
				{
					view.setBackgroundResource(R.drawable.next_blue);
				}
				return false;
			}
		});
		ibtnNextPage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Utils.showProgressDialog(PlayListActivity.this,
						R.string.in_data_load);
				new CommonProcess.GetPageThread(PlayListActivity.this, gridShow
						.getDesc(), Constants.TYPE_NEXT, mHandler).start();
			}
		});
	}

	/**
	 * Does the same as the back button: stops the engine, then finishes.
	 */
	public void doCloseActivity()
	{
		getPlayerEngine().stop();
		finish();
	}

	/**
	 * Returns true only when a content request was started; GetContentThread then posts
	 * HANDLE_GET_CONTENT_SUCCESS or HANDLE_GET_CONTENT_ERROR to mHandler.
	 */
	private boolean setTrack()
	{
		boolean bResult = false;
		ListMp3Adapter listAdapter = (ListMp3Adapter) lvSum.getAdapter();
		// position stays NO_SELECT_DATA until a row is clicked, and the adapter is null until the
		// first page arrives, so both are checked before reading an item.
		if (listAdapter != null && position != Constants.NO_SELECT_DATA)
		{
			Story story = (Story) listAdapter.getItem(position);

			Utils.showProgressDialog(this, R.string.in_data_load);
			new CommonProcess.GetContentThread(this, story, mHandler).start();

			bResult = true;

		}
		else
		{
			// Shown when no page has loaded yet or no row has been chosen.
			Utils.showMsg(this, "未取得数据");
		}
		return bResult;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views; every path, unknown codes included, ends by closing the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 内容取得完成，开始播放
			case Constants.HANDLE_GET_CONTENT_SUCCESS:
				Story story = (Story) msg.obj;
				// Wraps the story in a single-track album so it can be added through
				// Playlist.addTracks.
				Track track = new Track();
				track.setUrl(story.getMp3Href());
				track.setName(story.getTitle());
				track.setNumAlbum(1);
				track.setImageUrl(story.getImageHref());

				Track tracks[] = { track };
				Album album = new Album();
				album.setTracks(tracks);
				logger.debug("mp3Url=" + story.getMp3Href());
				Playlist pList = MediaApplication.getInstance()
						.getPlayerEngineInterface().getPlaylist();
				// 加入播放列表
				if (pList == null)
				{
					pList = new Playlist();
					pList.addTracks(album);
					MediaApplication.getInstance().getPlayerEngineInterface()
							.openPlaylist(pList);
				}
				else
				{
					// Removes the entry at index 0 before adding the new album; when the playlist
					// holds only the previous story, this leaves just the new track.
					pList.remove(0);
					pList.addTracks(album);
				}
				tvCurrentName.setText(story.getTitle());
				getPlayerEngine().play();
				break;
			// 页面取得完成
			case Constants.HANDLE_GET_PAGE_SUCCESS:
				// The page data is read from the Analyze singleton, not from msg.obj.
				ListMp3Adapter listAdapter = new ListMp3Adapter(
						PlayListActivity.this, Analyze.getInstance().getPage());

				lvSum.setAdapter(listAdapter);
				setPageButton();
				break;
			// 出错时禁止播放控件，然后显示错误
			case Constants.HANDLE_GET_PAGE_ERROR:
				// Nothing in this activity re-enables these two controls, so they remain disabled
				// after a failed page load.
				sbProgress.setEnabled(false);
				ibtnPlay.setEnabled(false);
				setPageButton();
			// HANDLE_GET_PAGE_ERROR falls through on purpose: it disables the controls and then
			// shows the same error alert as HANDLE_GET_CONTENT_ERROR.
			case Constants.HANDLE_GET_CONTENT_ERROR:
				Utils.showErrorAlert(PlayListActivity.this, msg.obj, this);
				break;
			}
			Utils.closeProgressDialog();
		}

		// 设置翻页按钮状态及图片
		private void setPageButton()
		{
			if (Analyze.getInstance().hasPrevPage())
			{
				ibtnLastPage.setEnabled(true);
				ibtnLastPage.setBackgroundResource(R.drawable.previous_blue);
			}
			else
			{
				ibtnLastPage.setEnabled(false);
				ibtnLastPage.setBackgroundResource(R.drawable.previous_g);
			}
			if (Analyze.getInstance().hasNextPage())
			{
				ibtnNextPage.setEnabled(true);
				ibtnNextPage.setBackgroundResource(R.drawable.next_blue);
			}
			else
			{
				ibtnNextPage.setEnabled(false);
				ibtnNextPage.setBackgroundResource(R.drawable.next_g);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Finishes without stopping the engine; playback ends when onDestroy stops PlayerService.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			super.onKeyDown(keyCode, event);
			PlayListActivity.this.finish();
			logger.debug("onKeyDown KeyEvent.KEYCODE_BACK");
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{ // 调大音量
			// Volume keys adjust the music stream with the volume UI and a feedback sound, and
			// return true so the default key handling does not run as well. Other keys return
			// false without calling super.
			myAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{ // 调小音量
			myAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		return false;
	}

	private View.OnClickListener mPlayOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Toggles on the engine's own playing state, so the button stays correct even after
			// playback was started elsewhere.
			if (getPlayerEngine().isPlaying())
			{
				getPlayerEngine().pause();
			}
			else
			{
				getPlayerEngine().play();
			}
		}
	};

	private View.OnClickListener mStopOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			getPlayerEngine().stop();
		}
	};

	/**
	 * Progress is in seconds, since onTrackProgress sets it to secondsPlayed. Example: releasing
	 * the thumb at 90 calls seekTo(90000). A drag made while the engine is not playing causes no
	 * seek.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
		// 进度改变时执行
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
		}

		// 开始拖动时执行
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			if (PlayListActivity.this.getPlayerEngine().isPlaying())
			{
				isChanging = true;
			}
		}

		// 拖动停止时执行
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (PlayListActivity.this.getPlayerEngine().isPlaying())
			{
				logger.debug("###################seekBar.getProgress()"
						+ seekBar.getProgress());
				PlayListActivity.this.getPlayerEngine().seekTo(sbProgress.getProgress() * 1000);
				isChanging = false;
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart(); // Always call the superclass method first
		logger.info("PlayListActivity.onStart");
		// The listener updates this activity's views, so it is registered only while the activity
		// is started and cleared again in onStop.
		MediaApplication.getInstance().setPlayerEngineListener(mPlayerEngineListener);
	}

	@Override
	public void onStop()
	{
		super.onStop(); // Always call the superclass method first
		logger.info("PlayListActivity.onStop");
		MediaApplication.getInstance().setPlayerEngineListener(null);
	}

	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener()
	{
		@Override
		public boolean onTrackStart()
		{
			logger.debug("onTrackStart");
			ibtnPlay.setBackgroundResource(R.drawable.play_h);
			return true;
		}

		@Override
		public void onTrackBuffering(int percent)
		{
			logger.debug("onTrackBuffering");
			logger.debug("sbProgress.getMax()=" + sbProgress.getMax());
			// Float division keeps fractions: percent 50 with max 300 gives 150. Integer division
			// percent / 100 would be 0 for anything under 100.
			int second = (int) ((percent / 100.0f) * sbProgress.getMax());
			sbProgress.setSecondaryProgress(second);
		}

		@Override
		public void onTrackPause()
		{
			logger.debug("onTrackPause");
			ibtnPlay.setBackgroundResource(R.drawable.play_n);
		}

		@Override
		public void onTrackStop()
		{
			logger.debug("onTrackStop");
			ibtnPlay.setBackgroundResource(R.drawable.play_d);
		}

		@Override
		public void onTrackProgress(int secondsPlayed)
		{
			logger.debug("onTrackProgress");
			tvCurrentTime.setText(Helper.secondsToString(secondsPlayed));
			if (!isChanging)
			{
				sbProgress.setProgress(secondsPlayed);
			}
		}

		@Override
		public void onTrackDuration(PlaylistEntry playlistEntry)
		{
			// Integer division drops the remainder: 185500 gives 185, which becomes both the
			// total-time label and the seek bar's max.
			int duration = playlistEntry.getTrack().getDuration()/1000;
			logger.debug("----------onTrackDuration Duration=" + duration);
			tvTotalTime.setText(Helper.secondsToString(duration));
			sbProgress.setMax(duration);
		}

		@Override
		public void onTrackStreamError()
		{
			logger.debug("onTrackStreamError");
			Toast.makeText(PlayListActivity.this, R.string.stream_error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onTrackChanged(PlaylistEntry playlistEntry)
		{
			logger.debug("onTrackChanged");
			// The play button image follows the engine's state after the change: playing shows
			// play_h, otherwise play_d.
			if (getPlayerEngine() != null){
				if (getPlayerEngine().isPlaying()){
					ibtnPlay.setBackgroundResource(R.drawable.play_h);
				} else {
					ibtnPlay.setBackgroundResource(R.drawable.play_d);
				}
			}
		}
	};

	@Override
	public void onDestroy()
	{
		// Stopping PlayerService here is what ends playback when the activity is left with the
		// back key.
		stopService(new Intent(this, PlayerService.class));
		super.onDestroy();
	}
}
