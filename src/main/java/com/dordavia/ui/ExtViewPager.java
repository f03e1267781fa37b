package com.dordavia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The editor's pager (music pages, caption style pages, recorder template pages).
 */
public class ExtViewPager extends ViewPager {

    public ExtViewPager(Context context) {
        super(context);
    }

    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
