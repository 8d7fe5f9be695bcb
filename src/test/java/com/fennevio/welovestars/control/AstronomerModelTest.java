/*
 * Checks how phone sensor readings become the model's pointing, which is its line of sight and its
 * perpendicular, the direction of the phone's top. Each result is compared by angle, within a
 * tenth of a degree, with the zenith, the celestial pole or the east point. Readings either reach
 * the model through a started ControllerGroup, fed by Robolectric's shadow sensor manager, or are
 * set on the model directly. setUp gives each test a new model at latitude 50.
 */
package com.fennevio.welovestars.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.MiscUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AstronomerModelTest {

	/**
	 * Unit vector along z, used as the celestial north pole.
	 */
	private static final GeocentricCoordinates POLE = new GeocentricCoordinates(0, 0, 1);
	private AstronomerModel model;
	private ShadowSensorManager sensors;

	@Before
	public void setUp() {
		model = new AstronomerModelImpl(new ZeroMagneticDeclinationCalculator());
		model.setLocation(new LatLong(50, 10));
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * Takes the cosine as the dot product over the product of the lengths, clamped to [-1, 1] so
	 * that rounding just past 1 cannot make acos return NaN; for (1,0,0) and (0,1,0) the dot is 0
	 * and the result is 90.
	 */
	static double angle(Vector3 a, Vector3 b) {
		double dot = a.x * b.x + a.y * b.y + a.z * b.z;
		double lengths = Math.sqrt((a.x * a.x + a.y * a.y + a.z * a.z) * (b.x * b.x + b.y * b.y + b.z * b.z));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot / lengths))));
	}

	/**
	 * Registers a shadow sensor of the given type; each test adds its sensors before it starts the
	 * controller.
	 */
	private Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	/**
	 * The model is set before start(), so the started controller feeds this test's model.
	 */
	private ControllerGroup startedController() {
		ControllerGroup controller = ControllerGroup.createControllerGroup(RuntimeEnvironment.getApplication());
		controller.setModel(model);
		controller.start();
		return controller;
	}

	/**
	 * Delivers one event with the given values to the listeners registered for that sensor.
	 */
	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	/** Held flat overhead, back to the sky (gravity reads toward the screen), top to the north. */
	@Test
	public void phoneFlatWithBackUpLooksAtZenith() {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensor(Sensor.TYPE_MAGNETIC_FIELD);
		startedController();
		send(accelerometer, 0, 0, -9.81f);
		send(magnetometer, 0, 20, 40);

		AstronomerModel.Pointing pointing = model.getPointing();
		// With the back to the sky, the line of sight points straight up.
		assertEquals(0, angle(pointing.getLineOfSight(), model.getZenith()), 0.1);
		// the top of the phone shows the north point of the horizon, the latitude away from the pole
		assertEquals(50, angle(pointing.getPerpendicular(), POLE), 0.1);
	}

	/** Upright, back to the east: north is the phone's -x side, down its -y side. */
	@Test
	public void phoneUprightFacingEastLooksAtEastPoint() {
		// The local sidereal time is the right ascension on the meridian, so the east point of the
		// horizon lies at that value plus 90 degrees, at declination 0.
		float siderealTime = (float) MiscUtil.localSiderealTime(model.getTime(), model.getLocation());
		GeocentricCoordinates eastPoint = GeocentricCoordinates.getInstance(siderealTime + 90, 0);
		model.setPhoneSensorValues(new Vector3(0, 9.81f, 0), new Vector3(-20, -40, 0), null);
		assertEquals(0, angle(model.getPointing().getLineOfSight(), eastPoint), 0.1);

		// the same orientation from the rotation vector sensor, where the phone has no other
		Sensor rotation = sensor(Sensor.TYPE_ROTATION_VECTOR);
		ControllerGroup controller = startedController();
		// These are the flat, zenith-facing readings of the first test, so a line of sight at the
		// east point below can only come from the rotation vector.
		model.setPhoneSensorValues(new Vector3(0, 0, -9.81f), new Vector3(0, 20, 40), null);
		// The three components square to a sum of 0.75, which leaves 0.5 for the scalar part of a
		// unit quaternion.
		send(rotation, 0.5f, -0.5f, -0.5f);
		AstronomerModel.Pointing pointing = model.getPointing();
		assertEquals(0, angle(pointing.getLineOfSight(), eastPoint), 0.1);
		// Upright, the phone's top points to the zenith.
		assertEquals(0, angle(pointing.getPerpendicular(), model.getZenith()), 0.1);

		// stopped sensors keep the pointing
		controller.stopSensorOrientation();
		// An all-zero vector would be a different orientation, so an unchanged pointing shows the
		// event is ignored once orientation is stopped.
		send(rotation, 0, 0, 0);
		assertEquals(0, angle(model.getPointing().getLineOfSight(), eastPoint), 0.1);
	}
}
