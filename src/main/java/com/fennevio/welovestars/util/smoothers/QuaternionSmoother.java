package com.fennevio.welovestars.util.smoothers;

/**
 * Implements a Quaternion smoother. Rotation vectors are turned into unit
 * quaternions, which are exponentially weighted with the filter factor.
 */
public class QuaternionSmoother extends SensorSmoother {
    private final float alpha;
    private float[] current;
    /**
     * Reused output buffer holding only the vector part, so receivers must copy it.
     */
    private float[] out = new float[3];

    /**
     * @param l
     *            the future listener
     * @param f
     *            the filter factor
     */
    public QuaternionSmoother(SensorListener l, float f) {
        super(l);
        alpha = f;
    }

    public void onSensorChanged(SensorListener.Sensor s, float[] values) {
        // Input is the vector part of a unit quaternion, and w is rebuilt as sqrt(1 - x² - y² -
        // z²). The clamp keeps rounding from giving NaN. E.g. (0.6, 0, 0) gives w 0.8.
        float norm_Quaternion = 1 - values[0] * values[0] - values[1]
                * values[1] - values[2] * values[2];
        if (norm_Quaternion < 0)
            norm_Quaternion = 0;
        float newW = (float) Math.sqrt(norm_Quaternion);
        if (current == null) {
            // first turn
            current = new float[4];
            current[0] = newW;
            for (int i = 1; i < 4; i++) {
                current[i] = values[i - 1];
            }

        } else {
            // dot product in R4 between the current and the new Quaternion
            float dot = current[0] * newW + current[1] * values[0] + current[2]
                    * values[1] + current[3] * values[2];
            // q and -q describe the same rotation; blend towards the nearer one
            float plus = Math.signum(dot);
            // If dot is exactly 0, signum is 0, and only the decayed current value remains.
            current[0] = alpha * plus * newW + (1 - alpha) * current[0];
            for (int i = 1; i < current.length; i++) {
                current[i] = alpha * plus * values[i - 1] + (1 - alpha)
                        * current[i];
            }
        }
        // renormalize before sending into the air.
        float norm = (float) Math.sqrt(current[0] * current[0] + current[1]
                * current[1] + current[2] * current[2] + current[3] * current[3]);
        // make sure that original Quaternion w is always positive
        for (int i = 0; i < 3; i++) {
            // Multiplying by the sign of w gives the w >= 0 form, so the three outputs determine w
            // again. A zero w yields all zeros.
            out[i] = Math.signum(current[0]) * current[i + 1] / norm;
        }

        this.listener.onSensorChanged(s, out);

    }
}
