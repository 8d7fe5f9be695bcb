package com.fennevio.welovestars.source;

import java.util.List;

/**
 * Sources represents a set of AstronomicalSources that can be initialized and
 * described independently from each other.
 */
public interface Sources {

    List<? extends PointSource> getPoints();

    List<? extends LineSource> getLines();

    List<? extends TextSource> getLabels();

    List<? extends ImageSource> getImages();
}
