package com.dordavia.manager;

import com.alvaza.VirtualVideo;

/**
 * How the editor exports: output size limit, the trailer appended to the video and where the
 * result is saved.
 */
public class ExportConfiguration {

    public String trailerPath;
    /** Seconds. */
    public float trailerDuration = 2f;
    /** Seconds. */
    public float trailerFadeDuration = 0.5f;
    public String saveDir;
    private int videoMaxWH = 960;

    public int getVideoMaxWH() {
        return videoMaxWH;
    }

    public void setVideoMaxWH(int maxWH) {
        videoMaxWH = maxWH;
    }

    /**
     * The output size for a preview of the given aspect ratio (width / height): its longer side
     * is the size limit, the shorter one follows the ratio; both are even.
     */
    public void getVideoOutputSize(float aspect, VirtualVideo.Size out) {
        int max = getVideoMaxWH();
        if (aspect <= 0) {
            aspect = 1f;
        }
        int w, h;
        if (aspect >= 1) {
            w = max;
            h = (int) (max / aspect);
        } else {
            h = max;
            w = (int) (max * aspect);
        }
        out.set(w - w % 2, h - h % 2);
    }
}
