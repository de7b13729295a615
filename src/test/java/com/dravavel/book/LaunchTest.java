package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TabHost;

import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.CollectActivity;
import com.dravavel.book.publicmenu.HelpActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.publicmenu.SearchActivity;
import com.dravavel.book.publicmenu.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void launchShowsTheFiveTabsAfterInit() {
		AioBookActivity activity = Host.launch();
		TabHost tabHost = activity.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		assertTrue(Host.tab(activity, R.id.radio_home) instanceof HomeActivity);
		assertTrue(Host.tab(activity, R.id.radio_collect) instanceof CollectActivity);
		assertTrue(Host.tab(activity, R.id.radio_auto_content) instanceof SearchActivity);
		assertTrue(Host.tab(activity, R.id.radio_help) instanceof HelpActivity);
		assertTrue(Host.tab(activity, R.id.radio_setting) instanceof SettingActivity);
		assertTrue(activity.getDatabasePath("book.db").exists());
	}
}
