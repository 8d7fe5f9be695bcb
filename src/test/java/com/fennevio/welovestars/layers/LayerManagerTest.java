package com.fennevio.welovestars.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.search.SearchResult;
import com.fennevio.welovestars.units.GeocentricCoordinates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

	@Test
	public void searchAnswersTheStarAtTheCoordinatesWithItsName() {
		Application app = RuntimeEnvironment.getApplication();
		LayerManager layers = WlsApplication.getLayerManager(app.getAssets(), WlsApplication.getPreferences(), app.getResources(), app);

		// a hundredth of a degree off Sirius
		List<SearchResult> found = layers.searchByObjectCoordinates(GeocentricCoordinates.getInstance(101.29f, -16.72f));
		assertEquals(1, found.size());
		assertEquals("Sirius", found.get(0).capitalizedName);
		assertEquals(GeocentricCoordinates.getInstance(101.2875f, -16.7161f), found.get(0).coords);
		// a star without a proper name in the app is named by its catalogue number
		assertEquals("HR 4853", layers.searchByObjectCoordinates(GeocentricCoordinates.getInstance(191.9295f, -59.6886f)).get(0).capitalizedName);
		// half a degree from Sirius, where the catalogue has no star
		assertTrue(layers.searchByObjectCoordinates(GeocentricCoordinates.getInstance(101.29f, -16.2f)).isEmpty());
	}
}
