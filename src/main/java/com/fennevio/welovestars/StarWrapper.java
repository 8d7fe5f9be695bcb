/*
 * Adds an id, magnitude, changeable search flag, size and name to a sky position, and orders stars
 * by magnitude.
 */
package com.fennevio.welovestars;

import com.fennevio.welovestars.units.RaDec;

import java.util.Locale;

public class StarWrapper extends RaDec implements Comparable<StarWrapper> {

	final public int id;
	final public float magnitude;
	public int searchFlag;
	final public float size;
	final public String name;
	
	public StarWrapper(int id, float ra, float dec, float magnitude,
			int searchFlag, float size, String name) {
		super(ra, dec);
		this.id = id;
		this.magnitude = magnitude;
		this.searchFlag = searchFlag;
		this.size = size;
		this.name = name;
	}

	/**
	 * Scales the magnitude difference by 1000 and truncates, so 1.5 against 2.25 gives -750 and
	 * lower magnitudes sort first.
	 */
	@Override
	public int compareTo(StarWrapper another) {
		return (int) ((magnitude - another.magnitude) * 1000);
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH, "%s(id=%d, ra=%.2f, dec=%.2f, mag=%.2f, f=%d, s=%.2f, name=%s)", this.getClass().getSimpleName(), id, ra, dec, magnitude, searchFlag, size, name);
	}
	
}
