package com.fennevio.welovestars.units;

/**
 * Right ascension and declination, both in degrees.
 */
public class RaDec {
	public float ra;
	public float dec;

	public RaDec(float ra, float dec) {
		this.ra = ra;
		this.dec = dec;
	}

	/**
	 * Right ascension (0..360) and declination of the direction of the given vector.
	 */
	public static RaDec calculateRaDecFromEuclidean(float x, float y, float z) {
		float ra = (float) Math.toDegrees(Math.atan2(y, x));
		if (ra < 0) {
			ra += 360;
		}
		float dec = (float) Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
		return new RaDec(ra, dec);
	}
}
