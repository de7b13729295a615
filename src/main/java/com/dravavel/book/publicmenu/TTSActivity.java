package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.dravavel.book.log.Logger;
import com.dravavel.book.util.Constants;

import java.util.Locale;

/**
 * Base activity that checks TTS voice data and creates the engine when the check passes. Every
 * step is skipped while the tts_sound preference is off.
 */
public class TTSActivity extends Activity implements TextToSpeech.OnInitListener {
	private static final Logger logger = Logger.getLogger(TTSActivity.class);

	private boolean isChecked = false;

	Context context;

	// TTS object
	private TextToSpeech mTts;

	public boolean isChecked() {
		return isChecked;
	}

	public TextToSpeech getTts() {
		return mTts;
	}

	@SuppressWarnings("deprecation")
	public void checkTTS() {
		if (SettingActivity.getTTSSound(this)) {
			logger.info("checkTTS");
			//
			// Enumerate all of the available APIs and TTS engines
			//
			Intent checkIntent = new Intent();
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The result arrives in onActivityResult under REQ_TTS_STATUS_CHECK. A null context
			// there selects this activity as the engine's context.
			this.startActivityForResult(checkIntent,
					Constants.REQ_TTS_STATUS_CHECK);
			isChecked = true;
			context = null;
		}
	}

	public void checkTTS(Context context) {
		if (SettingActivity.getTTSSound(this)) {
			logger.info("checkTTS");
			//
			// Enumerate all of the available APIs and TTS engines
			//
			Intent checkIntent = new Intent();
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// With a stored context, the engine is later created on getParent() instead of this
			// activity.
			this.startActivityForResult(checkIntent,
					Constants.REQ_TTS_STATUS_CHECK);
			isChecked = true;
			this.context = context;
		}
	}

	/**
	 * Handles the result of the TTS data check: creates the engine when the
	 * data is present, otherwise asks to install it.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (SettingActivity.getTTSSound(this)) {
				if (requestCode == Constants.REQ_TTS_STATUS_CHECK) {
					switch (resultCode) {
					case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
						//
						// Success!
						//
						if (context == null) {
							// Engine creation is asynchronous. onInit runs when it is ready, and
							// mTts stays null until this point.
							mTts = new TextToSpeech(this,
									this); // The TTS engine has been installed.
						} else {
							mTts = new TextToSpeech(getParent(),
									this); // The TTS engine has been installed.
						}
						logger.info("TTS Engine is installed!");
						break;
					case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
					case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
					case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
						//
						// Missing data, install it
						//
						logger.info("Need language stuff:" + resultCode);
						PackageManager pm = getPackageManager();

						Intent installIntent = new Intent();
						installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

						// Resolving first avoids ActivityNotFoundException when no installer for
						// TTS data exists.
						ResolveInfo resolveInfo = pm.resolveActivity(
								installIntent, PackageManager.MATCH_DEFAULT_ONLY);

						if (resolveInfo == null) {
							// Not able to find the activity which should be
							// started for this intent.
							logger.info("Not able to find the activity which should be started for this intent");
						} else {
							logger.info("startActivity!");
							startActivity(installIntent);
						}
						break;
					case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
					default:
						logger.info("Got a failure. TTS apparently not available");
					}
				}
			}
		} catch (Exception e) {
			// Any failure while handling the result ends this activity.
			logger.error("Unable to access service", e);
			finish();
		}
	}

	@Override
	public void onInit(int status) {
		if (SettingActivity.getTTSSound(this)) {
			if (status == TextToSpeech.SUCCESS) {
				// Set preferred language to US english.
				// Note that a language may not be available, and the result will indicate this.
				int result = mTts.setLanguage(Locale.US);
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					// Language data is missing or the language is not supported.
					logger.info("Language is not available");
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SettingActivity.getTTSSound(this)) {
			if (mTts != null) {
				mTts.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The engine is shut down whatever tts_sound says now, as it may have been turned off
		// after the engine was created.
		if (mTts != null) {
			mTts.shutdown();
		}
	}

}
