package com.dordavia.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.listener.OnItemClickListener;

/**
 * The editor's RecyclerView adapters: one selected position, an item-click listener, and a row
 * click listener that knows its row.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The selected row, -1 for none. */
    protected int selectedPosition = -1;
    protected OnItemClickListener itemClickListener;
    /** Whether a click on the selected row counts again. */
    protected boolean allowReselect = false;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public int getChecked() {
        return selectedPosition;
    }

    public void setChecked(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        setChecked(-1);
    }

    /**
     * The time (ms) at which the row's item starts on the timeline, -1 when its items have none.
     * ScrollPlaybackSync seeks there when the user scrolls the list to that row.
     */
    public int getItemTime(int position) {
        return -1;
    }

    /**
     * A row's click listener; onBindViewHolder sets the row it stands for.
     */
    public abstract class PositionClickListener implements View.OnClickListener {
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * The name that some adapters give {@link PositionClickListener}.
     */
    public abstract class BaseItemClickListener extends PositionClickListener {
    }
}
