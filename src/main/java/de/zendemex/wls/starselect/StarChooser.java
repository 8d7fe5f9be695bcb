/*
 * Singleton that picks the next star to ask about while estimating the naked-eye limiting
 * magnitude. setStars loads the catalogue sorted by magnitude, and goodStars keeps only stars
 * between 45° and 65° altitude with a positive search flag, rebuilt when location or time drifts
 * past thresholds. Callers run reset before a series, then alternate getNextStar and addAnswer.
 * Each answer goes to Answers and then lets the current Stage pick the next stage, which decides
 * the magnitude window that findStar_f samples from.
 */
package de.zendemex.wls.starselect;

import com.fennevio.welovestars.StarWrapper;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.units.LatLong;
import com.fennevio.welovestars.units.RaDec;
import com.fennevio.welovestars.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * StarChooser maintains a list of stars and answers to questions about stars.
 * It provides its next best guess about what star to use next in the NELM determination dialog.
 */
public class StarChooser  {
    private final static StarChooser INSTANCE = new StarChooser();
    private List<StarWrapper> allStars = new ArrayList<StarWrapper>();
    /**
     * Filtered from allStars in order, so it stays sorted brightest first; star1_f and
     * findStarRange_f depend on that.
     */
    private List<StarWrapper> goodStars = new ArrayList<StarWrapper>();
    private static Random random = new Random();
    private Answers answers = new Answers();
    Stage stage = Stage.STAGE_1;
    /**
     * Unblocked-answer count at which STAGE_GENERAL jumps back to STAGE_4; reset sets it to 5, 6
     * or 7.
     */
    private int jumpTo4Star;
    private LatLong previousUpdateLocation = null;
    private Date previousUpdateTime = null;
    private static final double UPDATE_GOOD_LONG_LAT_THRESHOLD = 0.1;
    /**
     * Thirty minutes in milliseconds.
     */
    private static final long UPDATE_GOOD_TIME_THRESHOLD = 1000*60*30;
    /**
     * On each empty pass the lower bound drops by 0.15 and the upper bound rises by 0.05, so the
     * window widens mostly toward brighter stars.
     */
    private static final float EXPAND_LOW = 0.15f;
    private static final float EXPAND_HIGH = 0.05f;

    private StarChooser() {
    }

    public static StarChooser get() {
        return INSTANCE;
    }

    public void setStars(Collection<StarWrapper> stars) {
        allStars.clear();
        allStars.addAll(stars);
        Collections.sort(allStars, new Comparator<StarWrapper>() {
            @Override
            public int compare(StarWrapper starWrapper, StarWrapper starWrapper2) {
                // signum keeps differences such as 0.3 from truncating to 0 under the int cast.
                return (int) Math.signum(starWrapper.magnitude - starWrapper2.magnitude);
            }
        });
        // Forced because the star list changed even if location and time did not.
        updateGoodStarsIfExpired(true);
    }

    public void reset() {
        updateGoodStarsIfExpired(false);
        stage = Stage.STAGE_1;
        // nextInt(3) gives 0 to 2, so the jump happens after 5 to 7 unblocked answers.
        jumpTo4Star = 5 + random.nextInt(3);
        answers.reset();
    }

    public void addAnswer(StarWrapper star, VisibilityType answer) {
        answers.addAnswer(star.id, star.magnitude, answer);
        // The answer is recorded before the transition because transitions read isAllSeen,
        // isNoneSeen and counts that must include it.
        stage.changeStageOnAnswer(this, star.id, answer);
    }

    public StarWrapper getNextStar() {
        updateGoodStarsIfExpired(false);
        return stage.getNextStar(this);
    }

    /**
     * Returns the goodStars field itself, so callers see later rebuilds.
     */
    List<StarWrapper> updateGoodStarsIfExpired(boolean forceUpdate) {
        LatLong currentLocation = WlsApplication.getModel().getLocation();
        Date currentTime = WlsApplication.getModel().getTime();
        // The location and time are stored only on a rebuild, so drift is measured from the last
        // rebuild rather than the last check.
        if (forceUpdate || goodStarsExpired(currentLocation, currentTime)) {
            goodStars.clear();
            for (StarWrapper star : allStars) {
                if (isInRange(new RaDec(star.ra, star.dec)) && flaggedForSearch(star)) {
                    goodStars.add(star);
                }
            }
            previousUpdateTime = currentTime;
            previousUpdateLocation = currentLocation;
        }
        return goodStars;
    }

    private boolean flaggedForSearch(StarWrapper star) {
        return star.searchFlag > 0;
    }

