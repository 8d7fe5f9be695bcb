// Stand-in for the sky map's OpenGL renderer (not rebuilt here): a task that the renderer
// controller runs before every frame.
package com.fennevio.welovestars.renderer.util;

public abstract class AbstractUpdateClosure implements Runnable {
}
