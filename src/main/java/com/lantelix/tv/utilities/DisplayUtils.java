package com.lantelix.tv.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * (getDensity(context)));
    }

    private static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Density is taken as xdpi over 160; with xdpi 320, dpToPx(10) returns 20.
        return metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
