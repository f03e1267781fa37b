// Stand-in for CameraView's renamed Filters list: a() makes the filter of that kind.
package com.otaliastudios.cameraview.j;

import com.otaliastudios.cameraview.filter.Filter;

public enum d_2 {
    NONE, AUTO_FIX, BLACK_AND_WHITE, BRIGHTNESS, CONTRAST, CROSS_PROCESS, DOCUMENTARY, DUOTONE,
    FILL_LIGHT, GAMMA, GRAIN, GRAYSCALE, HUE, INVERT_COLORS, LOMOISH, POSTERIZE, SATURATION, SEPIA,
    SHARPNESS, TEMPERATURE, TINT, VIGNETTE;

    public Filter a() {
        return new Filter(this);
    }
}
