package com.lantelix.tv.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The collapsible description of a feed item (item_video_layout); its callers set the text and
 * show or hide it.
 */
public class ReadMoreTextView extends AppCompatTextView {

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
