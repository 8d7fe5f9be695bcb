/*
 * Maps integer visibility codes to observation outcomes, each with an XML name and two string
 * resource ids, a short reason and a longer description. The three predicates classify an outcome
 * by thresholds on its code, and getVisibilityType maps a code back to its constant.
 */
package de.zendemex.wls.starselect;

import com.fennevio.welovestars.R;

public enum VisibilityType {
    VISIBLE_VERY_GOOD(3, "found", R.string.wls_visiblity_found_reason_found, R.string.wls_star_visible_visible),
    VISIBLE_BARELY_VISIBLE_LIMITING_RANGE(2, "barelyVisible", R.string.wls_visiblity_found_reason_barely_visible, R.string.wls_star_visible_barely_visible),
    NOT_VISIBLE_OBJECT(-8, "obstruction", R.string.wls_visiblity_not_found_reason_obstruction, R.string.wls_star_not_visible_object),
    NOT_VISIBLE_CLOUDY_OR_FOGY(-9, "weather", R.string.wls_visiblity_not_found_reason_weather, R.string.wls_star_not_visible_weather),
    NOT_VISIBLE_NOT_SURE(0, "unsure", R.string.wls_visiblity_not_found_reason_unsure, R.string.wls_star_not_visible_unsure),
    NOT_VISIBLE_UNSURE_LIMITING_RANGE(1, "averted", R.string.wls_visiblity_not_found_reason_barely_visible, R.string.wls_star_not_visible_barely_visible),
    NOT_VISIBLE_NOT_VISIBLE(-1, "notVisible", R.string.wls_visiblity_not_found_reason_not_visible, R.string.wls_star_not_visible_invisible),
    /**
     * The -100 entry has no XML name and -1 for both resource ids, and blocked() treats it as
     * blocked.
     */
    NOT_IN_GOOGLE_SKY_MAP(-100, null, -1, -1);

    public final int visibility;
    public final String xmlName;
    public final int stringId;
    public final int stringLongId;

    private VisibilityType(int visibility, String xmlName, int stringId, int stringLongId) {
        this.visibility = visibility;
        this.xmlName = xmlName;
        this.stringId = stringId;
        this.stringLongId = stringLongId;
    }

    public boolean visible(){
        // Codes 2 and 3 pass; the "averted" entry (1) is seen, but not visible.
        return visibility >= 2;
    }

    public boolean seen(){
        // Code 1 passes here, but unsure (0) and all negative codes fail.
        return visibility >= 1;
    }

    public boolean blocked(){
        // Only -8, -9 and -100 pass; the plain not-visible code -1 does not.
        return visibility < -1;
    }

    /**
     * Scans the constants in declaration order; the codes are distinct, so at most one matches,
     * and a code such as 4 throws.
     */
    static VisibilityType getVisibilityType(int visibility){
        for (VisibilityType v : VisibilityType.values()) {
            if (v.visibility == visibility) {
                return v;
            }
        }
        throw new IllegalArgumentException("No VisibilityType type for "+visibility+" found.");
    }
}
