/*
 * Robolectric tests that walk the first start of a new user through the splash screen's consent
 * dialog, the intro screen and the usage screen's two choices, plus how the application picks its
 * starting location. Each test drives real activities and reads the intents they start, the
 * dialogs Robolectric records and the app's shared preferences. Inside a test, later activities
 * see what earlier ones wrote, so the consent test must decline, then accept, then start again in
 * that order. Several tests only create the splash activity before opening the screen they check.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.menu.MenuScrollView;

import java.time.Duration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first start as a new user takes it: splash with consent, intro, usage.
 */
@RunWith(RobolectricTestRunner.class)
public class WlsStartFlowTest {

	/**
	 * Runs the splash activity through setup, lets 5 seconds of main-looper time pass and returns
	 * the latest recorded dialog cast to WlsDialog, or null if none was recorded. The activity
	 * goes back through the one-element array so the caller can check it too.
	 */
	private static WlsDialog startSplashAndWaitForConsent(Activity[] splash) {
		splash[0] = Robolectric.buildActivity(WlsSplashScreenActivity.class).setup().get();
		// the logo fades out, then the consent dialog opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return (WlsDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void consentDeclinedQuitsAndAcceptedGoesToTheIntro() {
		Activity[] splash = new Activity[1];
		WlsDialog dialog = startSplashAndWaitForConsent(splash);
		assertTrue(dialog.isShowing());
		// Declining finishes the splash, starts no activity and leaves "read_tos" false.
		dialog.getNegativeButton().performClick();
		assertTrue(splash[0].isFinishing());
		assertNull(shadowOf(splash[0]).getNextStartedActivity());
		assertFalse(WlsApplication.getPreferences().getBoolean("read_tos", false));

		// A second splash in the same test asks again, because "read_tos" is still false.
		dialog = startSplashAndWaitForConsent(splash);
		dialog.getPositiveButton().performClick();
		assertFalse(dialog.isShowing());
		// After accepting, the intro is the next activity started and "read_tos" is stored as
		// true.
		assertEquals(WlsIntroActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
		assertTrue(WlsApplication.getPreferences().getBoolean("read_tos", false));

		// once accepted, the next start goes to the intro without asking
		ShadowDialog.reset();
		startSplashAndWaitForConsent(splash);
		// Without the reset above, getLatestDialog would still return the dialog from the accepted
		// start, so this null shows that no new dialog came up.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(WlsIntroActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startKeepsTheMostAccurateLastKnownFix() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both fixes get the same time, so only their accuracy tells them apart.
		long now = System.currentTimeMillis();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			// GPS gets a 10 m accuracy radius and network 500 m; the test expects the smaller
			// radius to win.
			fix.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 10 : 500);
			fix.setTime(now);
			shadowOf(locationManager).setLastKnownLocation(provider, fix);
		}
		// The stored location is cleared first, so the value checked below can only come from this
		// onCreate.
		WlsApplication.getLocation().value = null;
		((WlsApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(10, WlsApplication.getLocation().value.getAccuracy(), 0f);
	}

	@Test
	public void introDoNotShowAgainSkipsItOnTheNextStart() {
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
		WlsIntroActivity intro = Robolectric.buildActivity(WlsIntroActivity.class).setup().get();
		// Ticking the box and then pressing continue starts the usage screen and finishes the
		// intro.
		intro.findViewById(R.id.wls_intro_do_not_show_again).performClick();
		intro.findViewById(R.id.wls_intro_button_continue).performClick();
		assertEquals(WlsUsageActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		// A second intro finishes at once and forwards to the usage screen; the missing continue
		// button shows that its layout was never set.
		WlsIntroActivity next = Robolectric.buildActivity(WlsIntroActivity.class).setup().get();
		assertTrue(next.isFinishing());
		assertNull(next.findViewById(R.id.wls_intro_button_continue));
		assertEquals(WlsUsageActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usageRegisterOpensTheFormAndGuestTheSkyMapWithItsMenuOpen() {
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
		WlsUsageActivity usage = Robolectric.buildActivity(WlsUsageActivity.class).setup().get();
		usage.findViewById(R.id.wls_usage_button_register_now).performClick();
		// Register opens the user data form with a flag saying it came from the usage screen.
		Intent form = shadowOf(usage).getNextStartedActivity();
		assertEquals(WlsNewUserDataActivity.class.getName(), form.getComponent().getClassName());
		assertTrue(form.getBooleanExtra(WlsNewUserDataActivity.EXTRA_STARTED_FROM_USAGE_ACTIVITY, false));
		// the form started from here has no back button
		WlsNewUserDataActivity formActivity = Robolectric.buildActivity(WlsNewUserDataActivity.class, form).setup().get();
		assertFalse(formActivity.findViewById(R.id.wls_back_button).isShown());

		usage = Robolectric.buildActivity(WlsUsageActivity.class).setup().get();
		((ViewGroup) usage.findViewById(R.id.wls_usage_button_register_now).getParent()).getChildAt(1).performClick();
		Intent skyMap = shadowOf(usage).getNextStartedActivity();
		assertEquals(WlsSkyMapActivity.class.getName(), skyMap.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(WlsSkyMapActivity.class, skyMap).setup().get();
		// Two seconds of looper time let the sky map open its menu before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The menu view is taken as the first child of the activity's content root.
		MenuScrollView menu = (MenuScrollView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(menu.isShowing());
		// A left edge of 0 means the menu layout sits at the screen's left edge, that is, fully
		// slid in.
		assertEquals(0, map.findViewById(R.id.wls_start_menu_layout).getLeft());
	}

}
