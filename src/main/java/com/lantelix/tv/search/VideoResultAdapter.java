/*
 * Shows a caller-owned list of videos as cells of one layout, each with a views count, description
 * and thumbnail loaded through Glide. There is no loading row: every position is a video, so the
 * list must not hold nulls for the cells to bind. A tap on a cell passes the list and the tapped
 * position to the listener given at construction.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

class VideoResultAdapter extends RecyclerView.Adapter<VideoResultAdapter.VideoResultViewHolder> {

    View inflatedView;
    ArrayList<HomePOJO> videos;
    public Context context;
    public OnVideoClickListener clickListener;

    public VideoResultAdapter(Context context, ArrayList<HomePOJO> videos, OnVideoClickListener clickListener) {
        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoResultViewHolder holder, int position) {
        // RecyclerView will not reuse this holder for another position while the flag is off.
        holder.setIsRecyclable(false);
        try {
            HomePOJO obj = videos.get(position);
            holder.bindClickListener(position, videos);
            // A views value that is not a whole number leaves the views text unset; the name and
            // thumbnail are still bound.
            try {
                holder.viewsText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(obj.views)) + " views");
            } catch (NumberFormatException e) {
            }
            holder.nameText.setText(obj.video_description);
            // The thumbnail address is loaded as given, with no empty check and with Glide's
            // automatic disk caching; the placeholder drawable shows until the image arrives.
            Glide.with(context)
                    .load(obj.thum)
                    .apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                    .into(holder.thumbnail);
        } catch (Exception e) {

        }
    }

    @Override
    public VideoResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search__video_layout, parent, false);
        return new VideoResultViewHolder(inflatedView);
    }

    class VideoResultViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView viewsText;
        TextView nameText;

        public VideoResultViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            viewsText = itemView.findViewById(R.id.item_tv_views);
            nameText = itemView.findViewById(R.id.item_tv_name);
        }

        public void bindClickListener(final int position, final ArrayList<HomePOJO> videos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time together with the whole list.
                    clickListener.onItemClick(videos, position);
                }
            });
        }
    }

    public interface OnVideoClickListener {
        void onItemClick(ArrayList<HomePOJO> list, int position);
    }
}
