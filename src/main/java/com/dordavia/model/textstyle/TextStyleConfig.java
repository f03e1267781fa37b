package com.dordavia.model.textstyle;

import android.graphics.Rect;

import com.alvaza.models.TextLayout;

/**
 * A text look's box (width x height, padding inside it), its sample text, colour and alignment.
 */
public class TextStyleConfig {

    final int width;
    final int height;
    final Rect padding;
    final String text;
    final int color;
    final TextLayout.Alignment alignment;

    public TextStyleConfig(int width, int height, Rect padding, String text, int color, TextLayout.Alignment alignment) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.text = text;
        this.color = color;
        this.alignment = alignment;
    }
}
