/*
 * Subclass that reuses the inherited tag and adds a warning level; its own getLogger returns this
 * subtype.
 */
package com.dravavel.book.log;

import android.util.Log;

/**
 * BaseLogger 加上 warn
 */
public class Logger extends BaseLogger {

	protected Logger(Class<?> clazz) {
		super(clazz);
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}
}
