/*
 * Turns accelerometer readings into shake callbacks. start registers for the default accelerometer
 * at game rate and does nothing if the device has none, and stop unregisters. Between those calls
 * each accepted reading is compared with the previous one held in the fields.
 */
package com.dravavel.book.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.dravavel.book.util.Constants;

/**
 * 摇动检测: 相隔 UPDATE_INTERVAL 以上的两次加速度读数, 变化的速度超过 SHAKE_THRES_HOLD 时为摇动;
 * SHAKE_TIME 之内不再通知。
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long lastUpdateTime = 0;
	private long lastShakeTime = 0;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastUpdateTime;
		// Readings that come too soon are dropped without touching the stored sample, so every
		// comparison spans at least UPDATE_INTERVAL.
		if (interval < Constants.UPDATE_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 第一次的读数只作为比较的基准
		if (lastUpdateTime != 0) {
			// Only the change in the sum of the three axes counts, divided by the elapsed
			// milliseconds. A sum moving by 3 over 100 ms gives 3 / 100 * 10000 = 300, while
			// opposite changes on two axes cancel out.
			double speed = Math.abs(x + y + z - lastX - lastY - lastZ) / interval * 10000;
			if (speed > Constants.SHAKE_THRES_HOLD && now - lastShakeTime > Constants.SHAKE_TIME) {
				// The quiet period starts even when no listener is registered.
				lastShakeTime = now;
				if (mShakeListener != null) {
					mShakeListener.onShake();
				}
			}
		}
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
