/*
 * Binds a list of Bitmap thumbnails into item_thumb rows, loading each with Glide and labelling it
 * with a time mark. Tapping a thumbnail passes its position and bitmap to the
 * OnThumbClickListener.
 */
package com.lantelix.tv.videoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.R;

import java.util.ArrayList;

public class VideoThumbsAdapter extends RecyclerView.Adapter<VideoThumbsAdapter.VideoThumbHolder> {
    public interface OnThumbClickListener
    {
        void onThumbClick(int pos, Bitmap thumb);
    }

    Context context;
    ArrayList<Bitmap> thumbs;
    OnThumbClickListener listener;

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoThumbHolder holder, int position) {
        Glide.with(context).load(thumbs.get(position)).into(holder.thumbView);
        // Each bind sets a new click listener in place of the old one, and the handler reads
        // thumbs at the position captured when the row was bound.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThumbClick(position,thumbs.get(position));
            }
        });

        // Treats each thumbnail as one second of video: position 0 gets 1000 ms and position 4
        // gets 5000 ms, which AppUtils.formatDurationMinutes turns into the label.
        String time = AppUtils.formatDurationMinutes((position+1)*1000);
        holder.timeView.setText(time);
    }

    @NonNull
    @Override
public VideoThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the context field rather than the parent's context, so that field must be
        // set before the first row is created.
        return new VideoThumbHolder(LayoutInflater.from(context).
                inflate(R.layout.item_thumb,parent,false));
    }

    public class VideoThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView timeView;

        public VideoThumbHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.ivThumb);
            timeView =itemView.findViewById(R.id.txtTime);
        }
    }
}
