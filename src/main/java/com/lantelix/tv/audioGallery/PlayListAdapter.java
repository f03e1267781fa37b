/*
 * Shows a list of KeyValue playlists as rows whose title is the pair's value, and reports row taps
 * through PlaylistItemListener. The list is kept by reference. Each bind attaches a click listener
 * to the row's layout that passes the bound position and item.
 */
package com.lantelix.tv.audioGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.CustomViewHolder> {


    public Context context;
    /**
     * Held as passed in, so the caller's later changes appear once the adapter is notified.
     */
    ArrayList<KeyValue> playlists;
    public PlaylistItemListener listener;

    public PlayListAdapter(Context context, ArrayList<KeyValue> playlists, PlaylistItemListener listener) {
        try {
            this.context = context;
            this.playlists = playlists;
            this.listener = listener;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return playlists.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        try {
            // Marks the holder non-recyclable so it stays with this position.
            holder.setIsRecyclable(false);

            final KeyValue item = playlists.get(position);

            holder.titleView.setText(item.getValue());
            // Only itemLayout takes taps; position and item are captured at bind time, so a tap
            // reports the row as last bound.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, item);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflated with the parent for layout params but not attached, letting RecyclerView add
        // the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist_grid_layout, viewGroup, false);

        return new CustomViewHolder(view);

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RelativeLayout itemLayout;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.playlist_item_text);
            itemLayout = itemView.findViewById(R.id.playlist_item_text_main);

        }

    }

    public interface PlaylistItemListener {

        void onItemClick(View v, int pos, KeyValue item);

    }
}
