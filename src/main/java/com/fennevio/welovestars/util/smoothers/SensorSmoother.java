/*
 * Base for sensor filters that sit between the Android sensor callbacks and an app-level listener.
 * It accepts both the SensorEventListener and the legacy integer-based listener, maps each sensor
 * to the app's Sensor enum, and funnels readings into onSensorChanged(Sensor, float[]). Subclasses
 * implement that method to filter the values and forward them to the wrapped listener. Accuracy
 * changes skip filtering and go straight to the wrapped listener.
 */
package com.fennevio.welovestars.util.smoothers;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * General "pass-through" class for the two Android sensor listener interfaces.
 * A Sensor software value smoother is a Sensor that passes filtered values to
 * a "real" Sensor listener.
 */
public abstract class SensorSmoother implements SensorEventListener,
        SensorListener, android.hardware.SensorListener {

    /** The actual listener */
    protected SensorListener listener;

    /** @param l the listener to decorate */
    public SensorSmoother(SensorListener l) {
        listener = l;
    }

    // passthrough methods for my interface
    public void onAccuracyChanged(SensorListener.Sensor s, int accuracy) {
        listener.onAccuracyChanged(s, accuracy);
    }

    // for the legacy android.hardware.SensorListener
    public void onAccuracyChanged(int sensor, int accuracy) {
        // Routed through the enum overload, so a subclass that overrides it also sees legacy
        // accuracy events.
        onAccuracyChanged(mapSensor(sensor), accuracy);
    }

    public void onSensorChanged(int sensor, float[] values) {
        onSensorChanged(mapSensor(sensor), values);
    }

    // for SensorEventListener
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
        listener.onAccuracyChanged(mapSensor(sensor), accuracy);
    }

    /**
     * Final, so every event passes through the mapping before reaching the subclass. Only the
     * values array is forwarded, not the timestamp or accuracy.
     */
    public final void onSensorChanged(SensorEvent event) {
        onSensorChanged(mapSensor(event.sensor), event.values);
    }

    // convenience mappers
    private SensorListener.Sensor mapSensor(android.hardware.Sensor s) {
        SensorListener.Sensor sensor;
        switch (s.getType()) {
            case android.hardware.Sensor.TYPE_ROTATION_VECTOR:
                sensor = SensorListener.Sensor.ROTATION_VECTOR;
                break;
            case android.hardware.Sensor.TYPE_ACCELEROMETER:
                sensor = SensorListener.Sensor.ACCELEROMETER;
                break;
            case android.hardware.Sensor.TYPE_MAGNETIC_FIELD:
                sensor = SensorListener.Sensor.MAGNETIC_FIELD;
                break;
            // Any other type becomes UNKNOWN and is still forwarded to the subclass.
            default:
                sensor = SensorListener.Sensor.UNKNOWN;
                break;
        }
        return sensor;
    }

    private SensorListener.Sensor mapSensor(int s) {
        SensorListener.Sensor sensor;
        switch (s) {
            // Legacy orientation readings are reported under ROTATION_VECTOR, so downstream code
            // treats them as rotation-vector events.
            case android.hardware.SensorManager.SENSOR_ORIENTATION:
                sensor = SensorListener.Sensor.ROTATION_VECTOR;
                break;
            case android.hardware.SensorManager.SENSOR_ACCELEROMETER:
                sensor = SensorListener.Sensor.ACCELEROMETER;
                break;
            case android.hardware.SensorManager.SENSOR_MAGNETIC_FIELD:
                sensor = SensorListener.Sensor.MAGNETIC_FIELD;
                break;
            default:
                sensor = SensorListener.Sensor.UNKNOWN;
                break;
        }
        return sensor;
    }
}
