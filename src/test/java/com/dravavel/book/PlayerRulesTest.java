/*
 * Tests rules of the page parser, the page and content threads, the player engine and the
 * playlist, with no network and no real audio. Pages are written to temp files and passed by file
 * URI. Threads are run synchronously through run(), and their results reach the test through a
 * main-looper handler that copies each message into messages once Host.idle drains the looper.
 * Tracks get fake media info in ShadowMediaPlayer, so the engine can prepare and play them.
 */
package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravavel.book.analyze.Analyze;
import com.dravavel.book.media.PlayerEngineImpl;
import com.dravavel.book.media.PlayerEngineListener;
import com.dravavel.book.model.Album;
import com.dravavel.book.model.Playlist;
import com.dravavel.book.model.PlaylistEntry;
import com.dravavel.book.model.Story;
import com.dravavel.book.model.Track;
import com.dravavel.book.util.CommonProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
	/**
	 * Filled by handler. contentOf clears it before each thread run, so index 0 is that run's
	 * first message.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original after
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Writes the html as UTF-8 to a temp file that is deleted at JVM exit. Returns its file: URI,
	 * which the parser and threads read as a page address.
	 */
	private static String page(String html) throws Exception {
		File file = File.createTempFile("page", ".html");
		file.deleteOnExit();
		Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}

	/**
	 * Runs GetContentThread on the test thread for a story whose page is the given html. It then
	 * idles so the result posted to the handler lands in messages.
	 */
	private Message contentOf(String html) throws Exception {
		Story story = new Story();
		story.setPageHref(page(html));
		messages.clear();
		new CommonProcess.GetContentThread(Host.app(), story, handler).run();
		Host.idle();
		return messages.get(0);
	}

	/**
	 * Builds a playlist of tracks t0, t1 and so on. Each URL is registered as 60-second media with
	 * no preparation delay, so ShadowMediaPlayer can prepare it.
	 */
	private static Playlist playlist(int size) {
		Track[] tracks = new Track[size];
		for (int i = 0; i < size; i++) {
			tracks[i] = new Track();
			tracks[i].setName("t" + i);
			tracks[i].setUrl("http://example.com/t" + i + ".mp3");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks[i].getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		Album album = new Album();
		album.setTracks(tracks);
		Playlist playlist = new Playlist();
		playlist.addTracks(album);
		return playlist;
	}

	private static String selected(Playlist playlist) {
		return playlist.getSelectedTrack().getTrack().getName();
	}

	@Test
	public void analyzeErrorPaths() throws Exception {
		// A page without the expected list fails to parse and leaves no next page.
		assertFalse(Analyze.getInstance().analyzeBevaPage(page("<html><body><p>no list</p></body></html>"), "utf-8"));
		assertFalse(Analyze.getInstance().hasNextPage());

		// no next page: the next page's address is missing, so the page thread reports E901
		new CommonProcess.GetPageThread(Host.app(), "1", "N", handler).run();
		Host.idle();
		// The page thread's failure arrives as what 91 carrying an ExceptionObject. The content
		// thread's failures below arrive as what 92 carrying the bare code string.
		assertEquals(91, messages.get(0).what);
		assertEquals("E901", ((com.dravavel.book.exception.ExceptionObject) messages.get(0).obj).getErrCode());

		// no script, no fileUrl mark, no closing quote: no address, reported as E902
		Message noScript = contentOf("<div class=\"stinfol\"><p>no script</p></div>");
		assertEquals(92, noScript.what);
		assertEquals("E902", noScript.obj);
		// Two more failures: a script with no fileUrl mark, and a fileUrl value missing its
		// closing quote.
		assertEquals("E902", contentOf("<div class=\"stinfol\"><script>var player = {};</script></div>").obj);
		assertEquals("E902", contentOf("<div class=\"stinfol\"><script>var p = {fileUrl:'http://x/a.mp3};</script></div>").obj);
		// With the value quoted, the thread sends what 2 and the story, whose mp3 address is the
		// text between the quotes.
		Message found = contentOf("<div class=\"stinfol\"><script>var p = {fileUrl:'http://x/a.mp3'};</script></div>");
		assertEquals(2, found.what);
		assertEquals("http://x/a.mp3", ((Story) found.obj).getMp3Href());
	}

	@Test
	public void anEngineWithNoListenerPlays() {
		// No listener is set, and playback must still start.
		PlayerEngineImpl engine = new PlayerEngineImpl(Host.app());
		engine.openPlaylist(playlist(1));
		engine.play();
		Host.idle();
		assertTrue(engine.isPlaying());
	}

	@Test
	public void engineStopsOnErrorOneAndOnThreeQuickFailures() {
		final List<String> events = new ArrayList<String>();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each MediaPlayer's shadow as it is created. The last one belongs to the player
		// in use and is used to inject errors.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		PlayerEngineImpl engine = new PlayerEngineImpl(Host.app());
		engine.setListener(new PlayerEngineListener() {
			public void onTrackBuffering(int percent) {
			}

			public void onTrackChanged(PlaylistEntry currentTrack) {
			}

			public void onTrackDuration(PlaylistEntry playlistEntry) {
			}

			public void onTrackPause() {
			}

			public void onTrackProgress(int seconds) {
			}

			public boolean onTrackStart() {
				return true;
			}

			public void onTrackStreamError() {
				events.add("error");
			}

			public void onTrackStop() {
				events.add("stop");
			}
		});
		Playlist playlist = playlist(3);
		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
		engine.openPlaylist(playlist);
		engine.play();
		Host.idle();
		assertTrue(engine.isPlaying());
		// An error with what=1 stops at once: the listener hears error, then stop, and playback
		// ends.
		players.get(players.size() - 1).invokeErrorListener(1, 0);
		assertEquals(List.of("error", "stop"), events);
		assertFalse(engine.isPlaying());

		engine.play();
		Host.idle();
		events.clear();
		// Errors with what=-1 do not end playback at first. After two of them, idled between, no
		// error has been reported. The third in quick succession reports the error and stops the
		// engine.
		players.get(players.size() - 1).invokeErrorListener(-1, 0);
		Host.idle();
		players.get(players.size() - 1).invokeErrorListener(-1, 0);
		Host.idle();
		assertFalse(events.contains("error"));
		players.get(players.size() - 1).invokeErrorListener(-1, 0);
		assertEquals("error", events.get(0));
		assertFalse(engine.isPlaying());
	}

	@Test
	public void playlistEndsDependOnThePlaybackMode() {
		Playlist playlist = playlist(3);
		// In the default mode the ends are fixed: prev at the first track stays on t0, and next at
		// the last track stays on t2.
		playlist.selectPrev();
		assertEquals("t0", selected(playlist));
		playlist.select(2);
		assertTrue(playlist.isLastTrackOnList());
		playlist.selectNext();
		assertEquals("t2", selected(playlist));

		// REPEAT wraps around at both ends.
		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
		playlist.selectNext();
		assertEquals("t0", selected(playlist));
		playlist.selectPrev();
		assertEquals("t2", selected(playlist));

		// Switching to SHUFFLE keeps the selected track. Three steps back and then three forward
		// visit three distinct tracks and end on the list's last position.
		playlist.setPlaylistPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE);
		assertEquals("t2", selected(playlist));
		for (int i = 0; i < 3; i++) {
			playlist.selectPrev();
		}
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			seen.add(selected(playlist));
			playlist.selectNext();
		}
		assertEquals(3, seen.size());
		assertTrue(playlist.isLastTrackOnList());

		// Removing index 0 three times empties the list. getSelectedTrack then returns null rather
		// than throwing.
		playlist.remove(0);
		playlist.remove(0);
		playlist.remove(0);
		assertTrue(playlist.isEmpty());
		assertEquals(null, playlist.getSelectedTrack());
	}
}
