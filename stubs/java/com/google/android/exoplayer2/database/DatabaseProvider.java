// Stand-in for ExoPlayer's DatabaseProvider: the cache index database, which the stand-in cache does not need.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}
