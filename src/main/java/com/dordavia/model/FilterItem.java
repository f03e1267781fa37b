package com.dordavia.model;

/**
 * A lookup (LUT) filter of the filter list: name, icon (a URL, or a drawable id as text, or resId),
 * the file of its lookup image once it is on the device, and its catalogue version.
 */
public class FilterItem {

    private final String name;
    private final String icon;
    private final int resId;
    private String path;
    private String iconPath;
    private int version;

    public FilterItem(String name, String icon, int resId) {
        this.name = name;
        this.icon = icon;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getResId() {
        return resId;
    }

    /** The lookup image on the device, null before it is downloaded. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The lookup image that VisualFilterConfig takes. */
    public String getLookup() {
        return path;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
