package de.zendemex.wls.starselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennevio.welovestars.StarWrapper;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.util.MiscUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarChooserTest {

	private final StarChooser chooser = StarChooser.get();
	private final List<StarWrapper> stars = new ArrayList<StarWrapper>();
	private float meridian;

	/** A star on the meridian at the given altitude (latitude 50). */
	private void star(int id, float magnitude, float altitude, int searchFlag) {
		stars.add(new StarWrapper(id, meridian, 50 - (90 - altitude), magnitude, searchFlag, 1, "none"));
	}

	@Before
	public void setUp() {
		LatLong place = new LatLong(50, 10);
		WlsApplication.getModel().setLocation(place);
		meridian = (float) (MiscUtil.localSiderealTime(WlsApplication.getModel().getTime(), place) % 360);
		star(1, -1.0f, 85, 2); // too high
		star(2, -0.5f, 55, 0); // not flagged for search
		star(3, 0.5f, 40, 2); // too low
		for (int i = 0; i < 25; i++) {
			star(10 + i, 1.0f + 0.2f * i, 50 + i % 10, 2); // magnitudes 1.0 to 5.8, altitudes 50 to 59
		}
		chooser.setStars(stars);
		chooser.reset();
	}

	private StarWrapper answer(VisibilityType answer) {
		StarWrapper star = chooser.getNextStar();
		chooser.addAnswer(star, answer);
		return star;
	}

	@Test
	public void stagesFollowTheAnswers() {
		// stage 1: the brightest usable star; a blocked answer keeps the stage
		assertEquals(10, answer(VisibilityType.NOT_VISIBLE_OBJECT).id);
		assertEquals(StarChooser.Stage.STAGE_1, chooser.stage);
		assertEquals(11, answer(VisibilityType.VISIBLE_VERY_GOOD).id);
		// stage 2: a bright star (to magnitude 2)
		assertEquals(StarChooser.Stage.STAGE_2, chooser.stage);
		assertTrue(answer(VisibilityType.VISIBLE_VERY_GOOD).magnitude <= 2.01f);
		// all seen: stage 3.2 asks magnitude 3 to 4
		assertEquals(StarChooser.Stage.STAGE_3_2, chooser.stage);
		StarWrapper unseen = answer(VisibilityType.NOT_VISIBLE_NOT_VISIBLE);
		assertTrue(unseen.magnitude >= 2.99f && unseen.magnitude <= 4.01f);
		// one unseen: stage 5.2 asks between the faintest seen and the brightest unseen
		assertEquals(StarChooser.Stage.STAGE_5_2, chooser.stage);
		StarWrapper between = answer(VisibilityType.VISIBLE_VERY_GOOD);
		assertTrue(between.magnitude > 1.0f && between.magnitude < unseen.magnitude);
		assertEquals(StarChooser.Stage.STAGE_GENERAL, chooser.stage);
		// the general stage goes on and never asks a star twice or one outside 45 to 65 degrees
		List<Integer> asked = new ArrayList<Integer>();
		for (int i = 0; i < 12; i++) {
			StarWrapper star = answer(i % 2 == 0 ? VisibilityType.VISIBLE_VERY_GOOD : VisibilityType.NOT_VISIBLE_NOT_VISIBLE);
			assertTrue(star.id >= 10 && !asked.contains(star.id));
			asked.add(star.id);
		}
		assertTrue(chooser.getEstimatedNELM() > 1 && chooser.getEstimatedNELM() < 6);
	}

	@Test
	public void noStarSeenKeepsAskingTheBrightest() {
		answer(VisibilityType.NOT_VISIBLE_NOT_VISIBLE);
		StarWrapper bright = answer(VisibilityType.NOT_VISIBLE_NOT_VISIBLE);
		assertEquals(StarChooser.Stage.STAGE_3_1, chooser.stage);
		assertEquals(bright.id == 11 ? 12 : 11, answer(VisibilityType.VISIBLE_VERY_GOOD).id);
		assertEquals(StarChooser.Stage.STAGE_5_2, chooser.stage);
	}
}
