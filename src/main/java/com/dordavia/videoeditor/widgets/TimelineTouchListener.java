package com.dordavia.videoeditor.widgets;

/**
 * Touches on the timeline, each told under all its names.
 */
public interface TimelineTouchListener {

    default void onActionDown() {
    }

    default void onTouchStart() {
    }

    default void onTouchDown() {
    }

    default void onActionMove() {
    }

    default void onTouchMove() {
    }

    default void onActionUp() {
    }
}
