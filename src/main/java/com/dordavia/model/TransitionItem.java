package com.dordavia.model;

import android.content.Context;

import com.dordavia.utils.PathUtils;

import java.io.File;

/**
 * A transition of the catalogue: its id, name and icon, where it comes from (-1 built in,
 * otherwise downloaded) and the file it was downloaded to.
 */
public class TransitionItem {

    private final int sourceType;
    private String id = "";
    private final String name;
    private final String icon;
    private String localPath;

    public TransitionItem(int sourceType, String name, String icon) {
        this.sourceType = sourceType;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The file a download of this transition goes to. */
    public File getDownloadFile() {
        return new File(PathUtils.getDownloadDir(), "transition_" + id);
    }

    /** Whether its download is on the device. */
    public boolean isDownloaded(Context context) {
        return getDownloadFile().exists();
    }

    /** Where its file is downloaded from; empty for a built-in one. */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
