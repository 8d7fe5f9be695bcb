/*
 * One end-to-end Robolectric test of submitting an SQM reading. It opens it from the Me screen's
 * menu, sets four digit wheels and waits on a GPS fix. It then picks a weather condition and
 * checks the stored provider row and the My Measurements list. The setup order matters: the old
 * fix and the empty weather set are stored before any screen starts, so the submit screen must ask
 * for both. Helpers drag wheels with synthetic touch events, read dialog and view texts, and
 * search a view tree for a widget by type.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants.WeatherCondition;
import com.fennevio.welovestars.activities.util.WlsLocationListener;
import com.fennevio.welovestars.activities.util.WlsLocationListenerAndroid;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.dialogs.WlsWeatherDialog;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;
import com.fennevio.welovestars.sync.DataProvider;
import com.fennevio.welovestars.util.ThreadUtils;

import java.time.Duration;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WlsSubmitSqmActivityTest {

	@Test
	public void submitsAnSqmReadingWithGpsFixAndWeather() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// offline, so the splash screen's feed fetch stays on this machine
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix comes later through simulateLocation on the GPS provider, which is marked
		// enabled here before any screen starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// an old fix and no weather chosen yet, so both are asked for
		Location old = new Location(LocationManager.GPS_PROVIDER);
		old.setTime(0);
		WlsApplication.setLocation(old);
		WlsApplication.setWeatherConditions(EnumSet.noneOf(WeatherCondition.class));

		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
		WlsMeActivity me = Robolectric.buildActivity(WlsMeActivity.class).setup().get();
		ListView menu = me.findViewById(R.id.wls_start_menu_temp_list);
		// The menu reacts to the item's position, so a null view and id 0 are enough to pick
		// MENU_SUBMIT_SQM.
		menu.performItemClick(null, WlsMenuBaseActivity.MENU_SUBMIT_SQM, 0);
		WlsDialog haveSqm = (WlsDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.wls_dialog_have_sqm_title), text(haveSqm, R.id.wls_custom_dialog_title));
		haveSqm.getPositiveButton().performClick();
		// The intent the Me screen started is handed to the builder, so the submit screen gets the
		// same extras.
		Intent intent = shadowOf(me).getNextStartedActivity();
		WlsSubmitSqmActivity sqm = Robolectric.buildActivity(WlsSubmitSqmActivity.class, intent).setup().get();

		// The four wheels, set to 2, 1, 4 and 5, make up the value 21.45 that the stored row and
		// the list are checked for.
		turn(sqm, R.id.wls_submit_sqm_input_tens, 2, true);
		turn(sqm, R.id.wls_submit_sqm_input_ones, 1, true);
		turn(sqm, R.id.wls_submit_sqm_input_after_one, 4, true);
		// while a wheel still turns, submitting does nothing
		turn(sqm, R.id.wls_submit_sqm_input_after_two, 5, false);
		sqm.findViewById(R.id.wls_submit_sqm_button).performClick();
		// The latest dialog is still the have-SQM one, already closed, so this shows the click
		// opened no new dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		release(sqm, R.id.wls_submit_sqm_input_after_two);

		// Play services are missing here, so the platform listener takes the fix
		assertTrue(WlsLocationListener.create(sqm) instanceof WlsLocationListenerAndroid);
		// The stored fix is old, so this submit opens a dialog that waits for a new GPS fix.
		sqm.findViewById(R.id.wls_submit_sqm_button).performClick();
		Dialog gps = ShadowDialog.getLatestDialog();
		assertTrue(gps.isShowing());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.4);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix (52.5, 13.4, 10 m, timestamped now) goes to the registered listeners.
		// Idling runs the posted callbacks, and then the wait dialog closes.
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gps.isShowing());

		// A weather dialog follows because the stored weather set was empty.
		WlsWeatherDialog weather = (WlsWeatherDialog) ShadowDialog.getLatestDialog();
		ListView conditions = find(weather.getWindow().getDecorView(), ListView.class);
		// Clicking row 0 selects the first weather condition.
		conditions.getAdapter().getView(0, null, conditions).performClick();
		// a row built again, as when scrolled back on screen, still shows its check
		assertTrue(conditions.getAdapter().getView(0, null, conditions).findViewById(R.id.wls_weather_conditions_row_check).isSelected());
		weather.getPositiveButton().performClick();
		// Confirming replaces the weather dialog with the submit-SQM dialog.
		assertNotSame(weather, ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.wls_dialog_submit_sqm_title), text(ShadowDialog.getLatestDialog(), R.id.wls_custom_dialog_title));

		// The latch is posted to the worker thread after the writes, so the wait ends once that
		// thread reaches it. The check below assumes the earlier writes have run by then.
		CountDownLatch stored = new CountDownLatch(1);
		ThreadUtils.postToWorkerThread(stored::countDown);
		assertTrue(stored.await(10, TimeUnit.SECONDS));
		// Exactly one complete row is expected, with 21.45 from the wheels and latitude 52.5 from
		// the simulated fix.
		try (Cursor c = app.getContentResolver().query(DataProvider.SQM, null, "complete = 1", null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(21.45, c.getDouble(c.getColumnIndex("sqmValue")), 0.001);
			assertEquals(52.5, c.getDouble(c.getColumnIndex("latitude")), 0.001);
		}

		// The handler is called directly with a null view, and the activity it starts is built
		// from that intent.
		me.clickedMyMeasurements(null);
		WlsMeMyMeasuresActivity measures = Robolectric.buildActivity(WlsMeMyMeasuresActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		ListView list = measures.findViewById(R.id.wls_me_my_measures_list);
		boolean listed = false;
		// Every row is built and its summary searched for "21.45"; the OR means any one matching
		// row passes.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed |= text(list.getAdapter().getView(i, null, list), R.id.wls_me_my_measures_list_summary).contains("21.45");
		}
		assertTrue(listed);
	}

	/**
	 * Drags the wheel up until it shows the digit, then lets go if asked.
	 */
	private static void turn(WlsSubmitSqmActivity activity, int wheelId, int digit, boolean release) {
		// Starting at y = 500, each move raises the finger 2 px, up to 1000 moves (2000 px), until
		// the wheel shows the digit. The assertion fails if the digit is never reached.
		WheelView wheel = activity.findViewById(wheelId);
		float y = 500;
		wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y));
		for (int i = 0; i < 1000 && wheel.getCurrentItem() != digit; i++) {
			y -= 2;
			wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
		}
		assertEquals(digit, wheel.getCurrentItem());
		if (release) {
			release(activity, wheelId);
		}
	}

	private static void release(WlsSubmitSqmActivity activity, int wheelId) {
		// The release is sent at y = 0, and one second of looper time lets the wheel finish its
		// scroll before the next step.
		activity.findViewById(wheelId).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static MotionEvent touch(int action, float y) {
		// Down time and event time are both the current uptime; x stays at 20 and no meta keys are
		// set.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 20, y, 0);
	}

	/**
	 * This separate overload is needed because a Dialog is not a View.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first, checking a view before its children, and returns the first view of the
	 * type or null if none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
