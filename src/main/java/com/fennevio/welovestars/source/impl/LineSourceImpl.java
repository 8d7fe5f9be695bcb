/*
 * Holds the colour, width and vertices of a line drawn through the vertices in order, taking a
 * copy of the caller's vertex list when constructed.
 */
package com.fennevio.welovestars.source.impl;

import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through the given vertices, in the order given.
 */

public class LineSourceImpl implements LineSource {

    private final int color;
    private final float lineWidth;
    private final List<GeocentricCoordinates> vertices;

    public LineSourceImpl(int color, List<GeocentricCoordinates> vertices, float lineWidth) {
        this.color = color;
        // The copy means later changes to the caller's list do not change the line.
        this.vertices = new ArrayList<GeocentricCoordinates>(vertices);
        this.lineWidth = lineWidth;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public List<GeocentricCoordinates> getVertices() {
        // The internal list itself is returned, so changes through it do alter the line.
        return vertices;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
