/*
 * File helpers for existence checks, recursive delete, zip extraction into a folder, reading and
 * writing a whole file as UTF-8, and a background copy with progress. The copy runs on a new
 * thread and posts each callback to the main looper. There the listener can stop the copy through
 * an AtomicBoolean shared with the worker.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Listener for AsyncCopyFile; both methods are called on the main thread.
     */
    public interface IExport2 {
        /**
         * @return false to stop the copy
         */
        boolean onProgress(int current, int total);

        void onError();
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    /**
     * Children are deleted before their folder, since File.delete fails on a non-empty directory.
     * Failed single deletes are ignored.
     */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Extracts the zip into destDir.
     *
     * @return destDir
     * @throws IOException when the zip cannot be read
     */
    public static String unzip(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // The trailing separator keeps a sibling such as /data/out2 from matching the root
            // /data/out.
            String root = dir.getCanonicalPath() + File.separator;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // entries may not leave the destination folder
                if (!out.getCanonicalPath().startsWith(root)) {
                    // An entry outside the folder is skipped without an error.
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, because a zip may list a file before its
                // folder entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zin.read stops at the end of the current entry, so this loop copies one file
                    // only.
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        return destDir;
    }

    public static String readTxtFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the length on disk. The loop fills it until it is full or the
            // stream ends, and off counts the bytes that arrived, so a file that shrank in between
            // still decodes.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error returns null, just like a missing file.
            return null;
        }
    }

    public static void writeText2File(String text, File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text writes an empty file, truncating any earlier content.
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("FileUtils", "writeText2File " + file + ": " + e.getMessage());
        }
    }

    /**
     * Copies src to dst on a worker thread; progress and errors are reported on the main thread.
     */
    public static void AsyncCopyFile(final File src, final File dst, final IExport2 listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // stopped is set only on the main thread, when a progress callback returns false. The
        // worker checks it before each chunk.
        final AtomicBoolean stopped = new AtomicBoolean(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int total = (int) src.length();
                boolean ok = true;
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                    byte[] buffer = new byte[64 * 1024];
                    int copied = 0;
                    int n;
                    // Progress callbacks are posted, not run inline, so several can queue up. The
                    // stopped check inside each one keeps the listener from being called again
                    // after it asked to stop.
                    while (!stopped.get() && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        copied += n;
                        // current freezes the running total, so each posted callback reports its
                        // own count: 65536, then 131072, for a 128 KiB file.
                        final int current = copied;
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!stopped.get() && !listener.onProgress(current, total)) {
                                        stopped.set(true);
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A failure to open or copy, including a missing source, ends in one onError
                    // call. A stop asked for by the listener does not.
                    ok = false;
                }
                if (!ok && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
