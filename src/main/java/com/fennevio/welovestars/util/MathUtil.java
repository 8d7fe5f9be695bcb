package com.fennevio.welovestars.util;

/**
 * Float versions of the maths the sky map needs.
 */
public class MathUtil {

	private MathUtil() {
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}
}
