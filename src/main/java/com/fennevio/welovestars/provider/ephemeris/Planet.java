package com.fennevio.welovestars.provider.ephemeris;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.units.RaDec;

import java.util.Date;

/**
 * The sun, the moon and the planets as the sky map shows them.
 * <p>
 * For a layer: {@link #values()} gives every body, {@link #getNameResourceId()} its name in
 * R.string, {@link #getImageResourceId()} its picture in R.drawable and {@link #getRaDec(Date)} its
 * geocentric right ascension and declination in degrees at the given time.
 * <p>
 * Planets are computed from the mean Keplerian elements of the JPL table "Approximate positions of
 * the planets" (1800-2050, arc minutes for the inner planets), the sun from
 * {@link SolarPositionCalculator} and the moon from the low-precision series of the Astronomical
 * Almanac (about 0.3 degrees).
 */
public enum Planet {
	// a (AU), e, I, L, long. of perihelion, long. of ascending node (degrees); then their rates
	// per Julian century
	MERCURY(R.string.mercury, R.drawable.mercury,
			0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
			0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081),
	VENUS(R.string.venus, R.drawable.venus,
			0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
			0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418),
	SUN(R.string.sun, R.drawable.sun),
	MARS(R.string.mars, R.drawable.mars,
			1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
			0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343),
	JUPITER(R.string.jupiter, R.drawable.jupiter,
			5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
			-0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106),
	SATURN(R.string.saturn, R.drawable.saturn,
			9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
			-0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794),
	URANUS(R.string.uranus, R.drawable.uranus,
			19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503,
			-0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589),
	NEPTUNE(R.string.neptune, R.drawable.neptune,
			30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574,
			0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664),
	MOON(R.string.moon, R.drawable.moon);

	static final double J2000 = 2451545.0;
	private static final double OBLIQUITY_J2000 = 23.43928;
	/** The earth-moon barycentre, whose orbit gives the earth's place. */
	private static final double[] EARTH = {
			1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
			0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0};

	private final int nameResourceId;
	private final int imageResourceId;
	private final double[] elements;

	Planet(int nameResourceId, int imageResourceId, double... elements) {
		this.nameResourceId = nameResourceId;
		this.imageResourceId = imageResourceId;
		this.elements = elements;
	}

	public int getNameResourceId() {
		return nameResourceId;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	/**
	 * @return the geocentric right ascension and declination at the given time, in degrees
	 */
	public RaDec getRaDec(Date date) {
		if (this == SUN) {
			return SolarPositionCalculator.getSolarPosition(date);
		}
		if (this == MOON) {
			return calculateLunarGeocentricLocation(date);
		}
		double t = (julianDay(date) - J2000) / 36525.0;
		double[] planet = heliocentricEcliptic(elements, t);
		double[] earth = heliocentricEcliptic(EARTH, t);
		double x = planet[0] - earth[0];
		double y = planet[1] - earth[1];
		double z = planet[2] - earth[2];
		double eps = Math.toRadians(OBLIQUITY_J2000);
		double yEq = y * Math.cos(eps) - z * Math.sin(eps);
		double zEq = y * Math.sin(eps) + z * Math.cos(eps);
		return RaDec.calculateRaDecFromEuclidean((float) x, (float) yEq, (float) zEq);
	}

	/**
	 * @return the geocentric right ascension and declination of the moon, in degrees
	 */
	public static RaDec calculateLunarGeocentricLocation(Date date) {
		double t = (julianDay(date) - J2000) / 36525.0;
		double longitude = 218.32 + 481267.881 * t
				+ 6.29 * sinDeg(135.0 + 477198.87 * t)
				- 1.27 * sinDeg(259.3 - 413335.36 * t)
				+ 0.66 * sinDeg(235.7 + 890534.22 * t)
				+ 0.21 * sinDeg(269.9 + 954397.74 * t)
				- 0.19 * sinDeg(357.5 + 35999.05 * t)
				- 0.11 * sinDeg(186.5 + 966404.03 * t);
		double latitude = 5.13 * sinDeg(93.3 + 483202.02 * t)
				+ 0.28 * sinDeg(228.2 + 960400.89 * t)
				- 0.28 * sinDeg(318.3 + 6003.15 * t)
				- 0.17 * sinDeg(217.6 - 407332.21 * t);
		double obliquity = 23.439 - 0.0000004 * (julianDay(date) - J2000);
		return eclipticToRaDec(longitude, latitude, obliquity);
	}

	static double julianDay(Date date) {
		return date.getTime() / 86400000.0 + 2440587.5;
	}

	/**
	 * Ecliptic longitude and latitude (degrees) to right ascension and declination (degrees).
	 */
	static RaDec eclipticToRaDec(double longitude, double latitude, double obliquity) {
		double lambda = Math.toRadians(longitude);
		double beta = Math.toRadians(latitude);
		double eps = Math.toRadians(obliquity);
		double x = Math.cos(beta) * Math.cos(lambda);
		double y = Math.cos(beta) * Math.sin(lambda);
		double z = Math.sin(beta);
		double yEq = y * Math.cos(eps) - z * Math.sin(eps);
		double zEq = y * Math.sin(eps) + z * Math.cos(eps);
		return RaDec.calculateRaDecFromEuclidean((float) x, (float) yEq, (float) zEq);
	}

	/**
	 * Heliocentric ecliptic (J2000) position in AU of the body with the given elements, t in
	 * Julian centuries since J2000.
	 */
	private static double[] heliocentricEcliptic(double[] el, double t) {
		double a = el[0] + el[6] * t;
		double e = el[1] + el[7] * t;
		double inclination = Math.toRadians(el[2] + el[8] * t);
		double meanLongitude = el[3] + el[9] * t;
		double perihelion = el[4] + el[10] * t;
		double node = el[5] + el[11] * t;
		double argument = Math.toRadians(perihelion - node);
		double meanAnomaly = Math.toRadians(((meanLongitude - perihelion) % 360 + 540) % 360 - 180);
		double eccentricAnomaly = meanAnomaly + e * Math.sin(meanAnomaly);
		for (int i = 0; i < 10; i++) {
			eccentricAnomaly -= (eccentricAnomaly - e * Math.sin(eccentricAnomaly) - meanAnomaly)
					/ (1 - e * Math.cos(eccentricAnomaly));
		}
		double xOrbit = a * (Math.cos(eccentricAnomaly) - e);
		double yOrbit = a * Math.sqrt(1 - e * e) * Math.sin(eccentricAnomaly);
		double cosW = Math.cos(argument), sinW = Math.sin(argument);
		double cosN = Math.cos(Math.toRadians(node)), sinN = Math.sin(Math.toRadians(node));
		double cosI = Math.cos(inclination), sinI = Math.sin(inclination);
		return new double[]{
				(cosW * cosN - sinW * sinN * cosI) * xOrbit + (-sinW * cosN - cosW * sinN * cosI) * yOrbit,
				(cosW * sinN + sinW * cosN * cosI) * xOrbit + (-sinW * sinN + cosW * cosN * cosI) * yOrbit,
				sinW * sinI * xOrbit + cosW * sinI * yOrbit};
	}

	private static double sinDeg(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}
}
