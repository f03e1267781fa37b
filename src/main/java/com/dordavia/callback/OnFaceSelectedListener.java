package com.dordavia.callback;

/**
 * A face (beauty face shape) was picked: the file of its data and its position.
 */
public interface OnFaceSelectedListener {
    void onFaceSelected(String path, int position);
}
