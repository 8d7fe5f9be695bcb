package com.fennevio.welovestars.activities.util;

/**
 * Holds one menu entry: an image resource id and its title text.
 */
public class WlsStartMenuItemDetails {
	public int icon;
	public String title;
}
