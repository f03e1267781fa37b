package com.alvaza.models;

public enum TransitionType {
    TRANSITION_NULL, TRANSITION_BLINK_BLACK, TRANSITION_BLINK_WHITE,
    /** A downloaded shader transition, on its file. */
    TRANSITION_GLSL
}
