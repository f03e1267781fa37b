/*
 * Binds AnimItem entries to inflated icon-and-name rows and marks the selected row when selectable
 * is true. setData replaces the items and the selected position together; setSelectedIndex goes
 * through the base setChecked. Each row's ClickListener is created once, stored as the view's tag
 * and given its row on every bind. A tap moves the selection unless it repeats the selected row
 * while allowReselect is false, and then always reports the position and item.
 */
package com.dordavia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.model.AnimItem;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * A row of pictures with their names (caption animations, blend modes); a click selects the item
 * and tells the listener its position and the item. Unless selectable, the row keeps no
 * selection mark.
 */
public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.ItemHolder> {

    private final ArrayList<AnimItem> items = new ArrayList<>();
    /**
     * When false, no row shows the mark, but selectedPosition is still kept and updated by taps.
     */
    private boolean selectable = true;

    public void setData(ArrayList<AnimItem> data, int selected) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Set directly, so -1 or an index past the data leaves no row checked.
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        setChecked(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_icon, parent, false);
        ItemHolder holder = new ItemHolder(view);
        ClickListener listener = new ClickListener();
        view.setOnClickListener(listener);
        // The tag lets onBindViewHolder find this listener to update its position.
        view.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ((ClickListener) holder.itemView.getTag()).setPosition(position);
        AnimItem item = items.get(position);
        // A non-zero resource id is loaded locally; otherwise the item's url is loaded.
        if (item.getResId() != 0) {
            GlideImageLoader.loadResource(holder.icon, item.getResId());
        } else {
            GlideImageLoader.loadUrl(holder.icon, item.getUrl());
        }
        holder.name.setText(item.getName());
        // Both conditions are needed: setSelectable(false) hides the mark without losing the
        // stored index.
        holder.icon.setChecked(selectable && position == selectedPosition);
    }

    class ClickListener extends PositionClickListener {
        @Override
        public void onClick(View v) {
            // A tap on the already selected row redraws only when allowReselect is set, yet the
            // listener is told either way; tapping row 2 twice reports 2 twice but redraws once.
            if (selectedPosition != position || allowReselect) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, items.get(position));
            }
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ExtRoundRectSimpleDraweeView icon;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.sdv_src);
            name = view.findViewById(R.id.tv_name);
        }
    }
}
