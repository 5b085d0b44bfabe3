/*
 * Detects a shake from accelerometer readings and reports it through OnShakeListener. newInstance
 * hands out one shared instance and keeps the first Context it is given. start gets the sensor
 * service and registers for accelerometer events, and stop unregisters. onSensorChanged fires
 * onShake when z drops below -7 and then rises above 7 within 1.5 s, then ignores new shakes for 1
 * s.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * 摇一摇操作监听
 */
@SuppressLint("NewApi")
public class ShakeListener implements SensorEventListener {

	/**
	 * 摇动最小速度阀值
	 */
	private static final int SPEED_SHRESHOLD = 1500;

	/**
	 * 两个更新动作间隔时间
	 */
	private static final int UPTATE_INTERVAL_TIME = 200;

	private SensorManager sensorManager;

	private OnShakeListener onShakeListener;

	private Sensor sensor;

	private float lastX;

	private float lastY;

	private float lastZ;

	private long lastUpdateTime;

	private boolean isDown = false;
	
	private boolean isShow = false;

	private static Context context;

	public static ShakeListener sensor1 = null;

	/**
	 * Later calls return the existing instance and ignore con, so the Context stays the one passed
	 * on the first call.
	 */
	public static ShakeListener newInstance(Context con) {
		if (sensor1 == null) {
			sensor1 = new ShakeListener();
			context = con;
			return sensor1;
		} else {
			return sensor1;
		}
	}

	@SuppressLint("NewApi")
	public void start() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager != null && sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * start must run first, because sensorManager is only assigned there.
	 */
	@SuppressLint("NewApi")
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public interface OnShakeListener {
		public void onShake();
	}

	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// z轴先小于-7再大于7时触发摇一摇
		if (z < -7.0f) {
			if (!isDown) {
				if (!isShow) {
					isDown = true;
					// Handler() posts to the calling thread's looper. For example, z = -9 at 0 ms
					// sets isDown, and it is cleared again at 1500 ms unless z > 7 arrives before
					// then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isDown = false;
						}
					}, 1500);
				}
			}
		}else if (z > 7.0f) {
			if (isDown) {
				if (!isShow) {
					isShow = true;
					isDown = false;
					// A listener must be set before the first shake, or this call throws
					// NullPointerException.
					onShakeListener.onShake();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isShow = false;
						}
					}, 1000);
					
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
