package com.dordavia.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose items the user reorders by dragging (RecycItemTouchHelperCallback drives it).
 */
public interface DragSortListener {

    void onDragStart(RecyclerView.ViewHolder viewHolder, int position);

    void onDragEnd(RecyclerView.ViewHolder viewHolder);

    /** Moves the item from one position to another; true when it moved. */
    boolean onItemMove(int from, int to);

    /** A long press on the item; true when it starts a drag. */
    boolean onItemLongPress(int position);

    boolean isSelectable();

    boolean isDragEnabled();
}
