package com.dordavia.utils;

/**
 * The host of the toning (colour adjust) panels: the adjustment of the clip being edited, and the
 * start, live change and commit of one slider's drag. The onAdjust* names and getMediaParam are
 * the same calls.
 */
public interface MediaParamController {

    IMediaParamImp getCurrentMediaParam();

    default IMediaParamImp getMediaParam() {
        return getCurrentMediaParam();
    }

    /** A drag of the slider titled titleRes starts at value. */
    void onToningStart(int titleRes, float value);

    default void onAdjustStart(int titleRes, float value) {
        onToningStart(titleRes, value);
    }

    /** The dragged value, live. */
    void onToningChanged(float value);

    default void onAdjustChanged(float value) {
        onToningChanged(value);
    }

    /** The drag ended: the panel has written its values into getCurrentMediaParam. */
    void onToningCommit();

    default void onAdjustApplied() {
        onToningCommit();
    }
}
