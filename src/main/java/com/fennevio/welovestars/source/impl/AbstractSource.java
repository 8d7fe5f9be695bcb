package com.fennevio.welovestars.source.impl;

import com.fennevio.welovestars.source.Colorable;
import com.fennevio.welovestars.source.PositionSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;

/**
 * A source with a location and a colour; the base of the point and text sources.
 */

public abstract class AbstractSource implements Colorable, PositionSource {

    private final int color;
    private final GeocentricCoordinates xyz;

    protected AbstractSource(GeocentricCoordinates coords, int color) {
        this.xyz = coords;
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public GeocentricCoordinates getLocation() {
        return xyz;
    }
}
