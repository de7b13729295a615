/*
 * Robolectric tests of the online story list and the audio player screen. They run against a local
 * StorySite serving the stories.tsv test resource at three stories a page. setUp starts the site
 * on a port the system picks and sets the JVM's http.proxyHost and http.proxyPort to it, so the
 * app's HTTP requests reach it. tearDown clears both properties and stops the server. Each MP3
 * address is registered with ShadowMediaPlayer at 185000 ms, which gives the 3:05 total and the
 * times seen after seeking.
 */
package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravavel.book.media.MediaApplication;
import com.dravavel.book.media.PlayerEngine;
import com.dravavel.book.model.Album;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.model.Story;
import com.dravavel.book.model.Track;
import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.PlayListActivity;
import com.dravavel.book.publicmenu.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import storysite.StorySite;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {
	/**
	 * Shared by the media-info registrations and the album tracks, so both name the same data
	 * sources.
	 */
	private static final String MP3 = "http://story.beva.com/mp3/";
	private StorySite site;
	private AioBookActivity main;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		InputStream in = getClass().getResourceAsStream("/stories.tsv");
		// Port 0 lets the system choose a free port, which getPort then reports. The catalogue is
		// split into lines, and the site skips blank ones.
		site = new StorySite(0, Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")), 3);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
		// the device's part: the MP3 addresses that the site hands out can be played
		for (String file : new String[] { "bear.mp3", "moon.mp3", "duck.mp3", "star.mp3" }) {
			// 185000 ms is 3 minutes 5 seconds, the 3:05 expected in tvTotalTime; the 0 is the
			// preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3 + file), new ShadowMediaPlayer.MediaInfo(185000, 0));
		}
		main = Host.launch();
	}

	@After
	public void tearDown() {
		// Without this, later tests in the same JVM would send HTTP through a port whose server
		// has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		site.stop();
	}

	/**
	 * Opens grid position 3 from the home tab. The list's adapter is set only once the page has
	 * been fetched, so the helper waits for it before returning.
	 */
	private PlayListActivity openOnlineStories() {
		HomeActivity home = (HomeActivity) Host.tab(main, R.id.radio_home);
		Host.click((GridView) home.findViewById(R.id.gvSum), 3);
		PlayListActivity list = Host.next(PlayListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvSum);
		Host.waitFor(() -> lv.getAdapter() != null);
		return list;
	}

	private static String title(ListView lv, int position) {
		return ((Story) lv.getAdapter().getItem(position)).getTitle();
	}

	private static String text(PlayListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable resource a view's background was created from, to compare with R.drawable ids.
	 */
	private static int background(PlayListActivity list, int id) {
		return shadowOf(list.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void storyListShowsMarkedStoriesAndTurnsPages() {
		PlayListActivity list = openOnlineStories();
		ListView lv = (ListView) list.findViewById(R.id.lvSum);
		ImageButton prev = (ImageButton) list.findViewById(R.id.btnLastPage);
		ImageButton next = (ImageButton) list.findViewById(R.id.btnNextPage);
		// Pages hold three stories but only two rows are shown; the test name ties the shown rows
		// to the MP3 mark.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("小熊过河", title(lv, 0));
		assertEquals("月亮婆婆", title(lv, 1));
		// The first page disables the previous-page button; after paging forward the roles swap,
		// and the next button's background becomes next_g.
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());

		next.performClick();
		// Paging fetches a new page, so the test waits for the first row's title to change.
		Host.waitFor(() -> "小鸭找妈妈".equals(title(lv, 0)));
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.next_g, background(list, R.id.btnNextPage));

		prev.performClick();
		Host.waitFor(() -> "小熊过河".equals(title(lv, 0)));
	}

	@Test
	public void aPageThatCannotBeHadShowsE900AndDisablesTheControls() {
		// A grid built directly with desc "2" and mode 0. The test expects its page to be
		// unobtainable: an E900 alert, and the play, seek and next-page controls disabled.
		GridShow grid = new GridShow();
		grid.setDesc("2");
		Intent intent = new Intent(Host.app(), PlayListActivity.class).putExtra("grid", grid).putExtra("mode", 0);
		PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(list.getString(R.string.E900), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(list.findViewById(R.id.ibtnPlay).isEnabled());
		assertFalse(list.findViewById(R.id.sbProgress).isEnabled());
		assertFalse(list.findViewById(R.id.btnNextPage).isEnabled());
	}

	@Test
	public void aRowPlaysItsStory() {
		PlayListActivity list = openOnlineStories();
		ListView lv = (ListView) list.findViewById(R.id.lvSum);
		// The engine belongs to the application, so the same object is checked through every step
		// below.
		PlayerEngine engine = MediaApplication.getInstance().getPlayerEngineInterface();
		Host.click(lv, 0);
		Host.waitFor(() -> "小熊过河".equals(text(list, R.id.tvCurrentName)));
		Host.idle();
		assertTrue(engine.isPlaying());
		assertEquals("3:05", text(list, R.id.tvTotalTime));
		assertEquals(R.drawable.play_h, background(list, R.id.ibtnPlay));
		// 3500 ms of looper time shows as 0:03, since the display keeps whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("0:03", text(list, R.id.tvCurrentTime));

		// Each click on the play button toggles playback; its background follows as play_n when
		// paused and play_h when playing.
		list.findViewById(R.id.ibtnPlay).performClick();
		assertFalse(engine.isPlaying());
		assertEquals(R.drawable.play_n, background(list, R.id.ibtnPlay));
		list.findViewById(R.id.ibtnPlay).performClick();
		Host.idle();
		assertTrue(engine.isPlaying());
		assertEquals(R.drawable.play_h, background(list, R.id.ibtnPlay));

		SeekBar seekBar = (SeekBar) list.findViewById(R.id.sbProgress);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Tracking start, progress change and tracking stop are called in the order a drag
		// delivers them. The check then accepts any time from 1:40 to 1:49.
		seek.onStartTrackingTouch(seekBar);
		seekBar.setProgress(100);
		seek.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(list, R.id.tvCurrentTime).startsWith("1:4"));

		Host.click(lv, 1);
		Host.waitFor(() -> "月亮婆婆".equals(text(list, R.id.tvCurrentName)));
		Host.idle();
		assertTrue(engine.isPlaying());
		assertEquals("月亮婆婆", engine.getPlaylist().getSelectedTrack().getTrack().getName());
		// Row 1 is the last of the two rows, so the playlist's selected track is its last.
		assertTrue(engine.getPlaylist().isLastTrackOnList());

		// Leaving through the back button is expected to stop playback and finish the activity.
		list.findViewById(R.id.btnBack).performClick();
		Host.idle();
		assertFalse(engine.isPlaying());
		assertTrue(list.isFinishing());
	}

	@Test
	public void anAlbumOpensThePlayerOnItsTracks() {
		// AsyncTask work is held in this executor until runAll. This lets the loading dialog be
		// checked while it is still showing.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Track[] tracks = new Track[2];
		// Two tracks whose URLs were registered with ShadowMediaPlayer in setUp, so the player can
		// prepare them.
		for (int i = 0; i < 2; i++) {
			tracks[i] = new Track();
			tracks[i].setName("track" + i);
			tracks[i].setUrl(MP3 + (i == 0 ? "duck.mp3" : "star.mp3"));
		}
		Album album = new Album();
		album.setTracks(tracks);
		PlayListActivity.launch(main, album);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(main.getString(R.string.album_loading), shadowOf(loading).getMessage().toString());
		executor.runAll();
		Host.idle();
		assertFalse(loading.isShowing());

		// The loaded album opens the player; pressing play starts the first track.
		PlayListActivity list = Host.next(PlayListActivity.class);
		list.findViewById(R.id.ibtnPlay).performClick();
		Host.idle();
		PlayerEngine engine = MediaApplication.getInstance().getPlayerEngineInterface();
		assertTrue(engine.isPlaying());
		assertEquals("track0", engine.getPlaylist().getSelectedTrack().getTrack().getName());

		// An Album with no tracks set is expected to fail loading and show the album_fail toast.
		PlayListActivity.launch(main, new Album());
		executor.runAll();
		Host.idle();
		assertEquals(main.getString(R.string.album_fail), ShadowToast.getTextOfLatestToast());
	}
}
