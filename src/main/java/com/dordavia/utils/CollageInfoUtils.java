package com.dordavia.utils;

import com.alvaza.VirtualVideo;
import com.dordavia.model.CollageInfo;

/**
 * Puts picture-in-picture overlays (and the image watermark, which is one) on the edited video,
 * moves and removes them. The editor binds the video it edits.
 */
public class CollageInfoUtils {

    private static VirtualVideo video;

    /** The edited video the overlays go on. */
    public static void bind(VirtualVideo virtualVideo) {
        video = virtualVideo;
    }

    public static void apply(CollageInfo info) {
        video.addPIPMediaObject(info.getMediaObject());
    }

    public static void update(CollageInfo info) {
        video.updatePIPMediaObject(info.getMediaObject());
    }

    public static void remove(CollageInfo info) {
        video.deletePIPMediaObject(info.getMediaObject());
    }

    public static void attachWatermark(CollageInfo info) {
        apply(info);
    }

    public static void detachWatermark(CollageInfo info) {
        remove(info);
    }
}
