package com.dordavia.transition;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SceneAnimator's geometry: the scene's frame for an aspect ratio, unit rects mapped into it,
 * slot lengths in whole frames, and the two special layouts (the closing item, a portrait video).
 */
class SceneAnimationHelper {

    /** Frames per second that slot lengths are counted in. */
    private static final int FRAME_RATE = 30;
    /** Seconds of the closing item's fade-out. */
    private static final float FADE_OUT = 0.5f;

    /**
     * A frame of the given aspect ratio (width / height), one unit high.
     */
    static RectF getSceneRect(float ratio) {
        return new RectF(0, 0, ratio > 0 ? ratio : 1, 1);
    }

    /**
     * A unit rect ((0,0,1,1) fills the frame) in the scene's coordinates.
     */
    static RectF mapToScene(RectF scene, RectF rect) {
        float w = scene.width();
        float h = scene.height();
        return new RectF(scene.left + rect.left * w, scene.top + rect.top * h,
                scene.left + rect.right * w, scene.top + rect.bottom * h);
    }

    /**
     * The length from start to end in whole frames (at least one).
     */
    static float fixDuration(float start, float end) {
        int frames = Math.max(1, Math.round((end - start) * FRAME_RATE));
        return (float) frames / FRAME_RATE;
    }

    /**
     * The closing item fills the frame, zooms in slowly and fades out over its last half second.
     */
    static void applyEndingAnimation(MediaObject media, RectF scene, float duration) {
        List<AnimationObject> list = new ArrayList<>();
        float fadeStart = Math.max(0, duration - FADE_OUT);
        list.add(keyframe(media, scene, 0, new RectF(0, 0, 1, 1), 1));
        list.add(keyframe(media, scene, fadeStart, zoomed(fadeStart / duration), 1));
        list.add(keyframe(media, scene, duration, zoomed(1), 0));
        media.setAnimationList_2(list);
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
    }

    /**
     * A portrait video in a wider frame is shown whole, centred, at the frame's height.
     */
    static void applyPortraitVideo(MediaObject media, float ratio) {
        float videoRatio = media.getHeight() == 0 ? 1 : (float) media.getWidth() / media.getHeight();
        float frameRatio = ratio > 0 ? ratio : 1;
        float w = Math.min(1, videoRatio / frameRatio);
        media.setShowRectF(new RectF((1 - w) / 2, 0, (1 + w) / 2, 1));
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
    }

    /** The full frame grown by up to 10% about its centre. */
    private static RectF zoomed(float progress) {
        float d = 0.05f * progress;
        return new RectF(-d, -d, 1 + d, 1 + d);
    }

    private static AnimationObject keyframe(MediaObject media, RectF scene, float time, RectF rect, float alpha) {
        AnimationObject frame = new AnimationObject(time);
        frame.setRectPosition(rect);
        Rect clip = new Rect();
        MiscUtils.fixClipRect(mapToScene(scene, rect), media.getWidth(), media.getHeight(), clip);
        frame.setClipRect(clip);
        frame.setAlpha(alpha);
        return frame;
    }
}
