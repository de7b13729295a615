/*
 * Robolectric tests of the tab screens and related helpers: the collection list, search, the help
 * mail dialog, the settings, sentence list rows, and Utils.content2List's flags. Each test begins
 * with Host.reset() and Host.launch(). Data is written and read through the app's own DAOs:
 * collect inserts Collection rows, and assertions read back through CollectionDao and ContentDao.
 * Screens are reached with Host.tab on the launched main activity. Activities they start are taken
 * with Host.next or built from the application's next started intent.
 */
package com.dravavel.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavel.book.adapter.ListAdapter;
import com.dravavel.book.adapter.ListSentenceAdapter;
import com.dravavel.book.dao.CollectionDao;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.model.Collection;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.CollectActivity;
import com.dravavel.book.publicmenu.ContentActivity;
import com.dravavel.book.publicmenu.HelpActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.ListActivity;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.publicmenu.SearchActivity;
import com.dravavel.book.publicmenu.SettingActivity;
import com.dravavel.book.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Tab host launched again in setUp before each test.
	 */
	private AioBookActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.launch();
	}

	/**
	 * Inserts a collection for content id. The 5 ms pause keeps consecutive inserts apart in time,
	 * so the time-ordered collection list has a fixed order.
	 */
	private static void collect(int id) throws InterruptedException {
		Collection collection = new Collection();
		collection.setId(id);
		CollectionDao.getInstance().insertCollection(collection);
		Thread.sleep(5);
	}

	private static String title(ListView lv, int position) {
		return ((ListShow) lv.getAdapter().getItem(position)).getName();
	}

	@Test
	public void collectionTabListsByTimeRemovesAndOpens() throws Exception {
		collect(5);
		collect(2);
		collect(0);
		CollectActivity tab = (CollectActivity) Host.tab(main, R.id.radio_collect);
		ListView lv = (ListView) tab.findViewById(R.id.lvSum);
		// Three inserts give three rows, in the order the collection tab lists them.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("画蛇添足", title(lv, 0));
		assertEquals("小河", title(lv, 2));

		// The collect button on row 1 removes that collection from both the adapter and the
		// database.
		Host.row(lv, 1).findViewById(R.id.ibtnCollect).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(2, CollectionDao.getInstance().selectAllCollections(DatabaseFactory.getInstance()).size());

		// After the removal, the row that was at position 2 has moved to position 1, so clicking
		// position 1 opens that same title.
		Host.click(lv, 1);
		ContentActivity reader = Host.next(ContentActivity.class);
		assertEquals("小河", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void searchSuggestsQueriesAndOpens() throws Exception {
		SearchActivity tab = (SearchActivity) Host.tab(main, R.id.radio_auto_content);
		AutoCompleteTextView input = (AutoCompleteTextView) tab.findViewById(R.id.actvSearchInput);
		// The input is focused before text is set, and the test waits for the suggestion adapter
		// to fill. Suggestions are cursor rows, and column 1 holds the title.
		input.requestFocus();
		input.setText("小树");
		Host.waitFor(() -> input.getAdapter().getCount() == 1);
		assertEquals("小树与风", ((android.database.Cursor) input.getAdapter().getItem(0)).getString(1));

		// An empty query only shows the please_input_content2 toast.
		input.setText("");
		tab.findViewById(R.id.ibtnQuery).performClick();
		assertEquals(tab.getString(R.string.please_input_content2), ShadowToast.getTextOfLatestToast());

		Thread.sleep(510);
		input.setText("童谣");
		// The query lists two rows in the tab's own list; position 1 opens the reader.
		tab.findViewById(R.id.ibtnQuery).performClick();
		ListView lv = (ListView) tab.findViewById(R.id.lvSum);
		assertEquals(2, lv.getAdapter().getCount());
		Host.click(lv, 1);
		ContentActivity reader = Host.next(ContentActivity.class);
		assertEquals("秋叶", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void helpSendsTheSuggestionByMail() {
		HelpActivity tab = (HelpActivity) Host.tab(main, R.id.radio_help);
		Button button = (Button) tab.findViewById(R.id.sendMsg);
		assertEquals("故事书V1.0意见反馈", button.getText().toString());

		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextContect)).setText("很好看");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The started activity carries the send intent as its EXTRA_INTENT. The text typed in the
		// dialog becomes the mail's EXTRA_TEXT.
		Intent send = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "book@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("很好看", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// Cancelling closes the dialog and starts nothing. The earlier send was already taken from
		// the queue above, so null here means no new start.
		button.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void settingsOfferEveryKeyAndTakeEffect() {
		SettingActivity tab = (SettingActivity) Host.tab(main, R.id.radio_setting);
		for (String key : new String[] { "content_font_size", "content_image_show", "content_font_color",
				"english_font_color", "chinese_font_color", "content_back_color", "content_line_space" }) {
			// Each list preference must offer more than one value.
			assertTrue(key, ((ListPreference) tab.findPreference(key)).getEntryValues().length > 1);
		}
		ListPreference selectType = (ListPreference) tab.findPreference("select_type");
		assertEquals("X", selectType.getEntryValues()[0]);
		assertEquals("在线故事", selectType.getEntries()[4]);
		for (String key : new String[] { "content_save_location", "auto_content_vibrate", "tts_sound" }) {
			assertTrue(key, tab.findPreference(key) instanceof CheckBoxPreference);
		}

		// HomeActivity took the wake lock; the box releases and takes it again
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		CheckBoxPreference wakeLock = (CheckBoxPreference) tab.findPreference("acquire_wake_lock");
		// The change listener is called directly with the new value, as a click on the box would.
		wakeLock.getOnPreferenceChangeListener().onPreferenceChange(wakeLock, false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		wakeLock.getOnPreferenceChangeListener().onPreferenceChange(wakeLock, true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// a changed font size reaches a list on its return
		HomeActivity home = (HomeActivity) Host.tab(main, R.id.radio_home);
		// The list is built from the intent the home grid started, which gives the test a
		// controller to pause and resume it.
		Host.click((android.widget.GridView) home.findViewById(R.id.gvSum), 1);
		ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class,
				shadowOf(Host.app()).getNextStartedActivity()).setup();
		// Settings changed while the list is paused are expected in its adapter after resume.
		list.pause();
		Host.setting("content_font_size", "24");
		Host.setting("chinese_font_color", "#000000");
		list.resume();
		ListAdapter adapter = (ListAdapter) ((ListView) list.get().findViewById(R.id.lvSum)).getAdapter();
		assertEquals(24, adapter.getTextSize());
		assertEquals("#000000", adapter.getTextColor());
	}

	@Test
	public void sentenceRowsShowNumberTextInfoAndCollect() {
		// The tvNo column counts from 1, so row 0 shows "1". Clicking collect stores the
		// collection, and a freshly made row 0 shows add_yes.
		ListSentenceAdapter adapter = new ListSentenceAdapter(main,
				Utils.content2List(ContentDao.getInstance().selectContentsByTypeId(2)), 1);
		android.view.View row = adapter.getView(0, null, null);
		assertEquals("1", ((TextView) row.findViewById(R.id.tvNo)).getText().toString());
		assertEquals("小河童谣", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvInfo)).getText().toString().startsWith("小河弯弯向东流，\n"));
		row.findViewById(R.id.ibtnCollect).performClick();
		assertEquals(R.drawable.add_yes, shadowOf(((ImageButton) adapter.getView(0, null, null)
				.findViewById(R.id.ibtnCollect)).getDrawable()).getCreatedFromResId());

		// The list of collected contents has one row, the one collected above. Clicking its
		// collect button removes it from the adapter and from the database.
		ListSentenceAdapter collected = new ListSentenceAdapter(main,
				Utils.content2List(ContentDao.getInstance().selectContentsByCollections()), 2);
		assertEquals(1, collected.getCount());
		collected.getView(0, null, null).findViewById(R.id.ibtnCollect).performClick();
		assertEquals(0, collected.getCount());
		assertEquals(0, CollectionDao.getInstance().selectAllCollections(DatabaseFactory.getInstance()).size());
	}

	@Test
	public void content2ListFlagsCollectedContents() throws Exception {
		// Only content 1 is collected, so row 1 of type 2 is flagged "1" and row 0 "0". The
		// collect flag is a String, while the image flag is an int.
		collect(1);
		java.util.List<ListShow> rows = Utils.content2List(ContentDao.getInstance().selectContentsByTypeId(2));
		assertEquals("0", rows.get(0).getCollectFlg());
		assertEquals("1", rows.get(1).getCollectFlg());
		assertEquals(1, rows.get(0).getImageShowFlg());
	}
}
