package com.fennevio.welovestars.units;

/**
 * A place on the earth: latitude and longitude in degrees (east positive).
 */
public class LatLong {
	public float latitude;
	public float longitude;

	public LatLong(double latitude, double longitude) {
		this.latitude = (float) latitude;
		this.longitude = (float) longitude;
	}
}
