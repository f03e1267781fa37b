package com.dordavia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder with its pictures and videos.
 */
public class ImageDirectory {

    private final String name;
    private final List<MediaItem> items = new ArrayList<>();

    public ImageDirectory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaItem> getItems() {
        return items;
    }
}
