/*
 * Builds a move animation for the span from start to end. It adds one static effect over the whole
 * span, then, every 500 units, a MOVE effect lasting half a step that shrinks the full unit rect
 * to two thirds about its centre. Start and end are multiplied by 1000 and truncated to int. The
 * scale is computed on the shared static EffectTransform.matrix, which each iteration resets
 * before use.
 */
package com.alvaza.utils.aefragment;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class MoveEffectProvider implements EffectTransform.EffectProvider {
    private int step = 500;

    public MoveEffectProvider() {}

    @Override
    public List<AnimationEffects> createEffects(float start, float end, EffectResourceStore resourceStore) {
        int from, to;
        RectF src, target;
        List<AnimationEffects> array = new ArrayList<>();
        from = (int) (start * 1000);
        to = (int) (end * 1000);
        array.add(new AnimationEffects(VisualM.AnimationType.STATIC, from, to));
        // For example, start 1.0 and end 2.2 give moves beginning at 1000, 1500 and 2000, with the
        // last one cut short to end at 2200.
        for (int i = from ; i < to; i += step) {
            AnimationEffects moveEffect = new AnimationEffects(step/2,VisualM.AnimationType.MOVE, i, Math.min(to, i + step / 2));
            src = new RectF(0, 0, 1, 1);
            float factor = 0.666f;
            target = new RectF(src);
            EffectTransform.matrix.reset();
            // Scaling by 0.666 about (0.5, 0.5) maps (0, 0, 1, 1) to about (0.167, 0.167, 0.833,
            // 0.833).
            EffectTransform.matrix.setScale(factor,factor, 0.5f, 0.5f);
            EffectTransform.matrix.mapRect(target, src);
            moveEffect.setRects(src, target);
            moveEffect.setTiming(0, step / 2);
            moveEffect.setCurve(100, 100, 20);
            array.add(moveEffect);
        }

        return array;
    }
}
