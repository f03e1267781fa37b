// Stand-in for Glide's GlideUrl: a URL to load, with getCacheKey() as its memory-cache key and
// toStringUrl() as the address that is fetched.
package com.bumptech.glide.load.model;

public class GlideUrl {

    private final String url;

    public GlideUrl(String url) {
        this.url = url;
    }

    public String getCacheKey() {
        return url;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public String toString() {
        return getCacheKey();
    }
}
