package com.fennevio.welovestars.activities.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Switches an activity between day and night light level: in night mode the window is dimmed,
 * in day mode it follows the system brightness again. The activity is told the new mode.
 */
public class ActivityLightLevelChanger {

	/**
	 * Told the mode whenever it is applied.
	 */
	public interface NightModeable {
		void setNightMode(boolean nightMode);
	}

	/**
	 * Window brightness in night mode, 0 (darkest) to 1 (brightest).
	 */
	private static final float NIGHT_BRIGHTNESS = 0.1f;

	private final Activity activity;
	private final NightModeable nightModeable;

	public ActivityLightLevelChanger(Activity activity, NightModeable nightModeable) {
		this.activity = activity;
		this.nightModeable = nightModeable;
	}

	public void setNightMode(boolean nightMode) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = nightMode ? NIGHT_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(params);
		nightModeable.setNightMode(nightMode);
	}

}
