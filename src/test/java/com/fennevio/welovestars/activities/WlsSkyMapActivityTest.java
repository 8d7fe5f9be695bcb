package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.StarGroupManager;
import com.fennevio.welovestars.StarWrapper;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;
import com.fennevio.welovestars.provider.ephemeris.Planet;
import com.fennevio.welovestars.provider.ephemeris.SolarPositionCalculator;
import com.fennevio.welovestars.sync.DataProvider;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.Vector3;
import com.fennevio.welovestars.util.MiscUtil;
import com.fennevio.welovestars.util.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A star measurement as a user does it on the sky map, and the pre-check dialogs that stop one.
 */
@RunWith(RobolectricTestRunner.class)
public class WlsSkyMapActivityTest {

	private Application app;
	private ShadowSensorManager sensors;
	private ShadowLocationManager locations;
	private Sensor accelerometer;
	private Sensor magnetometer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the application's statics outlive a test
		WlsApplication.stopMeasuringStars();
		// the app starts with its splash screen, offline so that no feed is fetched
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
	}

	@Test
	public void measurementFromMenuToStoredCompleteSession() throws Exception {
		WlsSkyMapActivity activity = Robolectric.buildActivity(WlsSkyMapActivity.class).setup().get();
		startObservation(activity);
		giveDarkFix(0);
		// compass accuracy, then the field strength
		sendSensor(magnetometer, new float[]{20, 0, -40});
		sendSensor(magnetometer, new float[]{20, 0, -40});
		idle(0);
		WlsDialog weather = latestDialog(R.string.wls_weather_conditions_title);
		chooseRow(weather, 0);
		// the catalogue still loading (as on a first start) when the first star is wanted: holding
		// its lock keeps the loader from finishing before the activity waits for it
		StarGroupManager loading = new StarGroupManager(activity);
		WlsApplication.starGroupManager = loading;
		AtomicReference<Throwable> loaderCrash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> loaderCrash.set(e));
		synchronized (loading) {
			weather.getPositiveButton().performClick();
		}
		for (int i = 0; i < 100 && ReflectionHelpers.getField(activity, "randomObject") == null; i++) {
			Thread.sleep(50);
			idle(0);
		}
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(loaderCrash.get());

		View bottomButtons = activity.findViewById(R.id.wls_sky_map_bottom_buttons);
		for (int i = 0; i < 8; i++) {
			GeocentricCoordinates target = ReflectionHelpers.getField(activity, "searchTarget");
			assertEquals(View.INVISIBLE, bottomButtons.getVisibility());
			pointAt(target, 2000);
			assertEquals(View.VISIBLE, bottomButtons.getVisibility());
			if (i == 0) {
				// frozen: turning the phone away leaves the view on the star
				pointAt(new GeocentricCoordinates(-target.x, -target.y, -target.z), 300);
				Vector3 sight = WlsApplication.getModel().getPointing().getLineOfSight();
				assertTrue(dot(sight, target) > 0.99f);
			}
			StarWrapper star = ReflectionHelpers.getField(activity, "starWrapper");
			boolean seen = star.magnitude < 3.5f;
			activity.findViewById(seen ? R.id.wls_sky_map_bottom_button_right_textview : R.id.wls_sky_map_bottom_button_left_textview).performClick();
			WlsDialog answer = latestDialog(seen ? R.string.wls_star_visible_title : R.string.wls_star_not_visible_title);
			// "found" / "not visible"; "now and then" is among the not-visible answers
			assertEquals(seen ? 2 : 5, list(answer).getAdapter().getCount());
			chooseRow(answer, seen ? 0 : 4);
			answer.getPositiveButton().performClick();
			idle(0);
		}

		// the readings went to the model, not into the shared starting values
		assertEquals(new Vector3(0, -1, -9), WlsApplicationConstants.INITIAL_DOWN);
		assertEquals(new Vector3(0, -1, 0), WlsApplicationConstants.INITIAL_SOUTH);
		latestDialog(R.string.wls_dialog_8stars_title).getNegativeButton().performClick();
		WlsDialog result = latestDialog(R.string.wls_dialog_measurement_finished_title);
		String message = ((TextView) result.findViewById(R.id.wls_custom_dialog_message)).getText().toString();

		// the provider is written on the app's worker thread
		CountDownLatch written = new CountDownLatch(1);
		ThreadUtils.postToWorkerThread(written::countDown);
		assertTrue(written.await(10, TimeUnit.SECONDS));
		Cursor session = app.getContentResolver().query(DataProvider.SESSION, null, DataProvider.COL_COMPLETE + " = 1", null, null);
		assertTrue(session.moveToFirst());
		float nelm = session.getFloat(session.getColumnIndexOrThrow(DataProvider.COL_NELM));
		long sessionId = session.getLong(session.getColumnIndexOrThrow(DataProvider.COL_SESSION_ID));
		session.close();
		assertTrue(message, message.contains(nelm <= 5f ? String.valueOf(Math.round(nelm * 100.0) / 100.0) : ">5"));
		Cursor stars = app.getContentResolver().query(DataProvider.STAR, null, DataProvider.COL_SESSION_ID + " = ?",
				new String[]{String.valueOf(sessionId)}, null);
		assertEquals(8, stars.getCount());
		stars.close();
		assertFalse(WlsApplication.isMeasuringStars());
	}

	@Test
	public void cancelledFixDaylightAndWrongClockAnswerThroughTheirDialogs() {
		WlsSkyMapActivity activity = Robolectric.buildActivity(WlsSkyMapActivity.class).setup().get();
		startObservation(activity);
		latestDialog(R.string.wls_dialog_gps_waiting_title).getNegativeButton().performClick();
		latestDialog(R.string.wls_dialog_gps_fix_canceled_title).getNegativeButton().performClick();

		startObservation(activity);
		locations.simulateLocation(fix(place(false), 0));
		idle(0);
		latestDialog(R.string.wls_dialog_too_bright_title).getNegativeButton().performClick();

		startObservation(activity);
		giveDarkFix(60 * 60 * 1000);
		latestDialog(R.string.wls_dialog_system_time_title);
	}

	/**
	 * The user opens the menu and taps "start observation".
	 */
	private void startObservation(WlsSkyMapActivity activity) {
		// a fix under a minute old would be taken again
		WlsApplication.getLocation().value = null;
		ListView menu = activity.findViewById(R.id.wls_start_menu_temp_list);
		menu.performItemClick(null, WlsMenuBaseActivity.MENU_SKY_MAP, 0);
		idle(0);
	}

	/**
	 * A fix where it is dark now. Near full moon there is no such place; then the user measures
	 * in spite of the too bright sky.
	 */
	private void giveDarkFix(long clockOffsetMillis) {
		LatLong dark = place(true);
		locations.simulateLocation(fix(dark != null ? dark : place(false), clockOffsetMillis));
		idle(0);
		if (dark == null) {
			latestDialog(R.string.wls_dialog_too_bright_title).getPositiveButton().performClick();
		}
	}

	/**
	 * A place where sun and moon are now well below the app's limits of -15 and 0 degrees, or one
	 * where one of them is well above; null if there is none.
	 */
	private static LatLong place(boolean dark) {
		Date now = new Date();
		for (int latitude = 40; latitude >= -40; latitude -= 10) {
			for (int longitude = -180; longitude < 180; longitude += 10) {
				LatLong place = new LatLong(latitude, longitude);
				double sun = MiscUtil.getAltitudeOfObject(SolarPositionCalculator.getSolarPosition(now), now, place);
				double moon = MiscUtil.getAltitudeOfObject(Planet.calculateLunarGeocentricLocation(now), now, place);
				if (dark ? sun < -17 && moon < -2 : sun > -13 || moon > 2) {
					return place;
				}
			}
		}
		return null;
	}

	private static Location fix(LatLong place, long clockOffsetMillis) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(place.latitude);
		location.setLongitude(place.longitude);
		location.setAccuracy(10);
		location.setTime(new Date().getTime() - clockOffsetMillis);
		return location;
	}

	/**
	 * Holds the phone so that it looks at the target, screen upright, for the given time. The
	 * activity ignores focus for half a second of wall clock time, which the looper's clock does
	 * not move, so that much real time passes first.
	 */
	private void pointAt(Vector3 target, long millis) throws InterruptedException {
		GeocentricCoordinates up = WlsApplication.getModel().getZenith();
		Vector3 north = unit(new Vector3(-up.z * up.x, -up.z * up.y, 1 - up.z * up.z));
		// phone axes on the sky: z out of the screen (the camera looks along -z), y to the top
		Vector3 z = new Vector3(-target.x, -target.y, -target.z);
		float upAlongTarget = dot(up, target);
		Vector3 y = unit(new Vector3(up.x - upAlongTarget * target.x, up.y - upAlongTarget * target.y, up.z - upAlongTarget * target.z));
		Vector3 x = new Vector3(y.y * z.z - y.z * z.y, y.z * z.x - y.x * z.z, y.x * z.y - y.y * z.x);
		// gravity reads as up; the field points north and down
		Vector3 field = new Vector3(20 * north.x - 40 * up.x, 20 * north.y - 40 * up.y, 20 * north.z - 40 * up.z);
		float[] acceleration = {9.81f * dot(up, x), 9.81f * dot(up, y), 9.81f * dot(up, z)};
		float[] magnetic = {dot(field, x), dot(field, y), dot(field, z)};
		Thread.sleep(600);
		for (long t = 0; t < millis; t += 33) {
			sendSensor(accelerometer, acceleration);
			sendSensor(magnetometer, magnetic);
			idle(33);
		}
	}

	private void sendSensor(Sensor sensor, float[] values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone())
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build(), sensor);
	}

	private static WlsDialog latestDialog(int titleId) {
		WlsDialog dialog = (WlsDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(titleId), ((TextView) dialog.findViewById(R.id.wls_custom_dialog_title)).getText().toString());
		return dialog;
	}

	private static void chooseRow(WlsDialog dialog, int position) {
		ListView list = list(dialog);
		list.getAdapter().getView(position, null, list).performClick();
	}

	private static ListView list(WlsDialog dialog) {
		ViewGroup content = dialog.findViewById(R.id.wls_custom_dialog_content);
		ListView list = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ListView) {
				list = (ListView) content.getChildAt(i);
			}
		}
		return list;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	private static Vector3 unit(Vector3 v) {
		float length = (float) Math.sqrt(dot(v, v));
		return new Vector3(v.x / length, v.y / length, v.z / length);
	}
}
