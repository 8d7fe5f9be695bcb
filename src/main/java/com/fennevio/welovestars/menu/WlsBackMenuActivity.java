/*
 * Wraps each subclass layout in a shared container that adds a back button and an upper-cased
 * title, then hands it to the base activity. Both setContentView overloads end in the View
 * version, so every content view is wrapped.
 */
package com.fennevio.welovestars.menu;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.activities.WlsBaseActivity;
import com.fennevio.welovestars.util.OsVersions;

import java.util.Locale;

/**
 * Base class for sub menus with a title and a back button
 */
public abstract class WlsBackMenuActivity extends WlsBaseActivity {

	private ViewGroup container;
	private boolean showBackButton = true;

	protected abstract int getTitleId();

	protected void requestBackButtonVisible(final boolean visible) {
		// Read only in setContentView, so it must be called before that to take effect.
		showBackButton = visible;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The status bar is shown in day mode and hidden in night mode.
		OsVersions.setSystemStatusBarVisible(container, !nightMode);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		container = (ViewGroup) getLayoutInflater().inflate(R.layout.wls_menu_back_container, null);
		if (!showBackButton) {
			container.findViewById(R.id.wls_back_button).setVisibility(View.GONE);
		} else if (nightMode) {
			ImageView backButton = (ImageView) container.findViewById(R.id.wls_back_button);
			backButton.clearColorFilter();
			backButton.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.SRC_ATOP);
			backButton.setImageResource(R.drawable.is_menu_back);
		}
		int titleId = getTitleId();
		// A title id of 0 leaves the container's title text unchanged.
		if (titleId != 0) {
			String title = getString(titleId);
			((TextView) container.findViewById(R.id.wls_activity_title)).setText(title.toUpperCase(Locale.getDefault()));
		}
		container.addView(view);
		super.setContentView(container);
	}

	public void clickedBackButton(View v) {
		finish();
	}

}
