/*
 * Draws the observer's horizon as a great circle 90 degrees from the zenith, with labels for N, E,
 * S, W and the zenith. A single HorizonSource builds its line and labels from the model's zenith.
 * Because the layer has an update interval, the base class asks update() for changes about once a
 * second. Whenever the zenith has moved, update() rebuilds everything in the same two lists.
 */
package com.fennevio.welovestars.layers;

import android.content.res.Resources;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.renderer.RendererObjectManager;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.source.impl.AbstractAstronomicalSource;
import com.fennevio.welovestars.source.impl.LineSourceImpl;
import com.fennevio.welovestars.source.impl.TextSourceImpl;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The horizon around the observer's zenith, with the four cardinal points and the zenith
 * labelled. It follows the zenith as place and time change.
 */
public class HorizonLayer extends AbstractSourceLayer {

	private static final int LINE_COLOR = 0xFF66BB66;
	private static final int LABEL_COLOR = 0xFF66BB66;
	private static final int FONT_SIZE = 16;
	private static final int STEP_DEGREES = 5;
	/**
	 * With this value above 0, the base layer registers an update closure, which calls update() on
	 * the source at most once per second.
	 */
	private static final long UPDATE_INTERVAL_MILLIS = 1000;

	private final AstronomerModel model;
	private final Resources resources;

	public HorizonLayer(AstronomerModel model, Resources resources) {
		this.model = model;
		this.resources = resources;
	}

	@Override
	protected void initializeAstroSources(ArrayList<AstronomicalSource> sources) {
		sources.add(new HorizonSource());
	}

	@Override
	protected long getUpdateIntervalMillis() {
		return UPDATE_INTERVAL_MILLIS;
	}

	private class HorizonSource extends AbstractAstronomicalSource {
		private GeocentricCoordinates zenith;
		private final ArrayList<LineSource> lines = new ArrayList<LineSource>();
		private final ArrayList<TextSource> labels = new ArrayList<TextSource>();

		HorizonSource() {
			// Builds the horizon at once, so the lists are already filled when the layer collects
			// its sources.
			build(model.getZenith());
		}

		private void build(GeocentricCoordinates newZenith) {
			// The zenith is kept as a copy, so the later equals check in update() compares against
			// the value used for this build.
			zenith = newZenith.copy();
			// north: the celestial pole projected onto the horizon plane; east = north x zenith
			float nx = -zenith.z * zenith.x;
			float ny = -zenith.z * zenith.y;
			float nz = 1 - zenith.z * zenith.z;
			// For a unit zenith this length is sqrt(1 - z²); for example, on the equator (z = 0)
			// north is the pole (0, 0, 1), with length 1.
			float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
			// When the zenith is at a pole (z = ±1) the projection is zero. Dividing by it would
			// give NaN, so the fixed vector (1, 0, 0), which is perpendicular to that zenith, is
			// used instead.
			if (length < 1e-6f) {
				// at a pole every direction is south (or north); any horizontal one will do
				nx = 1;
				ny = 0;
				nz = 0;
				length = 1;
			}
			final GeocentricCoordinates north = new GeocentricCoordinates(nx / length, ny / length, nz / length);
			// This is north × zenith. For a zenith of (1, 0, 0) and north (0, 0, 1) it gives east
			// (0, 1, 0), so north, east and zenith form a right-handed frame.
			final GeocentricCoordinates east = new GeocentricCoordinates(
					north.y * zenith.z - north.z * zenith.y,
					north.z * zenith.x - north.x * zenith.z,
					north.x * zenith.y - north.y * zenith.x);

			final ArrayList<GeocentricCoordinates> vertices = new ArrayList<GeocentricCoordinates>();
			// As with the ecliptic, the inclusive bound gives 73 vertices, with the last equal to
			// the first, which closes the circle.
			for (int azimuth = 0; azimuth <= 360; azimuth += STEP_DEGREES) {
				vertices.add(onHorizon(north, east, azimuth));
			}
			// The lists are cleared and refilled in place, so the list objects returned by
			// getLines and getLabels stay the same across rebuilds.
			lines.clear();
			lines.add(new LineSourceImpl(LINE_COLOR, vertices, 2f));
			labels.clear();
			labels.add(new TextSourceImpl(onHorizon(north, east, 0), resources.getString(R.string.north), LABEL_COLOR, 0.02f, FONT_SIZE));
			labels.add(new TextSourceImpl(onHorizon(north, east, 90), resources.getString(R.string.east), LABEL_COLOR, 0.02f, FONT_SIZE));
			labels.add(new TextSourceImpl(onHorizon(north, east, 180), resources.getString(R.string.south), LABEL_COLOR, 0.02f, FONT_SIZE));
			labels.add(new TextSourceImpl(onHorizon(north, east, 270), resources.getString(R.string.west), LABEL_COLOR, 0.02f, FONT_SIZE));
			labels.add(new TextSourceImpl(zenith, resources.getString(R.string.zenith), LABEL_COLOR, 0.02f, FONT_SIZE));
		}

		/**
		 * Returns the horizon point at the given azimuth, measured from north toward east: 0 gives
		 * north, 90 gives east, 180 gives -north and 270 gives -east.
		 */
		private GeocentricCoordinates onHorizon(GeocentricCoordinates north, GeocentricCoordinates east, int azimuthDegrees) {
			final float cos = (float) Math.cos(Math.toRadians(azimuthDegrees));
			final float sin = (float) Math.sin(Math.toRadians(azimuthDegrees));
			return new GeocentricCoordinates(north.x * cos + east.x * sin, north.y * cos + east.y * sin, north.z * cos + east.z * sin);
		}

		@Override
		public EnumSet<RendererObjectManager.UpdateType> update() {
			final GeocentricCoordinates newZenith = model.getZenith();
			// Nothing is rebuilt or redrawn while the zenith is unchanged, as judged by equals; an
			// empty set tells the base layer that this source did not change.
			if (newZenith.equals(zenith)) {
				return EnumSet.noneOf(RendererObjectManager.UpdateType.class);
			}
			build(newZenith);
			// Any non-empty set makes the base layer collect all sources again and hand them to
			// the renderer.
			return EnumSet.of(RendererObjectManager.UpdateType.UpdatePositions);
		}

		@Override
		public GeocentricCoordinates getSearchLocation() {
			return zenith;
		}

		@Override
		public List<? extends LineSource> getLines() {
			return lines;
		}

		@Override
		public List<? extends TextSource> getLabels() {
			return labels;
		}
	}
}
