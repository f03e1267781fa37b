/*
 * Serializable record whose strings default to empty and whose count defaults to zero, so the
 * getters return null only if a setter stored null. Count and thumbnail have setters but no
 * getters; their package-private fields can still be read inside this package.
 */
package com.lantelix.tv.home;

import java.io.Serializable;

public class VideoStats implements Serializable {

    String name = "";
    String description = "";
    String id = "";
    String thumbnail = "";
    int count = 0;
    String url = "";

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
