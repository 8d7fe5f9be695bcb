/*
 * Lets the user dial a sky-brightness reading on four cyclic digit wheels and submit it as an SQM
 * measurement. resetContentView builds the screen, and initWheel sets up each wheel at its
 * remembered digit. A tap on the submit button is ignored while a wheel is still scrolling.
 * Otherwise it makes sure a recent location exists (asking for one if needed), then makes sure
 * weather conditions are known (asking through a dialog if needed). createXmlAndFinish then stores
 * and queues the measurement and shows a confirmation dialog that cannot be cancelled.
 */
package com.fennevio.welovestars.activities;

import android.location.Location;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.WlsApplicationConstants;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.WlsLocation;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.dialogs.WlsWeatherDialog;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;

import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WlsSubmitSqmActivity extends WlsMenuBaseActivity implements OnWheelScrollListener, View.OnClickListener {


	WheelView wheelTens;
	WheelView wheelOnes;
	WheelView wheelAfterOne;
	WheelView wheelAfterTwo;

	TextView submitButton;

	/**
	 * Digits copied from all four wheels whenever a scroll finishes, so initWheel can put each
	 * wheel back at the same digit when the view is rebuilt.
	 */
	int remTens = 0;
	int remOnes = 0;
	int remAfterOne = 0;
	int remAfterTwo = 0;

	/**
	 * Set to false from scroll start to scroll finish, and onClick does nothing while it is false,
	 * so a wheel that is still moving is never read.
	 */
	boolean scrollingFinished = true;

	private void initWheel(WheelView wheel) {
		initWheel(wheel, 0, 9);
	}

	/**
	 * The remembered digit is chosen by comparing the argument with the wheel fields, and any
	 * wheel that matches none of the first three gets remAfterTwo. This is why the field must
	 * already hold the wheel before the call, as resetContentView does.
	 */
	private void initWheel(WheelView wheel, int min, int max) {

		int numberToSet;

		if (wheel.equals(wheelTens)) {
			numberToSet = remTens;
		} else if (wheel.equals(wheelOnes)) {
			numberToSet = remOnes;
		} else if (wheel.equals(wheelAfterOne)) {
			numberToSet = remAfterOne;
		} else {
			numberToSet = remAfterTwo;
		}

		// Each wheel offers 0 to 9 and is cyclic, so scrolling past 9 comes back to 0.
		wheel.setViewAdapter(new NumericWheelAdapter(this, min, max));
		wheel.setCurrentItem(numberToSet);
		wheel.setVisibleItems(3);
		wheel.setWheelPadding(25);
		wheel.addScrollingListener(this);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Wheels 2, 1, 4, 5 give 21.45, and the range is 0 to 99.99. Summed in hundredths and divided
	 * once, so the float is the one nearest to the dialled decimal.
	 */
	private float getValue() {
		return (wheelTens.getCurrentItem() * 1000 + wheelOnes.getCurrentItem() * 100
				+ wheelAfterOne.getCurrentItem() * 10 + wheelAfterTwo.getCurrentItem()) / 100f;
	}

	public void onScrollingStarted(WheelView wheel) {
		scrollingFinished = false;
	}

	public void onScrollingFinished(WheelView wheel) {

		// All four digits are stored, not only the wheel that scrolled, so the remembered values
		// always match what the screen shows.
		scrollingFinished = true;
		remTens = wheelTens.getCurrentItem();
		remOnes = wheelOnes.getCurrentItem();
		remAfterOne = wheelAfterOne.getCurrentItem();
		remAfterTwo = wheelAfterTwo.getCurrentItem();

	}

	@Override
	public void onClick(View v) {

		if (scrollingFinished) {

			// The stored fix counts as fresh when its timestamp is less than GPS_MAX_AGE
			// milliseconds old. Otherwise a new fix is requested before submitting.
			if (WlsApplication.getLocation().value != null && 
					System.currentTimeMillis() - WlsApplication.getLocation().value.getTime() < WlsApplicationConstants.GPS_MAX_AGE) {

				checkWeatherAndCreateXML();

			} else {

				// Only onLocationAvailable continues the submission. The other callbacks leave the
				// screen as it is, and nothing is stored.
				getLocation(new GpsLocationListener() {

					@Override
					public void onSettingsSelected() { }

					@Override
					public void onLocationUnavailable() { }
					
					@Override
					public void onLocationAvailable(Location location) {
						WlsApplication.setLocation(location);
						checkWeatherAndCreateXML();
					}

					@Override
					public void onDemoSelected() { }
				}, false);
			}

		}
	}

	private void checkWeatherAndCreateXML() {

		// Weather conditions that are null or empty open the weather dialog, and that dialog's
		// continue button goes on to createXmlAndFinish.
		if (WlsApplication.getWeatherConditions() != null && !WlsApplication.getWeatherConditions().isEmpty()) {
			createXmlAndFinish();
		} else {
			showDialogWeatherConditions();
		}
	}

	private void createXmlAndFinish() {

		WlsSqmMeasurement sqmMeasurement = new WlsSqmMeasurement();
		sqmMeasurement.sqmValue = getValue();
		sqmMeasurement.weatherCondition = WlsApplication.getWeatherConditions();

		final WlsLocation l = WlsApplication.getLocation();
		// The value and date of the current location are copied into the measurement's own
		// location, rather than replacing that object.
		if (l != null) {
			sqmMeasurement.location.value = l.value;
			sqmMeasurement.location.date = l.date;
		}

		sqmMeasurement.utc = new Date();

		// update runs first because it logs an error for data no longer in the IDLE state, and
		// complete then sets the status to QUEUED. update also caches the measurement before both
		// start asynchronous provider writes.
		DataManager.get().update(sqmMeasurement);
		DataManager.get().complete(sqmMeasurement);
		showDialogSubmit();
	}

	private void showDialogSubmit() {

		final WlsDialog dialog = WlsDialog.create(this, nightMode);

		// The dialog cannot be cancelled, so its single button is the only way to leave it.
		dialog.setCancelable(false);
		dialog.setTitle(R.string.wls_dialog_submit_sqm_title);
		dialog.setMessage(R.string.wls_dialog_submit_sqm_text);

		TextView buttonNegative = dialog.getNegativeButton();
		buttonNegative.setText(R.string.wls_dialog_submit_sqm_button_text);
		buttonNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clickedMenu(null);
			}
		});

		dialog.show();
	}

	private void showDialogWeatherConditions() {

		final WlsWeatherDialog dialog = WlsWeatherDialog.create(this, nightMode);

		View buttonCancel = dialog.getNegativeButton();
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		View buttonContinue = dialog.getPositiveButton();
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored in the application, so a later submission skips this
				// dialog as long as the stored conditions are non-empty.
				WlsApplication.setWeatherConditions(dialog.getSelected());
				dialog.dismiss();
				createXmlAndFinish();
			}
		});

		dialog.show();
	}

	@Override
	protected int getTitleId() {
		return R.string.wls_submit_sqm_title;
	}

	@Override
	protected void resetContentView() {
		addActivityView(R.layout.wls_submit_sqm, true);

		// Each field is assigned before its initWheel call because initWheel identifies a wheel by
		// comparing it with these fields.
		wheelTens = (WheelView) findViewById(R.id.wls_submit_sqm_input_tens);
		initWheel(wheelTens);

		wheelOnes = (WheelView) findViewById(R.id.wls_submit_sqm_input_ones);
		initWheel(wheelOnes);

		wheelAfterOne = (WheelView) findViewById(R.id.wls_submit_sqm_input_after_one);
		initWheel(wheelAfterOne);

		wheelAfterTwo = (WheelView) findViewById(R.id.wls_submit_sqm_input_after_two);
		initWheel(wheelAfterTwo);

		submitButton = (TextView) findViewById(R.id.wls_submit_sqm_button);
		submitButton.setOnClickListener(this);

		wheelTens.setColorFilter(nightMode);
		wheelOnes.setColorFilter(nightMode);
		wheelAfterOne.setColorFilter(nightMode);
		wheelAfterTwo.setColorFilter(nightMode);
	}
}
