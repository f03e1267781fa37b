/*
 * Saves a bitmap to a file as PNG or JPEG, chosen by the path's extension.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as PNG when path ends in ".png", else as JPEG.
     *
     * @param recycle recycle the bitmap afterwards
     */
    public static void saveBitmapToFile(Bitmap bitmap, boolean recycle, int quality, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The check ignores case, so ".PNG" also counts. quality is passed to compress for both
        // formats.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtil.e("BitmapUtils", "saveBitmapToFile " + path + ": " + e.getMessage());
        } finally {
            // Recycling sits in finally, so when recycle is true the bitmap is unusable afterward
            // even if the write failed.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
