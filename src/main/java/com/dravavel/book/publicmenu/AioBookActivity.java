/*
 * Main tab screen. onCreate shows a progress dialog and starts InitThread, which sets the database
 * version and context on a worker thread and then posts HANDLE_INIT_SUCCESS to mInitHandle. On the
 * UI thread, the handler hooks the bottom RadioGroup to this activity, creates one Intent per tab
 * and adds five tabs. It then selects the home tab and closes the dialog. Afterwards,
 * onCheckedChanged maps radio choices to tab tags, and dispatchKeyEvent makes the back key a
 * press-twice gesture that ends the whole process.
 */
package com.dravavel.book.publicmenu;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.admogo.AdMogoManager;
import com.dravavel.book.db.DatabaseFactory;
import com.dravavel.book.db.DatabaseHelper;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

/**
 * Hosts five tabs (home, collect, search, help, settings); tab content is only attached after
 * InitThread finishes, so the tab host is empty until HANDLE_INIT_SUCCESS arrives.
 */
public class AioBookActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Each tag links a radio button case in onCheckedChanged to the tab that setupIntent adds for
	 * it, so both places must use the same constant.
	 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_COLLECT = "tab_tag_collect";
	private static final String TAB_TAG_SEARCH = "tab_tag_search";
	private static final String TAB_TAG_HELP = "tab_tag_help";
	private static final String TAB_TAG_SETTING = "tab_tag_setting";
	
	private TabHost mTabHost;
	
	/**
	 * prepareIntent fills these and setupIntent reads them, so prepareIntent has to run first or
	 * the tabs get null content.
	 */
	private Intent mHomeIntent;
	private Intent mCollectIntent;
	private Intent mSearchIntent;
	private Intent mHelpIntent;
	private Intent mSettingIntent;
	private RadioGroup mainTab;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    setContentView(R.layout.home_tabs);
	    
	    Utils.showProgressDialog(this, R.string.in_init);
	    
	    // Initialization runs off the UI thread; the tabs are built later in mInitHandle when the
	    // thread posts HANDLE_INIT_SUCCESS.
	    new InitThread(this, mInitHandle).start();
	}
	
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so InitThread's
	 * message is handled on the UI thread, where views may be touched.
	 */
	Handler mInitHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
	    	switch (msg.what) {
	    		case Constants.HANDLE_INIT_SUCCESS:// sent by InitThread once initialization is done
	    			
	    			mainTab = (RadioGroup) findViewById(R.id.main_tab);
	    			
	    			mainTab.setOnCheckedChangeListener(AioBookActivity.this);
	    			prepareIntent();
	    			
	    			setupIntent();
	    			
	    			// This works only after setupIntent has added the tabs, because the tag must
	    			// match one passed to addTab.
	    			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
	    			
	    			mTabHost.requestFocus();
	    			mTabHost.setFocusableInTouchMode(true);
	    			
	    			Utils.closeProgressDialog();
	    			
					break;
					
				default:
					break;
			}
		}
	};
	
	
	
	private void prepareIntent() {
		mHomeIntent = new Intent(this, HomeActivity.class);
		mCollectIntent = new Intent(this, CollectActivity.class);
		mSearchIntent = new Intent(this, SearchActivity.class);
		mHelpIntent = new Intent(this, HelpActivity.class);
		mSettingIntent = new Intent(this, SettingActivity.class);
	}
	
	private void setupIntent() {
		// mTabHost is first assigned here, and onCheckedChanged relies on it being set.
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.main_home, R.drawable.home_p,
				mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_COLLECT, R.string.main_collect, R.drawable.collect_p,
				mCollectIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SEARCH, R.string.main_setting,
				R.drawable.setting_p, mSearchIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_HELP, R.string.main_help, R.drawable.help_p,
				mHelpIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SETTING, R.string.main_setting,
				R.drawable.setting_p, mSettingIntent));
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_home:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
			
		case R.id.radio_collect:
			mTabHost.setCurrentTabByTag(TAB_TAG_COLLECT);
			break;
			
		case R.id.radio_auto_content:
			mTabHost.setCurrentTabByTag(TAB_TAG_SEARCH);
			break;
			
		case R.id.radio_help:
			mTabHost.setCurrentTabByTag(TAB_TAG_HELP);
			break;
			
		case R.id.radio_setting:
			mTabHost.setCurrentTabByTag(TAB_TAG_SETTING);
			break;
		default:
			break;
		}
	}
	



	
	/**
	 * Time of the last back press that showed the hint. Starting at 0 makes the first press always
	 * fall outside the window.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// Example: a press at 10,000 ms shows the hint and stores 10,000. A second press at
			// 11,500 ms is 1,500 ms later, within 2,000, so the app exits. A press at 12,500 ms
			// would instead show the hint again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showMsg(this, R.string.press_again_quit);
				exitTime = System.currentTimeMillis();
			} else {
				AdMogoManager.clear();// 各个广告退出接口
				this.finish();
				// 结束该应用程序
				int pid = android.os.Process.myPid();
				// finish only closes this activity, so the process is killed by its own pid to end
				// the app outright.
				android.os.Process.killProcess(pid);
				
			}
			// Only the back key-down is consumed here; every other key event goes to the default
			// dispatch.
			return true;
		}
		return super.dispatchKeyEvent(event);
		
	}
	
/**
 * Sets the database version and context, then signals the handler with HANDLE_INIT_SUCCESS.
 */
public static class InitThread extends Thread{
		
		private Context context;
		private Handler mHandler;
		
		public InitThread(Context context, Handler pHandler) {
			super();
			this.context = context;
			this.mHandler = pHandler;
		}

		@Override 
		public void run() {
			
			// The string resource must hold a plain integer, otherwise parseInt throws and
			// HANDLE_INIT_SUCCESS is never sent.
			DatabaseHelper.VERSION = Integer.parseInt(context.getText(R.string.db_version).toString());
			// This is set after VERSION, so the version is already in place when the factory
			// receives its context.
			DatabaseFactory.setContext(context);
			
			
			// The message goes through the activity's handler so that tab setup runs on the UI
			// thread rather than on this worker thread.
			Message m = mHandler.obtainMessage(Constants.HANDLE_INIT_SUCCESS, null);
			mHandler.sendMessage(m);
		}
		
	}
}
