package com.dordavia.model;

/**
 * A canvas background style: its icon (an image URI, or a drawable id for the fixed entries) and
 * the image it puts behind the clip.
 */
public class BackgroundItem {

    private final String icon;
    private final int iconRes;
    private final String path;

    /** A fixed entry: its icon URI and its drawable. */
    public BackgroundItem(String icon, int iconRes) {
        this.icon = icon;
        this.iconRes = iconRes;
        this.path = null;
    }

    public BackgroundItem(String icon, String path) {
        this.icon = icon;
        this.iconRes = 0;
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** The background image, null for the fixed entries. */
    public String getPath() {
        return path;
    }
}
