// Stand-in for the sky map's OpenGL renderer (not rebuilt here). It draws nothing. It keeps the
// view state the controller hands it and, while a search target is set and the view is not
// frozen, tells the focus listener the cosine of the angle between the line of sight and the
// target (clamped to 0..1).
package com.fennevio.welovestars.renderer;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.fennevio.welovestars.renderer.util.InFocusListener;
import com.fennevio.welovestars.units.GeocentricCoordinates;
import com.fennevio.welovestars.units.Vector3;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkyRenderer implements GLSurfaceView.Renderer {

	private final InFocusListener inFocusListener;
	final Vector3 lookDir = new Vector3(1, 0, 0);
	final Vector3 upDir = new Vector3(0, 1, 0);
	Vector3 viewerUp = new Vector3(0, 0, 1);
	float textAngle;
	float fieldOfView = 45;
	boolean nightVisionMode;
	boolean frozen;
	GeocentricCoordinates searchTarget;
	String searchTargetName;

	public SkyRenderer(Resources resources, InFocusListener inFocusListener, SharedPreferences preferences) {
		this.inFocusListener = inFocusListener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	/**
	 * Called once a frame by the controller, after the update closures.
	 */
	void reportFocus() {
		if (searchTarget == null || frozen) {
			return;
		}
		float length = (float) Math.sqrt(lookDir.x * lookDir.x + lookDir.y * lookDir.y + lookDir.z * lookDir.z)
				* (float) Math.sqrt(searchTarget.x * searchTarget.x + searchTarget.y * searchTarget.y + searchTarget.z * searchTarget.z);
		if (length == 0) {
			return;
		}
		float cos = (lookDir.x * searchTarget.x + lookDir.y * searchTarget.y + lookDir.z * searchTarget.z) / length;
		inFocusListener.targetInFocus(Math.max(0f, Math.min(1f, cos)));
	}
}
