/*
 * Shows one node's text centred in the view and reveals it from left to right by widening a clip
 * as progress goes from 0 to 1. Typeface, colours, shadow, stroke, text measurement and clip
 * bounds are set only when the active node changes; later frames only recompute progress. An empty
 * node shows the nearest earlier non-empty text, fully revealed, with that node's styling. A
 * second paint draws an outline over the text when the node's stroke width is nonzero.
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

public class TextRevealEffect extends BaseTextEffect {
    private String currentText;
    private TextNode currentNode;
    private float progress;
    private float textX;
    private float textY;
    private float clipRight;
    private float clipBottom;
    private Paint strokePaint;

    public TextRevealEffect(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
        strokePaint = new Paint();
        strokePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
    }

    @Override
    public void draw(CanvasObject view, float timeStamp) {
        currentIndex = 0;
        while (currentIndex < nodes.size()) {
            // Linear search for the node whose begin ≤ timeStamp < end; nothing is drawn when none
            // matches.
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
            currentText = currentNode.getText();
            // Walks back to the nearest non-empty text. lastIndex keeps the original index, so
            // later frames of this node take the else branch and hold progress at 1.
            if (TextUtils.isEmpty(currentText) && currentIndex != 0) {
                while (currentIndex > 0 && TextUtils.isEmpty(currentText)) {
                    currentText = nodes.get(--currentIndex).getText();
                }
                progress = 1;
                currentNode = nodes.get(currentIndex);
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
            if (!TextUtils.isEmpty(currentNode.getFontPath())) {
                paint.setTypeface(Typeface.createFromFile(currentNode.getFontPath()));
            } else {
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
            paint.setColor(Color.parseColor(currentNode.getTextColor()));
            // The shadow blur radius is five times the node's shadowSize, offset 3 pixels right
            // and down, using the stroke colour.
            paint.setShadowLayer(currentNode.getShadowSize() * 5,
                    3, 3, Color.parseColor(currentNode.getStrokeColor()));
            if (currentNode.getStrokeWidth() != 0) {
                // strokePaint is rebuilt from paint's typeface, flags, alpha and size, so the
                // outline lines up with the filled text. Its stroke width is twice the node's
                // value.
                strokePaint.reset();
                strokePaint.setAntiAlias(true);
                strokePaint.setTypeface(paint.getTypeface());
                strokePaint.setFlags(paint.getFlags());
                strokePaint.setAlpha(paint.getAlpha());
                strokePaint.setTextSize(paint.getTextSize());
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.parseColor(currentNode.getStrokeColor()));
                strokePaint.setStrokeWidth(currentNode.getStrokeWidth() * 2);
            }
            paint.getTextBounds(currentText, 0, currentText.length(), bounds);
            float width = paint.measureText(currentText);
            textX = (view.getWidth() - width) / 2;
            // textY is the baseline passed to drawText, and the clip's top adds the font ascent,
            // which is negative, to reach above it.
            textY = (view.getHeight() - bounds.height()) / 2;
            // The clip's right edge moves from textX to clipRight with progress. A 720-wide view
            // with 300-wide text gives textX 210 and clipRight 510.
            clipRight = (view.getWidth() + width) / 2;
            // Together with textY, this gives a clip box of the text's bounds height, centred in
            // the view.
            clipBottom = (view.getHeight() + bounds.height()) / 2;
        } else {
            // Later frames of an empty node keep the text fully revealed.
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
        // For example, with textX 210, clipRight 510 and progress 0.5, the visible right edge is
        // 210 + 300 × 0.5 = 360.
        view.clipRect(textX, textY + paint.getFontMetricsInt().ascent, textX + (clipRight - textX) * progress, clipBottom);
        view.drawText(currentText, textX, textY, paint);
        if (currentNode.getStrokeWidth() != 0) {
            view.drawText(currentText, textX, textY, strokePaint);
        }
        view.unLockDrawText();
    }
}
