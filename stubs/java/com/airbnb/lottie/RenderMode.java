// Stand-in for Lottie's RenderMode: kept by the view; nothing is rendered.
package com.airbnb.lottie;

public enum RenderMode {
    HARDWARE
}
