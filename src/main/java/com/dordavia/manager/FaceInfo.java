package com.dordavia.manager;

import java.io.File;

/**
 * A face shape of the beauty panel: where it downloads from, the file it lives in on the device
 * and its icon (a URL, or a drawable id as text).
 */
public class FaceInfo {

    private final String url;
    private final String path;
    private final String icon;

    public FaceInfo(String url, String path, String icon) {
        this.url = url;
        this.path = path;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getIcon() {
        return icon;
    }

    /** Whether its file is on the device. */
    public boolean isExists() {
        return path != null && new File(path).exists();
    }
}
