// Stand-in for ExoPlayer's DefaultHttpDataSource: reads a range of an http(s) URL with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class DefaultHttpDataSource implements DataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;
    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final DefaultBandwidthMeter bandwidthMeter;

    private HttpURLConnection connection;
    private InputStream in;
    private long bytesRemaining;
    private long bytesRead;
    private long openedAtMs;

    DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                          boolean allowCrossProtocolRedirects, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        openedAtMs = System.nanoTime() / 1_000_000;
        bytesRead = 0;
        URL url = new URL(dataSpec.uri.toString());
        int code;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(connectTimeoutMillis);
            c.setReadTimeout(readTimeoutMillis);
            c.setInstanceFollowRedirects(false);
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            c.setRequestProperty("Accept-Encoding", "identity");
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : "";
                c.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            code = c.getResponseCode();
            boolean redirect = code == 300 || code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
            if (!redirect) {
                connection = c;
                break;
            }
            String location = c.getHeaderField("Location");
            c.disconnect();
            if (location == null) {
                throw new ProtocolException("Null location redirect");
            }
            URL next = new URL(url, location);
            if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                throw new ProtocolException("Disallowed cross-protocol redirect (" + url.getProtocol() + " to " + next.getProtocol() + ")");
            }
            if (redirects >= MAX_REDIRECTS) {
                throw new ProtocolException("Too many redirects: " + redirects);
            }
            url = next;
        }
        // Any 416 past position zero counts as the end here; ExoPlayer's source accepts a 416 only
        // when the position equals the resource's length, and otherwise throws.
        if (code == 416 && dataSpec.position > 0) {
            // The range starts at or past the end of the resource: nothing left to read.
            bytesRemaining = 0;
            return 0;
        }
        if (code < 200 || code > 299) {
            connection.disconnect();
            connection = null;
            // ExoPlayer throws its own InvalidResponseCodeException here, carrying the response
            // headers; this stub throws a plain IOException with only the code and URI.
            throw new IOException("Response code: " + code + " for " + dataSpec.uri);
        }
        in = connection.getInputStream();
        // A 200 answer ignored the range, so the bytes before the position are skipped here.
        long skip = code == 200 ? dataSpec.position : 0;
        for (long skipped = 0; skipped < skip; ) {
            long n = in.skip(skip - skipped);
            if (n <= 0) {
                if (in.read() == -1) {
                    throw new EOFException();
                }
                n = 1;
            }
            skipped += n;
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            long contentLength = connection.getContentLengthLong();
            bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0 || in == null) {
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
        bytesRead += n;
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            in = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
                if (bandwidthMeter != null) {
                    // The meter hears of the transfer only once, at close, as total bytes and
                    // time; ExoPlayer reports bytes to its meter as they are read.
                    bandwidthMeter.onTransfer(bytesRead, System.nanoTime() / 1_000_000 - openedAtMs);
                }
            }
        }
    }
}
