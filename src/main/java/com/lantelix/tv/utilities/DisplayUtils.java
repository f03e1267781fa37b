package com.lantelix.tv.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * (getDensity(context)));
    }

    private static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Density is the logical density factor; with density 2.0, dpToPx(10) returns 20.
        return metrics.density;
    }
}
