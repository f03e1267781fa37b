package com.lantelix.tv.util;

/** Media URLs from a path and the file type's extension. */
public class UrlBuilder {

    /** The URL with the extension at its end (added when the path lacks it). */
    public static String build(String base, String extension) {
        if (base == null || extension == null || base.endsWith(extension)) {
            return base;
        }
        return base + extension;
    }
}
