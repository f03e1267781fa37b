/*
 * Gives every item the same left, top and right inset and a separate bottom inset, in pixels.
 */
package com.lantelix.tv.audioGallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    private int bottomOffset;


    public ItemOffsetDecoration(int mItemOffset, int bottomOffset) {
        try {

            this.mItemOffset = mItemOffset;
            this.bottomOffset = bottomOffset;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            super.getItemOffsets(outRect, view, parent, state);
            // Each item's rect is set outright, so a decoration built with (15, 5) pads 15 px on
            // left, top and right and 5 px below.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, bottomOffset);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
