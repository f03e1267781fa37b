package com.dordavia.cleanup;

import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.utils.PathUtils;

import java.io.File;

/** Deletes the temporary files (thumbnails, scratch media) an editing screen left. */
public class ResourceCleaner {

    public static void release() {
        File[] files = new File(PathUtils.getTempDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteAll(file);
            }
        }
    }
}
