/*
 * Shows a row of category tags built from ISortApi items and tracks one selected row in the
 * inherited selectedPosition. Data comes in through setItems or addAll. Selection changes through
 * taps, selectNext, selectPrevious and selectByCode, and each of these redraws the affected rows.
 * Every path except selectByCode also reports the new position and its code to itemClickListener.
 * bindItem picks one of three looks per row: the entry with code "0" showing a resource icon, a
 * text chip when the item has no selected icon, or a loaded thumbnail.
 */
package com.dordavia.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.model.ISortApi;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SortAdapter
 * @Description 分类标签适配器
 */
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortViewHolder> {
    /**
     * The adapter's own list, which setItems clears and refills; it never holds the caller's
     * reference.
     */
    private ArrayList<ISortApi> items = new ArrayList<>();//数据
    /**
     * Read only in bindItem, where it lets the selected icon row show pointView. enableMore sets
     * it, so it affects rows bound after that call.
     */
    private boolean moreEnabled = false; //更多图标没有
    /**
     * Text colours for text-only chips, chosen by whether the row is selected.
     */
    private int selectedTextColor = Color.parseColor("#FFFFFF");
    private int unselectedTextColor = Color.parseColor("#686868");

    /**
     * Holds every view a row may use: noneView for the "0" entry, the text chip, or iconLayout
     * with thumbnailView and pointView. bindItem decides which of these are visible.
     */
    class SortViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private ImageView noneView;
        private TextView nameText;
        private FrameLayout iconLayout;
        private ImageView pointView;

        SortViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.sdv_src);
            noneView = itemView.findViewById(R.id.sdv_none);
            nameText = itemView.findViewById(R.id.tv_name);
            iconLayout = itemView.findViewById(R.id.fl_icon);
            pointView = itemView.findViewById(R.id.point);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置数据
     *
     * @param items         ArrayList<ISortApi>
     * @param selectedIndex 默认选中的位置
     */
    public void setItems(ArrayList<ISortApi> items, int selectedIndex) {
        // A null or empty argument leaves the adapter empty. selectedIndex is stored without a
        // range check, and getSelectedCode copes with an out-of-range value.
        this.items.clear();
        if (items != null && items.size() > 0)
            this.items.addAll(items);
        selectedPosition = selectedIndex;
        notifyDataSetChanged();
    }


    /**
     * A lookup with a range check: a position outside 0..size-1 returns null instead of throwing.
     */
    public ISortApi getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * Falls back to the first item's code when the selection is -1 or past the end. For example,
     * with three items and selectedPosition 5 it returns the code of items[0]; with no items it
     * returns null.
     */
    public String getSelectedCode() {
        if (items.size() > 0 && selectedPosition != -1 && selectedPosition < items.size())
            return items.get(selectedPosition).getCode();
        else {
            if (items.size() > 0)
                return items.get(0).getCode();
            else
                return null;
        }
    }

    /**
     * Stops at the last index, and from -1 it moves to 0. The listener hears of the new position
     * before the full redraw.
     */
    public void selectNext() {
        if (selectedPosition < items.size() - 1) {
            selectedPosition++;
            if (itemClickListener != null)
                itemClickListener.onItemClick(selectedPosition, getItemCode(selectedPosition));
            notifyDataSetChanged();
        }
    }

    public void selectPrevious() {
        // Never steps back onto an entry whose code is "0". With codes ["0","a","b"] and position
        // 1 selected, the call does nothing.
        if (selectedPosition > 0 && !"0".equals(getItemCode(selectedPosition - 1))) {
            selectedPosition--;
            if (itemClickListener != null)
                itemClickListener.onItemClick(selectedPosition, getItemCode(selectedPosition));
            notifyDataSetChanged();
        }
    }

    /**
     * Has no range check; each caller passes a position already known to lie inside items.
     */
    private String getItemCode(int position) {
        return items.get(position).getCode();
    }


    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected does nothing, so the listener is not called
            // again for it.
            if (selectedPosition != position) {
                int old = selectedPosition;
                selectedPosition = position;
                // Redraws only the new and old rows. The non-empty payload routes them to the
                // three-argument onBindViewHolder, which reruns bindItem without resetting the
                // click listener's position.
                notifyItemChanged(selectedPosition, "" + position);//刷新之前和之后的位置,需要刷新勾选
                // old is -1 when nothing was selected, and that is not a row to redraw.
                if (old >= 0)
                    notifyItemChanged(old, "" + position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItemCode(position));
                }
            }
        }
    }

    /**
     * 选中一个标签
     *
     * @param code 标签的编码
     */
    public void selectByCode(String code) {
        // A null or empty code is ignored. When no item matches, selectedPosition keeps its old
        // value but the list is still redrawn; no listener is called here.
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < items.size(); i++) {
                if (code.equals(items.get(i).getCode())) {
                    selectedPosition = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void enableMore() {
        moreEnabled = true;
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row gets its own click listener. It is kept in the view's tag so that
        // onBindViewHolder can point it at the row's current position.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_layout, parent, false);
        ItemClickListener itemClickListener = new ItemClickListener();
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(itemClickListener);
        return new SortViewHolder(itemView);
    }

    private void bindItem(@NonNull SortViewHolder holder, int position) {
        ISortApi item = this.items.get(position);
        // For the "0" entry the icon strings are parsed as integer drawable resource ids rather
        // than image paths.
        if ("0".equals(item.getCode())) {//选中无
            holder.noneView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.iconLayout.setVisibility(View.GONE);

            holder.nameText.setVisibility(View.GONE);
            holder.nameText.setBackgroundResource(R.drawable.text_des_selected);

            try {
                // A non-numeric icon string throws here. The exception is caught and printed, and
                // noneView keeps whatever image it already had.
                int srcId = Integer.parseInt(selectedPosition == position ? item.getSelectedIcon() : item.getNormalIcon());
                GlideImageLoader.loadResource(holder.noneView, srcId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            // When the item has no selected icon, the row becomes a text chip whose colour and
            // background show whether it is selected.
            if (TextUtils.isEmpty(item.getSelectedIcon())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.iconLayout.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.GONE);

                holder.nameText.setText(item.getName().trim());
                holder.nameText.setTextColor(selectedPosition == position ? selectedTextColor : unselectedTextColor);
                holder.nameText.setBackgroundResource(selectedPosition == position ? R.drawable.text_selected : R.drawable.text_des_selected);

            } else {
                holder.nameText.setVisibility(View.GONE);
                holder.nameText.setBackgroundResource(R.drawable.text_des_selected);
                holder.iconLayout.setVisibility(View.VISIBLE);
                holder.noneView.setVisibility(View.GONE);
                holder.thumbnailView.setVisibility(View.VISIBLE);

                // A selected row loads the selected icon and shows pointView only after
                // enableMore. An unselected row hides pointView and loads the normal icon.
                if (selectedPosition == position) {
                    if (moreEnabled)
                        holder.pointView.setVisibility(View.VISIBLE);
                    GlideImageLoader.loadImage(holder.thumbnailView, item.getSelectedIcon());
                } else {
                    holder.pointView.setVisibility(View.GONE);
                    GlideImageLoader.loadImage(holder.thumbnailView, item.getNormalIcon());
                }
            }
        }

    }

    /**
     * A full bind first points the tagged listener at this position, so a tap reports the item the
     * row now shows.
     */
    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind, and RecyclerView.Adapter's default three-argument
        // method forwards that to the two-argument one above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    /** The caption panel's names for setItems and selectByCode. */
    public void addAll(ArrayList<ISortApi> items, int selectedIndex) {
        setItems(items, selectedIndex);
    }

    public void setCheckedId(String id) {
        selectByCode(id);
    }
}
