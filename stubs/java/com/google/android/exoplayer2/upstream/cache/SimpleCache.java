// Stand-in for ExoPlayer's SimpleCache: one file per key in the cache folder, holding the resource's bytes from 0 on.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    /** The folder is the index here, so the database provider is not used. */
    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this(cacheDir, evictor);
    }

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public synchronized long getCachedBytes(String key, long position, long length) {
        long cached = getCacheFile(key).length() - position;
        if (cached <= 0) {
            return 0;
        }
        return length == C.LENGTH_UNSET ? cached : Math.min(cached, length);
    }

    /** The file that holds the bytes of key; it may not exist yet. */
    public File getCacheFile(String key) {
        return new File(cacheDir, fileName(key));
    }

    /**
     * Appends bytes of key that start at position. Bytes are kept only when they continue what
     * is cached, so the file always holds the resource from 0 on. Returns whether they were kept.
     */
    public synchronized boolean write(String key, long position, byte[] data, int offset, int length) throws IOException {
        File file = getCacheFile(key);
        if (file.length() != position) {
            return false;
        }
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data, offset, length);
        }
        if (evictor != null) {
            evictor.onCacheWritten(cacheDir, file);
        }
        return true;
    }

    /** Marks key as just used, for least-recently-used eviction. */
    public void touch(String key) {
        getCacheFile(key).setLastModified(System.currentTimeMillis());
    }

    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.append(".exo").toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
