package com.fennevio.welovestars.units;

/**
 * A point on the celestial sphere as a vector: x toward RA 0 / Dec 0, y toward RA 90 degrees,
 * z toward the north celestial pole.
 */
public class GeocentricCoordinates extends Vector3 {

	public GeocentricCoordinates(float x, float y, float z) {
		super(x, y, z);
	}

	/**
	 * The unit vector of the given right ascension and declination, both in degrees.
	 */
	public static GeocentricCoordinates getInstance(float raDeg, float decDeg) {
		double ra = Math.toRadians(raDeg);
		double dec = Math.toRadians(decDeg);
		return new GeocentricCoordinates((float) (Math.cos(ra) * Math.cos(dec)),
				(float) (Math.sin(ra) * Math.cos(dec)), (float) Math.sin(dec));
	}

	@Override
	public GeocentricCoordinates copy() {
		return new GeocentricCoordinates(x, y, z);
	}
}
