/*
 * A Button subclass that adds no behavior; both constructors pass straight to the framework
 * Button.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The engine's Button for layouts.
 */
public class ExtButton extends android.widget.Button {

    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
