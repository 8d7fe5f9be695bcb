/*
 * Turns raw touch events into map moves through a small state machine. One finger sends drag
 * deltas to the MapMover, and two fingers send a pinch ratio and a turn angle. When one of two
 * fingers lifts, the remaining finger takes over the drag. The last pointer positions are kept
 * between events, so each move reports only the change since the previous event.
 */
package com.fennevio.welovestars.touch;

import android.view.MotionEvent;

/**
 * One finger drags the map; two fingers pinch (zoom) and rotate it.
 */
public class DragRotateZoomGestureDetector {

	/**
	 * READY means no finger is tracked, as before the first touch or after up or cancel. DRAGGING
	 * tracks one finger and DRAGGING2 tracks pointers 0 and 1.
	 */
	private enum State {READY, DRAGGING, DRAGGING2}

	private final MapMover mapMover;
	private State state = State.READY;
	/**
	 * Positions of pointer indices 0 and 1 at the previous event; only last1 is used while
	 * DRAGGING.
	 */
	private float last1X, last1Y, last2X, last2Y;

	public DragRotateZoomGestureDetector(MapMover mapMover) {
		this.mapMover = mapMover;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				state = State.DRAGGING;
				last1X = event.getX();
				last1Y = event.getY();
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The move needs exactly two pointers and a running one-finger drag, so a third
				// finger changes nothing. Both positions are read fresh so the first two-finger
				// move measures from here.
				if (state == State.DRAGGING && event.getPointerCount() == 2) {
					state = State.DRAGGING2;
					last1X = event.getX(0);
					last1Y = event.getY(0);
					last2X = event.getX(1);
					last2Y = event.getY(1);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (state == State.DRAGGING) {
					float x = event.getX();
					float y = event.getY();
					// A finger moving from (100, 200) to (110, 195) gives onDrag(10, -5).
					mapMover.onDrag(x - last1X, y - last1Y);
					last1X = x;
					last1Y = y;
					return true;
				}
				if (state == State.DRAGGING2 && event.getPointerCount() >= 2) {
					float x1 = event.getX(0);
					float y1 = event.getY(0);
					float x2 = event.getX(1);
					float y2 = event.getY(1);
					float oldDistance = (float) Math.hypot(last2X - last1X, last2Y - last1Y);
					float newDistance = (float) Math.hypot(x2 - x1, y2 - y1);
					// Skips the stretch when the fingers coincide, which avoids dividing by zero.
					// A spread from 100 to 120 pixels gives a ratio of 1.2.
					if (oldDistance > 0 && newDistance > 0) {
						mapMover.onStretch(newDistance / oldDistance);
					}
					double oldAngle = Math.atan2(last2Y - last1Y, last2X - last1X);
					double newAngle = Math.atan2(y2 - y1, x2 - x1);
					double turn = Math.toDegrees(newAngle - oldAngle);
					// Brings the turn into -180..180 across the atan2 seam: an old angle of 170
					// and a new one of -170 give -340, which becomes 20.
					if (turn > 180) {
						turn -= 360;
					} else if (turn < -180) {
						turn += 360;
					}
					mapMover.onRotate((float) turn);
					last1X = x1;
					last1Y = y1;
					last2X = x2;
					last2Y = y2;
					return true;
				}
				// A move in READY, or in DRAGGING2 with fewer than two pointers, is not consumed.
				return false;
			case MotionEvent.ACTION_POINTER_UP:
				if (state == State.DRAGGING2) {
					// the finger left on the screen drags on
					int remaining = event.getActionIndex() == 0 ? 1 : 0;
					state = State.DRAGGING;
					// Restarting the drag from the remaining finger's own position keeps the next
					// move from jumping by the distance between the fingers.
					last1X = event.getX(remaining);
					last1Y = event.getY(remaining);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				state = State.READY;
				return true;
			default:
				return false;
		}
	}
}
