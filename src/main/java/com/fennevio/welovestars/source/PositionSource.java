package com.fennevio.welovestars.source;

import com.fennevio.welovestars.units.GeocentricCoordinates;

/**
 * The PositionSource interface represents an AstronomicalSource with a single location.
 */

public interface PositionSource {

    /**
     * Returns the location of the object, in geocentric coordinates.
     * <p>
     * Geocentric is defined as the following coordinate system:
     * - The camera is at (0, 0, 0)
     * - The positive x axis points East (Azmuth = 90 deg)
     * - The positive y axis points upwards from the ground (Zenith Angle = 0 deg)
     * - The positive z axis points South (Azmuth = 180 deg)
     * <p>
     * Note: Geocentric coordinates are not inherently viewport dependent like OpenGL/Screen corrds
     * i.e. the transformation of Geocentric -> Screen is mapping the x-y plane and drop the
     * z coordinate, but the order of the coordinate tuple of Geocentric coordinates is fixed.
     */
    GeocentricCoordinates getLocation();
}
