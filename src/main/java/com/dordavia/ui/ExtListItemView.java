package com.dordavia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The thumbnail of a clip in the clip list.
 */
public class ExtListItemView extends AppCompatImageView {

    public ExtListItemView(Context context) {
        this(context, null);
    }

    public ExtListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the bitmap; null clears the thumbnail. */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
