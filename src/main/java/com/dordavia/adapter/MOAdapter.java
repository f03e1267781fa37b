package com.dordavia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.model.MOInfo;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;

/**
 * The mosaic / blur / logo-removal boxes of the video, one row each with its style's icon and
 * time range; a tap reports the box.
 */
public class MOAdapter extends BaseRVAdapter<MOAdapter.ViewHolder> {

    /** The icon of a style (the box's type ordinal). */
    public interface IconProvider {
        int iconFor(int type);
    }

    private final Context context;
    private final ArrayList<MOInfo> items = new ArrayList<>();
    private IconProvider iconProvider;

    public MOAdapter(Context context) {
        this.context = context;
    }

    public void setIconProvider(IconProvider provider) {
        iconProvider = provider;
    }

    public void setData(ArrayList<MOInfo> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = checked;
        notifyDataSetChanged();
    }

    public void setCheckedItem(MOInfo info) {
        setChecked(items.indexOf(info));
    }

    /** The row of the box shown at ms, -1 if none. */
    public int getPositionForTime(int ms) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStart() <= ms && ms <= items.get(i).getEnd()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemTime(int position) {
        return (int) items.get(position).getStart();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MOInfo info = items.get(position);
        holder.text.setText(TimeFormatter.format((long) info.getStart()) + "-"
                + TimeFormatter.format((long) info.getEnd()));
        holder.text.setCompoundDrawablesWithIntrinsicBounds(
                iconProvider == null ? 0 : iconProvider.iconFor(info.getStyleId()), 0, 0, 0);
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
