package com.dordavia.utils;

import android.os.Environment;

import java.io.File;

/**
 * The editor's folders: its root, the temporary, download and template folders, and unique file
 * names inside them.
 */
public class PathUtils {

    private static final String ROOT_NAME = "dordavia";

    public static String getDir() {
        return mkdirs(new File(Environment.getExternalStorageDirectory(), ROOT_NAME));
    }

    public static String getTempDir() {
        return mkdirs(new File(getDir(), "temp"));
    }

    public static String getDownloadDir() {
        return mkdirs(new File(getDir(), "download"));
    }

    public static String getAETemplateDir() {
        return mkdirs(new File(getDir(), "ae"));
    }

    public static String getDraftDir() {
        return mkdirs(new File(getDir(), "drafts"));
    }

    /**
     * The file name.ext in the editor's folder.
     */
    public static String getFilePath(String name, String ext) {
        return new File(getDir(), name + "." + ext).getAbsolutePath();
    }

    /**
     * A new file name in the temporary folder: prefix, the time and ext.
     */
    public static String getTempFilePath(String prefix, String ext) {
        return new File(getTempDir(), prefix + "_" + System.nanoTime() + "." + ext).getAbsolutePath();
    }

    public static String createTempFilePath(String prefix, String ext) {
        return getTempFilePath(prefix, ext);
    }

    public static String createTempPath(String prefix, String ext) {
        return getTempFilePath(prefix, ext);
    }

    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
