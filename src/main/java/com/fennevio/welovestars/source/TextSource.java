package com.fennevio.welovestars.source;

/**
 * A text label placed in a given Geocentric location, of a given color and size.
 */

public interface TextSource extends Colorable, PositionSource {

    String getText();

    void setText(String text);

    int getFontSize();

    void setFontSize(int size);

    /**
     * In pixels, the number of pixels to offset the text's upper left corner from the label's
     * Geocentric anchor. Useful for positioning text next to a "hotspot" icon.
     */
    float getOffset();
}
