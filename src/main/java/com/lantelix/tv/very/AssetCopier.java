/*
 * Copies one asset to a file path in 1 KB chunks and returns true only when the whole copy
 * finishes. It returns false without copying when the destination already holds a non-empty file,
 * when the path is empty, or when the AssetManager is null. isFileValid supplies the first of
 * these checks. An I/O failure deletes the output so that the next call tries again.
 */
package com.lantelix.tv.very;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // An existing non-empty file counts as done and is kept. This case also returns false,
            // the same as a failure.
            if (isFileValid(toPath)) {
                return false;
            }
            if (TextUtils.isEmpty(toPath)) {
                return false;
            }
            // Opening the stream creates or truncates the file, so a zero-length file can exist
            // before any byte is copied.
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int read;
            if (assetManager != null) {
                in = assetManager.open(fromAssetPath);
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                in.close();
                return true;
            }
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The partial file must be deleted: a non-empty leftover would pass isFileValid and
            // block every later copy.
            new File(toPath).delete();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            new File(toPath).delete();
            return false;
        } finally {
            // Runs on every exit. On success the streams are closed a second time, which has no
            // effect, and any close errors are only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A zero-length file fails this test, so copyAsset overwrites it instead of skipping it.
     */
    public static boolean isFileValid(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists() && new File(path).length() > 0;
    }
}
