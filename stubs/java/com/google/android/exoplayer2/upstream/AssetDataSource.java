// Stand-in for ExoPlayer's AssetDataSource: reads asset, content and file URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AssetDataSource implements DataSource {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private InputStream in;
    private long bytesRemaining;

    public AssetDataSource(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        String path = uri.getPath();
        long available;
        // Unlike ExoPlayer's AssetDataSource, which opens only assets, this one also opens content
        // URIs and files in the branches below.
        if ("asset".equals(scheme) || (path != null && path.startsWith(ASSET_PREFIX) && (scheme == null || "file".equals(scheme)))) {
            String assetPath = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length())
                    : path.startsWith("/") ? path.substring(1) : path;
            in = context.getAssets().open(assetPath);
            available = in.available();
        } else if ("content".equals(scheme)) {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Could not open input stream for: " + uri);
            }
            available = C.LENGTH_UNSET;
        } else {
            // A plain path without the asset prefix is read as a file here, where ExoPlayer's
            // asset source would strip the leading slash and open it as an asset.
            File file = new File(path);
            in = new FileInputStream(file);
            available = file.length();
        }
        long skipped = 0;
        while (skipped < dataSpec.position) {
            long n = in.skip(dataSpec.position - skipped);
            if (n <= 0) {
                if (in.read() == -1) {
                    throw new EOFException("position " + dataSpec.position + " is past the end of " + uri);
                }
                n = 1;
            }
            skipped += n;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = available == C.LENGTH_UNSET ? C.LENGTH_UNSET : available - dataSpec.position;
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
        int n = in.read(buffer, offset, toRead);
        if (n == -1) {
            if (bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            try {
                in.close();
            } finally {
                in = null;
            }
        }
    }
}
