/*
 * A RelativeLayout that stays square by measuring its height with the width spec. It is used as
 * the root of the drafts folder tile in the private videos list.
 */
package com.lantelix.tv.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridViewItem extends RelativeLayout {
    public GridViewItem(Context context,
                        AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the XML constructors exist, so this view is created through layout inflation.
     */
    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // keeps the item square: height follows the width spec
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
