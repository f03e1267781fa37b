// Stand-in for Lottie's LottieProperty under its renamed name: E is COLOR_FILTER.
package com.airbnb.lottie;

import android.graphics.ColorFilter;

public interface k_2 {

    ColorFilter E = LottieProperty.COLOR_FILTER;
}
