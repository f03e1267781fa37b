// Stand-in for Glide's GlideUrl (renamed): a URL to load, with c() as its memory-cache key and h()
// as the address that is fetched.
package com.bumptech.glide.load.o;

public class g_2 {

    private final String url;

    public g_2(String url) {
        this.url = url;
    }

    /** ≈ getCacheKey(). */
    public String c() {
        return url;
    }

    /** ≈ toStringUrl(). */
    public String h() {
        return url;
    }

    @Override
    public String toString() {
        return c();
    }
}
