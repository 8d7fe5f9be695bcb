/*
 * Holds stars in ascending magnitude order: add inserts each star before the first one with a
 * strictly greater magnitude, so equal magnitudes keep insertion order.
 */
package com.fennevio.welovestars;

import java.util.ArrayList;
import java.util.List;

public class StarGroup {

	private final ArrayList<StarWrapper> stars = new ArrayList<StarWrapper>();
	
	public void add(StarWrapper star) {
		int i;
		for (i = 0; i < stars.size(); i++) {
			if (star.magnitude < stars.get(i).magnitude) {
				stars.add(i, star);
				return;
			}
		}
		stars.add(star);
	}
	
	public List<StarWrapper> getStars() {
		return stars;
	}
	
}
