package com.lantelix.tv.utilities;

public class StrippedUrl extends com.bumptech.glide.load.o.g_2 {
    public StrippedUrl(String url) {
        super(url);
    }

    @Override
    public String c() {
        // strip the query string so the same resource always maps to the same cache key
        String url = h();

        if (url.contains("?")) {
            // Cuts at the first '?', so "a?b?c" is keyed as "a".
            url = url.substring(0, url.indexOf("?"));
        }

        return url;
    }
}
