/*
 * Builds two effects for every 500-unit step between start and end, each multiplied by 1000 and
 * truncated, both over the first half of the step. The first has type code 65551 and timing (250,
 * 0); the second is a decelerating MOVE that shrinks the unit rect to two thirds about its centre.
 * Unlike the move provider, there is no static effect covering the whole span. The scale uses the
 * shared static EffectTransform.matrix, reset each iteration.
 */
package com.alvaza.utils.aefragment;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ZoomEffectProvider implements EffectTransform.EffectProvider {
    private int step = 500;

    public ZoomEffectProvider() {}

    @Override
    public List<AnimationEffects> createEffects(float start, float end, EffectResourceStore resourceStore) {
        RectF src, target;
        List<AnimationEffects> array = new ArrayList<>();
        // For example, start 0 and end 1.2 give steps at 0, 500 and 1000, with the last pair
        // ending at 1200 instead of 1250.
        for (int i = (int) (start * 1000), size = (int) (end * 1000); i < size; i += step) {
            AnimationEffects efBlend = new AnimationEffects(65551, i,
                    Math.min(size, i + step / 2));
            efBlend.setTiming(step / 2, 0);
            array.add(efBlend);
            AnimationEffects zoomEffect = new AnimationEffects(step/2, VisualM.AnimationType.MOVE, i, Math.min(size, i + step / 2));
            zoomEffect.setInterpolation(VisualM.AnimationType.MOVE, VisualM.Interpolator2.DECELERATE);
            src = new RectF(0, 0, 1, 1);
            float factor = 0.666f;
            target = new RectF(src);
            EffectTransform.matrix.reset();
            EffectTransform.matrix.setScale(factor, factor, 0.5f, 0.5f);
            EffectTransform.matrix.mapRect(target, src);
            zoomEffect.setRects(src, target);
            array.add(zoomEffect);
        }
        return array;
    }
}
