// Stand-in for Volley's RequestQueue: serves the cache, sends requests with HttpURLConnection on
// background threads, and delivers results on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

    private static final int THREADS = 4;

    private final Cache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public RequestQueue(Cache cache) {
        this.cache = cache;
        executor = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "volley-dispatcher");
            thread.setDaemon(true);
            return thread;
        });
        // Idle queues let their threads go, since callers make a new queue per request.
        executor.allowCoreThreadTimeOut(true);
    }

    public Cache getCache() {
        return cache;
    }

    public <T> Request<T> add(final Request<T> request) {
        request.addMarker("add-to-queue");
        executor.execute(() -> dispatch(request));
        return request;
    }

    private <T> void dispatch(Request<T> request) {
        Cache.Entry entry = null;
        if (request.shouldCache()) {
            entry = cache.get(request.getCacheKey());
            if (entry == null) {
                request.addMarker("cache-miss");
            } else if (entry.isExpired()) {
                request.addMarker("cache-hit-expired");
            } else {
                request.addMarker("cache-hit");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                if (entry.responseHeaders != null) {
                    headers.putAll(entry.responseHeaders);
                }
                Response<T> response = request.parseNetworkResponse(new NetworkResponse(200, entry.data, headers, false));
                request.addMarker("cache-hit-parsed");
                if (!response.isSuccess()) {
                    // An unreadable entry is dropped and fetched again.
                    cache.invalidate(request.getCacheKey(), true);
                } else if (!entry.refreshNeeded()) {
                    deliver(request, response);
                    return;
                } else {
                    request.addMarker("cache-hit-refresh-needed");
                    response.intermediate = true;
                    deliver(request, response);
                }
            }
        }
        performNetworkRequest(request, entry);
    }

    private <T> void performNetworkRequest(Request<T> request, Cache.Entry entry) {
        request.addMarker("network-queue-take");
        NetworkResponse networkResponse;
        try {
            networkResponse = send(request, entry);
        } catch (VolleyError error) {
            deliverError(request, error);
            return;
        }
        request.addMarker("network-http-complete");
        if (networkResponse.notModified && request.hasHadResponseDelivered()) {
            request.addMarker("not-modified");
            return;
        }
        Response<T> response = request.parseNetworkResponse(networkResponse);
        request.addMarker("network-parse-complete");
        if (request.shouldCache() && response.isSuccess() && response.cacheEntry != null) {
            cache.put(request.getCacheKey(), response.cacheEntry);
            request.addMarker("network-cache-written");
        }
        deliver(request, response);
    }

    /**
     * Sends the request, retrying as its retry policy allows on timeouts and on 401/403. Any
     * other status outside 2xx (and 304) fails with the response attached.
     */
    private NetworkResponse send(Request<?> request, Cache.Entry entry) throws VolleyError {
        DefaultRetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = open(request, entry, retryPolicy.getCurrentTimeout());
                int statusCode = connection.getResponseCode();
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey(), header.getValue().get(header.getValue().size() - 1));
                    }
                }
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Map<String, String> combined = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    if (entry != null && entry.responseHeaders != null) {
                        combined.putAll(entry.responseHeaders);
                    }
                    combined.putAll(headers);
                    return new NetworkResponse(statusCode, entry != null ? entry.data : new byte[0], combined, true);
                }
                byte[] data = readBody(connection, statusCode);
                NetworkResponse response = new NetworkResponse(statusCode, data, headers, false);
                if (statusCode >= 200 && statusCode <= 299) {
                    return response;
                }
                VolleyError error = new VolleyError(response);
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    retryPolicy.retry(error);
                    request.addMarker("auth-retry");
                } else {
                    throw error;
                }
            } catch (SocketTimeoutException e) {
                retryPolicy.retry(new VolleyError(e));
                request.addMarker("socket-retry");
            } catch (IOException e) {
                throw new VolleyError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private HttpURLConnection open(Request<?> request, Cache.Entry entry, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (entry != null) {
            if (entry.etag != null) {
                connection.setRequestProperty("If-None-Match", entry.etag);
            }
            if (entry.lastModified > 0) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                connection.setRequestProperty("If-Modified-Since", format.format(new Date(entry.lastModified)));
            }
        }
        Map<String, String> headers = request.getHeaders();
        boolean hasContentType = false;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
                hasContentType |= "Content-Type".equalsIgnoreCase(header.getKey());
            }
        }
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                if (!hasContentType) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
        } else {
            // A GET carries no body.
            connection.setRequestMethod("GET");
        }
        return connection;
    }

    private static byte[] readBody(HttpURLConnection connection, int statusCode) throws IOException {
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        request.markDelivered();
        mainHandler.post(() -> {
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
            request.addMarker(response.intermediate ? "intermediate-response" : "done");
        });
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        mainHandler.post(() -> {
            request.deliverError(error);
            request.addMarker("done");
        });
    }
}
