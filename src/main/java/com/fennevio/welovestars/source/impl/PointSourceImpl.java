/*
 * A point-shaped sky object: the location and color go to the superclass, while this class adds a
 * pixel size and a drawing shape, and toString prints both the Cartesian location and its RA/Dec
 * for debugging.
 */
package com.fennevio.welovestars.source.impl;

import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.RaDec;

import java.util.Locale;

/**
 * A single POINT located at a given locations.
 */

public class PointSourceImpl extends AbstractSource implements PointSource {
    public final int size;
    private final Shape pointShape;

    public PointSourceImpl(float ra, float dec, int color, int size) {
        // Converts the right ascension and declination into geocentric coordinates before chaining
        // to the coordinate constructor.
        this(GeocentricCoordinates.getInstance(ra, dec), color, size);
    }

    public PointSourceImpl(GeocentricCoordinates coords, int color, int size) {
        // Points made without an explicit shape are drawn as circles.
        this(coords, color, size, Shape.CIRCLE);
    }

    public PointSourceImpl(GeocentricCoordinates coords, int color, int size, Shape pointShape) {
        super(coords, color);
        this.size = size;
        this.pointShape = pointShape;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public Shape getPointShape() {
        return pointShape;
    }

    @Override
    public String toString() {
        GeocentricCoordinates l = this.getLocation();
        RaDec radec = RaDec.calculateRaDecFromEuclidean(l.x, l.y, l.z);
        // Locale.ENGLISH keeps the decimal separator a period whatever the device locale is.
        return String.format(
                Locale.ENGLISH,
                "PointSource(shape=\"%s\", loc=(%.2f,%.2f,%.2f), radec=(%.2f, %.2f) size=%d)",
                this.pointShape,
                l.x,
                l.y,
                l.z,
                radec.ra,
                radec.dec,
                size);
    }
}
