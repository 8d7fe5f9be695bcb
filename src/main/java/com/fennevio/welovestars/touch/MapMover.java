package com.fennevio.welovestars.touch;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.control.ControllerGroup;

/**
 * Turns the gestures on the screen into moves of the map: the sky follows the fingers. A pixel
 * counts as the field of view divided by the screen height.
 */
public class MapMover {

	private final AstronomerModel model;
	private final ControllerGroup controllerGroup;
	private final float screenHeight;

	public MapMover(AstronomerModel model, ControllerGroup controllerGroup, Context context, SharedPreferences preferences) {
		this.model = model;
		this.controllerGroup = controllerGroup;
		this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * @param xPixels finger movement to the right
	 * @param yPixels finger movement downwards
	 */
	public boolean onDrag(float xPixels, float yPixels) {
		float radiansPerPixel = (float) Math.toRadians(model.getFieldOfView()) / screenHeight;
		controllerGroup.changeRightLeft(-xPixels * radiansPerPixel);
		controllerGroup.changeUpDown(yPixels * radiansPerPixel);
		return true;
	}

	/**
	 * @param degrees clockwise turn of the fingers on the screen
	 */
	public boolean onRotate(float degrees) {
		controllerGroup.rotate(-degrees);
		return true;
	}

	/**
	 * @param ratio new distance of the fingers over the old one (above 1 zooms in)
	 */
	public boolean onStretch(float ratio) {
		controllerGroup.zoomBy(1 / ratio);
		return true;
	}
}
