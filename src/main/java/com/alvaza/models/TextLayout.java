/*
 * Holds text layout settings that are fixed at construction; a null padding becomes an empty Rect
 * and a null alignment becomes left.
 */
package com.alvaza.models;

import android.graphics.Rect;

/**
 * Where and how text is laid out: frame size, padding, font size, direction and alignment.
 */
public class TextLayout {

    public enum Alignment {
        left, center, right
    }

    private final int width;
    private final int height;
    private final Rect padding;
    private final int fontSize;
    private final boolean vertical;
    private final Alignment alignment;

    public TextLayout(int width, int height, Rect padding, int fontSize, boolean vertical, Alignment alignment) {
        this.width = width;
        this.height = height;
        // Copied, so changes to the caller's Rect after construction do not reach the layout.
        this.padding = padding == null ? new Rect() : new Rect(padding);
        this.fontSize = fontSize;
        this.vertical = vertical;
        this.alignment = alignment == null ? Alignment.left : alignment;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the stored Rect itself, so a caller that changes it changes this layout's padding.
     */
    public Rect getPadding() {
        return padding;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
