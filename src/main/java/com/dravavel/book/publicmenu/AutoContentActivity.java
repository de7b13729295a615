/*
 * Shows a random article each time the phone is shaken. onCreate builds a welcome view with a
 * shake image and registers a ShakeDetector, which onResume starts and onPause stops. Its listener
 * picks a random index from the content count, loads that article through setContent and may
 * vibrate. setContent renders the article HTML with images scaled to the screen width, applies the
 * reading settings and restores a saved scroll offset. onDestroy stores the offset of the last
 * shown article, and a share item appears once an article exists.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.dao.ContentLocationDao;
import com.dravavel.book.listener.ShakeDetector;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.manager.FileManager;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.ContentLocation;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.lang.ref.SoftReference;

/**
 * 智能内容：摇动手机，随机获取一篇内容
 */
public class AutoContentActivity extends Activity {

	private static BaseLogger logger = BaseLogger
			.getLogger(AutoContentActivity.class);

	RelativeLayout layoutDetail;
	TextView tvWelcome;
	TextView tvContent;
	ScrollView svContent;
	int screenWidth;
	/**
	 * Created in onCreate, which runs before the first onResume, so the start and stop calls in
	 * onResume and onPause find it set.
	 */
	ShakeDetector sd = null;
	/**
	 * Stays null until the first shake. onResume, onDestroy and the options menu check it to tell
	 * whether an article has been shown.
	 */
	Content content = null;

	@Override
	protected void onResume() {
		super.onResume();
		sd.start();
		// Settings are reapplied on every resume so that changes made while this screen was paused
		// take effect. Before the first shake, the welcome view keeps its fixed dark background.
		if (content != null) {
			tvContent.setTextSize(SettingActivity
					.getContentFontSize(AutoContentActivity.this));
			tvContent.setTextColor(Color.parseColor(SettingActivity
					.getContentFontColor(AutoContentActivity.this)));
			tvContent.setLineSpacing(SettingActivity
					.getContentLineSpace(AutoContentActivity.this), 1f);
			layoutDetail.setBackgroundColor(Color.parseColor(SettingActivity
					.getContentBackColor(AutoContentActivity.this)));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		sd.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_content);

		getScreenWidth();

		final Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.text_auto_content);

		layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);

		tvWelcome = (TextView) findViewById(R.id.tvWelcome);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvWelcome.setVisibility(TextView.VISIBLE);
		tvContent.setVisibility(TextView.GONE);

		sd = new ShakeDetector(this);
		sd.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {

				tvWelcome.setVisibility(TextView.GONE);
				tvContent.setVisibility(TextView.VISIBLE);

				// 随机
				String type = Constants.TYPE_ALL;
				int contentId = 0;
				if (Constants.TYPE_ALL.equals(type)) {
					// Math.random() is in [0, 1), so with 50 articles the truncated product is 0
					// to 49. With a count of 0, the index is 0.
					contentId = (int) (Math.random() * ContentDao.getInstance()
							.countContents());
				}

				setContent(contentId);

				if (SettingActivity
						.getAutoContentVibrate(AutoContentActivity.this)) {
					vib.vibrate(Constants.VIBRATE_TIME);
				}
			}
		});

		// 设置默认显示
		StringBuilder sb = new StringBuilder();
		// getDefault's image getter ignores this src and loads the default shake picture, so the
		// file name here plays no part in the lookup.
		sb.append("<BR><BR><img src=\"").append("shake.png")
				.append("\"><BR>");
		Spanned text = getDefault(sb);
		tvWelcome.setText(text);
		layoutDetail.setBackgroundColor(Color.parseColor("#2c2c2c"));// 背景色

		// 设置滑动
		svContent = (ScrollView) findViewById(R.id.svContent);
		svContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift starts polling. Returning false lets the ScrollView still
				// do its own scrolling and fling.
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

			// lastY holds the offset from the previous poll and is not reset between gestures.
			// touchEventId tags the polling messages so the handler ignores any others.
			private int lastY = 0;
			private int touchEventId = -9983761;
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Polls every 5 ms: an unchanged offset counts as stopped, otherwise
						// another check is queued. Example: starting from lastY 0, reads of 120,
						// 260, 300 each requeue, and a second 300 calls handleStop.
						if (lastY == scroller.getScrollY()) {
							handleStop(scroller);
						}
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
	}

	private void setContent(int contentId) {
		tvContent = (TextView) findViewById(R.id.tvContent);
		content = ContentDao.getInstance().selectContentByContentId(contentId);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// From here on, the screen title shows the article title instead of the feature name.
		tvTitle.setText(content.getTitle());
		StringBuilder sb = new StringBuilder();
		sb.append(content.getContent());
		Spanned text = getContent(sb, content);
		tvContent.setText(text);
		tvContent.setTextSize(SettingActivity
				.getContentFontSize(AutoContentActivity.this));

		tvContent.setTextColor(Color.parseColor(SettingActivity
				.getContentFontColor(AutoContentActivity.this)));

		tvContent.setLineSpacing(SettingActivity
				.getContentLineSpace(AutoContentActivity.this), 1f);

		layoutDetail.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(AutoContentActivity.this)));

		// Reset to the top first so a new article does not open at the previous article's offset
		// when it has no saved location.
		svContent.scrollTo(0, 0);

		// 设置阅读位置
		scrollToLocation();
	}

	// 设置阅读位置
	private void scrollToLocation() {
		if (SettingActivity.getContentSaveLocation(this)) {
			// Saved offsets are keyed by the article id, the same key onDestroy writes.
			final ContentLocation cl = ContentLocationDao.getInstance()
					.selectContentLocationByLocationId(content.getId());
			if (cl != null) {
				// Posted so the scroll runs after the new text is laid out; an immediate scroll
				// would be bounded by the old content's height.
				svContent.post(new Runnable() {

					@Override
					public void run() {
						svContent.scrollTo(0, cl.getLocation());
					}
				});
			}
		}
	}

	private Spanned getDefault(StringBuilder sb) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {

				// Every img tag gets this same default shake drawable, whatever its source.
				Drawable drawable = Utils.drawDrawableFromAssetsPath(
						AutoContentActivity.this, FileManager
								.getDefaultShakePath());

				SoftReference<Drawable> ref = new SoftReference<Drawable>(
						drawable);

				return ref.get();

			}
		};
		// fromHtml calls the image getter for each img tag while it builds the Spanned.
		return Html.fromHtml(sb.toString(), imgGetter, null);
	}

	private Spanned getContent(StringBuilder sb, final Content content) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {

				// Each img src is resolved against this article's id and scaled to screenWidth,
				// which onCreate sets before any shake can load an article, using the image
				// display mode from settings.
				String path = FileManager.getContentPath(content.getId(),
						source);
				int mode = SettingActivity
						.getContentImageShow(AutoContentActivity.this);

				Drawable drawable = Utils.zoomDrawableFromAssetsPath(
						AutoContentActivity.this, path, screenWidth, mode);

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
		if (SettingActivity.getContentSaveLocation(this) && content != null) {
			ContentLocation cl = new ContentLocation();
			cl.setId(content.getId());
			cl.setLocation(svContent.getScrollY());
			// Deleting and then inserting makes the new offset replace any earlier one for this
			// id. Only the last shown article is saved.
			ContentLocationDao.getInstance().deleteContentLocation(cl);
			ContentLocationDao.getInstance().insertContentLocation(cl);
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// With no article there is nothing to share, so returning false shows no menu.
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
