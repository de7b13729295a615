/*
 * Checks start-up and app-wide behaviour: the init dialog and the five tabs, the lifecycle
 * callbacks each screen gets, the shipped database copy and its upgrade, and quitting with the
 * back key. Every test begins with Host.reset, so each launch opens the database and singletons
 * afresh.
 */
package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TabHost;

import com.dravavel.book.dao.CollectionDao;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.db.DatabaseHelper;
import com.dravavel.book.model.Collection;

import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.AutoContentActivity;
import com.dravavel.book.publicmenu.CollectActivity;
import com.dravavel.book.publicmenu.HelpActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.ListActivity;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.publicmenu.SearchActivity;
import com.dravavel.book.publicmenu.SettingActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void launchShowsTheFiveTabsAfterInit() {
		AioBookActivity activity = Host.launch();
		// The init ProgressDialog is the latest dialog. By the time Host.launch returns, the tabs
		// exist and the dialog has been dismissed.
		ProgressDialog init = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.in_init), shadowOf(init).getMessage().toString());
		assertFalse(init.isShowing());
		TabHost tabHost = activity.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		// Each radio button maps to one tab activity. Host.tab idles so the LocalActivityManager
		// has switched before the current activity is read.
		assertTrue(Host.tab(activity, R.id.radio_home) instanceof HomeActivity);
		assertTrue(Host.tab(activity, R.id.radio_collect) instanceof CollectActivity);
		assertTrue(Host.tab(activity, R.id.radio_auto_content) instanceof SearchActivity);
		assertTrue(Host.tab(activity, R.id.radio_help) instanceof HelpActivity);
		assertTrue(Host.tab(activity, R.id.radio_setting) instanceof SettingActivity);
	}

	@Test
	public void screensStartOnceAndResumeThroughTheFramework() {
		final List<String> events = new ArrayList<String>();
		// A dynamic proxy implements the callbacks interface, so only two method names need
		// handling. Every other callback returns null, which is fine because all of them are void.
		Host.app().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> {
					if (method.getName().matches("onActivity(Started|Resumed)")) {
						// Records entries such as "HomeActivity onActivityStarted", using the
						// activity's simple class name.
						events.add(args[0].getClass().getSimpleName() + " " + method.getName());
					}
					return null;
				}));
		AioBookActivity activity = Host.launch();
		Host.tab(activity, R.id.radio_help);
		Host.tab(activity, R.id.radio_collect);
		// Home is reached last, after the other two tabs, and its second cell opens a
		// ListActivity. AutoContentActivity is built directly because no tap here starts it.
		Host.click((GridView) ((HomeActivity) Host.tab(activity, R.id.radio_home)).findViewById(R.id.gvSum), 1);
		Host.next(ListActivity.class);
		Robolectric.buildActivity(AutoContentActivity.class).setup();
		for (String screen : new String[] { "HomeActivity", "HelpActivity", "CollectActivity", "ListActivity",
				"AutoContentActivity" }) {
			// Each screen must be started exactly once even after switching tabs back and forth.
			// For resume it is enough that it happened at least once.
			assertEquals(1, Collections.frequency(events, screen + " onActivityStarted"));
			assertTrue(events.contains(screen + " onActivityResumed"));
		}
	}

	@Test
	public void theShippedDatabaseIsCopiedAndCollectionsSurviveAHigherVersion() {
		Host.launch();
		// The copied database holds seven contents.
		assertEquals(7, ContentDao.getInstance().countContents());
		Collection collection = new Collection();
		collection.setId(3);
		CollectionDao.getInstance().insertCollection(collection);
		// Collection 3 is saved, content 6 is deleted and the database is closed, so a reopen at a
		// higher version shows what survives.
		DatabaseFactory.getInstance().execSQL("delete from content where id = 6");
		DatabaseFactory.getInstance().close();

		Host.reset();
		// Raising VERSION makes the next open upgrade the database. The count is back to seven, so
		// the deleted content returns, while the single collection is kept and still maps to 月亮船.
		DatabaseHelper.VERSION = 2;
		DatabaseFactory.setContext(Host.app());
		SQLiteDatabase db = DatabaseFactory.getInstance();
		assertEquals(7, ContentDao.getInstance().countContents());
		assertEquals(1, CollectionDao.getInstance().selectAllCollections(db).size());
		assertEquals("月亮船", ContentDao.getInstance().selectContentsByCollections().get(0).getTitle());
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		AioBookActivity activity = Host.launch();
		// The same ACTION_DOWN event is dispatched twice. The first is consumed and only shows a
		// toast. The second, well within two seconds, finishes the activity and kills the process.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.dispatchKeyEvent(back));
		assertEquals(activity.getString(R.string.press_again_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
