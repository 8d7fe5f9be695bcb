/*
 * Text label placed at a location and drawn in a colour, both fixed by AbstractSource; the text
 * and font size can be changed afterwards, while the offset stays as constructed.
 */
package com.fennevio.welovestars.source.impl;

import com.fennevio.welovestars.source.TextSource;
import com.fennevio.welovestars.units.GeocentricCoordinates;

/**
 * A text label at a given location.
 */

public class TextSourceImpl extends AbstractSource implements TextSource {

    /**
     * Not final, because setText replaces it after construction.
     */
    private String label;
    private final float offset;
    /**
     * Not final, because setFontSize replaces it after construction.
     */
    private int fontSize;

    public TextSourceImpl(GeocentricCoordinates coords, String label, int color, float offset, int fontSize) {
        super(coords, color);
        this.label = label;
        this.offset = offset;
        this.fontSize = fontSize;
    }

    @Override
    public String getText() {
        return label;
    }

    @Override
    public void setText(String text) {
        label = text;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(int size) {
        fontSize = size;
    }

    @Override
    public float getOffset() {
        // Fixed at construction; both layers shown pass 0.02.
        return offset;
    }
}
