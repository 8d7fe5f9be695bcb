package com.fennevio.welovestars.util;

import android.os.Build;
import android.view.View;

/**
 * Calls that differ between Android versions.
 */
public class OsVersions {

	/**
	 * Shows or hides the status bar over the window of the given view. Before Android 4.1 the
	 * bar can only be dimmed.
	 */
	public static void setSystemStatusBarVisible(View view, boolean visible) {
		int hidden = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN
				: View.SYSTEM_UI_FLAG_LOW_PROFILE;
		view.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : hidden);
	}

}
