/*
 * Draws the text bold and underlined in the configured colour.
 */
package com.dordavia.model.textstyle;

import android.graphics.Typeface;

import com.alvaza.models.CanvasObject;

/**
 * Bold and underlined.
 */
public class VariantTextStyleD extends TextStyle {

    public VariantTextStyleD(TextStyleConfig config) {
        super(config);
        // Set here so draw keeps this face when measuring, and the fit to the box uses the bold
        // width.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void drawText(CanvasObject canvas, float x, float y) {
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setUnderlineText(true);
        super.drawText(canvas, x, y);
    }
}
