package com.dordavia.demo.editpicture.model;

import android.graphics.RectF;

/**
 * A text put on the edited picture: its words, colour, where it shows and its angle.
 */
public class SubtitleInfo {

    private String text;
    private int color;
    private RectF showRect;
    private float angle;

    public SubtitleInfo(String text, int color, RectF showRect, float angle) {
        this.text = text;
        this.color = color;
        this.showRect = new RectF(showRect);
        this.angle = angle;
    }

    public SubtitleInfo(SubtitleInfo other) {
        this(other.text, other.color, other.showRect, other.angle);
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getAngle() {
        return angle;
    }
}
