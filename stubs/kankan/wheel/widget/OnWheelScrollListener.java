/*
 * Stand-in for the wheel widget library (kankan.wheel) that the SQM screen uses; no served package
 * has the form the callers use (setWheelPadding, setColorFilter(boolean)). Only the called members.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts turning a wheel and when the wheel has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
