package com.fennevio.welovestars.kml;

import com.fennevio.welovestars.layers.LayerManager;

/**
 * Holds the layer manager for KML overlays; no overlay is loaded.
 */
public class KmlManager {

	private final LayerManager layerManager;

	public KmlManager(LayerManager layerManager) {
		this.layerManager = layerManager;
	}
}
