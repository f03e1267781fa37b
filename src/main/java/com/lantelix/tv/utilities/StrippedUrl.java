package com.lantelix.tv.utilities;

public class StrippedUrl extends com.bumptech.glide.load.model.GlideUrl {
    public StrippedUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        // strip the query string so the same resource always maps to the same cache key
        String url = toStringUrl();

        if (url.contains("?")) {
            // Cuts at the first '?', so "a?b?c" is keyed as "a".
            url = url.substring(0, url.indexOf("?"));
        }

        return url;
    }
}
