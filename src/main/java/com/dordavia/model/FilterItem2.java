package com.dordavia.model;

/**
 * A voice filter of the voice changer list: its title and id (the MusicFilterType ordinal).
 */
public class FilterItem2 {

    private final String title;
    private final int id;

    public FilterItem2(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
