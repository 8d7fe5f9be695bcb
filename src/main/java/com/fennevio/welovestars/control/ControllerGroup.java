package com.fennevio.welovestars.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.smoothers.ExponentiallyWeightedSmoother;
import com.fennevio.welovestars.util.smoothers.PlainSmootherModelAdaptor;
import com.fennevio.welovestars.util.smoothers.QuaternionSmoother;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the model: the phone's sensors while sensor orientation runs, and the pan, rotate and zoom
 * of the touch controls.
 * <p>
 * Sensor orientation registers the accelerometer and the magnetometer, each through an
 * {@link ExponentiallyWeightedSmoother}, or where either is missing the rotation vector through a
 * {@link QuaternionSmoother}; both feed a {@link PlainSmootherModelAdaptor}. While it is stopped
 * the model keeps its pointing and only the touch controls move it.
 */
public class ControllerGroup {

	private static final float SMOOTHING = 0.5f;
	private static final float MIN_FIELD_OF_VIEW = 1;
	private static final float MAX_FIELD_OF_VIEW = 120;

	private final SensorManager sensorManager;
	private final List<SensorEventListener> registered = new ArrayList<SensorEventListener>();
	private AstronomerModel model;
	private boolean started = false;

	private ControllerGroup(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static ControllerGroup createControllerGroup(Context context) {
		return new ControllerGroup(context);
	}

	public void setModel(AstronomerModel model) {
		this.model = model;
	}

	/**
	 * Starts the controls, and with them the sensor orientation.
	 */
	public void start() {
		started = true;
		startSensorOrientation();
	}

	public void stop() {
		started = false;
		unregisterSensors();
	}

	public void startSensorOrientation() {
		model.setSensorPointing(true);
		if (started) {
			registerSensors();
		}
	}

	public void stopSensorOrientation() {
		unregisterSensors();
		model.setSensorPointing(false);
	}

	/**
	 * Turns the line of sight to the right (negative: left) by the given angle.
	 */
	public void changeRightLeft(float radians) {
		AstronomerModel.Pointing pointing = model.getPointing();
		Vector3 lineOfSight = pointing.getLineOfSight();
		Vector3 up = pointing.getPerpendicular();
		Vector3 right = AstronomerModelImpl.cross(lineOfSight, up);
		setPointing(turn(lineOfSight, right, radians), up);
	}

	/**
	 * Turns the line of sight up (negative: down) by the given angle.
	 */
	public void changeUpDown(float radians) {
		AstronomerModel.Pointing pointing = model.getPointing();
		Vector3 lineOfSight = pointing.getLineOfSight();
		Vector3 up = pointing.getPerpendicular();
		setPointing(turn(lineOfSight, up, radians), turn(up, AstronomerModelImpl.scaled(lineOfSight, -1), radians));
	}

	/**
	 * Turns the view clockwise (negative: anticlockwise) about the line of sight.
	 */
	public void rotate(float degrees) {
		AstronomerModel.Pointing pointing = model.getPointing();
		Vector3 lineOfSight = pointing.getLineOfSight();
		Vector3 up = pointing.getPerpendicular();
		Vector3 right = AstronomerModelImpl.cross(lineOfSight, up);
		setPointing(lineOfSight, turn(up, right, (float) Math.toRadians(degrees)));
	}

	/**
	 * Multiplies the field of view by the given ratio (below 1 zooms in).
	 */
	public void zoomBy(float ratio) {
		float fieldOfView = model.getFieldOfView() * ratio;
		model.setFieldOfView(Math.min(MAX_FIELD_OF_VIEW, Math.max(MIN_FIELD_OF_VIEW, fieldOfView)));
	}

	/** from, turned toward the perpendicular unit vector to by the given angle */
	private static Vector3 turn(Vector3 from, Vector3 to, float radians) {
		return AstronomerModelImpl.plus(AstronomerModelImpl.scaled(from, (float) Math.cos(radians)),
				AstronomerModelImpl.scaled(to, (float) Math.sin(radians)));
	}

	private void setPointing(Vector3 lineOfSight, Vector3 up) {
		lineOfSight = AstronomerModelImpl.normalized(lineOfSight);
		up = AstronomerModelImpl.normalized(up);
		model.setPointing(new GeocentricCoordinates(lineOfSight.x, lineOfSight.y, lineOfSight.z),
				new GeocentricCoordinates(up.x, up.y, up.z));
	}

	private void registerSensors() {
		if (sensorManager == null || !registered.isEmpty()) {
			return;
		}
		PlainSmootherModelAdaptor adaptor = new PlainSmootherModelAdaptor(model);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (accelerometer != null && magnetometer != null) {
			register(new ExponentiallyWeightedSmoother(adaptor, SMOOTHING), accelerometer);
			register(new ExponentiallyWeightedSmoother(adaptor, SMOOTHING), magnetometer);
		} else if (rotationVector != null) {
			register(new QuaternionSmoother(adaptor, SMOOTHING), rotationVector);
		}
	}

	private void register(SensorEventListener listener, Sensor sensor) {
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		registered.add(listener);
	}

	private void unregisterSensors() {
		for (SensorEventListener listener : registered) {
			sensorManager.unregisterListener(listener);
		}
		registered.clear();
	}
}
