/*
 * Stand-in for the wheel widget library (kankan.wheel) that the SQM screen uses; no served package
 * has the form the callers use. Only the called members.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers from min to max as the items of a wheel.
 */
public class NumericWheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		return Integer.toString(minValue + index);
	}

}
