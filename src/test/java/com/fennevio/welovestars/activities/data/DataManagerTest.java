/*
 * Robolectric tests of DataManager storage. A completed session and a completed SQM reading are
 * stored through StorageTesting and read back after a simulated restart. Transmission status is
 * worked out from stored flags, and weather sets are turned into text and back. Before each test
 * the DataManager singleton is replaced, so no test sees items held in memory from an earlier one.
 */
package com.fennevio.welovestars.activities.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.fennevio.welovestars.WlsApplicationConstants.WeatherCondition;
import com.fennevio.welovestars.activities.data.WlsTransmittableData.TransmissionStatus;
import com.fennevio.welovestars.sync.DataProvider;

import de.zendemex.wls.starselect.VisibilityType;

import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Before
	public void setUp() throws Exception {
		StorageTesting.freshDataManager();
	}

	@Test
	public void completedSessionAndSqmSurviveRestart() throws Exception {
		WlsSessionMeasurement session = StorageTesting.storeCompletedSession(7L);
		WlsSqmMeasurement sqm = StorageTesting.storeSqm(21.5f, true);

		StorageTesting.restartApplication();

		List<WlsSessionMeasurement> sessions = DataManager.get().getSessions();
		assertEquals(1, sessions.size());
		WlsSessionMeasurement s = sessions.get(0);
		assertEquals(session.getUuid(), s.getUuid());
		assertEquals(TransmissionStatus.QUEUED, s.getStatus());
		// 5.25 was set only after the session was first stored, so this shows the later update
		// reached the database.
		assertEquals(5.25f, s.nelm, 0f);
		assertEquals(EnumSet.of(WeatherCondition.WLS_WEATHER_CLEAR), s.weatherCondition);
		assertEquals(52.5, s.location.value.getLatitude(), 1e-4);
		assertEquals(1, s.getStars().size());
		assertEquals(424, s.getStars().get(0).starId);
		assertEquals(VisibilityType.VISIBLE_VERY_GOOD, s.getStars().get(0).starVisibility);

		WlsSqmMeasurement q = DataManager.get().getSqmMeasurement(sqm.getUuid());
		assertEquals(21.5f, q.sqmValue, 0f);
		assertEquals(TransmissionStatus.QUEUED, q.getStatus());
		assertEquals(sqm.weatherCondition, q.weatherCondition);
	}

	@Test
	public void statusRules() throws Exception {
		// read back: transmitted wins over complete, anything else is IDLE
		MatrixCursor rows = new MatrixCursor(DataProvider.PROJECTION_SQM_FULL);
		// Each pair fills the last two columns, complete and transmitted. {1,0} gives QUEUED,
		// while {0,1} and {1,1} give SENT. {2,0} gives IDLE, so only a value of 1 counts as
		// complete.
		int[][] flags = { {0, 0}, {1, 0}, {1, 1}, {0, 1}, {2, 0} };
		for (int[] f : flags) {
			// The other columns hold filler values in PROJECTION_SQM_FULL order, with an SQM value
			// of 20.
			rows.addRow(new Object[] {"u", 0L, null, null, null, "", 20f, f[0], f[1]});
		}
		TransmissionStatus[] expected = { TransmissionStatus.IDLE, TransmissionStatus.QUEUED,
				TransmissionStatus.SENT, TransmissionStatus.SENT, TransmissionStatus.IDLE };
		for (TransmissionStatus status : expected) {
			rows.moveToNext();
			WlsSqmMeasurement sqm = new WlsSqmMeasurement();
			sqm.readDatabase(rows);
			assertEquals(status, sqm.getStatus());
		}

		// complete queues the item; a queued session takes no more stars
		WlsSessionMeasurement session = StorageTesting.storeCompletedSession(8L);
		assertEquals(TransmissionStatus.QUEUED, session.getStatus());
		// The session is already queued, so the added star is ignored and the count stays at 1.
		session.addStar(new WlsStarMeasurement());
		assertEquals(1, session.getStars().size());
	}

	@Test
	public void weatherSerializationRoundTrip() {
		EnumSet<WeatherCondition> set = EnumSet.of(WeatherCondition.WLS_WEATHER_RAIN, WeatherCondition.WLS_WEATHER_CLEAR,
				WeatherCondition.WLS_WEATHER_FOG);
		String text = WeatherCondition.serialize(set);
		// The output follows the enum's order, not the order the set was built in, with "#"
		// between labels; a label such as "fog/smog/mist" may hold "/".
		assertEquals("clear#rain#fog/smog/mist", text);
		assertEquals(set, WeatherCondition.deserialize(text));
		assertEquals(EnumSet.allOf(WeatherCondition.class),
				WeatherCondition.deserialize(WeatherCondition.serialize(EnumSet.allOf(WeatherCondition.class))));

		assertEquals("", WeatherCondition.serialize(EnumSet.noneOf(WeatherCondition.class)));
		assertTrue(WeatherCondition.deserialize("").isEmpty());
		assertTrue(WeatherCondition.deserialize(null).isEmpty());
		// "Clear" with a capital letter and the unknown "hail" are both dropped, so only cloudy is
		// kept.
		assertEquals(EnumSet.of(WeatherCondition.WLS_WEATHER_CLOUDY), WeatherCondition.deserialize("Clear#cloudy#hail"));
	}
}
