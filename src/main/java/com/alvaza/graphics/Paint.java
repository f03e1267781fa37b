package com.alvaza.graphics;

/**
 * The paint of the engine's canvas.
 */
public class Paint extends android.graphics.Paint {

    public Paint() {
        super();
    }
}
