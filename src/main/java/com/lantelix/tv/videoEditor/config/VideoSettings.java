/*
 * Gson fills these video and audio encoding settings from snake_case JSON keys, keeping every
 * value as a string. Only bitrate and height have getters; the other seven fields have no
 * accessor.
 */
package com.lantelix.tv.videoEditor.config;

import com.google.gson.annotations.SerializedName;

public class VideoSettings {

    @SerializedName("video_bitrate")
    private String bitrate;

    public String getBitrate() {
        return bitrate;
    }

    @SerializedName("video_crf")
    private String crf;

    public String getHeight() {
        return height;
    }

    @SerializedName("video_height")
    private String height;

    @SerializedName("video_width")
    private String width;

    @SerializedName("video_min_bitrate")
    private String minBitrate;

    @SerializedName("video_max_bitrate")
    private String maxBitrate;

    @SerializedName("audio_buffer")
    private String audioBuffer;

    @SerializedName("audio_bitrate")
    private String audioBitrate;

    @SerializedName("audio_sample_rate")
    private String audioSampleRate;

}
