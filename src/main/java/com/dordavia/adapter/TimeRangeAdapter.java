package com.dordavia.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the video that cover a time range (doodles, boxes, overlays), one text row each
 * with its range; the checked row is highlighted and a tap reports the item.
 */
public abstract class TimeRangeAdapter<T> extends BaseRVAdapter<TimeRangeAdapter<T>.RowHolder> {

    protected final ArrayList<T> items = new ArrayList<>();

    /** Where the item starts on the timeline, ms. */
    protected abstract float startOf(T item);

    /** Where the item ends on the timeline, ms. */
    protected abstract float endOf(T item);

    /** The row shows the item's range. */
    protected void bindRow(TextView row, T item) {
        row.setText(TimeFormatter.format((long) startOf(item)) + "-" + TimeFormatter.format((long) endOf(item)));
    }

    protected int rowGravity() {
        return Gravity.CENTER;
    }

    /** The items in place of those shown, with this row checked. */
    protected void setItems(List<T> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = checked;
    }

    /** The row of the item shown at ms, -1 if none. */
    protected int indexAt(int ms) {
        for (int i = 0; i < items.size(); i++) {
            if (startOf(items.get(i)) <= ms && ms <= endOf(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemTime(int position) {
        return (int) startOf(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setGravity(rowGravity());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        bindRow(holder.text, items.get(position));
        holder.text.setSelected(position == selectedPosition);
        holder.click.setPosition(position);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final PositionClickListener click = new PositionClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && position < items.size()) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };

        RowHolder(TextView text) {
            super(text);
            this.text = text;
            text.setOnClickListener(click);
        }
    }
}
