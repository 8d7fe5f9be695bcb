package com.fennevio.welovestars.util.smoothers;

/**
 * A "listener-like" interface and the join 
 * between several incompatible "sensor outputs".
 **/
public interface SensorListener {
    /**
     * UNKNOWN covers every platform sensor type without a mapping.
     */
    public enum Sensor {
        UNKNOWN, MAGNETIC_FIELD, ACCELEROMETER, ROTATION_VECTOR
    };

    /** called when a new value arrives
     * @param s the sensor
     * @param values the sensor values */
    void onSensorChanged(Sensor s, float[] values);

    /** called when accuracy changes */
    void onAccuracyChanged(Sensor s, int a);
}
