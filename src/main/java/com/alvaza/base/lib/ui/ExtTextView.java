/*
 * A TextView subclass that adds no behavior; both constructors pass straight to the framework
 * TextView.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The engine's TextView for layouts.
 */
public class ExtTextView extends android.widget.TextView {

    public ExtTextView(Context context) {
        super(context);
    }

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
