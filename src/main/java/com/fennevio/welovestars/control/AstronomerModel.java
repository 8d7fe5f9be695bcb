package com.fennevio.welovestars.control;

import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.Vector3;

import java.util.Date;

/**
 * The observer: where on the earth, when, and where the phone points on the celestial sphere
 * (x toward RA 0, z toward the north pole).
 */
public interface AstronomerModel {

	/**
	 * A direction the phone looks in: the line of sight (the phone's -z axis, out of the back)
	 * and the perpendicular (the phone's +y axis, the top of the screen), as unit vectors.
	 */
	class Pointing {
		private final GeocentricCoordinates lineOfSight;
		private final GeocentricCoordinates perpendicular;

		public Pointing(GeocentricCoordinates lineOfSight, GeocentricCoordinates perpendicular) {
			this.lineOfSight = lineOfSight.copy();
			this.perpendicular = perpendicular.copy();
		}

		public GeocentricCoordinates getLineOfSight() {
			return lineOfSight.copy();
		}

		public GeocentricCoordinates getPerpendicular() {
			return perpendicular.copy();
		}

		public float getLineOfSightX() {
			return lineOfSight.x;
		}

		public float getLineOfSightY() {
			return lineOfSight.y;
		}

		public float getLineOfSightZ() {
			return lineOfSight.z;
		}

		public float getPerpendicularX() {
			return perpendicular.x;
		}

		public float getPerpendicularY() {
			return perpendicular.y;
		}

		public float getPerpendicularZ() {
			return perpendicular.z;
		}
	}

	/** The vertical angle of view in degrees. */
	float getFieldOfView();

	void setFieldOfView(float degrees);

	/**
	 * While sensor pointing is on, the pointing follows the sensor values; otherwise it stays as
	 * last computed or set.
	 */
	Pointing getPointing();

	/** Sets the pointing; it holds while sensor pointing is off. */
	void setPointing(GeocentricCoordinates lineOfSight, GeocentricCoordinates perpendicular);

	void setSensorPointing(boolean on);

	/** The last acceleration in phone axes (up, when the phone rests). */
	Vector3 getPhoneAcceleration();

	/** The local zenith on the celestial sphere. */
	GeocentricCoordinates getZenith();

	LatLong getLocation();

	void setLocation(LatLong location);

	/** The current time. */
	Date getTime();

	/**
	 * @param acceleration  accelerometer reading in phone axes
	 * @param magneticField magnetometer reading in phone axes
	 * @param rotationVector rotation vector reading, or null while there is none; when given it
	 *                       alone sets the orientation
	 */
	void setPhoneSensorValues(Vector3 acceleration, Vector3 magneticField, Vector3 rotationVector);
}
