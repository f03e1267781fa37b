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

    class Entry {
        /** Response body. */
        public byte[] data;
        /** ETag, for a conditional request. */
        public String etag;
        /** Server Date, epoch ms. */
        public long serverDate;
        /** Last-Modified, epoch ms. */
        public long lastModified;
        /** Hard expiry, epoch ms: after it the entry is not served. */
        public long ttl;
        /** Soft expiry, epoch ms: after it the entry is served and refreshed. */
        public long softTtl;
        /** Response headers. */
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}
