/*
 * A process-wide singleton that listens to the accelerometer once initialize is given a context.
 * Each reading first checks the shake setting. When the setting is off, the listener unregisters
 * itself and clears the manager, so a later initialize can register it again. A reading stronger
 * than 2.5 g that comes more than 2 s after the last trigger starts AccesscontrolActivity with the
 * ZUOLIN display type.
 */
package com.taltevo.android.plugin.accesscontrol.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.plugin.accesscontrol.AccesscontrolActivity;
import com.taltevo.android.plugin.accesscontrol.common.AccessControlQrDisplayType;

/**
 * Shake to open: while the shake setting is on, a shake of the phone opens the door-access keys.
 */
public class ShakeController implements SensorEventListener {

    /**
     * Compared in squared form: 2.5 × 9.80665 ≈ 24.52 m/s², so x²+y²+z² must exceed about 601.
     */
    private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;
    /**
     * Milliseconds. A second trigger within this window is ignored, so one shake opens the screen
     * once.
     */
    private static final long MIN_INTERVAL = 2000;
    private static ShakeController instance;

    private Context mContext;
    private SensorManager mSensorManager;
    /**
     * Time of the last trigger. It starts at 0, so the first strong shake always clears the
     * interval check.
     */
    private long mLastShake;

    public static synchronized ShakeController getInstance() {
        if (instance == null) {
            instance = new ShakeController();
        }
        return instance;
    }

    /**
     * Returns early when already registered or when given null, because a non-null mSensorManager
     * serves as the registered flag.
     */
    public void initialize(Context context) {
        if (mSensorManager != null || context == null) {
            return;
        }
        // Holds the application context, which outlives any one activity and is what starts
        // AccesscontrolActivity.
        mContext = context.getApplicationContext();
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            // Cleared when the device has no accelerometer, so a later call can try again.
            mSensorManager = null;
            return;
        }
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The setting is read again for every event, so turning it off stops listening at the next
        // reading.
        if (!SharedPreferenceManager.getShakeConfig(mContext)) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // Both conditions must hold: the reading must be strong enough, and the last trigger must
        // be more than 2000 ms ago.
        if (x * x + y * y + z * z > SHAKE_ACCELERATION * SHAKE_ACCELERATION && now - mLastShake > MIN_INTERVAL) {
            mLastShake = now;
            AccesscontrolActivity.actionActivity(mContext, null, AccessControlQrDisplayType.QR_DISPLAY_ZUOLIN.getCode(), 0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
