/*
 * Keeps an ordered list of source layers and passes initialize, registerWithRenderer and
 * coordinate searches to each of them in the order they were added. From construction on it
 * listens to the shared preferences, and a change of any key in LAYER_SETTINGS runs initialize
 * over every layer again; other keys are ignored. Layers have to be added through addLayer before
 * initialize and registerWithRenderer are called to take part in them.
 */
package com.fennevio.welovestars.layers;

import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_CONSTELLATIONS;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_NAMES;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_BIG_FONT;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_DIM;

import android.content.SharedPreferences;

import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.renderer.RendererController;
import com.fennevio.welovestars.search.SearchResult;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the sky map's layers. A change of one of the display settings rebuilds them.
 */
public class LayerManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Only these keys start a rebuild, so a new display setting that a layer reads must be listed
	 * here or its change is seen only at the next initialize.
	 */
	private static final List<String> LAYER_SETTINGS = Arrays.asList(SETTINGS_SHOW_STAR_NAMES,
			SETTINGS_SHOW_STAR_CONSTELLATIONS, SETTINGS_STARS_BIG_FONT, SETTINGS_STARS_DIM);

	private final ArrayList<AbstractSourceLayer> layers = new ArrayList<AbstractSourceLayer>();

	public LayerManager(SharedPreferences preferences, AstronomerModel model) {
		// The listener is live before any layer is added; a change arriving that early loops over
		// an empty list and does nothing.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public void addLayer(AbstractSourceLayer layer) {
		layers.add(layer);
	}

	public void initialize() {
		for (AbstractSourceLayer layer : layers) {
			layer.initialize();
		}
	}

	public void registerWithRenderer(RendererController controller) {
		for (AbstractSourceLayer layer : layers) {
			layer.registerWithRenderer(controller);
		}
	}

	/**
	 * @return what the layers have at the given coordinates, in the order of the layers
	 */
	public List<SearchResult> searchByObjectCoordinates(GeocentricCoordinates coords) {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		for (AbstractSourceLayer layer : layers) {
			// Each layer's results are appended after those of earlier layers, so with no layers,
			// or no hits, the list is empty.
			results.addAll(layer.searchByObjectCoordinates(coords));
		}
		return results;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// contains returns false for a null key, so a null key rebuilds nothing.
		if (LAYER_SETTINGS.contains(key)) {
			initialize();
		}
	}
}
