/*
 * Shows a list of ConfigItem entries in a RecyclerView, one item_language row each. Each row is
 * labelled with the item's URL and shows a tick only when the item is enabled. A click is passed,
 * with the row's position and item, to the OnLanguageClickListener given at construction.
 */
package com.lantelix.tv.videoEditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.videoEditor.config.ConfigItem;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {


    public Context context;
    /**
     * Holds the caller's list by reference and reads it on every count and bind, so changes to it
     * show only after the adapter is notified.
     */
    ArrayList<ConfigItem> languages;
    public OnLanguageClickListener listener;
    String title;

    public LanguageAdapter(Context context, ArrayList<ConfigItem> languages, OnLanguageClickListener listener) {
        this.context = context;
        this.title = title;
        this.languages = languages;
        this.listener = listener;
    }

    public interface OnLanguageClickListener {
        void onItemClick(View view, int position, ConfigItem item);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, final int position) {
        // Marks the holder non-recyclable, so RecyclerView drops it when it scrolls away instead
        // of reusing it, and new rows come from onCreateViewHolder.
        holder.setIsRecyclable(false);
        ConfigItem item = languages.get(position);
        holder.nameView.setText(item.getUrl());
        if (item.isEnabled()) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a disabled row gives up the tick's space.
            holder.tickView.setVisibility(View.GONE);
        }

        holder.bindClick(position, languages.get(position), listener);
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_language, parent, false);
        LanguageViewHolder vh = new LanguageViewHolder(v);
        return vh;
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView tickView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_lang);
            tickView = itemView.findViewById(R.id.iv_tick);
        }

        /**
         * The handler captures the position and item given at bind time, and the listener must be
         * non-null by the time a row is tapped.
         */
        public void bindClick(int position, ConfigItem item, OnLanguageClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, item);
                }
            });
        }
    }


}
