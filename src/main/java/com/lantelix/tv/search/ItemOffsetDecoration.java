/*
 * Puts a fixed pixel gap around every RecyclerView item: one spacing on the left, top and right,
 * and a separate spacing below.
 */
package com.lantelix.tv.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;
    private int bottomSpacing;

    public ItemOffsetDecoration(int edgeSpacing,int bottomSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever offsets super wrote.
        outRect.set(edgeSpacing, edgeSpacing, edgeSpacing, bottomSpacing);
    }
}