    /**
     * A null current location or time never marks the list expired; a null previous value does
     * when the current one is known.
     */
    private boolean goodStarsExpired(LatLong currentLocation, Date currentTime) {
        boolean expired = false;
        boolean longLatChanged = false;
        boolean timeChanged = false;
        if (currentLocation != null) {
            if (previousUpdateLocation == null
                || Math.abs(previousUpdateLocation.latitude - currentLocation.latitude) > UPDATE_GOOD_LONG_LAT_THRESHOLD
                || Math.abs(previousUpdateLocation.longitude - currentLocation.longitude) > UPDATE_GOOD_LONG_LAT_THRESHOLD) {
                longLatChanged = true;
            }
        }
        if (currentTime != null) {
            if (previousUpdateTime == null || Math.abs(currentTime.getTime() - previousUpdateTime.getTime()) > UPDATE_GOOD_TIME_THRESHOLD) {
                timeChanged = true;
            }
        }
        expired = longLatChanged || timeChanged;
        return expired;
    }

    private boolean isInRange(RaDec raDec) {
        Date currentTime = WlsApplication.getModel().getTime();
        // Strict bounds exclude stars at exactly 45° or 65° altitude.
        return (MiscUtil.getAltitudeOfObject(raDec, currentTime) < 65)
            && (MiscUtil.getAltitudeOfObject(raDec, currentTime) > 45);
    }

    // brightest usable star that has not been asked about yet
    private StarWrapper star1_f() {
        for (StarWrapper star : goodStars) {
            // Flag minimum 2 and no earlier answer; the first such star is the brightest because
            // the list is sorted.
            if (!dontUseForSearch(2, star)) {
                return star;
            }
        }
        return null;
    }

    /**
     * Returns null only when no star in goodStars passes the flag and not-yet-answered test;
     * otherwise picks uniformly at random among candidates in the chosen range.
     */
    private StarWrapper findStar_f(int starFlagMin, double magnitudeMin, double magnitudeMax) {
        int[] rangeArray = findStarRange_f(starFlagMin, magnitudeMin, magnitudeMax);
        int nbOfStarsWithCorrectFlag = nbOfGoodStarsWithCorrectFlagAndNoAnswerInRange(starFlagMin, rangeArray);
        if (nbOfStarsWithCorrectFlag == 0) {
            return null;
        }
        int randomIndex = random.nextInt(nbOfStarsWithCorrectFlag);
        return getGoodStarWithCorrectFlagAndNoAnswerInRangeAt(starFlagMin, rangeArray, randomIndex);
    }

    // stars with a sufficient flag for the current stage,
    // not among the stars the investigator has already seen,
    // and between magnitudeMin and magnitudeMax
    int[] findStarRange_f(int starFlagMin, double magnitudeMin, double magnitudeMax) {
        int[] range = {0, 0};
        range[0] = 0;
        range[1] = goodStars.size(); // so that if nothing succeeds we consider all stars with a good enough flag
        // With no candidate anywhere the widening loop could never stop, so the whole list is
        // returned and its count of 0 makes the caller return null.
        if (nbOfGoodStarsWithCorrectFlagAndNoAnswerInRange(starFlagMin, range) == 0) {
            return range;
        }
        // narrow to the magnitude window, widening it until it contains a candidate
        while (true) {
            range[0] = 0;
            range[1] = goodStars.size();

            // range[1] stops at the first star fainter than the maximum; range[0] moves past each
            // usable star brighter than the minimum. The loop ends because at least one candidate
            // exists, so widening eventually covers it; e.g. an empty 3.0–4.0 window becomes
            // 2.85–4.05.
            for (int i = 0; i < goodStars.size(); i++) {
                StarWrapper star = goodStars.get(i);
                if (star.magnitude > magnitudeMax) { // this and all following stars are too faint
                    range[1] = i;
                    break;
                } else if (!dontUseForSearch(starFlagMin, star)) {
                    if (star.magnitude < magnitudeMin) { // too bright, start after it
                        range[0] = i + 1;
                    }
                }
            }
            if (nbOfGoodStarsWithCorrectFlagAndNoAnswerInRange(starFlagMin, range) < 1) {
                magnitudeMin -= EXPAND_LOW; // expands the search area every time it finds nothing
                magnitudeMax += EXPAND_HIGH;
            } else {
                break;
            }
        }
        return range;
    }

    boolean dontUseForSearch(int starFlagMin, StarWrapper star) {
        // Blocked answers are also in the answers map, so a star is never asked about twice.
        if (star.searchFlag < starFlagMin || answers.contains(star.id)) {
            return true;
        }
        return false;
    }

