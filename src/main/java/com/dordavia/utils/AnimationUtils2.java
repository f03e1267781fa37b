/*
 * Fades a play icon from opaque to invisible over FADE_MS and leaves it hidden; the other two
 * methods only forward to startPlayAnimation.
 */
package com.dordavia.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The play icon over a preview: once playback starts it fades out.
 */
public class AnimationUtils2 {

    private static final int FADE_MS = 800;

    public static void startPlayAnimation(Context context, ImageView icon) {
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(FADE_MS);
        // Keeps the end state, so the icon stays invisible after the fade instead of jumping back
        // to opaque.
        fade.setFillAfter(true);
        icon.startAnimation(fade);
    }

    public static void startPlayPauseAnim(Context context, ImageView icon) {
        startPlayAnimation(context, icon);
    }

    public static void animatePlayIcon(Context context, ImageView icon) {
        startPlayAnimation(context, icon);
    }
}
