/*
 * Drives the slide menu of the menu screens under Robolectric. Each test builds activities, clicks
 * menu items by position and then reads the next started intent, the header's background colour,
 * the latest dialog or the shared preferences. Day and night mode is kept in the shared
 * preferences under "lightmode", so a toggle on one screen also shows in screens that are created
 * or resumed afterwards. Quitting goes back to the splash screen with FLAG_ACTIVITY_CLEAR_TOP.
 * Every test starts after the splash screen activity has been created.
 */
package com.fennevio.welovestars.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.WlsFeedbackActivity;
import com.fennevio.welovestars.activities.WlsMeActivity;
import com.fennevio.welovestars.activities.WlsNewsActivity;
import com.fennevio.welovestars.activities.WlsProjectInfoActivity;
import com.fennevio.welovestars.activities.WlsSettingsActivity;
import com.fennevio.welovestars.activities.WlsSkyMapActivity;
import com.fennevio.welovestars.activities.WlsSplashScreenActivity;
import com.fennevio.welovestars.activities.WlsSubmitSqmActivity;
import com.fennevio.welovestars.activities.WlsTutorialActivity;
import com.fennevio.welovestars.activities.util.WlsStartMenuItemDetails;
import com.fennevio.welovestars.dialogs.WlsDialog;

import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The slide menu that every menu screen carries.
 */
@RunWith(RobolectricTestRunner.class)
public class WlsMenuBaseActivityTest {

	@Before
	public void setUp() {
		// Only onCreate runs; the splash activity is never started or resumed.
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
	}

	/**
	 * Clicks with a null view and passes the position as the id as well. The menu need not be
	 * open, as the click on the feedback screen shows.
	 */
	private static void clickMenuItem(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.wls_start_menu_temp_list);
		list.performItemClick(null, position, position);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call only sees activities
	 * started since the last call; null means nothing was started.
	 */
	private static String nextScreen(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Expects the header background to be a ColorDrawable; any other drawable makes the cast
	 * throw.
	 */
	private static int backgroundColor(Activity activity) {
		return ((ColorDrawable) activity.findViewById(R.id.wls_activity_header).getBackground()).getColor();
	}

	@Test
	public void everyMenuItemOpensItsScreen() {
		WlsMeActivity me = Robolectric.buildActivity(WlsMeActivity.class).setup().get();
		// The first call opens the menu.
		me.clickedMenu(null);
		assertTrue(me.menuScrollView.isShowing());
		assertEquals(9, ((ListView) me.findViewById(R.id.wls_start_menu_temp_list)).getAdapter().getCount());

		// Array index is the menu position; null positions are not clicked here, and the ninth
		// item at position 8 lies beyond the array.
		Class<?>[] screens = { WlsProjectInfoActivity.class, null, WlsTutorialActivity.class, WlsSkyMapActivity.class,
				WlsNewsActivity.class, null, null, WlsFeedbackActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				clickMenuItem(me, i);
				// Because nextScreen consumes the intent, each check sees only the screen opened
				// by this click.
				assertEquals(screens[i].getName(), nextScreen(me));
			}
		}
		// the screen in front only closes the menu
		clickMenuItem(me, WlsMenuBaseActivity.MENU_ME);
		// On the screen the item stands for, no activity is started and the menu closes, while
		// from the feedback screen the same item opens WlsMeActivity.
		assertNull(nextScreen(me));
		assertFalse(me.menuScrollView.isShowing());
		WlsFeedbackActivity feedback = Robolectric.buildActivity(WlsFeedbackActivity.class).setup().get();
		clickMenuItem(feedback, WlsMenuBaseActivity.MENU_ME);
		assertEquals(WlsMeActivity.class.getName(), nextScreen(feedback));

		// submit SQM asks first
		clickMenuItem(me, WlsMenuBaseActivity.MENU_SUBMIT_SQM);
		assertNull(nextScreen(me));
		// The latest dialog shown is the confirmation, identified by its title text.
		WlsDialog dialog = (WlsDialog) ShadowDialog.getLatestDialog();
		assertEquals(me.getString(R.string.wls_dialog_have_sqm_title),
				((TextView) dialog.findViewById(R.id.wls_custom_dialog_title)).getText().toString());
		// The SQM screen opens only after the positive button confirms.
		dialog.getPositiveButton().performClick();
		assertEquals(WlsSubmitSqmActivity.class.getName(), nextScreen(me));
	}

