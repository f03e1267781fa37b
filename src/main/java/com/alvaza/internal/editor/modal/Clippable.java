package com.alvaza.internal.editor.modal;

/**
 * A visual with a displayed aspect ratio.
 */
public interface Clippable {
    float getDisAspectRatio(float min);
}
