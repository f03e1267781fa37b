package com.dordavia.utils;

import java.util.List;

/**
 * The size of the layer that captions and stickers are laid out on, and a list comparison that
 * the panels use to tell whether an edit changed anything.
 */
public class LayoutUtils {

    /** The caption layer's size, px; 0 before the preview is laid out. */
    public static int layoutWidth;
    public static int layoutHeight;

    public static void applyLayout(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    /** True when both lists hold equal items in the same order. */
    public static boolean compareList(List<?> a, List<?> b) {
        return TimeUtils.isSameList(a, b);
    }
}
