package com.dordavia.fragment;

/**
 * Hook for components that take part in back-press handling: the album screen that hosts the
 * pickers (an Activity, hence void), which also says whether their camera tile is off.
 */
public interface BackHandler {

    void onBackPressed();

    boolean isCameraDisabled();

    default boolean isCameraHidden() {
        return isCameraDisabled();
    }
}
