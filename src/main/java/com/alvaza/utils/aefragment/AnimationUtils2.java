/*
 * Turns a media's key-frame groups into one linear move on a visual. apply takes the first valid
 * group whose first frame matches the wanted placement kind: by rectangle for simple, by points
 * for screen. It moves the visual from that group's first-frame centre to its last-frame centre;
 * only those two frames of that one group count.
 */
package com.alvaza.utils.aefragment;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.Animation;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * Moves a built visual by the media's key frames: "simple" animations place the media by
 * rectangle, "screen" animations by corner points. Positions are relative (0..1).
 */
class AnimationUtils2 {

    static void applySimpleAnimation(MediaObject media, VisualM visual, int durationMs) {
        applySimpleAnimation(media, visual, false, durationMs);
    }

    static void applySimpleAnimation(MediaObject media, VisualM visual, boolean inGroup, int durationMs) {
        apply(media, visual, true, durationMs);
    }

    static void applyScreenAnimation(MediaObject media, MGroup group, boolean inGroup, int durationMs) {
        apply(media, group, false, durationMs);
    }

    private static void apply(MediaObject media, VisualM visual, boolean byRect, int durationMs) {
        // Nothing is applied to a missing visual or a non-positive duration.
        if (visual == null || durationMs <= 0) {
            return;
        }
        // The centres are taken against a 1x1 rectangle, to match the relative positions.
        Rect unit = new Rect(0, 0, 1, 1);
        for (AnimationGroup group : media.getAnimGroupList()) {
            if (!group.isValid()) {
                continue;
            }
            List<AnimationObject> frames = group.getAnimationObjectList();
            // The placement kind is read from the group's first frame only.
            if (frames.get(0).isShowByRectF() != byRect) {
                continue;
            }
            PointF from = FilterFactory.center(frames.get(0), unit);
            PointF to = FilterFactory.center(frames.get(frames.size() - 1), unit);
            visual.setAnimation(VisualM.AnimationType.MOVE, new Animation(VisualM.Interpolator2.LINER, from, to));
            // The method returns after the first match, so each call sets at most one MOVE
            // animation.
            return;
        }
    }
}
