package com.alvaza.graphics;

/**
 * The transform applied to a custom drawing.
 */
public class Matrix extends android.graphics.Matrix {

    public Matrix() {
        super();
    }
}
