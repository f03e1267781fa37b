package com.dordavia.ui;

/**
 * Colour choice of the colour strips.
 */
public class ColorPicker {

    public interface OnColorChangedListener {
        /** The colour picked and its place in the strip. */
        void onColorChanged(int color, int pos);
    }
}
