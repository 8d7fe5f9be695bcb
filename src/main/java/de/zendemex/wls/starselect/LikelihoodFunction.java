/*
 * Negative log-likelihood of the stored answers for a candidate {nelm, uncertainty}, used as the
 * objective that MaximumLikelihood minimises. Each star's chance of being seen falls with
 * magnitude as erfc((magnitude − nelm) / uncertainty) / 2, mixed with a fixed chance of a mistaken
 * answer. Parameters outside the allowed box return a large constant, acting as a barrier.
 */
package de.zendemex.wls.starselect;

import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.special.Erf;

/**
 * Defines the probability of a series of visibility answers as a function of limiting magnitude
 * and answer noise (standard deviation of the magnitude at which stars become visible).
 */
public class LikelihoodFunction implements MultivariateFunction {
    private List<Result> results;
    private final static double MISTAKE_PROB = 0.1;
    private final static double UNSURE_MISTAKE_PROB = 0.25;

    public LikelihoodFunction(List<Result> results) {
        this.results = results;
    }

    @Override
    public double value(double[] nelmUncertainty) {
        // The optimizer must pass exactly the two parameters nelm and uncertainty.
        if (nelmUncertainty.length != 2) {
            throw new IllegalArgumentException();
        }
        double nelm = nelmUncertainty[0];
        double uncertainty = nelmUncertainty[1];
        double likelihood = 0.0;
        // Outside nelm −3..7 or uncertainty 0.02..12 the huge value steers the simplex back into
        // range.
        if (nelm < -3.0 || nelm > 7.0 || uncertainty < 0.02 || uncertainty > 12.0) {
            likelihood = 1e10;
        } else {
            // Two fixed prior terms act as if a magnitude −2 star was seen and a magnitude 8 star
            // was not, keeping the fit bounded when answers alone don't bracket it.
            double erf_x = (-2.0 - nelm) / uncertainty;
            double prob = Erf.erfc(erf_x) / 2.0;
            likelihood -= Math.log(prob);
            erf_x = (8.0 - nelm) / uncertainty;
            prob = Erf.erfc(erf_x) / 2.0;
            likelihood -= Math.log(1 - prob);
            for (Result r : results) {
                erf_x = (r.magnitude - nelm) / uncertainty;
                // Clamping to ±3 keeps erfc away from 0 and 2, so the logs below stay finite.
                erf_x = Math.min(3, Math.max(-3, erf_x));
                // Sure answers mix in a 0.1 mistake chance and unsure ones 0.25; at erf_x = 0 a
                // sure answer gives 0.5 * 0.9 + 0.05 = 0.5. Only visibility ≥ 1 counts as seen, so
                // unsure answers are scored as unseen.
                if (r.answer.visibility >= 1) {
                    prob = (Erf.erfc(erf_x) / 2.0) * (1.0 - MISTAKE_PROB) + MISTAKE_PROB / 2;
                } else if (r.answer.visibility >= 0) {
                    prob = (Erf.erfc(erf_x) / 2.0) * (1.0 - UNSURE_MISTAKE_PROB) + UNSURE_MISTAKE_PROB / 2;
                } else {
                    prob = (Erf.erfc(erf_x) / 2.0) * (1.0 - MISTAKE_PROB) + MISTAKE_PROB / 2;
                }
                if (r.answer.visibility >= 1) {
                    likelihood -= Math.log(prob);
                } else {
                    likelihood -= Math.log(1 - prob);
                }
            }
        }
        return likelihood;
    }
}
