package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;

/**
 * Feedback: write an e-mail to the project, or rate the app in the store.
 */
public class WlsFeedbackActivity extends WlsMenuBaseActivity {

	@Override
	protected int getTitleId() {
		return R.string.wls_feedback_title;
	}

	@Override
	protected void resetContentView() {
		addActivityView(R.layout.wls_feedback, true);
	}

	/**
	 * Lets the user pick the mail app; subject and text are filled in.
	 */
	public void clickedSendEmail(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", getString(R.string.wls_feedback_email_address), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wls_feedback_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.wls_feedback_email_text));
		startActivity(Intent.createChooser(intent, getString(R.string.wls_feedback_email_chooser_title)));
	}

	/**
	 * Opens the app's store page (in the store app where one handles it, else in the browser).
	 */
	public void clickedRateUs(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
	}

}
