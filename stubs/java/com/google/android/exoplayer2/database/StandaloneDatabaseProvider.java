// Stand-in for ExoPlayer's StandaloneDatabaseProvider: handed to SimpleCache, which keeps its index in the cache folder instead.
package com.google.android.exoplayer2.database;

import android.content.Context;

public class StandaloneDatabaseProvider implements DatabaseProvider {

    public StandaloneDatabaseProvider(Context context) {
    }
}
