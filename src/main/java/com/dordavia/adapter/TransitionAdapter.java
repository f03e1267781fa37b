/*
 * Binds a RecyclerView of transition items, each with an icon, a name and a selection mark, and
 * reports taps with the item to itemClickListener. An item with an empty name is drawn as a fixed
 * "None" entry using its own white or grey drawable. A row shows as checked only when it matches
 * selectedPosition and pendingIndex equals appliedIndex; the None row is also checked when
 * selectedPosition is -1. Taps do not change the selection here; the caller sets it through
 * selectPosition, setSelectedPosition, setPendingIndex and setAppliedIndex.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.model.TransitionItem;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 转场
 * </pre>
 */
public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.TransitionViewHolder> {
    private String tag = "TransitionAdapter";
    private LayoutInflater inflater;
    private int selectedColor;
    private int normalColor;
    private ArrayList<TransitionItem> items;
    /**
     * While these differ, no row shows as checked. For example, pending 3 and applied 1 hide every
     * mark until setAppliedIndex(3) makes them equal.
     */
    int pendingIndex = 0;
    int appliedIndex = 0;

    public TransitionAdapter(Context context) {
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
        normalColor = ContextCompat.getColor(context, R.color.transparent);
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null when position is at or past the end of the list; a negative position still
     * reaches items.get.
     */
    public TransitionItem getItem(int position) {
        return getItemCount() > position ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(TransitionViewHolder holder, final int position) {
        TransitionItem item = items.get(position);
        final boolean isSelected = selectedPosition == position ? true : false;
        // getName must not return null, since equals is called on it.
        if (item.getName().equals("")) {
            try {// 名称为空的项显示None
                // The None row is also checked when nothing is selected (-1), but only while
                // pendingIndex equals appliedIndex.
                if ((selectedPosition == position || selectedPosition == -1) && pendingIndex == appliedIndex) {
                    holder.textView.setChecked(true);
                    holder.iconView.setChecked(true);
                    holder.iconView.setImageResource(R.drawable.ic_none_rectwhite);
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.textView.setChecked(false);
                    holder.iconView.setChecked(false);
                    holder.iconView.setImageResource(R.drawable.ic_none_rectgrey);
                    holder.selectedMark.setVisibility(View.GONE);
                }
                holder.textView.setText("None");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, items.get(position));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning here skips the named-item branch, so the None row never loads an image
            // through Glide.
            return;
        } else {
            holder.textView.setText(item.getName());
            String icon = item.getIcon();
            GlideImageLoader.loadRounded(holder.iconView, icon, 5);
            // Mark, icon and text share one condition: this row is selected and no pending change
            // is waiting.
            holder.selectedMark.setVisibility(isSelected && pendingIndex == appliedIndex ? View.VISIBLE : View.GONE);
            holder.iconView.setChecked(isSelected && pendingIndex == appliedIndex ? true : false);
            holder.textView.setChecked(isSelected && pendingIndex == appliedIndex ? true : false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, items.get(position));
                }
            });
        }
    }

    @Override
    public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransitionViewHolder(inflater.inflate(R.layout.transiton_item_layout, parent, false));
    }

    class TransitionViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedMark;
        ExtRoundRectSimpleDraweeView iconView;
        CheckedTextView textView;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            selectedMark = (ImageView) itemView.findViewById(R.id.mImgSelected);
            iconView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.transition_item_icon);
            textView = (CheckedTextView) itemView.findViewById(R.id.transition_item_text);
        }
    }


    /**
     * Stores the position and redraws every row; setSelectedPosition below only stores it and
     * takes effect on the next bind.
     */
    public void selectPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
    /**
     * Does not notify, so rows keep their marks until something rebinds them.
     */
    public void setPendingIndex(int index) {
        pendingIndex = index;
    }
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
    /**
     * Setting both to the same index lifts the check gate; this call does not notify either.
     */
    public void setAppliedIndex(int index) {
        this.pendingIndex = index;
        this.appliedIndex = index;
    }

    /**
     * A null or empty list leaves the adapter empty; selectedPosition is stored without a range
     * check.
     */
    public void setItems(List<TransitionItem> items, int selectedPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }


    public void reset() {

    }
}
