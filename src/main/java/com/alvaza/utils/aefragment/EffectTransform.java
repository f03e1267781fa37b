package com.alvaza.utils.aefragment;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;

import java.util.List;

/**
 * Whole-frame effects made of timed animation steps.
 */
class EffectTransform {
    /**
     * Scratch matrix of the providers (used on the build thread only).
     */
    static final Matrix matrix = new Matrix();

    interface EffectProvider {
        List<AnimationEffects> createEffects(float start, float end, EffectResourceStore resourceStore);
    }
}
