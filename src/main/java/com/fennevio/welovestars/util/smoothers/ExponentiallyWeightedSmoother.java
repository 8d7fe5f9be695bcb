package com.fennevio.welovestars.util.smoothers;

/**
 * Implements a simple exponentially-weighted smoother. Interpolates between
 * current values and new values with the ratio specified by {@code alpha}. The
 * first value added is taken to be the correct one.
 */
public class ExponentiallyWeightedSmoother extends SensorSmoother {
	private static final String TAG = ExponentiallyWeightedSmoother.class
			.getSimpleName();
	private float[] current;
	private float alpha;

	/** filter factor */
	public ExponentiallyWeightedSmoother(SensorListener l, float f) {
		super(l);
		alpha = f;
	}

	/**
	 * The first reading seeds the state unfiltered. Only the first three values are used. E.g.
	 * alpha 0.2, current 10, new 20 gives 0.8*10 + 0.2*20 = 12.
	 */
	@Override
	public void onSensorChanged(SensorListener.Sensor s, float[] values) {
		if (current == null) {
			current = new float[3];
			for (int i = 0; i < 3; i++) {
				current[i] = values[i];
			}
		} else {
			for (int i = 0; i < 3; i++) {
				current[i] = (1 - alpha) * current[i] + alpha * values[i];
			}
		}

		// The same array goes out on every call, so receivers must copy it to keep a value.
		this.listener.onSensorChanged(s, current);
	}
}
