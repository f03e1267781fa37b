// Stand-in for CameraView's Filters list: newInstance() makes the filter of that kind.
package com.otaliastudios.cameraview.filter;

public enum Filters {
    NONE, AUTO_FIX, BLACK_AND_WHITE, BRIGHTNESS, CONTRAST, CROSS_PROCESS, DOCUMENTARY, DUOTONE,
    FILL_LIGHT, GAMMA, GRAIN, GRAYSCALE, HUE, INVERT_COLORS, LOMOISH, POSTERIZE, SATURATION, SEPIA,
    SHARPNESS, TEMPERATURE, TINT, VIGNETTE;

    public Filter newInstance() {
        return new Filter(this);
    }
}
