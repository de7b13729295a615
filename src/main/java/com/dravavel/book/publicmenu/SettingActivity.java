/*
 * Hosts the preference screen and provides static getters that read the same preference keys with
 * fixed defaults, so other screens can read settings without opening this activity. onCreate fills
 * the select_type list from the parent type nodes, placing an all-categories entry first. It also
 * acts on the wake lock as soon as acquire_wake_lock is toggled, instead of waiting for another
 * screen to read the value. Numeric settings are stored as strings and parsed on each read.
 */
package com.dravavel.book.publicmenu;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dravavel.book.dao.TypeDao;
import com.dravavel.book.model.Type;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.setting);
		
		List<Type> lstType = TypeDao.getInstance().selectParentNodes();
		// One extra slot holds the all-categories entry at index 0, and the types fill indexes 1
		// to size. For example, 3 parent types give arrays of length 4, and the type at i=2 lands
		// at index 3.
		CharSequence[] entries = new CharSequence[lstType.size() + 1];
		CharSequence[] entryValues = new CharSequence[lstType.size() + 1];
		entries[0] = "全部分类";
		// TYPE_ALL is also getSelectType's default, so an unset preference and an explicit choice
		// of this entry read the same.
		entryValues[0] = Constants.TYPE_ALL;
		for (int i = 0; i < lstType.size(); i++) {
			Type type = lstType.get(i);
			entries[i + 1] = type.getName();
			// ListPreference stores string values, so each type id is saved as its decimal string.
			entryValues[i + 1] = String.valueOf(type.getId());
		}
		ListPreference selectType = (ListPreference) findPreference("select_type");
		selectType.setEntries(entries);
		selectType.setEntryValues(entryValues);

		CheckBoxPreference acquireWakeLock = (CheckBoxPreference) findPreference("acquire_wake_lock");
		acquireWakeLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// newValue is the checkbox's new state. Returning true lets the preference store
				// it, so the saved value matches the lock that was just taken or released.
				if ((Boolean) newValue) {
					Utils.acquireWakeLock(SettingActivity.this.getBaseContext());
				} else {
					Utils.releaseWakeLock();
				}
				return true;
			}
		});
	}

	public static int getContentFontSize(Context context) {
		// The value is stored as a string and parsed here; a non-integer value makes
		// Integer.parseInt throw NumberFormatException. The default "18" yields 18.
		String res = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("content_font_size", "18");
		return Integer.parseInt(res);
	}
	
	public static int getContentImageShow(Context context) {
		String res = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("content_image_show", "1");
		return Integer.parseInt(res);
	}

	public static String getContentFontColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("content_font_color", "#515051");
	}

	public static String getEnglishFontColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("english_font_color", "#336699");
	}

	public static String getChineseFontColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("chinese_font_color", "#515051");
	}

	/**
	 * SearchActivity passes this value straight to Color.parseColor, so it must be a color string
	 * such as the default "#FFFFFF".
	 */
	public static String getContentBackColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("content_back_color", "#FFFFFF");
	}

	public static int getContentLineSpace(Context context) {
		String res = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("content_line_space", "4");
		return Integer.parseInt(res);
	}

	public static boolean getContentSaveLocation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("content_save_location", false);
	}

	public static boolean getAutoContentVibrate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("auto_content_vibrate", true);
	}

	public static boolean getAcquireWakeLock(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("acquire_wake_lock", true);
	}
	
	/**
	 * Returns "X" (TYPE_ALL) or one of the type id strings built in onCreate.
	 */
	public static String getSelectType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("select_type", Constants.TYPE_ALL);
	}
	
	/**
	 * TTS is off unless the user enables it.
	 */
	public static boolean getTTSSound(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("tts_sound", false);
	}

}
