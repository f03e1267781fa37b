package com.dordavia.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.model.CollageInfo;
import com.dordavia.ui.SubInfo;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture-in-picture overlays of the video, one row each with its time range; the "added"
 * label shows while there are some, the hint while there are none; a tap reports the overlay.
 */
public class CollageAdapter extends BaseRVAdapter<CollageAdapter.ViewHolder> {

    private final TextView addedText;
    private TextView hintView;
    private final ArrayList<CollageInfo> items = new ArrayList<>();

    public CollageAdapter(TextView addedText, List<CollageInfo> list) {
        this.addedText = addedText;
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setData(List<CollageInfo> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = checked;
        if (addedText != null) {
            addedText.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (hintView != null) {
            hintView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    /** The row of the overlay shown at ms, -1 if none. */
    public int getIndexAt(int ms) {
        for (int i = 0; i < items.size(); i++) {
            SubInfo strip = items.get(i).getSubInfo();
            if (strip != null && strip.getTimelinefrom() <= ms && ms <= strip.getTimelineTo()) {
                return i;
            }
        }
        return -1;
    }

    /** Checks the row of this overlay (by its id). */
    public void selectItem(CollageInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                setChecked(i);
                return;
            }
        }
        setChecked(-1);
    }

    public void setSelected(CollageInfo info) {
        selectItem(info);
    }

    @Override
    public int getItemTime(int position) {
        SubInfo strip = items.get(position).getSubInfo();
        return strip == null ? -1 : strip.getTimelinefrom();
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
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubInfo strip = items.get(position).getSubInfo();
        holder.text.setText(strip == null ? "" : TimeFormatter.format(strip.getTimelinefrom()) + "-"
                + TimeFormatter.format(strip.getTimelineTo()));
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
