package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * The canvas the engine hands to custom drawing: an Android canvas over a bitmap.
 */
public class Canvas extends android.graphics.Canvas {

    public Canvas(Bitmap bitmap) {
        super(bitmap);
    }
}
