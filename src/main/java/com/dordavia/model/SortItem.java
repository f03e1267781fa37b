/*
 * Holds one sound category tab's id and name, fixed at construction and only read after that.
 */
package com.dordavia.model;

/**
 * A sound category tab.
 */
public class SortItem {

    private final String id;
    private final String name;

    public SortItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
