package com.fennevio.welovestars.provider.ephemeris;

import com.fennevio.welovestars.units.RaDec;

import java.util.Date;

/**
 * Position of the sun from the low-precision formulas of the Astronomical Almanac (about 0.01
 * degrees between 1950 and 2050).
 */
public class SolarPositionCalculator {

	private SolarPositionCalculator() {
	}

	/**
	 * @return the geocentric right ascension and declination of the sun, in degrees
	 */
	public static RaDec getSolarPosition(Date date) {
		double n = Planet.julianDay(date) - Planet.J2000;
		double meanLongitude = 280.460 + 0.9856474 * n;
		double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
		double eclipticLongitude = meanLongitude + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly);
		double obliquity = 23.439 - 0.0000004 * n;
		return Planet.eclipticToRaDec(eclipticLongitude, 0, obliquity);
	}
}
