/*
 * Lists HomePOJO videos as rows with a thumbnail, a name line and a view count, and reports row
 * taps to an OnVideoItemClickListener. onBindViewHolder fills the row, then hands the position,
 * item and listener to VideoViewHolder.bindItemClick, which attaches the tap handler. updateVideos
 * swaps in a whole new list and redraws every row.
 */
package com.lantelix.tv.reaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

public class ReactionVideos_Adapter extends  RecyclerView.Adapter<ReactionVideos_Adapter.VideoViewHolder>{
    public Context context;
    private ArrayList<HomePOJO> videos;
    private OnVideoItemClickListener listener;

    public ReactionVideos_Adapter(Context context, ArrayList<HomePOJO> videos, OnVideoItemClickListener listener) {
        this.videos = videos;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface OnVideoItemClickListener {
        /**
         * Also receives the tapped row view, along with the position and item.
         */
        void onItemClick(int position, HomePOJO data, View view);
    }

    public void updateVideos(ArrayList<HomePOJO> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int posi) {
        HomePOJO item = videos.get(posi);
        // Marks this holder as not recyclable, so RecyclerView does not reuse its views for
        // another position.
        holder.setIsRecyclable(false);


        try {
            Glide.with((context)).load(item.thum).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The name line's visibility depends on video_description, but its text is the first and
        // last name. When video_description is null, the visibility is left as the layout sets it.
        if (item.video_description != null) {
            // Treats the literal text null the same as an empty string.
            if (item.video_description.equalsIgnoreCase("null") || item.video_description.equalsIgnoreCase("")) {
                holder.name.setVisibility(View.GONE);
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(item.first_name + " " + item.last_name);


            }
        }

        if (item.views != null) {
            if (item.views.equalsIgnoreCase("null") || item.views.equalsIgnoreCase("")) {

                // A missing count shows a bare 0, without the views suffix.
                holder.viewCount.setText("0");
            } else {

                // parseLong needs a plain integer string here, for example 1500. The formatted
                // count then gets a space and the word views appended.
                holder.viewCount.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(item.views)) + " " + "views");
            }
        }

        // Re-reads the item from the list by the same index, so the listener gets the same object
        // used above.
        holder.bindItemClick(posi, videos.get(posi), listener);

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_react_video_layout, null);
        return new VideoViewHolder(itemView);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView viewCount, name;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumb_image);
            viewCount = (TextView) itemView.findViewById(R.id.view_txt);
            name = (TextView) itemView.findViewById(R.id.tv_name);

        }

        /**
         * The handler keeps the position and data given at bind time, and reports them together
         * with the clicked view.
         */
        public void bindItemClick(int position, HomePOJO data, OnVideoItemClickListener clickListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, data, v);
                }
            });

        }

    }
}
