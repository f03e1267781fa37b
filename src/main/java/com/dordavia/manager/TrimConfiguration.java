/*
 * Keeps trim settings as public fields with defaults: 640 px for the longer side, a bit rate of
 * 4.0, and the 1:1 crop allowed. The Builder writes into a single instance it owns, and get hands
 * back that same instance rather than a copy, so later builder calls still change a configuration
 * already returned.
 */
package com.dordavia.manager;

/**
 * How the SDK's trim screen trims a picked video: output size and bit rate, crop mode, what it
 * returns and the longest trim (seconds). Built with {@link Builder}.
 */
public class TrimConfiguration {

    public int videoMaxWH = 640;
    public double videoBitRate = 4.0D;
    public boolean default1x1CropMode;
    /**
     * 0 unless the builder or a caller sets it.
     */
    public int trimReturnMode;
    public int trimType;
    public boolean enable1x1 = true;
    /**
     * 0 unless setTrimDuration is called; the setter takes seconds.
     */
    public int trimDuration;

    public static class Builder {
        private final TrimConfiguration config = new TrimConfiguration();

        public Builder setVideoMaxWH(int maxWH) {
            config.videoMaxWH = maxWH;
            return this;
        }

        public Builder setVideoBitRate(double mbps) {
            config.videoBitRate = mbps;
            return this;
        }

        public Builder setDefault1x1CropMode(boolean enable) {
            config.default1x1CropMode = enable;
            return this;
        }

        public Builder setTrimReturnMode(int mode) {
            config.trimReturnMode = mode;
            return this;
        }

        public Builder setTrimType(int type) {
            config.trimType = type;
            return this;
        }

        public Builder enable1x1(boolean enable) {
            config.enable1x1 = enable;
            return this;
        }

        public Builder setTrimDuration(int seconds) {
            config.trimDuration = seconds;
            return this;
        }

        public TrimConfiguration get() {
            return config;
        }
    }
}
