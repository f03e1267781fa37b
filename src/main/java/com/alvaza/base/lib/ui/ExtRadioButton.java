/*
 * A RadioButton subclass that adds no behavior; both constructors pass straight to the framework
 * RadioButton.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The engine's RadioButton for layouts.
 */
public class ExtRadioButton extends android.widget.RadioButton {

    public ExtRadioButton(Context context) {
        super(context);
    }

    public ExtRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
