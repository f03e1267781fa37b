/*
 * Holds channel count, sample rate and bitrate for export audio; all three stay zero until
 * setAudioEncodingParameters sets them together.
 */
package com.alvaza.models;

/**
 * Audio encoding parameters of an export.
 */
public class AudioConfig {
    private int channels;
    private int sampleRate;
    private int bitrate;

    public AudioConfig() {
    }

    public void setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }
}
