/*
 * Row text comes from each enum constant's name, and the highlight comes from the selected field,
 * which the click handler writes and onBindViewHolder reads. The listener also receives the whole
 * Filters array, so it can look the filter up by position.
 */
package com.lantelix.tv.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.otaliastudios.cameraview.filter.Filters;

/**
 * The duet recorder's strip of camera filters: one row per filter, the last one tapped
 * highlighted (the first at the start); a tap hands the position to the listener.
 */
public class DuetVideoFilterAdapter extends RecyclerView.Adapter<DuetVideoFilterAdapter.FilterHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Filters[] filterArray);
    }

    private final Context context;
    private final Filters[] filters;
    private final OnItemClickListener listener;
    private int selected;

    public DuetVideoFilterAdapter(Context context, Filters[] filters, OnItemClickListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_duet_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // For example a constant BLACK_AND_WHITE shows as "black and white".
        String name = filters[position].name().replace('_', ' ').toLowerCase();
        holder.name.setText(name);
        holder.name.setTextColor(position == selected ? Color.RED : Color.WHITE);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind time, because the
            // holder may have been rebound to another row since. Nothing here calls a notify
            // method, so the red colour moves only when rows are bound again.
            selected = holder.getAdapterPosition();
            listener.onItemClick(view, selected, filters);
        });
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FilterHolder(View view) {
            super(view);
            name = view.findViewById(R.id.filterName);
        }
    }
}
