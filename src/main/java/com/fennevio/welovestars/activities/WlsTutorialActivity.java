/*
 * Shows the tutorial by parsing the docu XML resource into the information browser screen that
 * this class extends.
 */
package com.fennevio.welovestars.activities;

import android.os.Bundle;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.util.WlsInformation;

/**
 * 
 * Shows a simple "tutorial"
 * 
 */
public class WlsTutorialActivity extends WlsInformationBrowserActivity {

    public void onCreate(Bundle savedInstanceState) {
        // The parsed information is set before the parent's onCreate, so it is already in place
        // when that method runs.
        setInformation(WlsInformation.parse(getResources().getXml(R.xml.docu)));
        super.onCreate(savedInstanceState);
    }

	@Override
	protected int getTitleId() {
		return 0;
	}
}
