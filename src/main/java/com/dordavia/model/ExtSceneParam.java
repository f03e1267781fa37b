package com.dordavia.model;

import android.graphics.RectF;

/**
 * A scene's background (kept as the scene's tag): its colour, or a picture (bgPath) blurred by
 * bgBlur (-1 for no blurred background), the media's angle and where the media shows in the frame.
 */
public class ExtSceneParam {

    private int color;
    private float bgBlur = -1f;
    private String bgPath;
    private int angle;
    private RectF mediaShowRectF;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getBgBlur() {
        return bgBlur;
    }

    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public RectF getMediaShowRectF() {
        return mediaShowRectF;
    }

    public void setMediaShowRectF(RectF rect) {
        mediaShowRectF = rect == null ? null : new RectF(rect);
    }
}
