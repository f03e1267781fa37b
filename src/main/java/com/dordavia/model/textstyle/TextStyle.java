package com.dordavia.model.textstyle;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;

/**
 * A caption look: draws its text in its box, aligned as configured. Subclasses set the paint up
 * and may draw more than one pass (outline, shadow).
 */
public abstract class TextStyle {

    protected final TextStyleConfig config;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected TextStyle(TextStyleConfig config) {
        this.config = config;
    }

    /** Draws the text at fontSize px, shrunk to fit the box's width. */
    public void draw(CanvasObject canvas, float fontSize) {
        // The typeface a style sets up is kept, so the text is measured in the face it is drawn in.
        Typeface typeface = paint.getTypeface();
        paint.reset();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        int boxW = config.width - config.padding.left - config.padding.right;
        float textW = paint.measureText(config.text);
        if (textW > boxW && textW > 0) {
            paint.setTextSize(fontSize * boxW / textW);
            textW = paint.measureText(config.text);
        }
        float x = config.padding.left;
        if (config.alignment == TextLayout.Alignment.center) {
            x += (boxW - textW) / 2;
        } else if (config.alignment == TextLayout.Alignment.right) {
            x += boxW - textW;
        }
        float y = config.height - config.padding.bottom - paint.getFontMetrics().descent;
        drawText(canvas, x, y);
    }

    /** Draws config.text at (x, baseline y) with paint sized. */
    protected void drawText(CanvasObject canvas, float x, float y) {
        paint.setColor(config.color);
        canvas.drawText(config.text, x, y, paint);
    }
}
