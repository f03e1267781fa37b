package com.dordavia.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of timeline items that follows the playhead: one row per item, the checked row
 * highlighted, a tap checks the row and reports the item; the rows' times let the list scroll with playback.
 */
public abstract class BaseScrollAdapter<E> extends BaseRVAdapter<BaseScrollAdapter.ViewHolder> {

    protected final List<E> items = new ArrayList<>();

    /** Where the item starts, ms. */
    protected abstract int getStartTime(E item);

    /** Where the item ends, ms. */
    protected abstract int getEndTime(E item);

    /** The row's text. */
    protected abstract String getLabel(E item);

    /** The row of the first item shown at ms; before the first item 0, after the last the last row. */
    public int getPositionByTime(int ms) {
        for (int i = 0; i < items.size(); i++) {
            if (ms <= getEndTime(items.get(i))) {
                return i;
            }
        }
        return Math.max(0, items.size() - 1);
    }

    @Override
    public int getItemTime(int position) {
        return getStartTime(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final ViewHolder holder = new ViewHolder(row);
        holder.click = new PositionClickListener() {
            @Override
            public void onClick(View v) {
                if (position < items.size()) {
                    setChecked(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items.get(position));
                    }
                }
            }
        };
        row.setOnClickListener(holder.click);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(getLabel(items.get(position)));
        holder.text.setSelected(position == selectedPosition);
        holder.click.setPosition(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        BaseRVAdapter<?>.PositionClickListener click;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
