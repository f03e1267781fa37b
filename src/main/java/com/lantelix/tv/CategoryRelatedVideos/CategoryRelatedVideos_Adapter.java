/*
 * Shows a list of HomePOJO videos as thumbnail cards, and a loading row wherever an entry is null.
 * getItemViewType maps each entry to type 0 or 1, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills a video card. A video card shows the thumbnail, the description, like
 * and view counts and an "original" tag. Tapping a card sends its bound position, the item and the
 * view to the OnItemClickListener given at construction. The list is the caller's own ArrayList
 * instance, so the caller must notify the adapter after changing it.
 */
package com.lantelix.tv.CategoryRelatedVideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;
import com.dordavia.utils.glide.GlideApp;

import java.util.ArrayList;

public class CategoryRelatedVideos_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * May hold null entries for loading rows, and getItemCount counts those too.
     */
    private ArrayList<HomePOJO> videos;

    /**
     * Used during binding to resolve the thumbnail placeholder drawable.
     */
    public Context context;

    public CategoryRelatedVideos_Adapter(Context context, ArrayList<HomePOJO> videos, OnItemClickListener listener) {
        try {
            this.context=context;
            this.videos = videos;
            this.listener=listener;
        } catch (Exception e) { e.printStackTrace(); }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == null? 1: 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final HomePOJO homePOJO =videos.get(position);

            try {
                // Any failure while building the Glide request is printed, and binding carries on,
                // so the text fields are still filled.
                GlideApp
                        .with(videoViewHolder.thumbnail.getContext())
                        .load(new StrippedUrl(homePOJO.thum))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                        .into(videoViewHolder.thumbnail);
            }catch (Exception e){
                e.printStackTrace();
            }

            // When the description is null, neither branch runs, so the view keeps the visibility
            // and text it already had.
            if(homePOJO.video_description!=null)
            {
                // The literal text "null" in any case, and the empty string, both hide the
                // description.
                if(!homePOJO.video_description.equalsIgnoreCase("null") && !homePOJO.video_description.equalsIgnoreCase(""))
                {
                    videoViewHolder.descriptionView.setVisibility(View.VISIBLE);
                    videoViewHolder.descriptionView.setText(homePOJO.video_description);
                }
                else
                {
                    videoViewHolder.descriptionView.setVisibility(View.GONE);
                }
            }

            // "null" or an empty string shows 0; any other value must parse as a long, for example
            // "1500" is passed on as 1500 to formatCompactCountWithSpace.
            if(homePOJO.like_count.equalsIgnoreCase("null") || homePOJO.like_count.equalsIgnoreCase("")){

                videoViewHolder.likeCountView.setText("0");
            }
            else {
                videoViewHolder.likeCountView.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(homePOJO.like_count)));
            }

            // A null view count leaves the text unchanged; "null" or empty shows 0, and anything
            // else is parsed and formatted like the like count.
            if(homePOJO.views!=null) {
                if (homePOJO.views.equalsIgnoreCase("null") || homePOJO.views.equalsIgnoreCase("")) {


                    videoViewHolder.viewCountView.setText("0");
                } else {
                    videoViewHolder.viewCountView.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong((homePOJO.views))));
                }
            }

            if(homePOJO.original!=null) {
                // Only "y" or "Y" shows the tag; any other non-null value hides it.
                if (homePOJO.original.equalsIgnoreCase("y")) {
                    videoViewHolder.tagView.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.tagView.setVisibility(View.GONE);
                }
            }

            // The position is captured at bind time, so the click reports the index this row had
            // when it was last bound.
            videoViewHolder.setItemClickListener(position, homePOJO, listener);
        }
        else if(holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows carry no data, so binding one only makes its progress bar visible.
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 comes from a non-null entry in getItemViewType; any other type gets the loading
        // layout.
        if (viewType == 0) {
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_related_video_layout, parent, false);
            return new VideoViewHolder(view);
        } else {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Looks up its child views once per inflated row, so a recycled row reuses them on each bind.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        TextView tagView;

        TextView viewCountView;

        TextView likeCountView;

        TextView descriptionView;


        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumb_image);
            tagView = itemView.findViewById(R.id.tv_tag);
            viewCountView = itemView.findViewById(R.id.view_txt);
            likeCountView = itemView.findViewById(R.id.like_txt);
            descriptionView = itemView.findViewById(R.id.description);

        }

        /**
         * Each bind sets a new click listener, which replaces the one from the row's previous
         * binding.
         */
        public void setItemClickListener(final int pos, final HomePOJO homePOJO, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pos, homePOJO, v);
                }
            });
        }

    }


    /**
     * Receives the tapped row's bound position, its HomePOJO and the clicked view.
     */
    public interface OnItemClickListener {
        void onItemClick(int pPosition, HomePOJO home_models ,View view);
    }
}
