package com.fennevio.welovestars.control;

/**
 * Takes magnetic north as true north.
 */
public class ZeroMagneticDeclinationCalculator implements MagneticDeclinationCalculator {

	@Override
	public float getDeclination() {
		return 0;
	}
}
