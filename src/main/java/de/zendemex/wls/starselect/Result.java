/*
 * Immutable pairing of a star's magnitude with the visibility answer given for it, built by
 * Answers and read by LikelihoodFunction.
 */
package de.zendemex.wls.starselect;

import java.util.Locale;

public class Result {
    public final double magnitude;
    public final VisibilityType answer;

    public Result(double magnitude, VisibilityType answer) {
        this.magnitude = magnitude;
        this.answer = answer;
    }

    @Override
    public String toString() {
        // English locale keeps the decimal separator a point.
        return String.format(Locale.ENGLISH, "%f %s", magnitude, answer);
    }
}
