/*
 * Draws one node's text as a vertical column centred in the view, one character per line. It
 * reveals the column from top to bottom by moving a clip's bottom edge down with progress. Layout,
 * the character split and paint setup run only when the active node changes; other frames only
 * recompute progress. An empty node falls back to the nearest earlier non-empty text, shown fully.
 * A stroke paint draws an outline over each character when the node's stroke width is nonzero.
 */
package com.dordavia.demo.zishuo.textfx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvaza.models.CanvasObject;
import com.dordavia.R;
import com.dordavia.demo.zishuo.TextNode;

import java.util.ArrayList;

public class VerticalTextEffect extends BaseTextEffect {
    private float startY;
    /**
     * descent minus ascent of the paint's font, measured once in the constructor with the paint's
     * initial typeface and used as the spacing between characters.
     */
    private float lineHeight = 0;
    private float centerX;
    /**
     * Column width, taken from the same dimension as the text size; it sets the clip's horizontal
     * extent.
     */
    private float charWidth2 = 0;
    private String currentText;
    private TextNode currentNode;
    private ArrayList<String> chars = new ArrayList<String>();
    private float progress;
    private float clipRight;
    private float clipBottom;
    private Paint strokePaint;

    public VerticalTextEffect(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
        paint.setTextAlign(Paint.Align.CENTER);
        strokePaint = new Paint();
        strokePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
        strokePaint.setTextAlign(Paint.Align.CENTER);
        lineHeight = (paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent);
        charWidth2 = context.getResources().getDimension(R.dimen.text_size_18);
    }

    /**
     * Fills chars with one single-char string per char of text; empty or null text leaves the list
     * empty.
     */
    private void splitChars(String text) {
        chars.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int j = 0; j < text.length(); j++) {
            chars.add(text.substring(j, j + 1));
        }
    }

    @Override
    public void draw(CanvasObject view, float timeStamp) {
        currentIndex = 0;
        while (currentIndex < nodes.size()) {
            if (timeStamp >= nodes.get(currentIndex).getBegin() && timeStamp < nodes.get(currentIndex).getEnd()) {
                break;
            }
            currentIndex++;
        }
        if (currentIndex >= nodes.size())
            return;
        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            currentNode = nodes.get(currentIndex);
            // Progress is computed before the empty check below, which overrides it with 1.
            if (currentNode.getAnimDuration() <= 0 || currentNode.getAnimDuration() > currentNode.getEnd() - currentNode.getBegin()) {
                progress = (timeStamp - currentNode.getBegin()) / (currentNode.getEnd() - currentNode.getBegin());
            } else {
                progress = (timeStamp - currentNode.getBegin()) / currentNode.getAnimDuration();
                if (progress > 1) {
                    progress = 1;
                }
            }
            currentText = currentNode.getText();
            if (TextUtils.isEmpty(currentText)) {
                // Walk back to the nearest earlier node that has text
                while (true) {
                    // Forced to 1 on each pass. The walk stops at index 0 even if that node's text
                    // is also empty.
                    progress = 1;
                    if (currentIndex <= 0) {
                        break;
                    }
                    if (TextUtils.isEmpty(currentText)) {
                        currentText = nodes.get(--currentIndex).getText();
                    } else {
                        break;
                    }
                }
                currentNode = nodes.get(currentIndex);
            }
            centerX = view.getWidth() / 2;
            // For example, with view height 1280, lineHeight 50 and 4 characters, startY is (1280
            // - 200) / 2 = 540 and clipBottom is 740.
            startY = (view.getHeight() - lineHeight * currentText.length()) / 2;
            // With centerX at half the width, the clip spans charWidth2 centred on the column.
            clipRight = (view.getWidth() + charWidth2) / 2;
            clipBottom = (view.getHeight() + lineHeight * currentText.length()) / 2;
            splitChars(currentText);
            if (!TextUtils.isEmpty(currentNode.getFontPath())) {
                paint.setTypeface(Typeface.createFromFile(currentNode.getFontPath()));
            } else {
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
            paint.setColor(Color.parseColor(currentNode.getTextColor()));
            paint.setShadowLayer(5.0F * currentNode.getShadowSize(), 3,
                    3, Color.parseColor(currentNode.getStrokeColor()));
            if (currentNode.getStrokeWidth() != 0) {
                strokePaint.reset();
                strokePaint.setAntiAlias(true);
                strokePaint.setTypeface(paint.getTypeface());
                strokePaint.setFlags(paint.getFlags());
                strokePaint.setAlpha(paint.getAlpha());
                strokePaint.setTextSize(paint.getTextSize());
                strokePaint.setTextAlign(Paint.Align.CENTER);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.parseColor(currentNode.getStrokeColor()));
                strokePaint.setStrokeWidth(currentNode.getStrokeWidth() * 2.0F);
            }
        } else {
            // Later frames of an empty node stay fully revealed.
            if (TextUtils.isEmpty(nodes.get(currentIndex).getText())) {
                progress = 1;
            } else {
                if (currentNode.getAnimDuration() <= 0 || currentNode.getAnimDuration() > currentNode.getEnd() - currentNode.getBegin()) {
                    progress = (timeStamp - currentNode.getBegin()) / (currentNode.getEnd() - currentNode.getBegin());
                } else {
                    progress = (timeStamp - currentNode.getBegin()) / currentNode.getAnimDuration();
                    if (progress > 1) {
                        progress = 1;
                    }
                }
            }
        }
        view.lockDrawText();
        // The bottom edge moves from the column top to clipBottom as progress goes from 0 to 1.
        view.clipRect(centerX - charWidth2 / 2, startY + paint.getFontMetricsInt().ascent,
                clipRight, startY + paint.getFontMetricsInt().ascent
                        + (clipBottom - startY - paint.getFontMetricsInt().ascent) * progress);
        // Each character is centred at centerX by Align.CENTER, with its baseline lineHeight below
        // the previous one; in the example above the baselines are 540, 590, 640 and 690.
        for (int index = 0; index < chars.size(); index++) {
            view.drawText(chars.get(index), centerX, startY + lineHeight * index, paint);
            // The outline is drawn after the fill, so it sits on top of each character.
            if (currentNode.getStrokeWidth() != 0) {
                view.drawText(chars.get(index), centerX, startY + lineHeight * index, strokePaint);
            }
        }
        view.unLockDrawText();
    }
}
