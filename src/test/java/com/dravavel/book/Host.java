package com.dravavel.book;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.dravavel.book.analyze.Analyze;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.dao.TypeDao;
import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.media.PlayerService;
import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.util.Utils;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper doing the host's part: starting the app from its launcher intent, waiting for its
 * threads, delivering started services, and clearing the app's statics between tests.
 */
public class Host {
	/**
	 * One service instance takes every start intent until reset clears it. The next idle then
	 * creates a new one.
	 */
	private static ServiceController<PlayerService> service;
	/**
	 * Never reset, so each startCommand gets a start id higher than any before it.
	 */
	private static int startId;

	/** The app keeps its database and singletons in statics, which outlive one test. */
	public static void reset() {
		set(DatabaseFactory.class, "db", null);
		set(ContentDao.class, "db", null);
		set(TypeDao.class, "db", null);
		set(Analyze.class, "analyze", null);
		set(Utils.class, "progressDialog", null);
		set(Utils.class, "wakeLock", null);
		set(Utils.class, "lastClickTime", 0L);
		service = null;
	}

	private static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// The null receiver works only because every field set here is static.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test at once instead of leaving old state
			// behind.
			throw new AssertionError(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts AioBookActivity from the launcher intent and waits for InitThread's tabs. */
	public static AioBookActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		final AioBookActivity activity = Robolectric.buildActivity(AioBookActivity.class, intent).setup().get();
		// InitThread adds the tabs off the main thread and posts them back, so the main looper is
		// idled until all five exist.
		waitFor(() -> activity.getTabHost().getTabWidget().getTabCount() == 5);
		return activity;
	}

	/** Checks a bottom radio button and returns the tab's activity. */
	public static Activity tab(AioBookActivity activity, int radioId) {
		((RadioGroup) activity.findViewById(R.id.main_tab)).check(radioId);
		idle();
		return activity.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the activity that the app last asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Fails on both no started activity and a different one. The message names the intent that
		// was actually started.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A row of a list or grid, as its adapter builds it. */
	public static View row(AdapterView<?> list, int position) {
		// A null reused view makes the adapter build a fresh row on each call, showing the
		// adapter's current state.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row of a list or grid. */
	public static void click(AdapterView<?> list, int position) {
		// After the click, idling delivers any services and posted work the click started.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	public static void setting(String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		// Booleans are stored as booleans, everything else as strings, as with "24" for the font
		// size. Any other type fails the cast.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the app sees the value on its next read.
		editor.commit();
	}

	/**
	 * Gives each service intent the app started to one PlayerService, created on first use, as a
	 * device would before its next message, then idles the main looper.
	 */
	public static void idle() {
		Intent intent;
		// Drains every pending start, including any that earlier commands queued.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(PlayerService.class).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// The looper runs after the services, so messages they post are handled in the same call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds, for threads that post to the main looper. */
	public static void waitFor(BooleanSupplier condition) {
		// Robolectric fakes the clock, so the wait is counted in real sleeps.
		for (int i = 0; i < 2000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// 2000 rounds of 5 ms give the threads about ten seconds of real time before the
				// test fails.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}
}
