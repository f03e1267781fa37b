// Stand-in for ExoPlayer's ExoDatabaseProvider: handed to SimpleCache, which keeps its index in the cache folder instead.
package com.google.android.exoplayer2.database;

import android.content.Context;

public class ExoDatabaseProvider implements DatabaseProvider {

    public ExoDatabaseProvider(Context context) {
    }
}
