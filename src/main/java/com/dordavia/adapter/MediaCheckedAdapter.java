/*
 * Shows a strip of MediaObject covers with one checked index, optional durations and remove
 * buttons, and drag reordering. setData copies the list in; taps and removals are reported through
 * Listener. Drag-sort calls arrive through the DragSortListener methods: onItemMove swaps entries
 * and onDragEnd reports the new order. The flags from setDurationVisible, setEditable and
 * setSortable apply at the next bind or move; none of these setters redraws by itself.
 */
package com.dordavia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.dordavia.R;
import com.dordavia.listener.DragSortListener;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The strip of the media picked for a GIF: one is checked (the one edited), each may show its
 * length and a remove button (editable), and the order may be changed by dragging (sortable).
 */
public class MediaCheckedAdapter extends RecyclerView.Adapter<MediaCheckedAdapter.ViewHolder>
        implements DragSortListener {

    /**
     * Callbacks to the owner: a row removed (with its old position), the order changed after a
     * drag, and a row tapped.
     */
    public interface Listener {
        void onItemRemoved(int position);

        void onOrderChanged();

        void onItemChecked(int position);
    }

    private final ArrayList<MediaObject> data = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as checked until setCheckedIndex says otherwise.
     */
    private int checkedIndex;
    private boolean durationVisible;
    private boolean editable;
    private boolean sortable;
    private Listener listener;

    public void setData(ArrayList<MediaObject> media) {
        data.clear();
        data.addAll(media);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; removals and moves made by this adapter show in it.
     */
    public ArrayList<MediaObject> getData() {
        return data;
    }

    public void updateItem(int position, MediaObject media) {
        data.set(position, media);
        // Redraws only that row; the position must already exist in the list.
        notifyItemChanged(position);
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
        notifyDataSetChanged();
    }

    public void setDurationVisible(boolean visible) {
        // No redraw here; rows already shown keep their old visibility until they are bound again.
        durationVisible = visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_checked, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MediaObject media = data.get(position);
        GlideImageLoader.load(holder.cover, media.getMediaPath());
        holder.itemView.setSelected(position == checkedIndex);
        holder.duration.setVisibility(durationVisible ? View.VISIBLE : View.GONE);
        holder.duration.setText(TimeFormatter.formatDuration(media.getDuration()));
        holder.remove.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind and read getAdapterPosition at tap time, so they
        // follow rows that were moved or removed after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChecked(holder.getAdapterPosition());
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                // A row that has no adapter position, such as one already being removed, ignores
                // the tap.
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                // The entry is removed before the listener is told, so the listener already sees
                // the shortened list.
                data.remove(at);
                notifyItemRemoved(at);
                if (listener != null) {
                    listener.onItemRemoved(at);
                }
            }
        });
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder, int position) {
    }

    /** A drag ends: the new order is told. */
    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (listener != null) {
            listener.onOrderChanged();
        }
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // Refused while not sortable or when either index is outside the list; returning false
        // means nothing moved.
        if (!sortable || from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
            return false;
        }
        // Swaps the two entries; the entries between them do not shift.
        Collections.swap(data, from, to);
        // Keeps the checked mark on the same media: with checkedIndex 2, moving 2 to 3 makes it 3;
        // with checkedIndex 3, the same move makes it 2.
        if (checkedIndex == from) {
            checkedIndex = to;
        } else if (checkedIndex == to) {
            checkedIndex = from;
        }
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public boolean onItemLongPress(int position) {
        // Returns sortable, so long presses are accepted only while reordering is on.
        return sortable;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return sortable;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView duration;
        final View remove;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.media_checked_cover);
            duration = view.findViewById(R.id.media_checked_duration);
            remove = view.findViewById(R.id.media_checked_remove);
        }
    }
}
