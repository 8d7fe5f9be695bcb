package com.fennevio.welovestars.source;

/**
 * A point in the sky, drawn with a given size, colour and shape.
 */

public interface PointSource extends Colorable, PositionSource {

    enum Shape {
        CIRCLE,
        STAR,
        ELLIPTICAL_GALAXY,
        SPIRAL_GALAXY,
        IRREGULAR_GALAXY,
        LENTICULAR_GALAXY,
        GLOBULAR_CLUSTER,
        OPEN_CLUSTER,
        NEBULA,
        HUBBLE_DEEP_FIELD,
    }

    /**
     * Returns the size of the point, in pixels.
     */
    int getSize();

    Shape getPointShape();
}
