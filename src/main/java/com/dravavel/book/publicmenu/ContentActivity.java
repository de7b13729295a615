/*
 * Shows one article chosen from a list. onCreate reads the ListShow, the tapped position and the
 * full id array from the Intent, then loads the article whose id sits at that position. It renders
 * the HTML with images scaled to the screen width, applies the font, colour, spacing and
 * background settings, and restores a saved scroll offset. onDestroy stores the current offset
 * under the same key, and a share menu item sends the title and text to another app.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.dao.ContentLocationDao;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.manager.FileManager;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.ContentLocation;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.lang.ref.SoftReference;

public class ContentActivity extends Activity {

	private static BaseLogger logger = BaseLogger
			.getLogger(ContentActivity.class);

	/**
	 * Supplies the screen title and the key used to save and restore the scroll offset.
	 */
	ListShow listShow;
	ScrollView svContent;
	/**
	 * Together with parentPosition, this selects which article is loaded.
	 */
	int[] lstContentId;
	int parentPosition;
	/**
	 * getScreenWidth sets this at the start of onCreate, before getContent's image getter needs it
	 * to scale pictures.
	 */
	int screenWidth;
	Content content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);

		getScreenWidth();

		Intent intent = getIntent();

		listShow = (ListShow) intent.getSerializableExtra(Constants.VAR_LIST_SHOW);
		parentPosition = intent.getExtras().getInt(Constants.VAR_PARENT_POSITION);
		lstContentId = intent.getExtras().getIntArray(Constants.VAR_LIST_CONTENT_ID);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentActivity.this.finish();
			}

		});

		RelativeLayout layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		svContent = (ScrollView) findViewById(R.id.svContent);
		
		svContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift starts polling. Returning false keeps the ScrollView's own
				// touch handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}
				return false;
			}

			private void handleStop(Object view) {

				ScrollView scroller = (ScrollView) view;
				logger.debug("ScrollY=" + scroller.getScrollY());
				logger.debug("MaxScrollAmount=" + scroller.getMaxScrollAmount());
				logger.debug("MeasuredHeight=" + scroller.getMeasuredHeight());
			}

			private int lastY = 0;
			private int touchEventId = -9983761;
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Checks every 5 ms until a read equals the previous one. For reads of
						// 150, 220, 220 after lastY 0, the stop is detected on the third read and
						// handleStop logs the final position.
						if (lastY == scroller.getScrollY()) 
							handleStop(scroller);
						else {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId,
											scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}

			};
		});

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(listShow.getName());

		// For ids {7, 12, 31} and parentPosition 1, this loads article 12.
		content = ContentDao.getInstance().selectContentByContentId(
				lstContentId[parentPosition]);
		StringBuilder sb = new StringBuilder();

		sb.append(content.getContent());
		Spanned text = getContent(sb, content);
		tvContent.setText(text);
		tvContent.setTextSize(SettingActivity.getContentFontSize(this));

		tvContent.setTextColor(Color.parseColor(SettingActivity
				.getContentFontColor(this)));

		tvContent.setLineSpacing(SettingActivity.getContentLineSpace(this), 1f);

		layoutDetail.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(this)));

		// 设置阅读位置
		if (SettingActivity.getContentSaveLocation(this)) {
			// Looked up by listShow's id, which is the key onDestroy writes, not the id taken from
			// lstContentId.
			final ContentLocation cl = ContentLocationDao.getInstance()
					.selectContentLocationByLocationId(listShow.getId());
			if (cl != null) {
				// Posted so the scroll runs after the text is laid out, once the ScrollView has a
				// content height to scroll within.
				svContent.post(new Runnable() {

					@Override
					public void run() {
						svContent.scrollTo(0, cl.getLocation());
					}
				});
			}
		}
	}

	private Spanned getContent(StringBuilder sb, final Content content) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			// Each img src is resolved against this article's id and scaled to screenWidth, using
			// the image display mode from settings.
			public Drawable getDrawable(String source) {

				String path = FileManager.getContentPath(content.getId(),
						source);
				int mode = SettingActivity
						.getContentImageShow(ContentActivity.this);

				Drawable drawable = Utils.zoomDrawableFromAssetsPath(
						ContentActivity.this, path, screenWidth, mode);

				SoftReference<Drawable> ref = new SoftReference<Drawable>(
						drawable);

				return ref.get();

			}
		};
		return Html.fromHtml(sb.toString(), imgGetter, null);
	}

	// 获取屏幕宽度
	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void onDestroy() {

		// 保存阅读的位置
		if (SettingActivity.getContentSaveLocation(this)) {
			ContentLocation cl = new ContentLocation();
			cl.setId(listShow.getId());
			cl.setLocation(svContent.getScrollY());
			ContentLocationDao.getInstance().deleteContentLocation(cl);
			ContentLocationDao.getInstance().insertContentLocation(cl);
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share item is offered only when an article is loaded; returning false shows no menu.
		if (content != null) {
			menu.add(0, 0, 0, getText(R.string.share)).setIcon(
					android.R.drawable.ic_menu_share);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
			// Shared text is the title, a newline, the filtered body, a newline, then the app name
			// followed by the share label.
			String shareText = content.getTitle() + "\n"
					+ Utils.getFilterString(content.getContent()) + "\n"
					+ this.getText(R.string.app_name)
					+ this.getText(R.string.share).toString();
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;

		default:
			result = false;
			break;
		}

		return result;
	}
}
