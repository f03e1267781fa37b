package com.lantelix.tv.listener;

import android.view.View;

/**
 * The two outcomes that ClickDebouncer tells apart: one tap, or two taps within its delay.
 */
public interface SingleDoubleClickListener {
    void onSingleClick(View view);

    void onDoubleClick(View view);
}
