package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap owned by the engine (a copy of the one it is made from).
 */
public class BitmapEx {
    private final Bitmap bitmap;

    private BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapEx createBitmap(Bitmap source) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapEx(source.copy(config, false));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
