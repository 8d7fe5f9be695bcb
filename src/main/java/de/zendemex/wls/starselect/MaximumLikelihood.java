/*
 * Minimises LikelihoodFunction's negative log-likelihood with a two-dimensional Nelder–Mead
 * simplex, giving the estimated limiting magnitude and its uncertainty. One run starts from (3.5,
 * 6.0), then 16 restarts from a 4×4 grid of start points, and the lowest value is kept. The result
 * is cached, so later calls return the same array without optimizing again.
 */
package de.zendemex.wls.starselect;

import java.util.List;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Finds the parameter values that maximize the likelihood function in LikelihoodFunction.
 * In practice nelmUncertainty contains the estimated naked-eye limiting magnitude and its uncertainty.
 */
public class MaximumLikelihood {
    private static final double INITIAL_NELM = 3.5;
    private static final double INITIIAL_UNCERTAINTY = 6.0;
    private static final InitialGuess INITIAL_GUESS = new InitialGuess(new double[]{INITIAL_NELM, INITIIAL_UNCERTAINTY});
    /**
     * These limits and the objective are passed only on the first optimize call; the grid restarts
     * pass just a start point and simplex and rely on the optimizer keeping the earlier settings.
     */
    private static final MaxEval maxEval = new MaxEval(1000000);
    private static final MaxIter maxIter = new MaxIter(10000);
    private LikelihoodFunction likelihoodFunciton;
    private double[] nelmUncertainty = null;

    public MaximumLikelihood(List<Result> results) {
        likelihoodFunciton = new LikelihoodFunction(results);
    }

    public double[] getNelmUncertainty() {
        if (nelmUncertainty != null) {
            return nelmUncertainty;
        }
        // Relative threshold 1e-18 and absolute threshold 1e-10 for deciding convergence.
        SimplexOptimizer optimizer = new SimplexOptimizer(1e-18, 1e-10);
        PointValuePair result = optimizer.optimize(maxEval, maxIter, INITIAL_GUESS, new ObjectiveFunction(likelihoodFunciton), GoalType.MINIMIZE, new NelderMeadSimplex(2));
        int maxI = 4;
        int maxJ = 4;
        for (int i = 0; i < maxI; i ++) {
            for (int j = 0; j < maxJ; j ++) {
                // Start points: nelm at −2, 0, 2, 4 and uncertainty at 0.1, 1.35, 2.6, 3.85, which
                // reduces the chance of stopping in a local minimum.
                PointValuePair tmp = optimizer.optimize(new InitialGuess(new double[]{(((double) i) / maxI) * 8 - 2, (((double) j) / maxJ) * 5 + 0.1}), new NelderMeadSimplex(2));
                if (tmp.getValue() < result.getValue()) {
                    result = tmp;
                }
            }
        }
        // Point order matches the objective's parameters: {nelm, uncertainty}.
        nelmUncertainty = result.getPoint();
        return nelmUncertainty;
    }
}
