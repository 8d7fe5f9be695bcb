/*
 * Checks the evening measurement period for a day in Berlin: it starts once the sky is dark and
 * ends at midnight, and no period is returned when the moon is up all evening or the sun never
 * sinks far enough. The location is set on the shared application model before any period is asked
 * for.
 */
package com.fennevio.welovestars.activities.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.units.LatLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WlsMeasurementPeriodTest {

	/**
	 * clear() also zeroes the milliseconds, so the result is exactly noon; month is the zero-based
	 * Calendar constant.
	 */
	private static Calendar berlinNoon(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
		c.clear();
		c.set(year, month, day, 12, 0, 0);
		return c;
	}

	@Test
	public void eveningWindowNeedsDarkSkyAndNoMoon() {
		WlsApplication.getModel().setLocation(new LatLong(52.52, 13.40));

		// new moon in April: dark enough from about 21:45 until midnight
		long noon = berlinNoon(2024, Calendar.APRIL, 8).getTimeInMillis();
		WlsMeasurementPeriod period = WlsMeasurementPeriod.getMeasurementPeriod(berlinNoon(2024, Calendar.APRIL, 8));
		assertNotNull(period);
		// noon + 9 h is 21:00 and noon + 10 h is 22:00, so the start must fall within that hour.
		assertTrue(period.start.getTime() > noon + 9 * 3600000L && period.start.getTime() < noon + 10 * 3600000L);
		// noon + 12 h is the midnight that ends the same day.
		assertEquals(noon + 12 * 3600000L, period.end.getTime());

		// full moon up all evening
		assertNull(WlsMeasurementPeriod.getMeasurementPeriod(berlinNoon(2024, Calendar.APRIL, 23)));
		// midsummer: the sun never gets 15 degrees below the horizon
		assertNull(WlsMeasurementPeriod.getMeasurementPeriod(berlinNoon(2024, Calendar.JUNE, 21)));
	}
}
