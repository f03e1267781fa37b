package com.dordavia.cleanup;

import com.alvaza.base.downfile.utils.DownLoadUtils;

/** Stops the downloads (templates, fonts, filters) a closed editing screen started. */
public class EditorReleaser {
    private static final EditorReleaser instance = new EditorReleaser();

    public static EditorReleaser getInstance() {
        return instance;
    }

    public void release() {
        DownLoadUtils.forceCancelAll();
    }
}
