package com.valletix.jalrorix.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer between start and stop. The reading is the pull along the device's
 * long axis in mm/s², negative when the top points up: about -9800 while the device stands upright.
 */
public class Accelerometer implements SensorEventListener {

    private final SensorManager sensorManager;
    private volatile int acceleration;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    public int getAcceleration() {
        return acceleration;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        acceleration = (int) (-event.values[1] * 1000);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
