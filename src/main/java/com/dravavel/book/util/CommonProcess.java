/*
 * Two worker threads run Analyze calls off the calling thread and report each outcome to a Handler
 * as a single Message. GetPageThread sends HANDLE_GET_PAGE_SUCCESS when analyzePage returns true
 * and HANDLE_GET_PAGE_ERROR otherwise. GetContentThread sends HANDLE_GET_CONTENT_SUCCESS with the
 * returned Story, or HANDLE_GET_CONTENT_ERROR with a code string. The receiving handler has to
 * check the payload type, because a page error carries either a String code or an ExceptionObject.
 */
package com.dravavel.book.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravavel.book.analyze.Analyze;
import com.dravavel.book.exception.ExceptionObject;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Story;

import java.net.MalformedURLException;

public class CommonProcess {
	private static BaseLogger logger = BaseLogger.getLogger(CommonProcess.class);

	public static class GetPageThread extends Thread {
		/**
		 * The runtime class name serves as the log prefix for this thread.
		 */
		private String threadName = this.getClass().toString();

		private Context context;
		private String type;
		private String flg;
		private Handler mHandler;

		public GetPageThread(Context context, String type, String flg,
				Handler mHandler) {
			this.context = context;
			this.type = type;
			this.flg = flg;
			this.mHandler = mHandler;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				logger.debug(threadName + " run() ");
				// A false result, as opposed to an exception, is reported as code E900.
				if (Analyze.getInstance().analyzePage(type, flg, Constants.ENCODE_UTF_8)) {
					// get page
					Message m = mHandler.obtainMessage(Constants.HANDLE_GET_PAGE_SUCCESS, null);
					mHandler.sendMessage(m);
				} else {
					// get page failure
					Message m = mHandler.obtainMessage(Constants.HANDLE_GET_PAGE_ERROR, "E900");
					mHandler.sendMessage(m);
				}
			} catch (MalformedURLException e) {
				logger.error(threadName, e);
				ExceptionObject eObject = new ExceptionObject("E901", e);
				// URL convert failure
				Message m = mHandler.obtainMessage(Constants.HANDLE_GET_PAGE_ERROR, eObject);
				mHandler.sendMessage(m);
			} catch (Exception e) {
				logger.error(threadName, e);
				// get page failure
				Message m = mHandler.obtainMessage(Constants.HANDLE_GET_PAGE_ERROR, "E999");
				mHandler.sendMessage(m);
			}
		}

	}

	public static class GetContentThread extends Thread {
		private String threadName = this.getClass().toString();

		private Context context;
		private Story story;
		private Handler mHandler;

		public GetContentThread(Context context, Story story,
				Handler mHandler) {
			this.context = context;
			this.story = story;
			this.mHandler = mHandler;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				logger.debug(threadName + " run() ");
				// get one list
				Story rtnStory = Analyze.getInstance().analyzeBevaContent(story, Constants.ENCODE_UTF_8);

				// A null Story from analyzeBevaContent counts as failure and is reported as E902.
				if (rtnStory != null) {
					// get content
					Message m = mHandler.obtainMessage(Constants.HANDLE_GET_CONTENT_SUCCESS, rtnStory);
					mHandler.sendMessage(m);
				} else {
					// get content failure
					Message m = mHandler.obtainMessage(Constants.HANDLE_GET_CONTENT_ERROR, "E902");
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				logger.error(threadName, e);
				// get content failure
				Message m = mHandler.obtainMessage(Constants.HANDLE_GET_CONTENT_ERROR, "E999");
				mHandler.sendMessage(m);
			}
		}

	}

}
