// Stand-in for the sky map's OpenGL renderer (not rebuilt here): told how well the search target
// is centred in the view.
package com.fennevio.welovestars.renderer.util;

public interface InFocusListener {

	/**
	 * @param inFocus 1 when the target is in the centre of the view, falling to 0 at 90 degrees
	 *                off it and beyond
	 */
	void targetInFocus(float inFocus);
}
