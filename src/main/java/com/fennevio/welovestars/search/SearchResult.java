package com.fennevio.welovestars.search;

import com.fennevio.welovestars.units.GeocentricCoordinates;

/**
 * An object found in a layer: its display name and where it is.
 */
public class SearchResult {

	public final String capitalizedName;
	public final GeocentricCoordinates coords;

	public SearchResult(String capitalizedName, GeocentricCoordinates coords) {
		this.capitalizedName = capitalizedName;
		this.coords = coords;
	}
}
