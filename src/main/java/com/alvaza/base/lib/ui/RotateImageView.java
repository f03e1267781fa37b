/*
 * An ImageView subclass that adds no behaviour of its own, only the constructors that code and
 * layout inflation need.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The engine's ImageView for layouts.
 */
public class RotateImageView extends android.widget.ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor and passes in the XML attributes.
     */
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
