/*
 * Gives an astronomical source that is its own Sources, so a subclass only overrides the getters
 * for the kinds it shows. All kinds default to empty lists, names included, and update reports
 * that nothing changed. A subclass whose data changes over time must override update to rebuild
 * and report the matching update type.
 */
package com.fennevio.welovestars.source.impl;

import com.fennevio.welovestars.renderer.RendererObjectManager;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.ImageSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.Sources;
import com.fennevio.welovestars.source.TextSource;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * An astronomical source that is its own set of sources; every kind is empty unless a subclass
 * gives it. update reports no change.
 */

public abstract class AbstractAstronomicalSource implements AstronomicalSource, Sources {

    @Override
    public Sources initialize() {
        // The source itself is what initialize hands back, so its getters serve as the Sources.
        return this;
    }

    @Override
    public EnumSet<RendererObjectManager.UpdateType> update() {
        // An empty set reports nothing to redraw.
        return EnumSet.noneOf(RendererObjectManager.UpdateType.class);
    }

    @Override
    public List<String> getNames() {
        // Collections.emptyList is immutable, so adding to a default list throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<? extends PointSource> getPoints() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends LineSource> getLines() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends TextSource> getLabels() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends ImageSource> getImages() {
        return Collections.emptyList();
    }
}
