/*
 * Adds one source for each Planet value, the sun, the moon and the planets, each a point with a
 * label of its name in a shared colour. A source computes its position from the model's time when
 * it is created and again on each update, and the layer reports a one-minute update interval. The
 * font size is read once per rebuild and kept by every source, so only a new initialize picks up a
 * change of the big-font setting.
 */
package com.fennevio.welovestars.layers;

import static com.fennevio.welovestars.WlsApplicationConstants.SETTINGS_STARS_BIG_FONT;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_FONTSIZE_BIG;
import static com.fennevio.welovestars.WlsApplicationConstants.STARS_FONTSIZE_REGULAR;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.provider.ephemeris.Planet;
import com.fennevio.welovestars.renderer.RendererObjectManager;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.PointSource;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.source.impl.AbstractAstronomicalSource;
import com.fennevio.welovestars.source.impl.PointSourceImpl;
import com.fennevio.welovestars.source.impl.TextSourceImpl;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.RaDec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The sun, the moon and the planets at the model's time, each a point with its name.
 */
public class PlanetsLayer extends AbstractSourceLayer {

	private static final int PLANET_COLOR = 0xFFFFE080;
	private static final int PLANET_SIZE = 4;
	private static final int SUN_MOON_SIZE = 8;
	/**
	 * 60 × 1000 = 60000 ms, so positions are recomputed at most once a minute by this interval.
	 */
	private static final long UPDATE_INTERVAL_MILLIS = 60 * 1000;

	private final AstronomerModel model;
	private final Resources resources;
	private final SharedPreferences preferences;

	public PlanetsLayer(AstronomerModel model, Resources resources, SharedPreferences preferences) {
		this.model = model;
		this.resources = resources;
		this.preferences = preferences;
	}

	@Override
	protected void initializeAstroSources(ArrayList<AstronomicalSource> sources) {
		// Fixed for the sources built now; update keeps this size.
		final int fontSize = preferences.getBoolean(SETTINGS_STARS_BIG_FONT, false) ? STARS_FONTSIZE_BIG : STARS_FONTSIZE_REGULAR;
		for (Planet planet : Planet.values()) {
			sources.add(new PlanetSource(planet, fontSize));
		}
	}

	@Override
	protected long getUpdateIntervalMillis() {
		return UPDATE_INTERVAL_MILLIS;
	}

	private class PlanetSource extends AbstractAstronomicalSource {
		private final Planet planet;
		private final String name;
		private final int fontSize;
		/**
		 * coords, points and labels are replaced together by build, never changed in place.
		 */
		private GeocentricCoordinates coords;
		private List<PointSource> points;
		private List<TextSource> labels;

		PlanetSource(Planet planet, int fontSize) {
			this.planet = planet;
			// The name is looked up once and kept for later updates.
			this.name = resources.getString(planet.getNameResourceId());
			this.fontSize = fontSize;
			// Built here, so the getters return positions before the first update.
			build();
		}

		private void build() {
			final RaDec raDec = planet.getRaDec(model.getTime());
			coords = GeocentricCoordinates.getInstance(raDec.ra, raDec.dec);
			// The sun and the moon are drawn at 8, every other body at 4.
			final int size = planet == Planet.SUN || planet == Planet.MOON ? SUN_MOON_SIZE : PLANET_SIZE;
			points = Collections.<PointSource>singletonList(new PointSourceImpl(coords, PLANET_COLOR, size));
			labels = Collections.<TextSource>singletonList(new TextSourceImpl(coords, name, PLANET_COLOR, 0.02f, fontSize));
		}

		@Override
		public EnumSet<RendererObjectManager.UpdateType> update() {
			// Only the position changes, because name, colour, size and font size are fixed, hence
			// UpdatePositions alone.
			build();
			return EnumSet.of(RendererObjectManager.UpdateType.UpdatePositions);
		}

		@Override
		public List<String> getNames() {
			return Collections.singletonList(name);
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
	}
}
