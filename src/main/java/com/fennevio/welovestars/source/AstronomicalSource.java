package com.fennevio.welovestars.source;

import com.fennevio.welovestars.renderer.RendererObjectManager;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.EnumSet;
import java.util.List;

/**
 * Represents all the sources (astronomical objects) that make up the sky.
 */

public interface AstronomicalSource {

    List<String> getNames();

    /**
     * Returns the location, projected to a sphere, used to search for any AstronomicalObjects
     * that possibly overlap with the FieldOfView.
     */
    GeocentricCoordinates getSearchLocation();

    /**
     * Returns an instance of an implementation of sources that have not yet been initialized.
     */
    Sources initialize();

    EnumSet<RendererObjectManager.UpdateType> update();
}
