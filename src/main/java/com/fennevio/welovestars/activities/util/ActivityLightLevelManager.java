package com.fennevio.welovestars.activities.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Applies the "lightmode" preference (DAY or NIGHT) to an activity while it is in front: once on
 * resume, so a mode switched on another screen shows here, and again whenever the preference
 * changes until pause.
 */
public class ActivityLightLevelManager {

	private static final String LIGHT_MODE = "lightmode";

	private final ActivityLightLevelChanger changer;
	private final SharedPreferences preferences;

	// Kept in a field: SharedPreferences holds its listeners only weakly.
	private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (TextUtils.equals(key, LIGHT_MODE)) {
				applyMode();
			}
		}
	};

	public ActivityLightLevelManager(ActivityLightLevelChanger changer, SharedPreferences preferences) {
		this.changer = changer;
		this.preferences = preferences;
	}

	public void onResume() {
		applyMode();
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void onPause() {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Anything but "NIGHT", a missing value included, is day mode.
	 */
	private void applyMode() {
		changer.setNightMode(TextUtils.equals(preferences.getString(LIGHT_MODE, "DAY"), "NIGHT"));
	}

}
