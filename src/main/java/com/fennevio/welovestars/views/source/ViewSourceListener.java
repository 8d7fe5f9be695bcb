/*
 * Callback interface for receiving lists of point, text, image and polyline sources; each call
 * passes one list of a single source kind together with the integer sourceId it belongs to.
 */
package com.fennevio.welovestars.views.source;

import com.fennevio.welovestars.source.ImageSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.TextSource;

import java.util.List;

public interface ViewSourceListener {

    public void setPointSources(int sourceId, List<PointSource> points);

    public void setTextSources(int sourceId, List<TextSource> texts);

    public void setImageSources(int sourceId, List<ImageSource> images);

    public void setPolyLineSources(int sourceId, List<LineSource> lineSources);
}
