/*
 * Holds one hashtag's text fields and its videos as plain fields behind getters and setters, with
 * no logic of its own. The videos list starts empty, so getVideos returns a list rather than null
 * until setVideos replaces it.
 */
package com.lantelix.tv.search;

import java.util.ArrayList;
import java.util.List;

public class HashTagPOJO {
    private String description;
    private String id;
    private String name;
    private String imageUrl;
    private String count;
    private List<HashTagVideoPOJO> videos = new ArrayList<>();

    private List<?> extraItems = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<HashTagVideoPOJO> getVideos() {
        return videos;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getVideos, and
     * passing null makes getVideos return null.
     */
    public void setVideos(List<HashTagVideoPOJO> videos) {
        this.videos = videos;
    }
}
