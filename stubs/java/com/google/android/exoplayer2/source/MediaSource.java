// Stand-in for ExoPlayer's MediaSource: a media item with the data source factory its bytes come from.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public abstract class MediaSource {
    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** Whether the media is a local file (a file URI or a plain path, not an asset). */
    public boolean isLocalFile() {
        String scheme = mediaItem.uri == null ? null : mediaItem.uri.getScheme();
        return mediaItem.uri != null && (scheme == null || "file".equals(scheme)) && !isAsset();
    }

    /** Whether the media is read through a stream of its own: an asset or a content URI. */
    public boolean isLocalStream() {
        return mediaItem.uri != null && (isAsset() || "content".equals(mediaItem.uri.getScheme()));
    }

    private boolean isAsset() {
        return "asset".equals(mediaItem.uri.getScheme()) || String.valueOf(mediaItem.uri.getPath()).startsWith("/android_asset/");
    }

    /**
     * The file on disk that holds the media's bytes: the file itself for a local file, or what
     * the cache of the source's data source factory holds of it. Null when there is none.
     */
    public File getLocalFile() {
        Uri uri = mediaItem.uri;
        if (uri == null) {
            return null;
        }
        if (isLocalFile()) {
            return new File(uri.getPath());
        }
        if (dataSourceFactory instanceof CacheDataSource.Factory) {
            CacheDataSource.Factory factory = (CacheDataSource.Factory) dataSourceFactory;
            Cache cache = factory.getCache();
            if (cache instanceof SimpleCache) {
                DataSpec spec = new DataSpec(uri, 0, C.LENGTH_UNSET, mediaItem.customCacheKey);
                File file = ((SimpleCache) cache).getCacheFile(CacheDataSource.cacheKey(spec, factory.getCacheKeyFactory()));
                return file.exists() ? file : null;
            }
        }
        return null;
    }
}
