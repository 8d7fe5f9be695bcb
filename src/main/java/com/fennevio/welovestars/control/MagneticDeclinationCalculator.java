package com.fennevio.welovestars.control;

/**
 * Angle between magnetic north and true north.
 */
public interface MagneticDeclinationCalculator {

	/**
	 * @return the magnetic declination in degrees, east positive
	 */
	float getDeclination();
}
