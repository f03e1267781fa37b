/*
 * Draws the text twice at one spot: first a white stroke, then the filled text in the configured
 * colour on top.
 */
package com.dordavia.model.textstyle;

import android.graphics.Color;
import android.graphics.Paint;

import com.alvaza.models.CanvasObject;

/**
 * Outlined: a white outline under the text in its colour.
 */
public class VariantTextStyleB extends TextStyle {

    public VariantTextStyleB(TextStyleConfig config) {
        super(config);
    }

    @Override
    protected void drawText(CanvasObject canvas, float x, float y) {
        paint.setStyle(Paint.Style.STROKE);
        // The outline follows the fitted size: 40 px text gets a 5 px stroke.
        paint.setStrokeWidth(paint.getTextSize() / 8);
        paint.setColor(Color.WHITE);
        canvas.drawText(config.text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        super.drawText(canvas, x, y);
    }
}
