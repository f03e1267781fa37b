// Stand-in for ExoPlayer's CacheWriter: downloads the bytes of a DataSpec into the cache through a CacheDataSource.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class CacheWriter {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private static final int DEFAULT_BUFFER_SIZE = 128 * 1024;

    private final CacheDataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] buffer;
    private final ProgressListener progressListener;
    private volatile boolean cancelled;

    public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, byte[] temporaryBuffer, ProgressListener progressListener) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[DEFAULT_BUFFER_SIZE];
        this.progressListener = progressListener;
    }

    /** Makes a running or later cache() stop with an InterruptedIOException. */
    public void cancel() {
        cancelled = true;
    }

    /** Blocks until the requested bytes are cached, or the resource ends. */
    public void cache() throws IOException {
        throwIfCancelled();
        String key = dataSource.getKey(dataSpec);
        long bytesCached = dataSource.getCache().getCachedBytes(key, dataSpec.position, dataSpec.length);
        long requestLength = dataSpec.length;
        if (requestLength != C.LENGTH_UNSET && bytesCached >= requestLength) {
            onProgress(requestLength, bytesCached, 0);
            return;
        }
        // Only the bytes already cached at the start of the range are skipped, since this cache
        // holds a single run of bytes from 0; ExoPlayer's CacheWriter walks every cached and
        // uncached span in the range.
        DataSpec rest = new DataSpec(dataSpec.uri, dataSpec.position + bytesCached,
                requestLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : requestLength - bytesCached, dataSpec.key);
        try {
            long opened = dataSource.open(rest);
            if (requestLength == C.LENGTH_UNSET && opened != C.LENGTH_UNSET) {
                requestLength = bytesCached + opened;
            }
            while (true) {
                throwIfCancelled();
                int n = dataSource.read(buffer, 0, buffer.length);
                if (n == C.RESULT_END_OF_INPUT) {
                    break;
                }
                bytesCached += n;
                onProgress(requestLength, bytesCached, n);
            }
            if (requestLength == C.LENGTH_UNSET) {
                onProgress(bytesCached, bytesCached, 0);
            }
        } finally {
            dataSource.close();
        }
    }

    private void onProgress(long requestLength, long bytesCached, long newBytesCached) {
        if (progressListener != null) {
            progressListener.onProgress(requestLength, bytesCached, newBytesCached);
        }
    }

    private void throwIfCancelled() throws InterruptedIOException {
        if (cancelled) {
            throw new InterruptedIOException();
        }
    }
}
