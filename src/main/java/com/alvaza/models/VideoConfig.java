/*
 * Gathers export settings and hands the size on in two forms: a fresh VideoConfiguration and "WxH"
 * text. The audio settings object lives as long as this config.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VideoConfiguration;

/**
 * Export parameters: size, aspect ratio, encoder choice and the audio encoding.
 */
public class VideoConfig {
    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;
    private boolean calcSquareSize;
    private boolean enableHWEncoder = true;
    /**
     * Final and returned by getAudioConfiguration, so changes made through the returned object
     * stay in this config.
     */
    private final AudioConfig audioConfig = new AudioConfig();

    public VideoConfig() {
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    public boolean isEnableHWEncoder() {
        return enableHWEncoder;
    }

    public VideoConfiguration getVideoConfiguration() {
        // Built anew on each call with only the width and height; changes to it do not come back
        // here.
        VideoConfiguration configuration = new VideoConfiguration();
        configuration.setSize(videoWidth, videoHeight);
        return configuration;
    }

    public AudioConfig getAudioConfiguration() {
        return audioConfig;
    }

    /**
     * The size as text, written into the exported file's description.
     */
    public String getVideoDescription() {
        // For example, 1280 by 720 gives "1280x720"; before setVideoSize it gives "0x0".
        return videoWidth + "x" + videoHeight;
    }

    @Override
    public String toString() {
        return "VideoConfig{" + videoWidth + "x" + videoHeight + ", aspectRatio=" + aspectRatio + "}";
    }
}
