// Stand-in for the Giphy SDK's ListMediaResponse (renamed): a() is the list of GIFs found.
package com.giphy.sdk.core.a.c;

import com.giphy.sdk.core.models.Media;

import java.util.List;

public class c_2 {

    private final List<Media> data;

    public c_2(List<Media> data) {
        this.data = data;
    }

    /** ≈ getData(). */
    public List<Media> a() {
        return data;
    }
}
