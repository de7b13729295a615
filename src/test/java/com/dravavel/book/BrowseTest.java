/*
 * Drives the home grid under Robolectric and follows its taps into the list, reader and play-list
 * screens. Each test starts from a reset app, launched through Host and switched to the home tab,
 * so grid is always HomeActivity's gvSum. Taps go through Host.click, which idles the main looper.
 * Host.next then builds the activity from the intent the app recorded, so each assertion runs
 * against what the app asked Android to start. The collect test also reads the collection table
 * through CollectionDao to check what the button wrote.
 */
package com.dravavel.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavel.book.adapter.ListAdapter;
import com.dravavel.book.dao.CollectionDao;
import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.publicmenu.ContentActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.ListActivity;
import com.dravavel.book.publicmenu.PlayListActivity;
import com.dravavel.book.publicmenu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Set anew by setUp before each test. Cells are built through the adapter with Host.row, not
	 * read from a laid-out grid.
	 */
	private GridView grid;

	@Before
	public void setUp() {
		// Reset has to come before launch. Otherwise the database and singletons held in statics
		// would carry over from an earlier test instead of opening fresh.
		Host.reset();
		HomeActivity home = (HomeActivity) Host.tab(Host.launch(), R.id.radio_home);
		grid = (GridView) home.findViewById(R.id.gvSum);
	}

	/**
	 * Reads a child TextView's text from a row the adapter built. A view of another type fails the
	 * test with a ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that Robolectric's shadow records for the image's drawable, so tests
	 * can compare it with R.drawable ids.
	 */
	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeGridShowsTopLevelTypesWithTheirImages() {
		// The shipped data gives four top-level types, which is why the loop below runs to 4.
		assertEquals(4, grid.getAdapter().getCount());
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			View cell = Host.row(grid, i);
			names[i] = text(cell, R.id.tvName);
			// every cell has an image: its own, or the default one for 成语故事
			assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivIcon)).getDrawable()).getBitmap());
		}
		assertArrayEquals(new String[] { "童话故事", "古诗", "成语故事", "在线故事" }, names);
		// a recycled cell shows the default image, not the icon of the type it showed before
		View recycled = Host.row(grid, 0);
		ImageView icon = (ImageView) recycled.findViewById(R.id.ivIcon);
		Object fairy = icon.getDrawable();
		// Cell 0 is passed as the convertView for position 2. Its same ImageView must then hold a
		// different drawable object.
		grid.getAdapter().getView(2, recycled, grid);
		assertNotSame(fairy, icon.getDrawable());
	}

	@Test
	public void aCellWithADescriptionNeedsTheNetworkToOpenThePlayList() {
		// With no active network, tapping cell 3 (the cell whose GridShow has a description) must
		// only show a toast and start nothing.
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.click(grid, 3);
		assertEquals(Host.app().getString(R.string.please_connect), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity also removes the intent it returns, so null means no activity was
		// requested at all.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void aCellWithADescriptionOpensThePlayList() {
		// Robolectric's default network state is left in place, and the app accepts it as
		// connected.
		Host.click(grid, 3);
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
		// The whole GridShow travels as a serializable extra, and cell 3's description in the
		// shipped data is "1".
		assertEquals("1", ((GridShow) intent.getSerializableExtra("grid")).getDesc());
	}

	@Test
	public void browseTypesThenContentsThenOpenAContent() {
		// Cell 0 is 童话故事. Its list shows two sub-types, and sub-type rows hide the collect button.
		Host.click(grid, 0);
		ListActivity types = Host.next(ListActivity.class);
		ListView lv = (ListView) types.findViewById(R.id.lvSum);
		assertEquals(2, lv.getAdapter().getCount());
		View typeRow = Host.row(lv, 0);
		assertEquals("森林故事", text(typeRow, R.id.tvTitle));
		assertEquals(View.GONE, typeRow.findViewById(R.id.ibtnCollect).getVisibility());

		// Tapping the first sub-type, 森林故事, opens a second ListActivity with two contents. Content
		// rows show the collect button.
		Host.click(lv, 0);
		ListActivity contents = Host.next(ListActivity.class);
		lv = (ListView) contents.findViewById(R.id.lvSum);
		assertEquals(2, lv.getAdapter().getCount());
		View contentRow = Host.row(lv, 1);
		assertEquals("月亮船", text(contentRow, R.id.tvTitle));
		assertEquals(View.VISIBLE, contentRow.findViewById(R.id.ibtnCollect).getVisibility());

		Host.click(lv, 1);
		// peek leaves the intent queued so Host.next below can still start it. The extras carry
		// the tapped position 1 and the listed content ids 2 and 3, in list order.
		Intent intent = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("pPosition", -1));
		assertArrayEquals(new int[] { 2, 3 }, intent.getIntArrayExtra("lstContent"));
		ContentActivity reader = Host.next(ContentActivity.class);
		assertEquals("月亮船", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void aSettingsChangeKeepsTheSubTypesOfAType() {
		Host.click(grid, 0);
		// Built by hand rather than through Host.next, so the controller can drive pause and
		// resume later.
		ActivityController<ListActivity> types = Robolectric.buildActivity(ListActivity.class,
				shadowOf(Host.app()).getNextStartedActivity()).setup();
		// A font size changed between pause and resume must take effect on resume without losing
		// the list: the adapter reports 24 and still holds both sub-types.
		Host.setting("content_font_size", "24");
		types.pause().resume();
		ListView lv = (ListView) types.get().findViewById(R.id.lvSum);
		assertEquals(24, ((ListAdapter) lv.getAdapter()).getTextSize());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("森林故事", text(Host.row(lv, 0), R.id.tvTitle));
	}

	@Test
	public void theCollectButtonAddsAndRemovesAndTheListRemembers() {
		// Cell 1 is 古诗. Its first row is content 0 and starts uncollected, shown by add_no2.
		Host.click(grid, 1);
		ListView lv = (ListView) Host.next(ListActivity.class).findViewById(R.id.lvSum);
		View row = Host.row(lv, 0);
		assertEquals(R.drawable.add_no2, image(row, R.id.ibtnCollect));

		// The current time taken before and after the click brackets the time stored with the
		// collection.
		long before = System.currentTimeMillis();
		((ImageButton) row.findViewById(R.id.ibtnCollect)).performClick();
		// Rows are rebuilt through the adapter after each click, so the icon shown reflects the
		// adapter's data, not the old view.
		assertEquals(R.drawable.add_yes, image(Host.row(lv, 0), R.id.ibtnCollect));
		assertEquals(0, CollectionDao.getInstance().selectAllCollections(DatabaseFactory.getInstance()).get(0).getId());
		long time = CollectionDao.getInstance().selectAllCollections(DatabaseFactory.getInstance()).get(0).getTime();
		assertEquals(true, time >= before && time <= System.currentTimeMillis());

		// Opening the same type again must read the collection back from the database, so the row
		// starts as add_yes. A second click removes it and leaves the table empty.
		Host.click(grid, 1);
		ListView again = (ListView) Host.next(ListActivity.class).findViewById(R.id.lvSum);
		View shown = Host.row(again, 0);
		assertEquals(R.drawable.add_yes, image(shown, R.id.ibtnCollect));
		((ImageButton) shown.findViewById(R.id.ibtnCollect)).performClick();
		assertEquals(R.drawable.add_no2, image(Host.row(again, 0), R.id.ibtnCollect));
		assertEquals(0, CollectionDao.getInstance().selectAllCollections(DatabaseFactory.getInstance()).size());
	}
}
