package com.dordavia.model;

import com.alvaza.base.gallery.IImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder (its name is its path) with its pictures and videos.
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

    /** The folder's first picture or video, null when it is empty. */
    public IImage getCover() {
        return items.isEmpty() ? null : items.get(0).media;
    }

    public int getSize() {
        return items.size();
    }
}
