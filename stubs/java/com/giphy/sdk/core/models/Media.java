// Stand-in for the Giphy SDK's Media: one GIF; getId() is its id.
package com.giphy.sdk.core.models;

public class Media {

    private final String id;

    public Media(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
