package com.alvaza.utils;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;

/**
 * Stand-in for the engine's reverse export. Export needs the licence, which is checked first;
 * playing a clip backwards also needs a video encoder, which this build does not have.
 */
public class ExportUtils {

    public static void reverseExport(Context context, String srcPath, String dstPath, VideoConfig config, int mode,
                                     ExportListener listener) {
        if (AlvaZaAuth.enableEditorBase() != 0 || !AlvaZaAuth.exportEnable()) {
            listener.onExportEnd(VirtualVideo.RESULT_APPVERIFY_ERROR, 0, AlvaZaAuth.exportFailedMsg());
            return;
        }
        listener.onExportEnd(VirtualVideo.RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER, 0, "No video encoder");
    }
}
