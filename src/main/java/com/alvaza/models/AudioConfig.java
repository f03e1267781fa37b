package com.alvaza.models;

/**
 * Audio encoding parameters of an export.
 */
public class AudioConfig {
    private int channels = 2;
    private int sampleRate = 44100;
    private int bitrate = 128000;

    public AudioConfig() {
    }

    public void setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
