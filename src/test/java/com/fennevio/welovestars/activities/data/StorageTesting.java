package com.fennevio.welovestars.activities.data;

import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants.WeatherCondition;
import com.fennevio.welovestars.sync.DataProvider;
import com.fennevio.welovestars.util.ThreadUtils;

import de.zendemex.wls.starselect.VisibilityType;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: stores measurements the way the app's screens do and simulates a restart. */
public final class StorageTesting {

	private StorageTesting() {
	}

	/** DataManager is a process-wide singleton; a new process (or test) starts without it. */
	public static void freshDataManager() throws Exception {
		Field instance = DataManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		DataManager.get().initialize();
	}

	/** Waits until the provider writes posted to the worker thread so far are done. */
	public static void awaitWorker() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		ThreadUtils.postToWorkerThread(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** A new process: fresh provider on the same database, fresh DataManager, Application.onCreate. */
	public static void restartApplication() throws Exception {
		awaitWorker();
		Field instance = DataManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.setupContentProvider(DataProvider.class, WlsApplication.AUTHORITY);
		((WlsApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static Location location() {
		Location l = new Location("gps");
		l.setLatitude(52.5);
		l.setLongitude(13.4);
		l.setAccuracy(10);
		return l;
	}

	/** As WlsSkyMapActivity: first star stores the session, the end stores and completes it. */
	public static WlsSessionMeasurement storeCompletedSession(long sessionId) throws InterruptedException {
		WlsSessionMeasurement session = new WlsSessionMeasurement();
		session.sessionId = sessionId;
		session.location.value = location();
		session.weatherCondition = EnumSet.of(WeatherCondition.WLS_WEATHER_CLEAR);
		WlsStarMeasurement star = new WlsStarMeasurement();
		star.sessionId = sessionId;
		star.sequenceNumber = 1;
		star.starId = 424;
		star.starName = "polaris";
		star.magnitude = 2.0f;
		star.location = session.location;
		star.weatherCondition = session.weatherCondition;
		star.starVisibility = VisibilityType.VISIBLE_VERY_GOOD;
		star.date = new Date();
		session.addStar(star);
		DataManager.get().update(star);
		DataManager.get().update(session);
		session.nelm = 5.25f;
		session.nelmUncertainty = 0.5f;
		DataManager.get().update(session);
		DataManager.get().complete(session);
		awaitWorker();
		return session;
	}

	/** As WlsSubmitSqmActivity.createXmlAndFinish. */
	public static WlsSqmMeasurement storeSqm(float value, boolean complete) throws InterruptedException {
		WlsSqmMeasurement sqm = new WlsSqmMeasurement();
		sqm.sqmValue = value;
		sqm.weatherCondition = EnumSet.of(WeatherCondition.WLS_WEATHER_PARTLY_CLOUDY, WeatherCondition.WLS_WEATHER_SNOW);
		sqm.location.value = location();
		sqm.utc = new Date();
		DataManager.get().update(sqm);
		if (complete) {
			DataManager.get().complete(sqm);
		}
		awaitWorker();
		return sqm;
	}
}
