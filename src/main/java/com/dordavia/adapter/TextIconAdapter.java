/*
 * Binds a RecyclerView of icons loaded through GlideImageLoader, with labels colored by whether
 * their row is selected. A tap first moves the selection through setSelectedPosition, which
 * rebinds only the old and new rows, and then reports the position and label to itemClickListener.
 * setItemProgress stores one progress value for the whole adapter and rebinds one row, and binding
 * any unselected row sets that value back to 100.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.dordavia.R;
import com.dordavia.model.IconItem;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * Icon list with optional labels. selectedPosition and itemClickListener come from BaseRVAdapter, and the
 * selected row alone shows the shared progress value.
 */
public class TextIconAdapter extends BaseRVAdapter<TextIconAdapter.IconViewHolder> {

    private boolean showLabel = true;
    private ArrayList<IconItem> items = new ArrayList<>();
    private Context context;
    private boolean useResourceIcons = false;
    /**
     * One value for all rows. It starts at 100, and every bind of an unselected row sets it back
     * to 100.
     */
    private int progress = 100;

    public TextIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. selectedPosition is stored without a range
     * check.
     */
    public void setItems(ArrayList<IconItem> items, int selectedPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        final IconItem item = items.get(position);
        // With resource icons on, each icon string must parse as an int resource id, or
        // Integer.parseInt throws NumberFormatException.
        if (useResourceIcons) {
            GlideImageLoader.loadResource(holder.iconView, Integer.parseInt(item.getIcon()));
        } else
            GlideImageLoader.load(holder.iconView, item.getIcon());
        if (showLabel) {
            holder.labelView.setVisibility(View.VISIBLE);
            // An empty label clears the text from the row's previous binding on a recycled view.
            if (!TextUtils.isEmpty(item.getLabel())) {
                holder.labelView.setText(item.getLabel());
                if (selectedPosition == position)
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.white));
                else
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.transparent_white));
            } else {
                holder.labelView.setText("");
            }
        } else
            holder.labelView.setVisibility(View.GONE);

        // A new listener is made on every bind, and it uses the position captured at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, items.get(position).getLabel());
            }
        });

        if (selectedPosition == position) {
            holder.iconView.setProgress(progress);
            holder.iconView.setChecked(true);
        } else {
            // Example: after setItemProgress(2, 40) with row 2 selected, binding unselected row 5
            // sets progress to 100, so a later rebind of row 2 shows 100.
            progress = 100;
            holder.iconView.setProgress(100);
            holder.iconView.setChecked(false);
        }

    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_icon, parent, false);
        return new IconViewHolder(view);
    }

    /**
     * Positions outside the list are ignored.
     */
    public void updateItem(int position, IconItem item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Notifies the old row, so it redraws unchecked, then the new row. Going from 2 to 5 notifies
     * 2, then 5. A value of -1 only repaints the old row.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size()) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size())
            notifyItemChanged(this.selectedPosition);
    }

    /**
     * Positions outside the list are ignored. The value shows only if this row is the selected
     * one; otherwise its bind sets progress back to 100.
     */
    public void setItemProgress(int position, int progress) {
        if (position >= 0 && position < items.size()) {
            this.progress = progress;
            notifyItemChanged(position);
        }
    }

    /**
     * Does not notify; the choice applies from the next bind on.
     */
    public void setResourceIcons(boolean useResourceIcons) {
        this.useResourceIcons = useResourceIcons;
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView iconView;
        ExtTextView labelView;


        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.sdv_src);
            labelView = (ExtTextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
