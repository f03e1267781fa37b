package com.dordavia.utils;

import android.content.res.Resources;

/**
 * The geometry of the editor's thumbnail strips: a thumbnail's size in px, the margin above the
 * strip and the height of a sub-item row, and the seconds that one thumbnail's width stands for.
 */
public class ThumbConfig {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int thumbWidth = (int) (50 * DENSITY);
    public static int thumbHeight = (int) (50 * DENSITY);
    public static int topMargin = (int) (20 * DENSITY);
    public static int subHeight = (int) (20 * DENSITY);
    /** Seconds of video per thumbnail. */
    public static float thumbDuration = 1f;
    /** Seconds per thumbnail width on the time ruler. */
    public static float zoom = 1f;
}
