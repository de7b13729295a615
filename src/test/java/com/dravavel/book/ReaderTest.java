/*
 * Checks the reading screen, ContentActivity, for one fixed content: how the reading settings are
 * applied, sharing, saving the scroll position, and the image size modes. setUp resets the statics
 * and launches the app, so the shipped database is in place before open builds the reader from its
 * extras.
 */
package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravavel.book.dao.ContentLocationDao;
import com.dravavel.book.publicmenu.ContentActivity;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before
	public void setUp() {
		Host.reset();
		Host.launch();
	}

	/** Opens 小树与风 (content 2) as ListActivity does for the first row of 森林故事. */
	private ActivityController<ContentActivity> open() {
		// The list extra is the first content of type 11. lstContent holds the ids 2 and 3 of that
		// type's contents, and pPosition 0 points at the first of them.
		Intent intent = new Intent(Host.app(), ContentActivity.class);
		intent.putExtra("list", Utils.content2List(com.dravavel.book.dao.ContentDao.getInstance().selectContentsByTypeId(11)).get(0));
		intent.putExtra("mode", 1);
		intent.putExtra("pPosition", 0);
		intent.putExtra("lstContent", new int[] { 2, 3 });
		return Robolectric.buildActivity(ContentActivity.class, intent).setup();
	}

	@Test
	public void readerShowsTheContentWithTheReadingSettings() {
		// Settings are stored before the activity is built, so onCreate reads them. Host.setting
		// stores every value other than a Boolean as a string.
		Host.setting("content_font_size", "24");
		Host.setting("content_font_color", "#336699");
		Host.setting("content_line_space", "10");
		Host.setting("content_back_color", "#FFF8DC");
		Host.setting("content_image_show", "1");
		ContentActivity reader = open().get();
		TextView content = (TextView) reader.findViewById(R.id.tvContent);
		assertEquals("小树与风", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(content.getText().toString().contains("山坡上有一棵小树"));
		// The font size is in sp, so 24 becomes 24 times scaledDensity pixels.
		assertEquals(24f * reader.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);
		assertEquals(Color.parseColor("#336699"), content.getCurrentTextColor());
		assertEquals(10f, content.getLineSpacingExtra(), 0.01f);
		assertEquals(Color.parseColor("#FFF8DC"),
				((ColorDrawable) reader.findViewById(R.id.layoutDetail).getBackground()).getColor());
		ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// With image show mode 1, the one image in the text is scaled to the full screen width.
		assertEquals(reader.getResources().getDisplayMetrics().widthPixels, images[0].getDrawable().getBounds().width());

		reader.findViewById(R.id.btnBack).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void shareSendsTheTitleAndTheTextWithoutTags() {
		ContentActivity reader = open().get();
		RoboMenu menu = new RoboMenu(reader);
		// The first menu item is Share.
		assertTrue(reader.onCreateOptionsMenu(menu));
		assertEquals(reader.getString(R.string.share), menu.getItem(0).getTitle().toString());
		reader.onOptionsItemSelected(menu.getItem(0));
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		// Sharing starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("小树与风", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the title, a line break, then the content with its tags removed.
		assertTrue(text.startsWith("小树与风\n山坡上有一棵小树。"));
		assertFalse(text.contains("<"));
	}

	@Test
	public void theReadingPositionComesBackWhenSaving() {
		// Saving is a Boolean preference. Destroying the reader after scrolling to 40 stores 40
		// for content 2.
		Host.setting("content_save_location", true);
		ActivityController<ContentActivity> first = open();
		ScrollView scroll = (ScrollView) first.get().findViewById(R.id.svContent);
		scroll.scrollTo(0, 40);
		first.pause().stop().destroy();
		assertEquals(40, ContentLocationDao.getInstance().selectContentLocationByLocationId(2).getLocation());

		ContentActivity again = open().get();
		// Idles before reading scrollY, so a restore posted to the main looper has run.
		Host.idle();
		assertEquals(40, ((ScrollView) again.findViewById(R.id.svContent)).getScrollY());
	}

	@Test
	public void imageShowModesSizeTheImage() {
		ContentActivity reader = open().get();
		String path = "images/content/2/tree.png";
		// MODE_IMAGE_SHOW_TRUE keeps the image at its own size. For this asset that is twice as
		// wide as it is tall.
		Drawable original = Utils.zoomDrawableFromAssetsPath(reader, path, 100, Constants.MODE_IMAGE_SHOW_TRUE);
		int w = original.getBounds().width();
		int h = original.getBounds().height();
		assertEquals(2 * h, w);
		// FULL scales to the given width, both down and up: 100 for a width of 100, and 2w for a
		// width of 2w.
		assertEquals(100, Utils.zoomDrawableFromAssetsPath(reader, path, 100, Constants.MODE_IMAGE_SHOW_FULL).getBounds().width());
		assertEquals(2 * w, Utils.zoomDrawableFromAssetsPath(reader, path, 2 * w, Constants.MODE_IMAGE_SHOW_FULL).getBounds().width());
		// WIDTH shrinks the image to fit a narrower width and keeps its 2:1 ratio, so height is 50
		// at width 100. It never enlarges: at 2w the width stays w.
		assertEquals(50, Utils.zoomDrawableFromAssetsPath(reader, path, 100, Constants.MODE_IMAGE_SHOW_WIDTH).getBounds().height());
		assertEquals(w, Utils.zoomDrawableFromAssetsPath(reader, path, 2 * w, Constants.MODE_IMAGE_SHOW_WIDTH).getBounds().width());
	}
}
