package com.fennevio.welovestars.source;

import android.graphics.Bitmap;

/**
 * A flat source from a vertical corner to a horizontal corner around a position.
 */

public interface ImageSource extends PositionSource {

    /**
     * Returns the face of the original object.
     */
    Bitmap getImage();

    /**
     * The vertical corner the source starts at when mapped to screen space ((1,0, 0), (0, 1, 0),
     * or (0, 0, 1)).
     * <p>
     * Note that the vertical corner and horizontal corner must be perpendicular, i.e. be separated
     * by 90 degrees.
     */
    float[] getVerticalCorner();

    /**
     * The horizontal corner the source ends at when mapped to screen space ((1,0, 0), (0, 1, 0),
     * or (0, 0, 1)).
     * <p>
     * Note that the vertical corner and horizontal corner must be perpendicular, i.e. be separated
     * by 90 degrees.
     */
    float[] getHorizontalCorner();

    /**
     * Whether the transparent portion of the image should be blended.
     */
    boolean requiresBlending();
}
