// Stand-in for the sky map's OpenGL renderer (not rebuilt here): only the kinds of update a
// source reports to it.
package com.fennevio.welovestars.renderer;

public abstract class RendererObjectManager {

	public enum UpdateType {
		Reset,
		UpdatePositions,
		UpdateImages
	}
}
