// Stand-in for Volley's Cache: stored responses by cache key, with soft (refresh) and hard (expiry) times.
package com.android.volley;

import java.util.Map;

public interface Cache {

    /** The entry for key, or null when none is stored. */
    Entry get(String key);

    void put(String key, Entry entry);

    /**
     * Marks the entry as due for refresh; with fullExpire also as expired, so it is not served
     * again until the network answers.
     */
    void invalidate(String key, boolean fullExpire);

    /** Renamed invalidate. */
    default void a(String key, boolean fullExpire) {
        invalidate(key, fullExpire);
    }

    class Entry {
        /** Response body. */
        public byte[] a;
        /** ETag, for a conditional request. */
        public String b;
        /** Server Date, epoch ms. */
        public long c;
        /** Last-Modified, epoch ms. */
        public long d;
        /** Hard expiry, epoch ms: after it the entry is not served. */
        public long e;
        /** Soft expiry, epoch ms: after it the entry is served and refreshed. */
        public long f;
        /** Response headers. */
        public Map<String, String> g;

        public boolean isExpired() {
            return e < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return f < System.currentTimeMillis();
        }
    }
}
