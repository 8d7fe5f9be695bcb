package com.fennevio.welovestars.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.fennevio.welovestars.control.AstronomerModel;
import com.fennevio.welovestars.control.AstronomerModelImpl;
import com.fennevio.welovestars.control.ControllerGroup;
import com.fennevio.welovestars.control.ZeroMagneticDeclinationCalculator;
import com.fennevio.welovestars.units.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragRotateZoomTest {

	private static double angle(Vector3 a, Vector3 b) {
		double dot = a.x * b.x + a.y * b.y + a.z * b.z;
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot))));
	}

	private static MotionEvent event(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Wired as the sky map wires them, with the sensors stopped as on a found star. */
	@Test
	public void dragPinchAndRotateMoveTheStoppedView() {
		Context context = RuntimeEnvironment.getApplication();
		AstronomerModel model = new AstronomerModelImpl(new ZeroMagneticDeclinationCalculator());
		ControllerGroup controller = ControllerGroup.createControllerGroup(context);
		controller.setModel(model);
		controller.start();
		controller.stopSensorOrientation();
		DragRotateZoomGestureDetector detector = new DragRotateZoomGestureDetector(
				new MapMover(model, controller, context, PreferenceManager.getDefaultSharedPreferences(context)));
		float height = context.getResources().getDisplayMetrics().heightPixels;
		float fieldOfView = model.getFieldOfView();
		AstronomerModel.Pointing start = model.getPointing();

		// a quarter screen height to the right: the sky follows, so the view turns left by a
		// quarter of the field of view
		detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
		detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + height / 4, 100));
		detector.onTouchEvent(event(MotionEvent.ACTION_UP, 100 + height / 4, 100));
		AstronomerModel.Pointing dragged = model.getPointing();
		assertEquals(fieldOfView / 4, angle(start.getLineOfSight(), dragged.getLineOfSight()), 0.1);
		Vector3 left = cross(start.getPerpendicular(), start.getLineOfSight());
		assertEquals(fieldOfView / 4, 90 - angle(left, dragged.getLineOfSight()), 0.1);

		// two fingers twice as far apart halve the field of view, then a quarter turn of the
		// second finger about the first turns the view a quarter about the line of sight
		detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 300));
		detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300));
		detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 300, 500, 300));
		assertEquals(fieldOfView / 2, model.getFieldOfView(), 0.01);
		detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 300, 100, 700));
		AstronomerModel.Pointing rotated = model.getPointing();
		assertEquals(0, angle(dragged.getLineOfSight(), rotated.getLineOfSight()), 0.1);
		assertEquals(90, angle(dragged.getPerpendicular(), rotated.getPerpendicular()), 0.1);

		// sensors on again: the pointing follows them
		controller.startSensorOrientation();
		assertTrue(angle(start.getLineOfSight(), model.getPointing().getLineOfSight()) < 0.1);
	}

	private static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
