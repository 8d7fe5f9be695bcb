/*
 * Menu screen whose layout is added with addActivityView. Its three public handlers each start one
 * activity: user data, the measurement history, or settings. The title comes from getTitleId.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.view.View;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;

public class WlsMeActivity extends WlsMenuBaseActivity {

    public void clickedUserInformation(View view) {
        Intent intent = new Intent(this, WlsNewUserDataActivity.class);
        startActivity(intent);
    }

    public void clickedMyMeasurements(View view) {
        Intent myMeasurementIntent = new Intent(this, WlsMeMyMeasuresActivity.class);
        startActivity(myMeasurementIntent);
    }

    public void clickedSettings(View view) {
        Intent intent = new Intent(this, WlsSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getTitleId() {
        return R.string.wls_me_title;
    }

    @Override
    protected void resetContentView() {
        addActivityView(R.layout.wls_me, true);
    }

}