    // stars with a sufficient flag for the current stage and
    // not among the stars the investigator has already seen
    int nbOfGoodStarsWithCorrectFlagAndNoAnswerInRange(int starFlagMin, int[] range) {
        int res = 0;
        // Half-open range [range[0], range[1]).
        for (int i = range[0]; i < range[1]; i++) {
            StarWrapper star = goodStars.get(i);
            if (!dontUseForSearch(starFlagMin, star)) {
                res ++;
            }
        }
        return res;
    }

    // returns the ix-th star in the range that has an appropriate flag
    // and is not among the stars the investigator has already seen
    private StarWrapper getGoodStarWithCorrectFlagAndNoAnswerInRangeAt(int starFlagMin, int[] range, int ix) {
        int res = 0;
        for (int i = range[0]; i < range[1]; i++) {
            StarWrapper star = goodStars.get(i);
            if (!dontUseForSearch(starFlagMin, star)) {
                // ix counts from 0 among usable stars only; the filter matches the counter above,
                // so an index below that count always finds a star.
                if (ix == res) {
                    return star;
                }
                res++;
            }
        }
        return null;
    }

    public double getEstimatedNELM() {
        return answers.getEstimatedNELM();
    }

    public double getUncertainty() {
        // Returns the standard deviation of (random) NELM values that are consistent with the observations
        return Math.max(0.1, 1.0 / Math.sqrt(2.0) * Math.max(answers.getUncertainty(), answers.getBrightestMinusFaintest()));
    }

    public int getNbOfVisibleStars() {
        double nelm = getEstimatedNELM();
        int nbOfVisibleStars;
        // Thresholds are checked in ascending order, so the first bound above the estimate wins;
        // e.g. 3.6 falls between 3.54 and 3.80 and gives 150.
        if (nelm < 0.5) {
            nbOfVisibleStars = 2;
        } else if (nelm < 1.0) {
            nbOfVisibleStars = 5;
        } else if (nelm < 1.3) {
            nbOfVisibleStars = 8;
        } else if (nelm < 1.5) {
            nbOfVisibleStars = 10;
        } else if (nelm < 1.75) {
            nbOfVisibleStars = 12;
        } else if (nelm < 1.9) {
            nbOfVisibleStars = 15;
        } else if (nelm < 2.0) {
            nbOfVisibleStars = 20;
        } else if (nelm < 2.5) {
            nbOfVisibleStars = 25;
        } else if (nelm < 2.89) {
            nbOfVisibleStars = 50;
        } else if (nelm < 3.13) {
            nbOfVisibleStars = 75;
        } else if (nelm < 3.54) {
            nbOfVisibleStars = 100;
        } else if (nelm < 3.80) {
            nbOfVisibleStars = 150;
        } else if (nelm < 3.97) {
            nbOfVisibleStars = 200;
        } else if (nelm < 4.6) {
            nbOfVisibleStars = 250;
        } else if (nelm < 4.94) {
            nbOfVisibleStars = 500;
        } else if (nelm < 5.0) {
            nbOfVisibleStars = 750;
        } else {
            nbOfVisibleStars = 1000;
        }
        return nbOfVisibleStars;
    }

    public int getTotalNumberOfUnblockedMeasurements() {
        return answers.getUnblockedCount();
    }

