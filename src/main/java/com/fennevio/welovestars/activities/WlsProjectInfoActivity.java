/*
 * Shows project information parsed from an XML resource, using the information browser base class.
 */
package com.fennevio.welovestars.activities;

import android.os.Bundle;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.util.WlsInformation;

public class WlsProjectInfoActivity extends WlsInformationBrowserActivity {

    public static String EXTRA_STARTED_FROM_INTRO_ACTIVITY = "com.fennevio.welovestars.activities.WlsProjectInfoActivity.EXTRA_STARTED_FROM_INTRO_ACTIVITY";

    @Override
    protected int getTitleId() {
        // Returns 0 while currentTitle is set, and the main project-info title otherwise.
        return currentTitle != null ? 0 : R.string.wls_project_info_main_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The information is parsed from the project_information XML resource and set before
        // super.onCreate runs.
        setInformation(WlsInformation.parse(getResources().getXml(R.xml.project_information)));
        super.onCreate(savedInstanceState);
    }

}
