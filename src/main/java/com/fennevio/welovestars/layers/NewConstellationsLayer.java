/*
 * Reads constellation line segments from a CSV asset on the first initialize with the setting on,
 * and keeps them for every later rebuild. While the setting is on, which is the default, each
 * rebuild turns every cached segment into its own source holding one two-vertex line, searchable
 * at its first end; while it is off, the layer adds no source. Rows with other than four
 * comma-separated fields are skipped.
 */
package com.fennevio.welovestars.layers;

import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_CONSTELLATIONS;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.impl.AbstractAstronomicalSource;
import com.fennevio.welovestars.source.impl.LineSourceImpl;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The constellation lines of assets/constellation_lines.csv (one segment a line: RA and Dec of
 * its two ends, in degrees), shown while the setting asks for them.
 */
public class NewConstellationsLayer extends AbstractSourceLayer {

	private static final String TAG = WlsApplicationConstants.APP_NAME + ".NewConstellationsLayer";
	private static final int LINE_COLOR = 0xFF4C6E99;
	private static final float LINE_WIDTH = 1.5f;

	private final AssetManager assetManager;
	private final SharedPreferences preferences;
	/**
	 * Each entry is a two-element list, start then end; filled only by loadSegments and never
	 * cleared, so an asset that cannot be opened leaves it empty and the next enabled rebuild
	 * tries again.
	 */
	private final ArrayList<List<GeocentricCoordinates>> segments = new ArrayList<List<GeocentricCoordinates>>();

	public NewConstellationsLayer(AssetManager assetManager, Resources resources, SharedPreferences preferences) {
		this.assetManager = assetManager;
		this.preferences = preferences;
	}

	@Override
	protected void initializeAstroSources(ArrayList<AstronomicalSource> sources) {
		// With no stored value the default true applies and the lines are drawn.
		if (!preferences.getBoolean(SETTINGS_SHOW_STAR_CONSTELLATIONS, true)) {
			return;
		}
		if (segments.isEmpty()) {
			loadSegments();
		}
		for (final List<GeocentricCoordinates> segment : segments) {
			// LineSourceImpl copies the segment, so the line keeps its own vertex list.
			final List<LineSource> lines = Collections.<LineSource>singletonList(new LineSourceImpl(LINE_COLOR, segment, LINE_WIDTH));
			sources.add(new AbstractAstronomicalSource() {
				@Override
				public GeocentricCoordinates getSearchLocation() {
					// Every cached segment has two ends, and searching matches its first one.
					return segment.get(0);
				}

				@Override
				public List<? extends LineSource> getLines() {
					return lines;
				}
			});
		}
	}

	private void loadSegments() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(assetManager.open("constellation_lines.csv")));
			String line;
			while ((line = reader.readLine()) != null) {
				final String[] split = line.split(",");
				// A blank line splits into one empty field and is skipped, while a row such as
				// "10.5,20,11,21.5" gives four fields and becomes one segment.
				if (split.length != 4) {
					continue;
				}
				segments.add(Arrays.asList(
						GeocentricCoordinates.getInstance(Float.parseFloat(split[0]), Float.parseFloat(split[1])),
						GeocentricCoordinates.getInstance(Float.parseFloat(split[2]), Float.parseFloat(split[3]))));
			}
		} catch (IOException e) {
			// Segments read before the failure stay cached, so no reload follows.
			Log.e(TAG, "Can't read constellation_lines.csv");
		} finally {
			// reader is still null when opening the asset failed, and then there is nothing to
			// close.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
