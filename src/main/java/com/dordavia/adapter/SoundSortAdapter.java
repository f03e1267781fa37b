/*
 * Shows sound categories as text tabs, the tab at selectedPosition in a highlight colour and the
 * others in white. setSortItems replaces the list and resets the selection to 0. A tap on another
 * tab moves the selection, calls itemClickListener with a null item and redraws all tabs.
 */
package com.dordavia.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.model.SortItem;

import java.util.ArrayList;

/**
 * @ClassName SoundSortAdapter
 * @Description 声音分类标签
 */
public class SoundSortAdapter extends BaseRVAdapter<SoundSortAdapter.SortTextViewHolder> {
    /**
     * The adapter's own list, cleared and refilled by setSortItems.
     */
    private ArrayList<SortItem> sortItems = new ArrayList<>();//数据


    class SortTextViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public SortTextViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        return sortItems.size();
    }

    /**
     * 设置数据
     *
     * @param sortItems ArrayList<SortItem>
     */
    public void setSortItems(ArrayList<SortItem> sortItems) {
        this.sortItems.clear();

        // Selection resets to the first tab even for an empty list, and the list is redrawn either
        // way, so an emptied list shows no tabs.
        selectedPosition = 0;
        if (sortItems != null && sortItems.size() > 0) {
            this.sortItems.addAll(sortItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SortTextViewHolder holder, int position) {
        holder.label.setText(sortItems.get(position).getName());
        if (position == selectedPosition) {
            holder.label.setTextColor(Color.parseColor("#EA6153"));
        } else {
            holder.label.setTextColor(Color.WHITE);
        }
        // A new listener is set on every bind, capturing the position of this bind.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selectedPosition) {
                    return;
                }
                // Without an itemClickListener a tap changes nothing, because the selection moves
                // only inside this branch.
                if (itemClickListener != null) {
                    selectedPosition = position;
                    itemClickListener.onItemClick(position, null);
                    notifyDataSetChanged();
                }

            }
        });
    }

    @NonNull
    @Override
    public SortTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_sort_layout, parent, false);
        return new SortTextViewHolder(itemView);
    }

    /**
     * Has no range check; an index outside the list leaves every tab white.
     */
    public void setSelectedIndex(int selected) {
        selectedPosition = selected;
        notifyDataSetChanged();
    }
}
