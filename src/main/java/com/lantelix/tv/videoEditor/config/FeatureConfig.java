/*
 * Gson maps a JSON object with a load_video_sdk flag and a features list into this read-only
 * holder, leaving the list's element type open.
 */
package com.lantelix.tv.videoEditor.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeatureConfig {


    @SerializedName("load_video_sdk")
    private boolean loadVideoSdk;

    public List<?> getFeatures() {
        return features;
    }

    public boolean isLoadVideoSdk() {
        return loadVideoSdk;
    }

    @SerializedName("features")
    private List<?> features;
}
