/*
 * Draws the ecliptic as one closed line on the celestial sphere, with two labels. It builds a
 * single source once, when the layer is initialized; it keeps the base class's update interval of
 * 0, so the sources are never rebuilt on a timer.
 */
package com.fennevio.welovestars.layers;

import android.content.res.Resources;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.source.AstronomicalSource;
import com.fennevio.welovestars.source.LineSource;
import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.source.impl.AbstractAstronomicalSource;
import com.fennevio.welovestars.source.impl.LineSourceImpl;
import com.fennevio.welovestars.source.impl.TextSourceImpl;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ecliptic: the sun's yearly path, a great circle tilted by the obliquity against the
 * equator, labelled twice.
 */
public class EclipticLayer extends AbstractSourceLayer {

	/**
	 * Tilt of the ecliptic against the equator; it is the angle by which each point is rotated
	 * about the x axis in fromEclipticLongitude.
	 */
	private static final float OBLIQUITY_DEGREES = 23.44f;
	private static final int LINE_COLOR = 0xFFCCAA33;
	private static final int LABEL_COLOR = 0xFFCCAA33;
	private static final int FONT_SIZE = 15;
	private static final int STEP_DEGREES = 5;

	private final Resources resources;

	public EclipticLayer(Resources resources) {
		this.resources = resources;
	}

	@Override
	protected void initializeAstroSources(ArrayList<AstronomicalSource> sources) {
		final ArrayList<GeocentricCoordinates> vertices = new ArrayList<GeocentricCoordinates>();
		// The bound is inclusive, so 0 to 360 in 5 degree steps gives 73 vertices, and the last
		// one equals the first, closing the circle.
		for (int longitude = 0; longitude <= 360; longitude += STEP_DEGREES) {
			vertices.add(fromEclipticLongitude(longitude));
		}
		final List<LineSource> lines = Collections.<LineSource>singletonList(new LineSourceImpl(LINE_COLOR, vertices, 1.5f));
		final String name = resources.getString(R.string.ecliptic);
		// The labels sit at longitudes 90 and 270, the two points farthest from the equator, on
		// opposite sides of the sky.
		final List<TextSource> labels = Arrays.<TextSource>asList(
				new TextSourceImpl(fromEclipticLongitude(90), name, LABEL_COLOR, 0.02f, FONT_SIZE),
				new TextSourceImpl(fromEclipticLongitude(270), name, LABEL_COLOR, 0.02f, FONT_SIZE));
		sources.add(new AbstractAstronomicalSource() {
			@Override
			public List<String> getNames() {
				return Collections.singletonList(name);
			}

			@Override
			public GeocentricCoordinates getSearchLocation() {
				// Longitude 0 maps to (1, 0, 0), the point where the ecliptic crosses the equator
				// toward RA 0.
				return vertices.get(0);
			}

			@Override
			public List<? extends LineSource> getLines() {
				return lines;
			}

			@Override
			public List<? extends TextSource> getLabels() {
				return labels;
			}
		});
	}

	/**
	 * Takes the point (cos λ, sin λ, 0) on the equator and rotates it about the x axis by the
	 * obliquity; for example, λ = 90 gives about (0, 0.917, 0.398), 23.44 degrees north of the
	 * equator.
	 */
	private static GeocentricCoordinates fromEclipticLongitude(float longitudeDegrees) {
		final double lambda = Math.toRadians(longitudeDegrees);
		final double eps = Math.toRadians(OBLIQUITY_DEGREES);
		return new GeocentricCoordinates((float) Math.cos(lambda), (float) (Math.sin(lambda) * Math.cos(eps)),
				(float) (Math.sin(lambda) * Math.sin(eps)));
	}
}
