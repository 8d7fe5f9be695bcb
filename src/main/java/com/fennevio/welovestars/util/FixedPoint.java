package com.fennevio.welovestars.util;

/**
 * Utilities for fixed point math.
 * 
 */
public final class FixedPoint {

	/**
	 * The fixed point value of one. The value is signed, 16.16 (16 bits for
	 * the whole and 16 bits for the fraction).
	 */
	public final static int ONE = 65536;

	/**
	 * Private constructor.
	 * 
	 */
	private FixedPoint() {
		;
	}

	/**
	 * Converts from floating point to fixed point. Note that this type of fixed
	 * point data can only represent numbers from -32768 to 32768 (the integer
	 * part is signed, and the other 16 bits are used to store the fraction) with
	 * down to 1/65536 precision in the fractional part.
	 * 
	 * @param f
	 *            The number in floating point to convert to fixed point.
	 * 
	 * @return The fixed point number which bits represent the given number in
	 *         floating point.
	 */
	public final static int floatToFixedPoint(final float f) {
		// Scales by 65536 and truncates toward zero, e.g. 1.5f gives 98304 and -0.5f gives -32768.
		// Out-of-range values clamp to the int limits, and NaN gives 0.
		return (int) (f * ONE);
	}

}
