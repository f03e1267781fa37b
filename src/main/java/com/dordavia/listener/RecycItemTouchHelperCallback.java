/*
 * Lets an ItemTouchHelper drive a DragSortListener: the helper asks this callback which gestures
 * are allowed and reports each gesture, and the callback passes adapter positions and the start
 * and end of each drag on to the listener. Whether an item may be dragged at all comes from the
 * listener's own isDragEnabled. Whether a long press starts that drag comes from two local
 * switches, either of which is enough. Swiping is fixed when the callback is built.
 */
package com.dordavia.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drives a {@link DragSortListener} list from an ItemTouchHelper: drag to reorder (after a long
 * press once enabled) and, where asked, swipe an item away.
 */
public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final DragSortListener listener;
    private final boolean swipeEnabled;
    private boolean longPressEnabled;
    private boolean dragEnabled;

    public RecycItemTouchHelperCallback(DragSortListener listener, boolean swipeEnabled) {
        // The two-argument form leaves long-press dragging off until setLongPressEnabled or
        // setDragEnabled turns it on.
        this(listener, swipeEnabled, false);
    }

    public RecycItemTouchHelperCallback(DragSortListener listener, boolean swipeEnabled,
                                        boolean longPressEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
        this.longPressEnabled = longPressEnabled;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, so grids can reorder as well as lists; when the
        // listener reports drag off the drag flags are 0 and no item moves, even if a long press
        // is enabled.
        int dragFlags = listener.isDragEnabled() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Either switch alone lets a long press begin a drag; both must be false to stop it.
        return longPressEnabled || dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                          RecyclerView.ViewHolder to) {
        // Positions are read at the moment of each move, and the listener's answer tells
        // ItemTouchHelper whether the item really moved.
        return listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemLongPress(viewHolder.getAdapterPosition());
    }

    /** The list hears the action state (ACTION_STATE_DRAG while dragging). */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a gesture ends, ItemTouchHelper calls this with ACTION_STATE_IDLE and no view
        // holder; that call is filtered out, so the listener hears only starts and learns of the
        // end through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onDragStart(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super resets the dragged view before the listener is told the drag is over.
        super.clearView(recyclerView, viewHolder);
        listener.onDragEnd(viewHolder);
    }
}
