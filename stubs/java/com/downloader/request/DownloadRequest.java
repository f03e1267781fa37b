// Stand-in for PRDownloader's DownloadRequest: start() downloads the URL into dirPath/fileName on a
// background thread and tells the listeners (start, progress, complete, error) on the main looper.
package com.downloader.request;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Error;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;

    protected DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Nothing pauses a request in this stand-in, so this listener is never told. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Nothing cancels a request in this stand-in, so this listener is never told. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        // Ids here count up with each call, while PRDownloader derives the id from the URL,
        // directory and file name, so the same download there gets the same id again.
        int id = IDS.incrementAndGet();
        PRDownloader.STATUS.put(id, Status.QUEUED);
        PRDownloader.WORKERS.execute(() -> {
            PRDownloader.STATUS.put(id, Status.RUNNING);
            if (startListener != null) {
                PRDownloader.MAIN.post(startListener::onStartOrResume);
            }
            try {
                download();
                PRDownloader.STATUS.put(id, Status.COMPLETED);
                PRDownloader.MAIN.post(listener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                PRDownloader.STATUS.put(id, Status.FAILED);
                PRDownloader.MAIN.post(() -> listener.onError(new Error(e)));
            }
        });
        return id;
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(PRDownloader.connectTimeout());
        connection.setReadTimeout(PRDownloader.readTimeout());
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dirPath);
            }
            File target = new File(dir, fileName);
            File partial = new File(dir, fileName + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                long written = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (progressListener != null && (written - reported >= 65536 || written == total)) {
                        reported = written;
                        Progress progress = new Progress(written, total);
                        PRDownloader.MAIN.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
        } finally {
            connection.disconnect();
        }
    }
}
