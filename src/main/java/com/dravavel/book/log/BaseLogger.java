/*
 * Each logger keeps the simple name of the class it was made for and sends every message to the
 * matching android.util.Log level under that tag. getLogger returns a new instance on each call.
 */
package com.dravavel.book.log;

import android.util.Log;

/**
 * android.util.Log 的包装, 以类名为TAG
 */
public class BaseLogger {
	protected final String tag;

	protected BaseLogger(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	public static BaseLogger getLogger(Class<?> clazz) {
		return new BaseLogger(clazz);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
