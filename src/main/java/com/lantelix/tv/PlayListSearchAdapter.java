/*
 * Adapter that shows each CollectionItem as a tile labelled with its itemType and forwards tile
 * clicks, with the bound position and item, to the listener given at construction. Tiles are sized
 * in onCreateViewHolder from the shared screen width rather than by the layout file.
 */
package com.lantelix.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.audioGallery.CollectionItem;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;

public class PlayListSearchAdapter extends RecyclerView.Adapter<PlayListSearchAdapter.CustomViewHolder> {
    public Context context;
    public PlayListSearchAdapter.OnItemClickListener listener;
    ArrayList<CollectionItem> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CollectionItem item);
    }

    public PlayListSearchAdapter(Context context, ArrayList<CollectionItem> items, PlayListSearchAdapter.OnItemClickListener listener) {
        try {
            this.context = context;
            this.items = items;
            this.listener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // Any exception during binding is printed, and the row is left as far as binding got
        // without failing the list; the label is the itemType field, read by position.
        try {
            holder.setIsRecyclable(false);

            final CollectionItem item = items.get(position);
            holder.nameView.setText(items.get(position).itemType);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when this row was bound.
                    listener.onItemClick(view, position, item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_grid_layout, parent, false);
        // Fixed width of half the screen less 30 px, height by content; for example, with
        // AppConstants.screenWidth 1080 each tile is 1080 / 2 - 30 = 510 px wide.
        view.setLayoutParams(new RecyclerView.LayoutParams(AppConstants.screenWidth / 2 - 30, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RelativeLayout itemLayout;

        public CustomViewHolder(@NonNull View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.playlist_item_text);
            itemLayout = (RelativeLayout) view.findViewById(R.id.playlist_item_text_main);
        }
    }
}
