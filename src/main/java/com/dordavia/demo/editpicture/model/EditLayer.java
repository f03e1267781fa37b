package com.dordavia.demo.editpicture.model;

import android.graphics.RectF;

/**
 * A picture (sticker, overlay) laid on the edited picture: its file, where it shows and its angle.
 */
public class EditLayer implements Cloneable {

    private String path;
    private RectF showRect = new RectF();
    private float angle;

    public EditLayer(String path, RectF showRect, float angle) {
        this.path = path;
        this.showRect = new RectF(showRect);
        this.angle = angle;
    }

    public String getPath() {
        return path;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public EditLayer clone() {
        return new EditLayer(path, showRect, angle);
    }
}
