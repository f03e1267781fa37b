package com.dordavia.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;

/**
 * Geometry of a clip on the canvas: where it shows, and moving a keyframe of its animation.
 */
public class AnimationMathUtils {

    /** Where the media shows on a w × h canvas, 0..1 of it; empty when it has no place yet. */
    public static RectF getShowRect(MediaObject media, int w, int h) {
        RectF show = media.getShowRectF();
        return show == null ? new RectF() : new RectF(show);
    }

    /**
     * Moves a keyframe's corners by (offX, offY) px, scales them by sizeRatio and turns them by
     * angle degrees about their new centre, on a w × h canvas (corners in 0..1). Returns the
     * frame's new angle (its own itemAngle plus angle).
     */
    public static float transformFrame(int index, AnimationObject frame, int offX, int offY, int w, int h,
                                       float angle, float itemAngle, float sizeRatio) {
        PointF[] corners = {frame.getLt(), frame.getRt(), frame.getRb(), frame.getLb()};
        float cx = (frame.getLt().x + frame.getRb().x) / 2 * w + offX;
        float cy = (frame.getLt().y + frame.getRb().y) / 2 * h + offY;
        Matrix matrix = new Matrix();
        matrix.setTranslate(offX, offY);
        matrix.postScale(sizeRatio, sizeRatio, cx, cy);
        matrix.postRotate(angle, cx, cy);
        for (PointF corner : corners) {
            float[] p = {corner.x * w, corner.y * h};
            matrix.mapPoints(p);
            corner.set(p[0] / w, p[1] / h);
        }
        return itemAngle + angle;
    }
}
