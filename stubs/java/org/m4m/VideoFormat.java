// Stand-in for Media for Mobile's VideoFormat: the bit rate in kbit/s, the frame rate and the key
// frame interval in seconds.
package org.m4m;

public class VideoFormat {
    final String mimeType;
    final int width;
    final int height;
    int bitRateKbps;
    int frameRate;
    int keyFrameInterval;

    protected VideoFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public void setVideoBitRateInKBytes(int bitRateKbps) {
        this.bitRateKbps = bitRateKbps;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }
}
