package com.dordavia.model;

/**
 * An entry of an icon list (caption animations, blend modes): its name and its picture, a URL
 * (assets as file:///android_asset/…) or a drawable.
 */
public class AnimItem {

    private final String name;
    private final String url;
    private final int resId;

    public AnimItem(String url, String name) {
        this.url = url;
        this.name = name;
        this.resId = 0;
    }

    public AnimItem(String name, int resId) {
        this.name = name;
        this.url = null;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}
