/*
 * Holds one ValueAnimator at a time: prepare builds it and start runs it. The two listeners are
 * looked up on each frame and at the end, so they can be set before or after prepare. start needs
 * a prepare first, because the animator is null until then.
 */
package com.dordavia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Runs a value from one number to another over a time, telling each step and the end.
 */
class FadeAnimator {

    interface FadeUpdateListener {
        void onUpdate(float value);
    }

    interface FadeEndListener {
        void onEnd(Animator animation);
    }

    private ValueAnimator animator;
    private FadeUpdateListener updateListener;
    private FadeEndListener endListener;

    void prepare(float from, float to, int durationMs) {
        if (animator != null) {
            // A second prepare cancels the previous run first; the cancel also fires
            // onAnimationEnd, so the end listener hears about the replaced run.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> {
            if (updateListener != null) {
                // ofFloat makes every animated value a Float, so this cast holds.
                updateListener.onUpdate((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onEnd(animation);
                }
            }
        });
    }

    void setOnUpdateListener(FadeUpdateListener listener) {
        updateListener = listener;
    }

    void setOnEndListener(FadeEndListener listener) {
        endListener = listener;
    }

    void start() {
        animator.start();
    }
}
