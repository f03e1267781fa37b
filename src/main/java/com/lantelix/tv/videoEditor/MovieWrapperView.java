/*
 * FrameLayout subclass that holds the preview player view; it offers the two constructors used for
 * XML inflation and overrides measurement.
 */
package com.lantelix.tv.videoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MovieWrapperView extends FrameLayout {

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-applies the size FrameLayout just measured, so the result matches a plain
        // FrameLayout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
