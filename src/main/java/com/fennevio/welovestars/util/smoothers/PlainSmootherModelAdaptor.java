/*
 * Keeps the latest accelerometer, magnetic and rotation-vector readings and, after every sensor
 * event, hands all three to the astronomer model.
 */
package com.fennevio.welovestars.util.smoothers;

import android.util.Log;

import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.MiscUtil;

public class PlainSmootherModelAdaptor implements SensorListener {

	private static final String TAG = MiscUtil.getTag(PlainSmootherModelAdaptor.class);
	private AstronomerModel model;

	private Vector3 rotationVector;

	// the reference vector which we maintain.
	private Vector3 magneticValues = WlsApplicationConstants.INITIAL_SOUTH.copy();
	/**
	 * Both start as copies of the initial constants, so the model gets usable vectors before the
	 * first reading. Later readings overwrite these same objects in place.
	 */
	private Vector3 acceleration = WlsApplicationConstants.INITIAL_DOWN.copy();

	public PlainSmootherModelAdaptor(AstronomerModel model) {
		this.model = model;
	}

	@Override
	public void onAccuracyChanged(Sensor s, int a) {
	}

	@Override
	public void onSensorChanged(Sensor s, float[] values) {
		if (s == Sensor.ACCELEROMETER) {
			acceleration.x = values[0];
			acceleration.y = values[1];
			acceleration.z = values[2];
		} else if (s == Sensor.MAGNETIC_FIELD) {
			magneticValues.x = values[0];
			magneticValues.y = values[1];
			magneticValues.z = values[2];
		} else if (s == Sensor.ROTATION_VECTOR) {
			// Created lazily, so the model receives null for rotation until the first
			// rotation-vector event arrives.
			if (rotationVector == null) {
				rotationVector = new Vector3(0, 0, 0);
			}
			rotationVector.x = values[0];
			rotationVector.y = values[1];
			rotationVector.z = values[2];
		} else {
			// Unrecognized sensors are logged but still fall through and push the unchanged
			// values.
			Log.e(TAG, "Pump is receiving values that aren't accel or magnetic");
		}
		this.model.setPhoneSensorValues(acceleration, magneticValues, rotationVector);
	}

}