    /**
     * Each constant supplies how to choose the next star and how to move to another stage after an
     * answer. The stage field in the shared singleton holds the current one.
     */
    enum Stage {
        STAGE_1 {
            @Override
            public StarWrapper getNextStar(StarChooser self) {
                return self.star1_f();
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                // A blocked answer leaves the stage unchanged, so another bright star is offered.
                if (!answer.blocked()) {
                    self.stage = Stage.STAGE_2;
                }
            }
        },
        STAGE_2 {
            private static final double STAGE_2_MAGNITUDE_MIN = -5.0;
            private static final double STAGE_2_MAGNITUDE_MAX = +2.0;

            @Override
            public StarWrapper getNextStar(StarChooser self) {
                // Bright window from −5 to 2, widened by findStarRange_f if empty.
                return self.findStar_f(2, STAGE_2_MAGNITUDE_MIN, STAGE_2_MAGNITUDE_MAX);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                if (!answer.blocked()) {
                    // No star seen leads to STAGE_3_1, all seen to STAGE_3_2, and a mix to
                    // bisecting the bracket in STAGE_5_2.
                    if (self.answers.isNoneSeen()) {
                        self.stage = Stage.STAGE_3_1;
                    } else if (self.answers.isAllSeen()) {
                        self.stage = Stage.STAGE_3_2;
                    } else {
                        self.stage = Stage.STAGE_5_2;
                    }
                }
            }
        },
        STAGE_3_1 {
            @Override
            public StarWrapper getNextStar(StarChooser self) {
                // Keeps offering the brightest remaining star until one is seen.
                return self.star1_f();
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                // Blocked answers are not checked here; they leave the seen flags as they were, so
                // the stage stays put.
                if (!self.answers.isNoneSeen()) {
                    self.stage = Stage.STAGE_5_2;
                }
            }
        },
        STAGE_3_2 {
            private static final double STAGE_3_2_MAGNITUDE_MIN = +3.0;
            private static final double STAGE_3_2_MAGNITUDE_MAX = +4.0;

            @Override
            public StarWrapper getNextStar(StarChooser self) {
                return self.findStar_f(2, STAGE_3_2_MAGNITUDE_MIN, STAGE_3_2_MAGNITUDE_MAX);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                // With no blocked check, a blocked answer while everything is still seen also
                // moves on to STAGE_4.
                if (self.answers.isAllSeen()) {
                    self.stage = Stage.STAGE_4;
                } else {
                    self.stage = Stage.STAGE_5_2;
                }
            }
        },
        STAGE_4 {
            private static final double STAGE_4_MAGNITUDE_MIN = +4.2;
            private static final double STAGE_4_MAGNITUDE_MAX = +6.0;

            @Override
            public StarWrapper getNextStar(StarChooser self) {
                return self.findStar_f(2, STAGE_4_MAGNITUDE_MIN, STAGE_4_MAGNITUDE_MAX);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                if (!answer.blocked()) {
                    if (self.answers.isAllSeen()) {
                        self.stage = Stage.STAGE_5_1;
                    } else {
                        self.stage = Stage.STAGE_5_2;
                    }
                }
            }
        },
        STAGE_5_1 {
            private static final double STAGE_5_1_MAGNITUDE_MIN = +4.8;
            private static final double STAGE_5_1_MAGNITUDE_MAX = +6.0;

            @Override
            public StarWrapper getNextStar(StarChooser self) {
                // Starts no brighter than the faintest seen star, so each question tests a fainter
                // star.
                double magnitudeMin = Math.max(STAGE_5_1_MAGNITUDE_MIN, self.answers.getFaintestSeenMagnitude());
                return self.findStar_f(2, magnitudeMin, STAGE_5_1_MAGNITUDE_MAX);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                // Any answer, including a blocked one, hands over to the general stage.
                self.stage = Stage.STAGE_GENERAL;
            }
        },
        STAGE_5_2 {
            @Override
            public StarWrapper getNextStar(StarChooser self) {
                // Faintest seen 3.0 and brightest unseen 4.0 give midpoint 3.5 and a 3.4–3.6
                // window.
                double midpoint = (self.answers.getFaintestSeenMagnitude() + self.answers.getBrightestUnseenMagnitude()) / 2.0f;
                return self.findStar_f(2, midpoint - 0.1, midpoint + 0.1);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                self.stage = Stage.STAGE_GENERAL;
            }
        },
        STAGE_GENERAL {
            private static final double MIN_SEARCH_STANDARD_DEVIATION = 0.2;

            @Override
            public StarWrapper getNextStar(StarChooser self) {
                double nelm = self.answers.getEstimatedNELM();
                double uncertainty = self.answers.getUncertainty();
                // Combines the 0.2 floor with the fit uncertainty in quadrature; uncertainty 0.5
                // gives √(0.04 + 0.25) ≈ 0.54.
                double searchStandardDeviation = Math.sqrt(MIN_SEARCH_STANDARD_DEVIATION * MIN_SEARCH_STANDARD_DEVIATION + uncertainty * uncertainty);
                double diff = searchStandardDeviation * random.nextGaussian();
                // With at most one unseen answer the target shifts one deviation fainter to find
                // unseen stars; with more than 30 % unseen it shifts one deviation brighter.
                if (self.answers.getUnseenCount() <= 1) {
                    diff += searchStandardDeviation;
                } else {
                    double noFraction = ((double) self.answers.getUnseenCount()) / self.answers.getUnblockedCount();
                    if (noFraction > 0.3) {
                        diff -= searchStandardDeviation;
                    }
                }
                // The target magnitude is clamped to 0.5–5.17 before the ±0.1 window is built.
                double magnitude = Math.min(5.17, Math.max(0.5, nelm + diff));
                // After more than five unblocked answers, stars with search flag 1 also qualify.
                return self.findStar_f(self.answers.getUnblockedCount() > 5 ? 1 : 2, magnitude - 0.1, magnitude + 0.1);
            }

            @Override
            public void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer) {
                // An equality test, so the jump back to STAGE_4 fires only when the count matches
                // exactly.
                if (self.answers.getUnblockedCount() == self.jumpTo4Star) {
                    self.stage = Stage.STAGE_4;
                }
            }
        };

        public abstract StarWrapper getNextStar(StarChooser self);

        public abstract void changeStageOnAnswer(StarChooser self, int starId, VisibilityType answer);
    }
}
