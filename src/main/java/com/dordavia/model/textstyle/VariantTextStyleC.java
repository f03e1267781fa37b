package com.dordavia.model.textstyle;

import com.alvaza.models.CanvasObject;

/**
 * Shadowed: the text in its colour over a soft grey shadow.
 */
public class VariantTextStyleC extends TextStyle {

    public VariantTextStyleC(TextStyleConfig config) {
        super(config);
    }

    @Override
    protected void drawText(CanvasObject canvas, float x, float y) {
        float size = paint.getTextSize();
        paint.setShadowLayer(size / 10, size / 20, size / 20, 0x80000000);
        super.drawText(canvas, x, y);
    }
}
