package com.dordavia.listener;

/**
 * A job finished.
 */
public interface OnCompleteListener {
    void onComplete();
}
