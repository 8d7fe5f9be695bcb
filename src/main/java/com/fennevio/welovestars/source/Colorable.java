package com.fennevio.welovestars.source;

/**
 * The Colorable interface gives access to the Color of objects that have the capability
 * of being turned into their own color buffered objects.
 */

public interface Colorable {

    /**
     * The color of an object.
     */
    int getColor();
}
