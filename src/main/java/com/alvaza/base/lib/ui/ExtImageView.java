/*
 * An ImageView subclass that adds no behavior; both constructors pass straight to the framework
 * ImageView.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The engine's ImageView for layouts.
 */
public class ExtImageView extends android.widget.ImageView {

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
