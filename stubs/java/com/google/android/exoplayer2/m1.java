// Stand-in for ExoPlayer's MediaItem under its R8 name m1, with its renamed builder c_2.
package com.google.android.exoplayer2;

import android.net.Uri;

public class m1 extends MediaItem {

    m1(MediaItem.Builder builder) {
        super(builder);
    }

    public static class c_2 extends MediaItem.Builder {

        /** setUri(Uri). */
        public c_2 k(Uri uri) {
            setUri(uri);
            return this;
        }

        /** setUri(String). */
        public c_2 l(String uri) {
            setUri(uri);
            return this;
        }

        /** setCustomCacheKey. */
        public c_2 b(String customCacheKey) {
            setCustomCacheKey(customCacheKey);
            return this;
        }

        /** build. */
        public m1 a() {
            return new m1(this);
        }
    }
}
