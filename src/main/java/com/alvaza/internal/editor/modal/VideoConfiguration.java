/*
 * Plain holder for width, height, duration and audio presence. Everything is zero or false until
 * set, and setSize always sets both dimensions together.
 */
package com.alvaza.internal.editor.modal;

/**
 * Media or encode parameters: size, duration (ms), and whether it has sound.
 */
public class VideoConfiguration {
    private int width;
    private int height;
    private int durationMs;
    private boolean hasAudio;

    public VideoConfiguration() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getDuration() {
        return durationMs;
    }

    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }
}
