// Stand-in for ExoPlayer's CacheDataSource: serves bytes from the cache and reads the rest from upstream, storing it in the cache.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheDataSource implements DataSource {
    private final SimpleCache cache;
    private final DataSource upstream;
    private final CacheKeyFactory cacheKeyFactory;

    private DataSpec dataSpec;
    private String key;
    private long readPosition;
    private long bytesRemaining;
    private RandomAccessFile cacheFile;
    private long cacheEnd;
    private boolean upstreamOpen;

    public CacheDataSource(Cache cache, DataSource upstream) {
        this(cache, upstream, null);
    }

    CacheDataSource(Cache cache, DataSource upstream, CacheKeyFactory cacheKeyFactory) {
        // Any Cache other than a SimpleCache fails here with a ClassCastException in this stub,
        // while ExoPlayer's CacheDataSource works with any Cache implementation.
        this.cache = (SimpleCache) cache;
        this.upstream = upstream;
        this.cacheKeyFactory = cacheKeyFactory;
    }

    /** The key dataSpec is cached under: the factory's key if one is set, else the spec's key, else its URI. */
    public static String cacheKey(DataSpec dataSpec, CacheKeyFactory cacheKeyFactory) {
        if (cacheKeyFactory != null) {
            return cacheKeyFactory.buildCacheKey(dataSpec);
        }
        return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    }

    SimpleCache getCache() {
        return cache;
    }

    String getKey(DataSpec dataSpec) {
        return cacheKey(dataSpec, cacheKeyFactory);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        key = getKey(dataSpec);
        readPosition = dataSpec.position;
        bytesRemaining = dataSpec.length;
        long cached = cache.getCachedBytes(key, dataSpec.position, dataSpec.length);
        if (cached > 0) {
            cacheFile = new RandomAccessFile(cache.getCacheFile(key), "r");
            cacheFile.seek(dataSpec.position);
            cacheEnd = dataSpec.position + cached;
            cache.touch(key);
        }
        if (bytesRemaining == C.LENGTH_UNSET && cached == 0) {
            openUpstream();
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        if (cacheFile != null && readPosition < cacheEnd) {
            int n = cacheFile.read(buffer, offset, (int) Math.min(toRead, cacheEnd - readPosition));
            if (n > 0) {
                advance(n);
                return n;
            }
            // The file was evicted or cut short meanwhile: read on from upstream.
            cacheEnd = readPosition;
        }
        if (!upstreamOpen) {
            openUpstream();
        }
        int n = upstream.read(buffer, offset, toRead);
        if (n == C.RESULT_END_OF_INPUT) {
            bytesRemaining = 0;
            return C.RESULT_END_OF_INPUT;
        }
        // Bytes that do not extend the cached file exactly at its current end are not kept,
        // because SimpleCache.write returns false and that result is ignored here; ExoPlayer's
        // cache can hold separate spans at any position.
        cache.write(key, readPosition, buffer, offset, n);
        advance(n);
        return n;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cacheFile != null) {
                cacheFile.close();
            }
        } finally {
            cacheFile = null;
            if (upstreamOpen) {
                upstreamOpen = false;
                upstream.close();
            }
        }
    }

    private void openUpstream() throws IOException {
        if (upstream == null) {
            throw new IOException("Not in the cache and no upstream to read from: " + dataSpec.uri);
        }
        long offset = readPosition - dataSpec.position;
        long length = dataSpec.length == C.LENGTH_UNSET ? C.LENGTH_UNSET : dataSpec.length - offset;
        long opened = upstream.open(new DataSpec(dataSpec.uri, readPosition, length, dataSpec.key));
        upstreamOpen = true;
        if (bytesRemaining == C.LENGTH_UNSET && opened != C.LENGTH_UNSET) {
            bytesRemaining = opened;
        }
    }

    private void advance(int n) {
        readPosition += n;
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
    }

    public static class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamFactory;
        private CacheKeyFactory cacheKeyFactory;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Cache getCache() {
            return cache;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        public Factory setCacheKeyFactory(CacheKeyFactory cacheKeyFactory) {
            this.cacheKeyFactory = cacheKeyFactory;
            return this;
        }

        /**
         * Gives null until setCacheKeyFactory is called, so cacheKey falls back to the spec's key
         * or URI; ExoPlayer's factory starts with CacheKeyFactory.DEFAULT instead.
         */
        public CacheKeyFactory getCacheKeyFactory() {
            return cacheKeyFactory;
        }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache, upstreamFactory == null ? null : upstreamFactory.createDataSource(), cacheKeyFactory);
        }
    }
}
