package com.dordavia.videoeditor.widgets;

import android.view.View;

/**
 * The timeline's scrolling: x and oldX are scroll positions in px, byUser whether the user's
 * finger (or its fling) moved it. Each step is told under all its names; implement the ones
 * needed.
 */
public interface TimelineScrollListener {

    default void onScrollStart(View view, int x, int oldX, boolean byUser) {
    }

    default void onScrollBegin(View view, int x, int oldX, boolean byUser) {
    }

    default void onScroll(View view, int x, int oldX, boolean byUser) {
    }

    default void onScrollProgress(View view, int x, int oldX, boolean byUser) {
    }

    default void onScrolling(View view, int x, int oldX, boolean byUser) {
    }

    default void onScrollEnd(View view, int x, int oldX, boolean byUser) {
    }

    default void onScrollDone(View view, int x, int oldX, boolean byUser) {
    }
}
