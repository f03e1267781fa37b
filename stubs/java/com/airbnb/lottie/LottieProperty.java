// Stand-in for Lottie's LottieProperty: the property keys that value callbacks change.
package com.airbnb.lottie;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public interface LottieProperty {

    ColorFilter COLOR_FILTER = new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP);
}
