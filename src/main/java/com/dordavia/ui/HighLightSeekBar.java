/*
 * A plain AppCompat seek bar, built from layout attributes only, that adds no behaviour of its
 * own.
 */
package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The preview's position bar.
 */
public class HighLightSeekBar extends AppCompatSeekBar {

    public HighLightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
