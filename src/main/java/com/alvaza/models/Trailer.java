package com.alvaza.models;

/**
 * A clip appended at the end of the video, faded in over fadeDuration seconds.
 */
public class Trailer {
    private final String path;
    private final float duration;
    private final float fadeDuration;

    public Trailer(String path, float duration, float fadeDuration) {
        this.path = path;
        this.duration = duration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getDuration() {
        return duration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
