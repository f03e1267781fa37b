/*
 * Feeds a RecyclerView with themes held as plain objects, each shown as a text-and-icon row
 * labelled with the theme's string form. Both refresh and addAll replace or extend the list and
 * rebind every row; addAll also moves the checked row, while refresh leaves the inherited selected
 * position as it was. Each row view owns one ThemeClick, kept in its tag. Every bind updates that
 * listener's position, so a tap reports the current position and theme to the inherited item
 * listener.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.ui.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Quik themes as a row of named items; a click selects one and tells the listener its
 * position and theme.
 */
public class QuikAdapter extends BaseRVAdapter<QuikAdapter.ThemeHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<Object> themes = new ArrayList<>();

    public QuikAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        // Out-of-range positions, including -1, give null rather than reaching the list.
        return position >= 0 && position < themes.size() ? themes.get(position) : null;
    }

    /** Shows these themes, keeping the selection. */
    public void refresh(List<?> list) {
        themes.clear();
        if (list != null) {
            themes.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows these themes (after the current ones unless clear) with index selected.
     */
    public void addAll(boolean clear, List<?> list, int index) {
        if (clear) {
            themes.clear();
        }
        if (list != null) {
            themes.addAll(list);
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_text_icon, parent, false);
        ThemeClick click = new ThemeClick();
        view.setOnClickListener(click);
        // Keeping the listener in the tag lets each bind retarget it to the row's new position
        // without creating another listener.
        view.setTag(click);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        ((ThemeClick) holder.itemView.getTag()).setPosition(position);
        // String.valueOf shows a null theme as "null" and any other object by its toString.
        holder.name.setText(String.valueOf(themes.get(position)));
        holder.icon.setChecked(position == selectedPosition);
    }

    class ThemeClick extends PositionClickListener {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, themes.get(position));
            }
        }
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ExtRoundRectSimpleDraweeView icon;
        final TextView name;

        ThemeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.sdv_src);
            name = view.findViewById(R.id.tv_name);
        }
    }
}
