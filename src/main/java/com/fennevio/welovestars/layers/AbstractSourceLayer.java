package com.fennevio.welovestars.layers;

import com.fennevio.welovestars.renderer.RendererController;
import com.fennevio.welovestars.renderer.util.AbstractUpdateClosure;
import com.fennevio.welovestars.search.SearchResult;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.ImageSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.Sources;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A layer made of astronomical sources. It collects their points, lines and labels and hands
 * them to the renderer; a layer with an update interval re-asks its sources for changes that
 * often and hands them over again when one changed.
 */
public abstract class AbstractSourceLayer {

	private static int nextLayerId = 0;

	private final int layerId;
	private final ArrayList<AstronomicalSource> astroSources = new ArrayList<AstronomicalSource>();
	private final ArrayList<PointSource> points = new ArrayList<PointSource>();
	private final ArrayList<LineSource> lines = new ArrayList<LineSource>();
	private final ArrayList<TextSource> labels = new ArrayList<TextSource>();
	private final ArrayList<ImageSource> images = new ArrayList<ImageSource>();
	private RendererController renderer;
	private long lastUpdate;

	protected AbstractSourceLayer() {
		synchronized (AbstractSourceLayer.class) {
			layerId = nextLayerId++;
		}
	}

	/**
	 * (Re)builds the sources, e.g. after a setting changed, and hands them to the renderer.
	 */
	public synchronized void initialize() {
		astroSources.clear();
		initializeAstroSources(astroSources);
		collectSources();
		redraw();
	}

	protected abstract void initializeAstroSources(ArrayList<AstronomicalSource> sources);

	/**
	 * Milliseconds between updates of the sources; 0 for a layer that does not change.
	 */
	protected long getUpdateIntervalMillis() {
		return 0;
	}

	public synchronized void registerWithRenderer(RendererController controller) {
		renderer = controller;
		redraw();
		if (getUpdateIntervalMillis() > 0) {
			controller.addUpdateClosure(new AbstractUpdateClosure() {
				@Override
				public void run() {
					long now = System.currentTimeMillis();
					if (now - lastUpdate >= getUpdateIntervalMillis()) {
						lastUpdate = now;
						refreshSources();
					}
				}
			});
		}
	}

	public List<SearchResult> searchByObjectCoordinates(GeocentricCoordinates coords) {
		return Collections.emptyList();
	}

	private synchronized void refreshSources() {
		boolean changed = false;
		for (AstronomicalSource source : astroSources) {
			if (!source.update().isEmpty()) {
				changed = true;
			}
		}
		if (changed) {
			collectSources();
			redraw();
		}
	}

	private void collectSources() {
		points.clear();
		lines.clear();
		labels.clear();
		images.clear();
		for (AstronomicalSource astroSource : astroSources) {
			Sources sources = astroSource.initialize();
			points.addAll(sources.getPoints());
			lines.addAll(sources.getLines());
			labels.addAll(sources.getLabels());
			images.addAll(sources.getImages());
		}
	}

	private void redraw() {
		if (renderer != null) {
			renderer.setPointSources(layerId, new ArrayList<PointSource>(points));
			renderer.setPolyLineSources(layerId, new ArrayList<LineSource>(lines));
			renderer.setTextSources(layerId, new ArrayList<TextSource>(labels));
			renderer.setImageSources(layerId, new ArrayList<ImageSource>(images));
		}
	}
}
