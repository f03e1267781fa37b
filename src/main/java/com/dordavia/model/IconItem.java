package com.dordavia.model;

/**
 * An icon (a URL, or a drawable id as text) with its label.
 */
public class IconItem {

    private final String icon;
    private final String label;

    public IconItem(String icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
