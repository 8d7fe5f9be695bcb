/*
 * Loads the star catalogue once through StarLoader and keeps each star next to its precomputed
 * coordinates in two lists with matching indices. Each rebuild reads the name, big-font and dim
 * settings and turns every star into one source with a point and, for a named star with names on,
 * a label. A search compares the given coordinates with every star's by dot product and returns at
 * most the nearest one within a tenth of a degree. Proper names come from the R.string field whose
 * name is in the star's record; a star without one is shown by its catalogue number.
 */
package com.fennevio.welovestars.layers;

import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_SHOW_STAR_NAMES;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_BIG_FONT;
import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_DIM;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_FONTSIZE_BIG;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_FONTSIZE_REGULAR;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_POINTSCALE_BIG;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_POINTSCALE_NORMAL;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.StarLoader;
import com.fennevio.welovestars.StarWrapper;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.search.SearchResult;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.source.impl.AbstractAstronomicalSource;
import com.fennevio.welovestars.source.impl.PointSourceImpl;
import com.fennevio.welovestars.source.impl.TextSourceImpl;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The stars of assets/bright_stars.csv, with the names of the named ones.
 */
public class NewStarsLayer extends AbstractSourceLayer {

	private static final String TAG = WlsApplicationConstants.APP_NAME + ".NewStarsLayer";
	private static final int STAR_COLOR = 0xFFFFFFFF;
	private static final int STAR_COLOR_DIM = 0xFF909090;
	private static final int LABEL_COLOR = 0xFFA0C0FF;
	private static final int LABEL_COLOR_DIM = 0xFF607090;
	/**
	 * A search finds a star lying within this angle of the given coordinates.
	 */
	private static final double SEARCH_ANGLE_DEGREES = 0.1;

	private final AssetManager assetManager;
	private final Resources resources;
	private final SharedPreferences preferences;
	/**
	 * Parallel to starCoordinates, index for index; both are filled together in loadStars, in the
	 * map's iteration order.
	 */
	private final ArrayList<StarWrapper> stars = new ArrayList<StarWrapper>();
	private final ArrayList<GeocentricCoordinates> starCoordinates = new ArrayList<GeocentricCoordinates>();

	public NewStarsLayer(AssetManager assetManager, Resources resources, SharedPreferences preferences) {
		this.assetManager = assetManager;
		this.resources = resources;
		this.preferences = preferences;
	}

	@Override
	protected void initializeAstroSources(ArrayList<AstronomicalSource> sources) {
		// A failed load leaves both lists empty, so the next rebuild loads again.
		if (stars.isEmpty()) {
			loadStars();
		}
		final boolean showNames = preferences.getBoolean(SETTINGS_SHOW_STAR_NAMES, true);
		final boolean big = preferences.getBoolean(SETTINGS_STARS_BIG_FONT, false);
		final boolean dim = preferences.getBoolean(SETTINGS_STARS_DIM, false);
		final int fontSize = big ? STARS_FONTSIZE_BIG : STARS_FONTSIZE_REGULAR;
		// The big-font setting also enlarges the star points.
		final float pointScale = big ? STARS_POINTSCALE_BIG : STARS_POINTSCALE_NORMAL;

		for (int i = 0; i < stars.size(); i++) {
			final StarWrapper star = stars.get(i);
			final GeocentricCoordinates coords = starCoordinates.get(i);
			final String name = getLocalizedName(star);
			final List<PointSource> points = Collections.<PointSource>singletonList(
					new PointSourceImpl(coords, dim ? STAR_COLOR_DIM : STAR_COLOR, Math.max(1, Math.round(star.size * pointScale))));
			// A star without a resolvable name never gets a label, whatever the setting.
			final List<TextSource> labels = showNames && name != null
					? Collections.<TextSource>singletonList(new TextSourceImpl(coords, name, dim ? LABEL_COLOR_DIM : LABEL_COLOR, 0.02f, fontSize))
					: Collections.<TextSource>emptyList();
			sources.add(new AbstractAstronomicalSource() {
				@Override
				public List<String> getNames() {
					// An unnamed star gives no name.
					return name != null ? Collections.singletonList(name) : Collections.<String>emptyList();
				}

				@Override
				public GeocentricCoordinates getSearchLocation() {
					return coords;
				}

				@Override
				public List<? extends PointSource> getPoints() {
					return points;
				}

				@Override
				public List<? extends TextSource> getLabels() {
					return labels;
				}
			});
		}
	}

	/**
	 * @return the nearest star within a tenth of a degree, named by its proper name or else by
	 * its catalogue number
	 */
	@Override
	public synchronized List<SearchResult> searchByObjectCoordinates(GeocentricCoordinates coords) {
		// The dot product of two unit vectors is the cosine of the angle between them, so a star
		// is close enough when it is at least cos(0.1°), about 0.9999985, and comparing cosines
		// needs no acos.
		final double minCos = Math.cos(Math.toRadians(SEARCH_ANGLE_DEGREES));
		// -2 is below any cosine, so the first star in range always replaces it.
		double bestCos = -2;
		int best = -1;
		for (int i = 0; i < starCoordinates.size(); i++) {
			final GeocentricCoordinates c = starCoordinates.get(i);
			final double cos = c.x * coords.x + c.y * coords.y + c.z * coords.z;
			// The strict comparison keeps the earlier of two stars at the same distance.
			if (cos >= minCos && cos > bestCos) {
				bestCos = cos;
				best = i;
			}
		}
		// No star within range, including an empty catalogue, gives an empty list.
		if (best < 0) {
			return Collections.emptyList();
		}
		final StarWrapper star = stars.get(best);
		String name = getLocalizedName(star);
		if (name == null) {
			// For example a star with id 1708 and no proper name is shown as "HR 1708".
			name = "HR " + star.id;
		} else if (name.length() > 0) {
			// Only the first character is upper-cased with the default locale, so "vega" becomes
			// "Vega"; an empty name stays as it is.
			name = name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
		}
		return Collections.singletonList(new SearchResult(name, starCoordinates.get(best)));
	}

	private void loadStars() {
		final HashMap<Integer, StarWrapper> starMap = new HashMap<Integer, StarWrapper>();
		InputStream in = null;
		try {
			in = assetManager.open("bright_stars.csv", AssetManager.ACCESS_BUFFER);
			// The stream is read into starMap, and the stream opened above is closed in the
			// finally block below.
			StarLoader.loadStars(starMap, new DataInputStream(new BufferedInputStream(in, 8096)));
		} catch (IOException e) {
			Log.e(TAG, "Can't open bright_stars.csv");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		// Filled from the map even when loading failed, so the lists hold what StarLoader put in
		// before the failure.
		for (StarWrapper star : starMap.values()) {
			stars.add(star);
			starCoordinates.add(GeocentricCoordinates.getInstance(star.ra, star.dec));
		}
	}

	/**
	 * @return the star's name from R.string, or null for a star without a proper name
	 */
	private String getLocalizedName(StarWrapper star) {
		// "none" marks a star with no proper name.
		if ("none".equals(star.name)) {
			return null;
		}
		try {
			// The string id is found by reflection: R.string's static field named by star.name is
			// read with getInt(null), and any failure, such as an unknown field, makes the star
			// count as unnamed.
			return resources.getString(R.string.class.getField(star.name).getInt(null));
		} catch (Exception e) {
			return null;
		}
	}
}
