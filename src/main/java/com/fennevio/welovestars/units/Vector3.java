/*
 * A mutable vector of three floats with value equality and a copy method that subclasses override
 * to keep their type.
 */
package com.fennevio.welovestars.units;

/**
 * A mutable vector of three floats.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 copy() {
		return new Vector3(x, y, z);
	}

	@Override
	public boolean equals(Object object) {
		// Returns false on null, but accepts subclasses, so a GeocentricCoordinates equals a
		// Vector3 with the same components.
		if (!(object instanceof Vector3)) {
			return false;
		}
		Vector3 other = (Vector3) object;
		return other.x == x && other.y == y && other.z == z;
	}

	@Override
	public int hashCode() {
		// 961 is 31 squared, so this is the usual 31-based hash of the three bit patterns; int
		// overflow simply wraps.
		return Float.floatToIntBits(x) * 961 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
	}
}
