package com.fennevio.welovestars.control;

import android.hardware.SensorManager;

import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.MiscUtil;

import java.util.Date;

/**
 * Computes where the phone points from its sensor values and the observer's place and time.
 * <p>
 * In phone axes the accelerometer gives up and the magnetic field gives north (its part across
 * up); a rotation vector, when there is one, gives both instead. The local north, east and up on
 * the celestial sphere follow from the latitude and the local sidereal time. The line of sight is
 * the phone's -z axis and the perpendicular its +y axis, carried over from phone to sky axes.
 */
public class AstronomerModelImpl implements AstronomerModel {

	private static final float DEFAULT_FIELD_OF_VIEW = 45;
	private static final GeocentricCoordinates POLE = new GeocentricCoordinates(0, 0, 1);

	private final MagneticDeclinationCalculator magneticDeclinationCalculator;
	private float fieldOfView = DEFAULT_FIELD_OF_VIEW;
	private LatLong location = new LatLong(0, 0);
	private Vector3 acceleration = WlsApplicationConstants.INITIAL_DOWN.copy();
	private Vector3 magneticField = WlsApplicationConstants.INITIAL_SOUTH.copy();
	private Vector3 rotationVector;
	private boolean sensorPointing = true;
	private Pointing pointing;

	public AstronomerModelImpl(MagneticDeclinationCalculator magneticDeclinationCalculator) {
		this.magneticDeclinationCalculator = magneticDeclinationCalculator;
	}

	@Override
	public float getFieldOfView() {
		return fieldOfView;
	}

	@Override
	public void setFieldOfView(float degrees) {
		fieldOfView = degrees;
	}

	@Override
	public synchronized Pointing getPointing() {
		if (sensorPointing || pointing == null) {
			pointing = calculatePointing();
		}
		return pointing;
	}

	@Override
	public synchronized void setPointing(GeocentricCoordinates lineOfSight, GeocentricCoordinates perpendicular) {
		pointing = new Pointing(lineOfSight, perpendicular);
	}

	@Override
	public synchronized void setSensorPointing(boolean on) {
		if (!on) {
			// keep the pointing where the sensors left it
			getPointing();
		}
		sensorPointing = on;
	}

	@Override
	public Vector3 getPhoneAcceleration() {
		return acceleration;
	}

	@Override
	public GeocentricCoordinates getZenith() {
		float siderealTime = (float) MiscUtil.localSiderealTime(getTime(), location);
		return GeocentricCoordinates.getInstance(siderealTime, location.latitude);
	}

	@Override
	public LatLong getLocation() {
		return location;
	}

	@Override
	public void setLocation(LatLong location) {
		this.location = location;
	}

	@Override
	public Date getTime() {
		return new Date();
	}

	@Override
	public synchronized void setPhoneSensorValues(Vector3 acceleration, Vector3 magneticField, Vector3 rotationVector) {
		this.acceleration = acceleration.copy();
		this.magneticField = magneticField.copy();
		this.rotationVector = rotationVector == null ? null : rotationVector.copy();
	}

	private Pointing calculatePointing() {
		// north, east and up of the place, in phone axes
		Vector3 northPhone;
		Vector3 eastPhone;
		Vector3 upPhone;
		if (rotationVector != null) {
			float[] matrix = new float[9];
			SensorManager.getRotationMatrixFromVector(matrix, new float[]{rotationVector.x, rotationVector.y, rotationVector.z});
			eastPhone = new Vector3(matrix[0], matrix[1], matrix[2]);
			northPhone = new Vector3(matrix[3], matrix[4], matrix[5]);
			upPhone = new Vector3(matrix[6], matrix[7], matrix[8]);
		} else {
			upPhone = normalized(acceleration);
			northPhone = normalized(minus(magneticField, scaled(upPhone, dot(magneticField, upPhone))));
			eastPhone = cross(northPhone, upPhone);
		}
		// turn magnetic north into true north
		double declination = Math.toRadians(magneticDeclinationCalculator.getDeclination());
		float cos = (float) Math.cos(declination);
		float sin = (float) Math.sin(declination);
		Vector3 trueNorthPhone = minus(scaled(northPhone, cos), scaled(eastPhone, sin));
		Vector3 trueEastPhone = plus(scaled(eastPhone, cos), scaled(northPhone, sin));

		// north, east and up of the place, on the celestial sphere
		GeocentricCoordinates zenith = getZenith();
		Vector3 north = normalized(minus(POLE, scaled(zenith, dot(POLE, zenith))));
		Vector3 east = cross(north, zenith);

		Vector3 lineOfSight = toSky(new Vector3(0, 0, -1), trueNorthPhone, trueEastPhone, upPhone, north, east, zenith);
		Vector3 perpendicular = toSky(new Vector3(0, 1, 0), trueNorthPhone, trueEastPhone, upPhone, north, east, zenith);
		return new Pointing(new GeocentricCoordinates(lineOfSight.x, lineOfSight.y, lineOfSight.z),
				new GeocentricCoordinates(perpendicular.x, perpendicular.y, perpendicular.z));
	}

	private static Vector3 toSky(Vector3 phoneVector, Vector3 northPhone, Vector3 eastPhone, Vector3 upPhone,
								 Vector3 north, Vector3 east, Vector3 up) {
		return plus(plus(scaled(north, dot(northPhone, phoneVector)), scaled(east, dot(eastPhone, phoneVector))),
				scaled(up, dot(upPhone, phoneVector)));
	}

	static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	static Vector3 scaled(Vector3 a, float factor) {
		return new Vector3(a.x * factor, a.y * factor, a.z * factor);
	}

	static Vector3 plus(Vector3 a, Vector3 b) {
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	static Vector3 minus(Vector3 a, Vector3 b) {
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	static Vector3 normalized(Vector3 a) {
		return scaled(a, 1 / (float) Math.sqrt(dot(a, a)));
	}
}
