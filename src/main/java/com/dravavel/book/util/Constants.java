/*
 * Holds shared constants: a TTS request code, timing values, string pieces, mode codes, intent
 * extra keys, source URLs and Handler message codes. Several groups reuse the same numbers; for
 * example, MODE_LIST, MODE_HOME and MODE_CONTENT are all 1. A value therefore only has meaning
 * together with the place that reads it. SHAKE_THRES_HOLD, SHAKE_TIME and VIBRATE_TIME are not
 * final, so they can be reassigned at runtime.
 */
package com.dravavel.book.util;

public class Constants {
	// Debug
	public static final boolean DEBUG_MODE = false;
	// TTS
	public static final int REQ_TTS_STATUS_CHECK = 0;
	// Scan
	public static int SHAKE_THRES_HOLD = 2000;
	public static int SHAKE_TIME = 3000;
	public static int VIBRATE_TIME = 30;
	public final static int SCHEDULE_PERIOD = 100;

	public static final String STRING_EMPTY = "";

	public static final String SPACE = " ";
	public static final String SLASH = "/";
	public static final String ENTER = "<br>";
	public static final String CHANGE_LINE = "\n";
	public static final String TRACE_START = "start";
	public static final String TRACE_END = "end";

	// Content Image Show
	public static final int MODE_IMAGE_SHOW_WIDTH = 2;
	/**
	 * MODE_IMAGE_SHOW_FALSE and MODE_IMAGE_SHOW_FULL both equal 1, so code comparing against 1
	 * cannot tell them apart.
	 */
	public static final int MODE_IMAGE_SHOW_FALSE = 1;
	public static final int MODE_IMAGE_SHOW_TRUE = 0;
	public static final int MODE_IMAGE_SHOW_FULL = 1;

	// Select Type
	public static final String TYPE_ALL = "X";
	/**
	 * TYPE_ALL is the value SettingActivity stores for the all-categories entry. The letter codes
	 * cannot collide with type ids, which are stored as decimal strings.
	 */
	public static final String TYPE_FIRST = "F";
	public static final String TYPE_PREV = "P";
	public static final String TYPE_NEXT = "N";
	
	// Type Name
	public static final String TYPE_1 = "1";
	public static final String TYPE_2 = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_4 = "4";
	public static final String TYPE_5 = "5";

	// Network Type
	public static final String NETWORK_WIFI = "0";
	public static final String NETWORK_GPRS = "1";
	public static final String NETWORK_NONE = "2";

	// encode type
	public static final String ENCODE_UTF_8 = "utf-8";

	// default
	public static final int NO_SELECT_DATA = -1;

	// Database
	public static final int MODE_TYPE = 0;
	/**
	 * SearchActivity compares a row's mode with MODE_TYPE to choose between the list screen and
	 * the content screen.
	 */
	public static final int MODE_LIST = 1;
	public static final int MODE_SEARCH = 2;
	public static final int MODE_GRID = 0;
	public static final int MODE_HOME = 1;
	public static final int MODE_CONTENT = 1;
	public static final int MODE_COLLECTION = 2;
	public static final String VAR_SEARCH_SHOW = "search";
	/**
	 * These keys name the intent extras SearchActivity sends, so the receiving screens must read
	 * them with the same strings.
	 */
	public static final String VAR_LIST_CONTENT_ID = "lstContent";
	public static final String VAR_PARENT_POSITION = "pPosition";
	public static final String VAR_LIST_SHOW = "list";
	public static final String VAR_GRID_SHOW = "grid";
	public static final String VAR_MODE = "mode";
	public static final String LIST_IMAGE_BUTTON_0 = "0";
	public static final String LIST_IMAGE_BUTTON_1 = "1";

	// Picture Scale
	public static final String PIC_SCALE_1 = "1";
	public static final String PIC_SCALE_0 = "0";

	// New URL
	public static final String HTTP = "http://";
	
	public static final String BEVA_STORY_MP3 = "http://story.beva.com/21/category/shui-qian";
	public static final String TSW17_MP3 = "http://www.17tsw.com/ErGeTongHua_cmszygm/ErGeTongHua_cmszygm.html";

	// Handle
	public static final int HANDLE_INIT_SUCCESS = 1;
	// get page
	public static final int HANDLE_GET_PAGE_ERROR = 91;
	/**
	 * HANDLE_GET_PAGE_SUCCESS shares the value 1 with HANDLE_INIT_SUCCESS, so a handler receiving
	 * both cannot separate them by the what field.
	 */
	public static final int HANDLE_GET_PAGE_SUCCESS = 1;
	// get content
	public static final int HANDLE_GET_CONTENT_SUCCESS = 2;
	/**
	 * The error codes 91 and 92 differ from each other and from every success code.
	 */
	public static final int HANDLE_GET_CONTENT_ERROR = 92;
	
	// Random Round Image Radius
	public static final int ROUND_PIX = 5;
	// Update Inteval
	public static final int UPDATE_INTERVAL = 100;

}
