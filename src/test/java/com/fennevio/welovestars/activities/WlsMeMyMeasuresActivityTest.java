/*
 * Tests the measurement history screen with one stored completed session and one sky-quality
 * reading. It checks that a list row expands when tapped and that confirming the delete dialog
 * clears both the in-memory DataManager lists and the content-provider tables.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.StorageTesting;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.sync.DataProvider;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WlsMeMyMeasuresActivityTest {

	@Before
	public void setUp() throws Exception {
		// A fresh DataManager per test keeps data stored by earlier tests out of the counts.
		StorageTesting.freshDataManager();
	}

	private static int rows(Uri table) {
		// Counts every row of the table through the application's content resolver and closes the
		// cursor before returning.
		Cursor c = WlsApplication.sContentResolver.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listsExpandsAndDeletesHistory() throws Exception {
		StorageTesting.storeCompletedSession(3L);
		StorageTesting.storeSqm(19.8f, true);

		Robolectric.buildActivity(WlsSplashScreenActivity.class).create(); // every run of the app starts here
		WlsMeMyMeasuresActivity activity = Robolectric.buildActivity(WlsMeMyMeasuresActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.wls_me_my_measures_list);
		// The test expects one row for the session and one for the SQM value.
		assertEquals(2, list.getAdapter().getCount());

		// getView with a null convertView builds a fresh row; the expand state is checked on that
		// row.
		View row = list.getAdapter().getView(0, null, list);
		View expandable = row.findViewById(R.id.wls_me_my_measures_list_expandable);
		assertEquals(View.GONE, expandable.getVisibility());
		row.findViewById(R.id.wls_me_my_measures_list_clickable).performClick();
		assertEquals(View.VISIBLE, expandable.getVisibility());
		TextView stars = row.findViewById(R.id.wls_me_my_measures_list_measured_stars_textview);
		assertTrue(stars.getText().toString().contains("polaris (424)"));

		activity.findViewById(R.id.wls_me_my_measures_delete_history).performClick();
		((WlsDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		// The deletion finishes on the worker thread, so the checks below must wait for it.
		StorageTesting.awaitWorker();

		// After deletion the list is no longer in the activity's layout.
		assertNull(activity.findViewById(R.id.wls_me_my_measures_list));
		assertTrue(DataManager.get().getSessions().isEmpty());
		assertTrue(DataManager.get().getSqmMeasurements().isEmpty());
		assertEquals(0, rows(DataProvider.SESSION));
		assertEquals(0, rows(DataProvider.STAR));
		assertEquals(0, rows(DataProvider.SQM));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
