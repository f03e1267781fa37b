/*
 * ViewPager whose swiping can be switched off. While paging is disabled, both touch methods return
 * false, so the pager neither intercepts nor consumes touches and its children still receive them;
 * setCurrentItem still changes pages because it does not use these methods.
 */
package com.lantelix.tv.homePages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class Custom_ViewPager extends ViewPager {

    public Custom_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(ev);
        }

        return false;
    }
    /**
     * Starts true, so the pager swipes normally until it is told otherwise.
     */
    private boolean pagingEnabled = true;
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
