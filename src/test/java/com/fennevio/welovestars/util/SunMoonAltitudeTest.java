/*
 * Checks the sun and moon positions two ways. The first test puts the observer at the point
 * beneath the body, where it stands in the zenith, and then at the antipode, where it stands in
 * the nadir; the altitude check must be false with the body overhead and true with it underfoot.
 * The second test compares computed positions with dated events, allowing between 0.05 and 2
 * degrees.
 */
package com.fennevio.welovestars.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.provider.ephemeris.Planet;
import com.fennevio.welovestars.provider.ephemeris.SolarPositionCalculator;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.RaDec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SunMoonAltitudeTest {

	/** The place where the body stands in the zenith now. */
	private static LatLong beneath(RaDec position) {
		// Local sidereal time at longitude 0 is Greenwich sidereal time.
		double siderealTimeAtGreenwich = MiscUtil.localSiderealTime(new Date(), new LatLong(0, 0));
		// The body culminates where the local sidereal time equals its right ascension, so the
		// longitude is ra minus Greenwich time, brought into [-180, 180). Java's % keeps the sign,
		// and adding 540 makes the operand positive: ra 10 and GST 350 give -340, then 200, then
		// 200 again, and finally 20.
		double longitude = ((position.ra - siderealTimeAtGreenwich) % 360 + 540) % 360 - 180;
		return new LatLong(position.dec, longitude);
	}

	private static LatLong antipode(LatLong place) {
		// The latitude is negated and the longitude moves by 180 degrees the way that stays in
		// range: 20 becomes -160, and 0 becomes 180.
		return new LatLong(-place.latitude, place.longitude > 0 ? place.longitude - 180 : place.longitude + 180);
	}

	@Test
	public void sunAndMoonChecksFollowTheirAltitude() {
		LatLong underSun = beneath(SolarPositionCalculator.getSolarPosition(new Date()));
		WlsApplication.getModel().setLocation(underSun);
		assertFalse(MiscUtil.checkSunAltitude());
		WlsApplication.getModel().setLocation(antipode(underSun));
		assertTrue(MiscUtil.checkSunAltitude());

		LatLong underMoon = beneath(Planet.calculateLunarGeocentricLocation(new Date()));
		WlsApplication.getModel().setLocation(underMoon);
		assertFalse(MiscUtil.checkMoonAltitude());
		WlsApplication.getModel().setLocation(antipode(underMoon));
		assertTrue(MiscUtil.checkMoonAltitude());
	}

	private static double angle(RaDec a, RaDec b) {
		GeocentricCoordinates u = GeocentricCoordinates.getInstance(a.ra, a.dec);
		GeocentricCoordinates v = GeocentricCoordinates.getInstance(b.ra, b.dec);
		// The dot product of the two unit vectors is capped at 1, so rounding just above it gives
		// 0 instead of NaN.
		return Math.toDegrees(Math.acos(Math.min(1, u.x * v.x + u.y * v.y + u.z * v.z)));
	}

	private static RaDec opposite(RaDec position) {
		// The point straight across the sky: ra 300 and dec 10 become ra 120 and dec -10.
		return new RaDec((position.ra + 180) % 360, -position.dec);
	}

	/** Dated events: the June solstice, a total lunar eclipse, an opposition of Jupiter. */
	@Test
	public void positionsMatchKnownEvents() {
		RaDec sun = SolarPositionCalculator.getSolarPosition(new Date(1718916660000L)); // 2024-06-20 20:51 UTC
		// At the June solstice the sun stands at right ascension 90 and at a declination equal to
		// the tilt of the Earth's axis.
		assertEquals(90, sun.ra, 0.1);
		assertEquals(23.44, sun.dec, 0.05);

		Date eclipse = new Date(1667905140000L); // 2022-11-08 10:59 UTC
		RaDec moon = Planet.calculateLunarGeocentricLocation(eclipse);
		// In a total lunar eclipse the moon stands within a degree of the point opposite the sun.
		assertEquals(0, angle(moon, opposite(SolarPositionCalculator.getSolarPosition(eclipse))), 1);

		Date opposition = new Date(1733529600000L); // 2024-12-07 00:00 UTC
		RaDec jupiter = Planet.JUPITER.getRaDec(opposition);
		// At opposition Jupiter stands within 2 degrees of the point opposite the sun, here taken
		// from Planet.SUN.
		assertEquals(0, angle(jupiter, opposite(Planet.SUN.getRaDec(opposition))), 2);
	}
}
