/*
 * Robolectric tests of two features: text-to-speech setup in the collection tab and the list
 * screen, and the accelerometer-driven random content screen. Each test starts with Host.reset()
 * and Host.launch(). It then reaches a screen through the tab host or builds the activity
 * directly. Platform callbacks are driven by hand through Robolectric shadows: activity results
 * and the engine's init listener for speech, sensor events and main-looper time for shakes. The
 * started helper drains the application's queue of started intents, so each check sees only
 * intents started since the previous call.
 */
package com.dravavel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.dao.ContentLocationDao;
import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.AutoContentActivity;
import com.dravavel.book.publicmenu.HomeActivity;
import com.dravavel.book.publicmenu.ListActivity;
import com.dravavel.book.publicmenu.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ShakeTtsTest {
	/**
	 * Tab host launched again in setUp before each test, so no test sees another's screens.
	 */
	private AioBookActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.launch();
	}

	/**
	 * Selects the home tab and clicks grid position 1. It returns the ListActivity that Host.next
	 * gives back for that click.
	 */
	private ListActivity openList() {
		HomeActivity home = (HomeActivity) Host.tab(main, R.id.radio_home);
		Host.click((GridView) home.findViewById(R.id.gvSum), 1);
		return Host.next(ListActivity.class);
	}

	/** Whether the app started an activity for this action since the last call. */
	private static boolean started(String action) {
		boolean found = false;
		Intent intent;
		// Reads until the queue returns null, so the queue is emptied even after a match and a
		// later call sees only newer starts. The |= keeps found true once any intent matched.
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			found |= action.equals(intent.getAction());
		}
		return found;
	}

	@Test
	public void ttsChecksDataCreatesTheEngineOrOffersTheInstaller() {
		// The setting is turned on before the tab switch, since the check request is expected only
		// with it on; ttsOffAsksNothing covers the other case.
		Host.setting("tts_sound", true);
		Host.tab(main, R.id.radio_collect);
		// The collect tab's check request is read from main's own queue of requests for results.
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf((Activity) main).getNextStartedActivityForResult().intent.getAction());

		ListActivity list = openList();
		// Kept so the same request intent can be answered three times below with different result
		// codes.
		ShadowActivity.IntentForResult check = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// A passing check is expected to create the engine. US is made available before
		// onInit(SUCCESS) fires, and the engine should then be set to that locale.
		shadowOf(list).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		shadowOf(list.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, shadowOf(list.getTts()).getCurrentLanguage());

		// Empties the queue so the assertion after the next result counts only starts caused by
		// it.
		started(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		shadowOf(list).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, new Intent());
		// No activity resolves the install action yet, so a missing-data result must start
		// nothing.
		assertFalse(started(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
		Intent install = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		installer.activityInfo.packageName = "tts.installer";
		installer.activityInfo.name = "Install";
		// Once an installer resolves the install intent, the same missing-data result is expected
		// to start it.
		shadowOf(list.getPackageManager()).addResolveInfoForIntent(install, installer);
		shadowOf(list).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, new Intent());
		assertTrue(started(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}

	@Test
	public void ttsOffAsksNothing() {
		// Here tts_sound is never set to true, so neither the list screen nor the collect tab may
		// ask for a data check.
		openList();
		Host.tab(main, R.id.radio_collect);
		assertFalse(started(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
	}

	@Test
	public void aShakeShowsARandomContent() {
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is registered before the activity is built, so the activity can find
		// it during setup; exactly one listener is then expected.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		// The font size is checked on the content view later, and the saved location is compared
		// with the scroll position after destroy.
		Host.setting("content_font_size", "24");
		Host.setting("content_save_location", true);
		ActivityController<AutoContentActivity> controller = Robolectric.buildActivity(AutoContentActivity.class).setup();
		AutoContentActivity shake = controller.get();
		TextView welcome = (TextView) shake.findViewById(R.id.tvWelcome);
		TextView content = (TextView) shake.findViewById(R.id.tvContent);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
		// No options menu is offered until a content is shown; the same call returns true once a
		// shake has shown one.
		assertFalse(shake.onCreateOptionsMenu(new RoboMenu(shake)));
		assertEquals(1, shadowSensors.getListeners().size());

		Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);
		// The readings are rest, a slight movement, a jolt, rest, and a jolt again. With the idle
		// times in the loop, they arrive at 3500, 3650, 3800, 7300 and 7450 ms. The two jolts are
		// therefore 3650 ms apart.
		float[][] readings = { { 0, 0, 9.8f }, { 0.5f, 0, 9.8f }, { 20, 15, 9.8f }, { 0, 0, 9.8f }, { 20, 15, 9.8f } };
		for (int i = 0; i < readings.length; i++) {
			// the device has been up for a while before the first reading
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 || i == 3 ? 3500 : 150));
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[i]).build());
			// a small movement does nothing; the first shake shows a content and vibrates
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, welcome.getVisibility());
			if (i == 2) {
				assertTrue(shadowOf(vibrator).isVibrating());
				// The first shake's vibration lasts 30 ms.
				assertEquals(30, shadowOf(vibrator).getMilliseconds());
			}
		}
		// the last shake came more than SHAKE_TIME after the first: it vibrates again
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(View.VISIBLE, content.getVisibility());
		// Text size is in pixels, that is 24 sp times scaledDensity; at a scaledDensity of 1.0
		// that is 24 px.
		assertEquals(24f * shake.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);
		String title = ((TextView) shake.findViewById(R.id.tvTitle)).getText().toString();
		// Scans content ids 0 to 6 for the shown title; if none matches, id stays -1 and the
		// assertion fails with the title as its message. The id found is also the key for the
		// saved location.
		int id = -1;
		for (int i = 0; i < 7; i++) {
			if (ContentDao.getInstance().selectContentByContentId(i).getTitle().equals(title)) {
				id = i;
			}
		}
		assertTrue(title, id >= 0);
		assertTrue(shake.onCreateOptionsMenu(new RoboMenu(shake)));

		((ScrollView) shake.findViewById(R.id.svContent)).scrollTo(0, 20);
		// Teardown is expected to unregister the sensor listener and store the scroll position for
		// this content. The stored value is compared with getScrollY rather than 20, since a short
		// text may not scroll that far.
		controller.pause().stop().destroy();
		assertEquals(0, shadowSensors.getListeners().size());
		assertEquals(((ScrollView) shake.findViewById(R.id.svContent)).getScrollY(),
				ContentLocationDao.getInstance().selectContentLocationByLocationId(id).getLocation());
	}

	@Test
	public void aShakeWithinShakeTimeOrWithoutVibrateSettingDoesNotVibrate() {
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Vibration is turned off before the activity is built, so the first shake must show a
		// content without vibrating.
		Host.setting("auto_content_vibrate", false);
		AutoContentActivity shake = Robolectric.buildActivity(AutoContentActivity.class).setup().get();
		float[][] readings = { { 0, 0, 9.8f }, { 20, 15, 9.8f } };
		// the device has been up for a while
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// Each reading follows 150 ms after the previous one; the jolt shows a content, as the
		// welcome view going away confirms.
		for (float[] reading : readings) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
		}
		assertEquals(View.GONE, shake.findViewById(R.id.tvWelcome).getVisibility());
		Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());

		// With vibration back on, this reading comes 150 ms after the jolt and differs from it as
		// much as the jolt differed from rest. The test name calls this a shake within shake time,
		// which must not vibrate.
		Host.setting("auto_content_vibrate", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[0]).build());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
