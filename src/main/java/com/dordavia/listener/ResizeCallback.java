package com.dordavia.listener;

/** The preview took its new size. */
public interface ResizeCallback {
    void onResized();
}
