/*
 * Intro screen shown before WlsUsageActivity unless the "skip_intro_activity" preference is set.
 * "More information" opens project info on top of it. Continue saves the skip choice when the
 * checkbox is selected, then moves on to WlsUsageActivity and finishes. Back is ignored.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;

public class WlsIntroActivity extends WlsBaseActivity implements View.OnClickListener {

    TextView buttonMoreInformation;
    TextView buttonContinue;
    ImageView checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When skipping, no layout is set and the view fields stay null; the activity only
        // forwards to WlsUsageActivity and finishes.
        final boolean skipIntroActivity = sharedPreferences.getBoolean("skip_intro_activity", false);

        if (skipIntroActivity) {
            startActivity(new Intent(WlsApplication.appContext, WlsUsageActivity.class));
            finish();
        } else {
            setContentView(R.layout.wls_intro);
            buttonMoreInformation = (TextView) findViewById(R.id.wls_intro_button_more_information);
            buttonMoreInformation.setOnClickListener(this);
            buttonContinue = (TextView) findViewById(R.id.wls_intro_button_continue);
            buttonContinue.setOnClickListener(this);

            checkBox = (ImageView) findViewById(R.id.wls_intro_do_not_show_again_checkbox);
            // Tapping anywhere on the "do not show again" row toggles the checkbox's selected
            // state, which clickedContinue reads.
            findViewById(R.id.wls_intro_do_not_show_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setSelected(!checkBox.isSelected());
                }
            });

            // In night mode the checkbox image is reloaded with the night color multiplied over
            // it.
            if (nightMode) {
                checkBox.setColorFilter(getResources().getColor(R.color.night_mode_color_filter),
                        PorterDuff.Mode.MULTIPLY);
                checkBox.setImageResource(R.drawable.btn_check);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void clickedMoreInformation() {
        // The extra tells project info it was opened from here; the intro is not finished, so
        // returning to it is possible.
        final Intent intent = new Intent(this, WlsProjectInfoActivity.class);
        intent.putExtra(WlsProjectInfoActivity.EXTRA_STARTED_FROM_INTRO_ACTIVITY, true);
        startActivity(intent);
    }

    private void clickedContinue() {
        // The preference is only ever set to true here; leaving the box unchecked does not clear
        // an earlier choice.
        if (checkBox.isSelected()) {
            sharedPreferences.edit().putBoolean("skip_intro_activity", true).commit();
        }

        final Intent intent = new Intent(this, WlsUsageActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wls_intro_button_more_information:
                clickedMoreInformation();
                break;
            case R.id.wls_intro_button_continue:
                clickedContinue();
                break;
        }
    }

}
