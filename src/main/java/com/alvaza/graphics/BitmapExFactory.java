package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapExFactory {

    /**
     * @return the decoded image, or null when the file is missing or not an image
     */
    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
