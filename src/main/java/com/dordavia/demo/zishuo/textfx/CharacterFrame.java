/*
 * Holds the layout of one text line, a box of width by height with padding and alignment plus a
 * placement matrix that callers set and read, and draws the line's TextNode into that box. draw
 * sizes the text to the box's inner height, shrinks it to fit the inner width, aligns it, then
 * paints an optional outline before the fill.
 */
package com.dordavia.demo.zishuo.textfx;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dordavia.demo.zishuo.TextNode;

/**
 * One line of text laid out in a box (width x height less its padding, aligned left, centred or
 * right) with the matrix that places it; draws the line's text in its look.
 */
class CharacterFrame {

    private final int width;
    private final int height;
    private final Rect padding;
    private final TextLayout.Alignment alignment;
    private final TextNode textNode;
    private Matrix matrix;
    /**
     * Every draw call shares this paint, so a typeface set for one font path stays on it until
     * another font path replaces it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CharacterFrame(int width, int height, Rect padding, TextLayout.Alignment alignment, TextNode textNode) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.alignment = alignment;
        this.textNode = textNode;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    Rect getPadding() {
        return padding;
    }

    TextLayout.Alignment getAlignment() {
        return alignment;
    }

    TextNode getTextNode() {
        return textNode;
    }

    Matrix getMatrix() {
        return matrix;
    }

    void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Draws the text with the box's top left at (originX, originY), sized to fill the box's height
     * and shrunk to fit its width.
     */
    void draw(CanvasObject canvas, float originX, float originY) {
        String text = textNode.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int boxW = width - padding.left - padding.right;
        int boxH = height - padding.top - padding.bottom;
        if (!TextUtils.isEmpty(textNode.getFontPath())) {
            paint.setTypeface(Typeface.createFromFile(textNode.getFontPath()));
        }
        // The size starts at the inner height in pixels and shrinks in proportion. With boxH 100,
        // boxW 200 and a text measuring 400, the size becomes 100 * 200 / 400 = 50, so the text
        // then measures about 200.
        paint.setTextSize(boxH);
        float textW = paint.measureText(text);
        if (textW > boxW && textW > 0) {
            paint.setTextSize(boxH * boxW / textW);
            textW = paint.measureText(text);
        }
        float x = originX + padding.left;
        if (alignment == TextLayout.Alignment.center) {
            x += (boxW - textW) / 2;
        } else if (alignment == TextLayout.Alignment.right) {
            x += boxW - textW;
        }
        // The baseline is raised by the font's descent so descenders end on the inner box's bottom
        // edge.
        float y = originY + padding.top + boxH - paint.getFontMetrics().descent;
        if (textNode.getStrokeWidth() > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the glyph outline, so doubling the width and drawing the fill
            // over it afterwards leaves strokeWidth showing outside the letters.
            paint.setStrokeWidth(textNode.getStrokeWidth() * 2);
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
            paint.setColor(Color.parseColor(textNode.getStrokeColor()));
            canvas.drawText(text, x, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(textNode.getTextColor()));
        canvas.drawText(text, x, y, paint);
    }
}
