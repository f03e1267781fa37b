/*
 * Draws the text slanted; the skew is set only after draw has fitted the text, so the fit ignores
 * the slant.
 */
package com.dordavia.model.textstyle;

import com.alvaza.models.CanvasObject;

/**
 * Slanted.
 */
public class VariantTextStyleE extends TextStyle {

    public VariantTextStyleE(TextStyleConfig config) {
        super(config);
    }

    @Override
    protected void drawText(CanvasObject canvas, float x, float y) {
        paint.setTextSkewX(-0.25f);
        super.drawText(canvas, x, y);
    }
}
