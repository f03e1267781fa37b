package com.dordavia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.model.GraffitiInfo;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;

/**
 * The doodles of the video, one row each with its time range; the selected row is highlighted
 * and a tap reports the doodle.
 */
public class GraffitiAdapter extends BaseRVAdapter<GraffitiAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<GraffitiInfo> items = new ArrayList<>();

    public GraffitiAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GraffitiInfo> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = checked;
        notifyDataSetChanged();
    }

    /** The row of the doodle shown at ms, -1 if none. */
    public int getIndexByTime(int ms) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTimelineFrom() <= ms && ms <= items.get(i).getTimelineTo()) {
                return i;
            }
        }
        return -1;
    }

    public int getCheckedIndex() {
        return getChecked();
    }

    public void setCheckedItem(GraffitiInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                setChecked(i);
                return;
            }
        }
    }

    @Override
    public int getItemTime(int position) {
        return items.get(position).getTimelineFrom();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GraffitiInfo info = items.get(position);
        holder.text.setText(TimeFormatter.format(info.getTimelineFrom()) + "-"
                + TimeFormatter.format(info.getTimelineTo()));
        holder.text.setSelected(position == selectedPosition);
        holder.click.setPosition(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final PositionClickListener click = new PositionClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && position < items.size()) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
            text.setOnClickListener(click);
        }
    }
}
