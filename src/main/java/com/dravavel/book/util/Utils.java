/*
 * Static helpers shared by the screens. They cover model-to-row conversion, user feedback, device
 * state, text cleanup, and loading images or web pages. Static fields hold one progress dialog at
 * a time, one lazily built wake lock and the last click time, so every caller shares them. Loaders
 * log the error and return null instead of throwing, and that null passes through the rounding and
 * zoom steps.
 */
package com.dravavel.book.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import com.dravavel.book.analyze.Analyze;
import com.dravavel.book.exception.ExceptionObject;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.model.Type;
import com.dravavel.book.publicmenu.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {
	private static BaseLogger logger = BaseLogger.getLogger(Utils.class);

	/**
	 * Kept static so closeProgressDialog can dismiss it for any caller; each new show replaces it.
	 */
	private static ProgressDialog progressDialog;
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Starts at 0, so the first click never counts as fast, since the current time is far beyond
	 * 500 ms.
	 */
	private static long lastClickTime = 0;
	// 两次点击的间隔小于此值(毫秒)时视为连击
	private static final long FAST_CLICK_TIME = 500;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 转为空字符串
	 */
	public static String getString(String str) {
		return str == null ? Constants.STRING_EMPTY : str;
	}

	public static List<GridShow> type2Grid(List<Type> lstType) {
		List<GridShow> lstGrid = new ArrayList<GridShow>();
		// An empty list gives an empty result; each type maps to exactly one cell, in the same
		// order.
		for (Type type : lstType) {
			GridShow gridShow = new GridShow();
			gridShow.setId(type.getId());
			gridShow.setName(type.getName());
			gridShow.setImageName(type.getImageName());
			gridShow.setDesc(type.getDescription());
			lstGrid.add(gridShow);
		}
		return lstGrid;
	}

	/**
	 * 分类转为列表行(mode 0)
	 */
	public static List<ListShow> type2List(List<Type> lstType) {
		List<ListShow> lstList = new ArrayList<ListShow>();
		for (Type type : lstType) {
			ListShow listShow = new ListShow();
			listShow.setId(type.getId());
			listShow.setName(type.getName());
			listShow.setImageName(type.getImageName());
			listShow.setImageShowFlg(type.getImageShowFlg());
			listShow.setMode(Constants.MODE_TYPE);
			lstList.add(listShow);
		}
		return lstList;
	}

	/**
	 * 内容转为列表行(mode 1); 有图片名时显示图片(0), 否则显示序号(1);
	 * 收藏表左连接的id为null时未收藏("0"), 否则已收藏("1")
	 */
	public static List<ListShow> content2List(List<Content> lstContent) {
		List<ListShow> lstList = new ArrayList<ListShow>();
		for (Content content : lstContent) {
			ListShow listShow = new ListShow();
			listShow.setId(content.getId());
			listShow.setName(content.getTitle());
			listShow.setImageName(content.getImageName());
			listShow.setImageShowFlg(isEmpty(content.getImageName()) ? 1 : 0);
			listShow.setMode(Constants.MODE_CONTENT);
			listShow.setCollectFlg(content.getCollectFlg() == null ? Constants.LIST_IMAGE_BUTTON_0
					: Constants.LIST_IMAGE_BUTTON_1);
			listShow.setComment(content.getComment());
			// The body's HTML becomes plain text for the row's info, and a null body becomes the
			// empty string.
			listShow.setInfo(getFilterString(content.getContent()));
			lstList.add(listShow);
		}
		return lstList;
	}

	public static void showMsg(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, int resId) {
		closeProgressDialog();
		// Closing first keeps at most one dialog tracked; otherwise the earlier one would lose its
		// only reference and could never be dismissed.
		progressDialog = ProgressDialog.show(context, null, context.getText(resId), true);
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示错误; obj 为错误代码或 ExceptionObject, 代码 E900/E901 以外显示 E999
	 */
	public static void showErrorAlert(Context context, Object obj, Handler handler) {
		// A null obj becomes the text "null" and so falls through to E999.
		String code = obj instanceof ExceptionObject ? ((ExceptionObject) obj).getErrCode() : String.valueOf(obj);
		int resId = R.string.E999;
		if ("E900".equals(code)) {
			resId = R.string.E900;
		} else if ("E901".equals(code)) {
			resId = R.string.E901;
		}
		new AlertDialog.Builder(context).setTitle(R.string.caution).setMessage(resId)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * 网络类型: Constants.NETWORK_WIFI / NETWORK_GPRS / NETWORK_NONE
	 */
	@SuppressWarnings("deprecation")
	public static String getConnectType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Constants.NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi is reported as NETWORK_GPRS.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.NETWORK_WIFI;
		}
		return Constants.NETWORK_GPRS;
	}

	@SuppressWarnings("deprecation")
	public static void acquireWakeLock(Context context) {
		// Built once and then reused, so later calls only re-acquire the same lock.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "book:read");
		}
		// Acquiring only when the lock is not held keeps repeated calls from stacking acquisitions
		// that would each need their own release.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < FAST_CLICK_TIME;
		// The time is stored even for a fast click, so with clicks at 0, 300 and 700 ms, both
		// later clicks count as fast because each is under 500 ms after the one before.
		lastClickTime = time;
		return fast;
	}

	/**
	 * 去掉HTML标签, 换行标签转为换行
	 */
	public static String getFilterString(String html) {
		if (html == null) {
			return Constants.STRING_EMPTY;
		}
		// Line-break and closing-paragraph tags are matched case-insensitively and become
		// CHANGE_LINE, every other tag is removed, then &nbsp; becomes SPACE and the ends are
		// trimmed. For example, "A<BR>B<b>C</b>" becomes A, CHANGE_LINE, BC.
		return html.replaceAll("(?i)<br\\s*/?>|</p>", Constants.CHANGE_LINE).replaceAll("<[^>]*>", "")
				.replace("&nbsp;", Constants.SPACE).trim();
	}

	/**
	 * 读取assets中的图片, 加上圆角(Constants.ROUND_PIX)
	 */
	public static Bitmap drawBitMapFromAssetsPath(Context context, String path) {
		// A sample size of 1 decodes the image at full size.
		return toRoundCorner(decodeAsset(context, path, 1));
	}

	/**
	 * 缩小一半读取assets中的图片, 加上圆角
	 */
	public static Bitmap sampleDrawBitMapFromAssetsPath(Context context, String path) {
		return toRoundCorner(decodeAsset(context, path, 2));
	}

	public static Drawable drawDrawableFromAssetsPath(Context context, String path) {
		Drawable drawable = null;
		try {
			InputStream in = context.getAssets().open(path);
			drawable = Drawable.createFromStream(in, path);
			in.close();
			// Bounds are set to the intrinsic size so the drawable can be drawn with no further
			// setup; if createFromStream yields null, this line throws and the catch returns null.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} catch (Exception e) {
			logger.error("drawDrawableFromAssetsPath: " + path, e);
		}
		return drawable;
	}

	/**
	 * 按显示模式设定图片大小: MODE_IMAGE_SHOW_TRUE 原图大小; MODE_IMAGE_SHOW_FULL 拉伸到屏幕宽度;
	 * MODE_IMAGE_SHOW_WIDTH 比屏幕宽时缩小到屏幕宽度
	 */
	public static Drawable zoomDrawableFromAssetsPath(Context context, String path, int screenWidth, int mode) {
		Drawable drawable = drawDrawableFromAssetsPath(context, path);
		if (drawable == null) {
			return null;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (mode == Constants.MODE_IMAGE_SHOW_FULL
				|| (mode == Constants.MODE_IMAGE_SHOW_WIDTH && width > screenWidth)) {
			// Height is scaled first while width still holds the original value: 800x600 on a 480
			// screen gives 600 * 480 / 800 = 360, and integer division drops any fraction.
			height = height * screenWidth / width;
			width = screenWidth;
		}
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}

	/**
	 * 取得网页, 失败时返回null
	 */
	public static Document getDocument(String url, String encode) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// The URL is passed as the base URI so relative links inside the page can be
				// resolved against it.
				return Jsoup.parse(in, encode, url);
			} finally {
				// The stream is closed whether parsing succeeds or throws.
				in.close();
			}
		} catch (Exception e) {
			logger.error("getDocument: " + url, e);
			return null;
		}
	}

	/**
	 * 相对地址转为绝对地址
	 */
	public static String getAbsUrl(String domain, String href) {
		// An href that already starts with HTTP is kept as is; otherwise HTTP and the domain are
		// put in front, with a SLASH added only when the href does not already begin with one.
		if (href.startsWith(Constants.HTTP)) {
			return href;
		}
		return Constants.HTTP + domain + (href.startsWith(Constants.SLASH) ? "" : Constants.SLASH) + href;
	}

	/**
	 * flg F: 分类的第一页(分类"2"为17tsw, 其他为beva); P/N: 上一页/下一页
	 */
	public static String getMp3Url(String type, String flg) {
		if (Constants.TYPE_PREV.equals(flg)) {
			return Analyze.getInstance().getPrvPage();
		}
		if (Constants.TYPE_NEXT.equals(flg)) {
			return Analyze.getInstance().getNextPage();
		}
		// Any flag other than previous or next, including null, gives the first page of the
		// category.
		return Constants.TYPE_2.equals(type) ? Constants.TSW17_MP3 : Constants.BEVA_STORY_MP3;
	}

	private static Bitmap decodeAsset(Context context, String path, int sampleSize) {
		try {
			InputStream in = context.getAssets().open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 200x100 image decodes to 100x50.
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			logger.error("decodeAsset: " + path, e);
			return null;
		}
	}

	private static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 carries an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), Constants.ROUND_PIX, Constants.ROUND_PIX, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the four
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
