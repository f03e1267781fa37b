package com.alvaza.models;

/**
 * A filter given as a fragment shader.
 */
public class VisualCustomFilter {
    private final String fragmentShader;

    public VisualCustomFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public String getFilterInternl() {
        return fragmentShader;
    }
}
