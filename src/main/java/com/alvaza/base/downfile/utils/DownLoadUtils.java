/*
 * Each instance downloads one URL on its own thread and sits in a static set while running, so
 * forceCancelAll can flag every active download. The body streams into localPath + ".tmp",
 * appended to when a byte range was asked and the server answered 206. The temporary file replaces
 * localPath only after the stream ends. Progress is a percentage throttled by a minimum step and a
 * minimum time gap. Every listener call is posted to the main thread, and failures reach only
 * listeners that are also IDownListener.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a URL to a local file on a worker thread (into a ".tmp" file renamed at the end)
 * and reports progress, finish, cancel and failure on the main thread.
 */
public class DownLoadUtils {
    public static final int ERROR_HTTP = -1;
    public static final int ERROR_IO = -2;
    private static final int TIMEOUT_MS = 15000;
    /**
     * Iterating a synchronized set needs its lock, which forceCancelAll takes.
     */
    private static final Set<DownLoadUtils> running = Collections.synchronizedSet(new HashSet<DownLoadUtils>());

    private final long id;
    private final String url;
    private final String localPath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 downloads the whole file without a Range header.
     */
    private long rangeStart;
    private int interval = 1;
    private int itemTime;
    private boolean post;
    /**
     * Volatile because it is set from other threads and read in the copy loop.
     */
    private volatile boolean cancelled;

    public DownLoadUtils(Context context, long id, String url, String localPath) {
        this.id = id;
        this.url = url;
        this.localPath = localPath;
    }

    /**
     * @param rangeStart byte to start at (the file then continues a partial download)
     * @param interval   least progress change (percent) reported
     * @param itemTime   least time (ms) between progress reports
     */
    public void setConfig(long rangeStart, int interval, int itemTime) {
        this.rangeStart = Math.max(0, rangeStart);
        setInterval(interval);
        setItemTime(itemTime);
    }

    public void setInterval(int percent) {
        interval = Math.max(1, percent);
    }

    public void setItemTime(int ms) {
        itemTime = Math.max(0, ms);
    }

    /**
     * @param post request with POST instead of GET
     */
    public void setMethod(boolean post) {
        this.post = post;
    }

    public void setCancel() {
        cancelled = true;
    }

    public static void forceCancelAll() {
        synchronized (running) {
            for (DownLoadUtils download : running) {
                download.setCancel();
            }
        }
    }

    /**
     * Starts the download. A listener that is an IDownListener also hears of failures.
     */
    public void DownFile(final IDownFileListener listener) {
        // Cleared so the same instance can be started again after a cancel.
        cancelled = false;
        // Added before the thread starts, so a forceCancelAll right after DownFile still reaches
        // it. The finally removes it whatever the outcome.
        running.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(listener);
                } finally {
                    running.remove(DownLoadUtils.this);
                }
            }
        }, "DownLoadUtils-" + id).start();
    }

    private void download(final IDownFileListener listener) {
        final File target = new File(localPath);
        File tmp = new File(localPath + ".tmp");
        // Missing folders are created first; a failure surfaces as an IOException when the
        // temporary file is opened.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (rangeStart > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }
            int code = connection.getResponseCode();
            // Any non-2xx response becomes ERROR_HTTP.
            if (code < 200 || code >= 300) {
                fail(listener, ERROR_HTTP);
                return;
            }
            // Appends only when the server honoured the range with 206. A 200 reply carries the
            // whole file, so the temporary file is rewritten from byte 0.
            boolean append = rangeStart > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            // A 206 length covers only the rest, so rangeStart is added back. Example: rangeStart
            // 4000 and length 6000 give a total of 10000, with done starting at 4000.
            long total = connection.getContentLengthLong() + (append ? rangeStart : 0);
            long done = append ? rangeStart : 0;
            // Starting at -1 lets the first report come once progress reaches interval - 1.
            // lastReport 0 makes the first time check pass.
            int reported = -1;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp, append)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per buffer; a cancel returns before the rename, so localPath is
                    // not touched.
                    if (cancelled) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.Canceled(id);
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Example: 7500 of 10000 bytes gives 75.
                        final int progress = (int) (done * 100 / total);
                        long now = System.currentTimeMillis();
                        // A report needs both a step of at least interval and at least itemTime
                        // since the last report; skipped values are not sent later.
                        if (progress - reported >= interval && now - lastReport >= itemTime) {
                            reported = progress;
                            lastReport = now;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(id, progress);
                                }
                            });
                        }
                    }
                }
            }
            // Deleted first because File.renameTo onto an existing file is platform-dependent.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                fail(listener, ERROR_IO);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.Finished(id, target.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            // Connection, response, stream and file errors all become ERROR_IO.
            fail(listener, ERROR_IO);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final IDownFileListener listener, final int error) {
        // A listener that is only an IDownFileListener hears nothing on failure.
        if (listener instanceof IDownListener) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((IDownListener) listener).onFailed(id, error);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        // All listener calls run on the main thread, after the worker has moved on.
        handler.post(runnable);
    }
}