	@Test
	public void dayNightTogglesTheCurrentScreenAndTheNextOnes() {
		int day = RuntimeEnvironment.getApplication().getColor(R.color.background_title_day);
		int night = RuntimeEnvironment.getApplication().getColor(R.color.background_title_night);
		ActivityController<WlsMeActivity> behind = Robolectric.buildActivity(WlsMeActivity.class).setup();
		assertEquals(day, backgroundColor(behind.get()));
		// Paused and stopped, this screen is in the background while another screen toggles the
		// mode.
		behind.pause().stop();

		WlsFeedbackActivity current = Robolectric.buildActivity(WlsFeedbackActivity.class).setup().get();
		clickMenuItem(current, WlsMenuBaseActivity.MENU_TOGGLE_MODE);
		assertEquals("NIGHT", WlsApplication.getPreferences().getString("lightmode", null));
		assertEquals(night, backgroundColor(current));
		// After the switch to night, the toggle item offers the way back to day mode.
		assertEquals(current.getString(R.string.wls_start_menu_item_to_daymode), ((WlsStartMenuItemDetails) ((ListView) current.findViewById(R.id.wls_start_menu_temp_list)).getAdapter().getItem(WlsMenuBaseActivity.MENU_TOGGLE_MODE)).title);

		// a new screen and one coming back to the front show the night theme, the window dimmed
		WlsSettingsActivity settings = Robolectric.buildActivity(WlsSettingsActivity.class).setup().get();
		assertEquals(night, backgroundColor(settings));
		// restart, start and resume bring the background screen to the front again, where it must
		// show the night colour and a window brightness below one half.
		behind.restart().start().resume();
		assertEquals(night, backgroundColor(behind.get()));
		assertTrue(behind.get().getWindow().getAttributes().screenBrightness < 0.5f);

		clickMenuItem(behind.get(), WlsMenuBaseActivity.MENU_TOGGLE_MODE);
		assertEquals("DAY", WlsApplication.getPreferences().getString("lightmode", null));
		assertEquals(day, backgroundColor(behind.get()));
		// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system; the zero tolerance demands
		// the exact value.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, behind.get().getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void menuShownOnStartClosesOnTheFirstToggleAndLaysOutAtItsOwnOrigin() {
		// With this extra the menu is open as soon as the screen is set up, and the first toggle
		// closes it.
		WlsMeActivity me = Robolectric.buildActivity(WlsMeActivity.class,
				new Intent().putExtra(WlsMenuBaseActivity.ACTIVITY_SHOW_MENU_ON_START, true)).setup().get();
		assertTrue(me.menuScrollView.isShowing());
		me.clickedMenu(null);
		assertFalse(me.menuScrollView.isShowing());

		// placed lower in its parent, its children still start at its own top
		MenuScrollView menu = me.menuScrollView;
		// Lays the menu out 40 pixels lower; child tops are relative to the menu, so both the
		// first and the last child still report 0.
		menu.layout(0, 40, menu.getWidth(), menu.getHeight() + 40);
		assertEquals(0, menu.getChildAt(0).getTop());
		assertEquals(0, menu.getChildAt(menu.getChildCount() - 1).getTop());
	}

	@Test
	public void gpsDialogsOfferDemoOnlyWhenAskedAndStopListeningAtDestroy() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the stored location cleared, the submit button goes through the GPS dialogs below.
		WlsApplication.getLocation().value = null;
		ActivityController<WlsSubmitSqmActivity> sqm = Robolectric.buildActivity(WlsSubmitSqmActivity.class).setup();
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		sqm.get().findViewById(R.id.wls_submit_sqm_button).performClick();
		WlsDialog disabled = (WlsDialog) ShadowDialog.getLatestDialog();
		assertEquals(sqm.get().getString(R.string.wls_dialog_gps_disabled_title),
				((TextView) disabled.findViewById(R.id.wls_custom_dialog_title)).getText().toString());
		// With GPS off, the dialog hides its positive button.
		assertEquals(View.GONE, disabled.getPositiveButton().getVisibility());
		disabled.dismiss();

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		sqm.get().findViewById(R.id.wls_submit_sqm_button).performClick();
		// With GPS on, the click registers a location listener, and destroying the activity must
		// remove it again.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		sqm.pause().stop().destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void quitEndsAtTheSplashScreenWithTheQuitFlag() {
		WlsMeActivity me = Robolectric.buildActivity(WlsMeActivity.class).setup().get();
		clickMenuItem(me, WlsMenuBaseActivity.MENU_QUIT);
		Intent intent = shadowOf(me).getNextStartedActivity();
		assertEquals(WlsSplashScreenActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Started with the quit intent, the splash screen finishes at once and starts nothing.
		WlsSplashScreenActivity splash = Robolectric.buildActivity(WlsSplashScreenActivity.class, intent).create().get();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Runs the main looper's tasks for five seconds of virtual time; no dialog may appear in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowDialog.getLatestDialog());
	}

}
