/*
 * Robolectric tests of the screens where a user enters data: the user data form, the settings and
 * the feedback screen. The checks cover what each screen writes to the app's shared preferences,
 * what it keeps or discards, and which intents it starts. Each test first creates the splash
 * activity and then drives one screen by clicking its views.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.dialogs.WlsDialog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The forms a user fills in: user data, settings, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class WlsUserScreensTest {

	/**
	 * Before each test only the splash activity's create step runs, ahead of the screen under
	 * test.
	 */
	@Before
	public void setUp() {
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
	}

	@Test
	public void userDataRejectsABadEmailAndSavesGoodInput() {
		WlsNewUserDataActivity form = Robolectric.buildActivity(WlsNewUserDataActivity.class).setup().get();
		TextView save = form.findViewById(R.id.wls_new_user_data_button);
		// Save starts disabled and is enabled once a username and an email are typed.
		assertFalse(save.isEnabled());
		((EditText) form.findViewById(R.id.wls_new_user_data_username)).setText("Anna");
		((EditText) form.findViewById(R.id.wls_new_user_data_email)).setText("anna.example.org");
		assertTrue(save.isEnabled());
		save.performClick();
		assertEquals(form.getString(R.string.wls_user_data_email_not_ok),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wls_custom_toast_text)).getText().toString());
		assertFalse(form.isFinishing());
		SharedPreferences prefs = WlsApplication.getPreferences();
		assertFalse(prefs.contains("email"));

		((EditText) form.findViewById(R.id.wls_new_user_data_email)).setText("anna@example.org");
		((EditText) form.findViewById(R.id.timepicker_input)).setText("35");
		// Choosing glasses stores glasses as true and healthy eyes as false, as checked below.
		form.findViewById(R.id.wls_new_user_data_eyes_glasses).performClick();
		form.findViewById(R.id.wls_new_user_data_experience).performClick();
		WlsDialog dialog = (WlsDialog) ShadowDialog.getLatestDialog();
		ViewGroup content = dialog.findViewById(R.id.wls_custom_dialog_content);
		// The list of experience choices is the last child of the dialog's content.
		ListView choices = (ListView) content.getChildAt(content.getChildCount() - 1);
		choices.getAdapter().getView(2, null, choices).performClick();
		// Position 2 is stored as 2 and shows as "amateur". It stays on the form even though the
		// dialog is closed with its negative button.
		dialog.getNegativeButton().performClick();
		assertEquals(form.getString(R.string.wls_user_data_item_experience_amateur),
				((TextView) form.findViewById(R.id.wls_new_user_data_experience)).getText().toString());

		// With a valid email the second save stores every field and finishes the form.
		save.performClick();
		assertTrue(form.isFinishing());
		assertEquals("Anna", prefs.getString("username", null));
		assertEquals("anna@example.org", prefs.getString("email", null));
		assertEquals("35", prefs.getString(WlsNewUserDataActivity.WLS_USER_DATA_AGEGROUP, null));
		assertTrue(prefs.getBoolean(WlsNewUserDataActivity.WLS_USER_DATA_EYES_GLASSES, false));
		assertFalse(prefs.getBoolean(WlsNewUserDataActivity.WLS_USER_DATA_EYES_HEALTHY, true));
		assertEquals(2, prefs.getInt("settings_user_experience", -1));
	}

	@Test
	public void userDataKeepsUnsavedEditsOverPauseAndResume() {
		ActivityController<WlsNewUserDataActivity> controller = Robolectric.buildActivity(WlsNewUserDataActivity.class).setup();
		WlsNewUserDataActivity form = controller.get();
		form.findViewById(R.id.wls_new_user_data_eyes_glasses).performClick();
		// Only the glasses box was clicked, and after pause and resume it is still selected and
		// save is still enabled.
		controller.pause().resume();
		assertTrue(form.findViewById(R.id.wls_new_user_data_eyes_glasses).isSelected());
		assertTrue(form.findViewById(R.id.wls_new_user_data_button).isEnabled());
	}

	@Test
	public void settingsSaveTheirBoxesAndBackDiscardsThem() {
		SharedPreferences prefs = WlsApplication.getPreferences();
		WlsSettingsActivity settings = Robolectric.buildActivity(WlsSettingsActivity.class).setup().get();
		// Both boxes start selected.
		assertTrue(settings.findViewById(R.id.wls_settings_show_starnames).isSelected());
		assertTrue(settings.findViewById(R.id.wls_settings_show_information).isSelected());
		settings.findViewById(R.id.wls_settings_show_starnames).performClick();
		// Back finishes the screen without saving the toggle. Star names still read true even with
		// a default of false, so the stored value is unchanged.
		settings.findViewById(R.id.wls_back_button).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(prefs.getBoolean("settings_show_star_names", false));

		settings = Robolectric.buildActivity(WlsSettingsActivity.class).setup().get();
		settings.findViewById(R.id.wls_settings_stars_big_font).performClick();
		settings.findViewById(R.id.wls_settings_show_information).performClick();
		// Save stores big font as true. The information box, switched off here, is stored as
		// skip_intro_activity true.
		settings.findViewById(R.id.wls_settings_save).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(prefs.getBoolean("settings_stars_big_font", false));
		assertTrue(prefs.getBoolean("skip_intro_activity", false));
		assertTrue(prefs.getBoolean("settings_show_star_names", false));
		// A default of true that reads false means skip_use_activity was stored as false.
		assertFalse(prefs.getBoolean("skip_use_activity", true));
	}

	@Test
	public void feedbackSendsAnEmailThroughAChooserAndOpensTheStorePage() {
		WlsFeedbackActivity feedback = Robolectric.buildActivity(WlsFeedbackActivity.class).setup().get();
		// The button row is the last child of the activity container; its first child sends mail
		// and its second opens the store page.
		ViewGroup buttons = (ViewGroup) feedback.findViewById(R.id.wls_activity_container);
		buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
		buttons.getChildAt(0).performClick();
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent sits inside the chooser as its EXTRA_INTENT. It is a SENDTO with a
		// mailto address and subject from string resources.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(feedback.getString(R.string.wls_feedback_email_address), mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getData().getSchemeSpecificPart().endsWith("@example.org"));
		assertEquals(feedback.getString(R.string.wls_feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		buttons.getChildAt(1).performClick();
		Intent store = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is a VIEW intent whose data ends with the app's package id.
		assertTrue(store.getDataString().endsWith("?id=com.fennevio.welovestars"));
	}

}
