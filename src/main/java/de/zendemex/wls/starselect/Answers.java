/*
 * Records visibility answers per star and derives a limiting-magnitude estimate from them.
 * addAnswer stores every answer by star id, so that contains() can exclude stars already asked
 * about. Only answers that are not blocked go into results and update the seen/unseen bounds and
 * counters. getEstimatedNELM and getUncertainty use the midpoint of those bounds for two or fewer
 * results. With more results they run MaximumLikelihood once and cache the pair until the next
 * unblocked answer or reset.
 */
package de.zendemex.wls.starselect;

import android.util.Log;

import com.fennevio.welovestars.util.MiscUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Stores the results from a series of visibility questions, and can return magnitude estimates.
 */
class Answers {
    private static final String TAG = MiscUtil.getTag(Answers.class);
    /**
     * Keyed by star id, so a repeated id replaces the earlier answer here, while results gains a
     * second entry for it.
     */
    private LinkedHashMap<Integer, VisibilityType> answers = new LinkedHashMap<Integer, VisibilityType>();
    private ArrayList<Result> results = new ArrayList<Result>();
    /**
     * Both bounds start at sentinels and only tighten once a seen or unseen star arrives.
     */
    private float faintestSeenMagnitude = -Float.MAX_VALUE;
    private float brightestUnseenMagnitude = Float.MAX_VALUE;
    private boolean allSeen = true;
    private boolean noneSeen = true;
    private int unseenCount = 0;
    /**
     * Cached {nelm, uncertainty}; null means it must be recomputed before use.
     */
    private double[] nelmUncertainty = null;

    void reset() {
        answers.clear();
        results.clear();
        allSeen = true;
        noneSeen = true;
        unseenCount = 0;
        faintestSeenMagnitude = -Float.MAX_VALUE;
        brightestUnseenMagnitude = Float.MAX_VALUE;
        nelmUncertainty = null;
    }

    void addAnswer(int starId, float magnitude, VisibilityType answer) {
        this.answers.put(starId, answer);
        if (!answer.blocked()) {  // blocked answers are remembered but don't count towards the estimate
            // Any new unblocked result changes the likelihood, so the cached estimate is
            // discarded.
            nelmUncertainty = null;
            results.add(new Result(magnitude, answer));
            if (answer.seen()) {
                noneSeen = false;
                faintestSeenMagnitude = Math.max(faintestSeenMagnitude, magnitude);
            } else {
                allSeen = false;
                brightestUnseenMagnitude = Math.min(brightestUnseenMagnitude, magnitude);
                unseenCount ++;
            }
        }
    }

    boolean isAllSeen() {
        return allSeen;
    }

    boolean isNoneSeen() {
        return noneSeen;
    }

    boolean contains(int id) {
        return answers.containsKey(id);
    }

    int getUnblockedCount() { // excludes stars with blocked answers
        return results.size();
    }


    float getFaintestSeenMagnitude() {
        return faintestSeenMagnitude;
    }

    float getBrightestUnseenMagnitude() {
        return brightestUnseenMagnitude;
    }

    int getUnseenCount() {
        return unseenCount;
    }

    double getEstimatedNELM() {
        double result;
        // Too few answers for the fit: faintest seen 2.0 and brightest unseen 3.0 give an estimate
        // of 2.5.
        if (getUnblockedCount() <= 2) {
            result = (faintestSeenMagnitude + brightestUnseenMagnitude) / 2.0;
        } else {
            updateNelmUncertainty();
            result = nelmUncertainty[0];
        }
        return result;
    }

    double getUncertainty() {
        double result;
        if (getUnblockedCount() <= 2) {
            result = 0;
        } else {
            updateNelmUncertainty();
            result = nelmUncertainty[1];
        }
        return result;
    }

    /**
     * Faintest seen 3.2 and brightest unseen 4.0 give 0.8; returns -1 as the no-range marker.
     */
    double getBrightestMinusFaintest() {
        // Don't return the difference if the user answered all yes/no, since we don't have any range information yet.
        return (allSeen || noneSeen) ? -1 : (brightestUnseenMagnitude - faintestSeenMagnitude);
    }

    private void updateNelmUncertainty() {
        // Recomputes only when the cache is empty, so repeated getters after one answer run the
        // optimizer once.
        if (nelmUncertainty == null && getUnblockedCount() > 2) {
            try {
                MaximumLikelihood optimizer = new MaximumLikelihood(results);
                nelmUncertainty = optimizer.getNelmUncertainty();
            } catch (Throwable t) {
                Log.wtf(TAG, t.getMessage());
                nelmUncertainty = null;
            }
            if (nelmUncertainty == null) {
                // Fallback uses the bracket midpoint and an uncertainty of 3 divided by the result
                // count, e.g. 6 results give 0.5.
                nelmUncertainty = new double[]{(faintestSeenMagnitude + brightestUnseenMagnitude) / 2.0, 3.0 / results.size()};
            }
        }
    }
}
