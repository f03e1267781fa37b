/*
 * Serializable holder for a hashtag's name and id strings, read and written through plain getters
 * and setters.
 */
package com.lantelix.tv.hashtag;

import java.io.Serializable;

public class HashTagItem implements Serializable {
    String name,id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
