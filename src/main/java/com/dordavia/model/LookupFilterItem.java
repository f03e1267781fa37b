package com.dordavia.model;

/**
 * A built-in lookup (LUT) filter: its index, icon, name and the file of its lookup image (null
 * for "none").
 */
public class LookupFilterItem {

    private final int assetIndex;
    private final int resId;
    private final String name;
    private String path;

    public LookupFilterItem(int assetIndex, int resId, String name) {
        this.assetIndex = assetIndex;
        this.resId = resId;
        this.name = name;
    }

    public int getAssetIndex() {
        return assetIndex;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
