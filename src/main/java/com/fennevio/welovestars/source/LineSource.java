package com.fennevio.welovestars.source;

import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.List;

/**
 * A single, continuous line with a given width and color.
 */

public interface LineSource extends Colorable {

    /**
     * Returns the location of the vertices themselves
     */
    List<GeocentricCoordinates> getVertices();

    /**
     * Returns the line's width, in pixels.
     */
    float getLineWidth();
}
