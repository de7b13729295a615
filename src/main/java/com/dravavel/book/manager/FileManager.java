/*
 * Builds relative asset paths for images. Category images sit under a folder named by the category
 * id, and content images sit under one named by the content id.
 */
package com.dravavel.book.manager;

import android.content.Context;

import com.dravavel.book.model.ListShow;
import com.dravavel.book.util.Constants;

/**
 * assets 中图片的路径
 */
public class FileManager {
	private static final String IMAGES = "images";
	private static final String TYPE = IMAGES + "/type";
	private static final String CONTENT = IMAGES + "/content";

	public static String getGridDefaultShowPath() {
		return TYPE + "/default.png";
	}

	public static String getGridShowPath(int id, String imageName) {
		// For id 3 and image a.png this gives images/type/3/a.png.
		return TYPE + "/" + id + "/" + imageName;
	}

	/**
	 * mode 0 为分类的图片, 其他为内容的图片
	 */
	public static String getListShowPath(Context context, ListShow listShow) {
		// Any mode other than MODE_TYPE takes the content path.
		if (listShow.getMode() == Constants.MODE_TYPE) {
			return getGridShowPath(listShow.getId(), listShow.getImageName());
		}
		return getContentPath(listShow.getId(), listShow.getImageName());
	}

	public static String getContentPath(int contentId, String src) {
		return CONTENT + "/" + contentId + "/" + src;
	}

	public static String getDefaultShakePath() {
		return IMAGES + "/shake.png";
	}
}
