package com.dravavel.book.util;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * 图片缓存, 以地址为键
 */
public class ImageCache extends WeakHashMap<String, Bitmap> {
}
