/*
 * Fills RecyclerView cells from a list of HomePOJO items: each cell shows an animated GIF over its
 * thumbnail, an optional description, compact like and view counts and an optional tag.
 * onCreateViewHolder inflates the item layout, and the holder looks up its views once.
 * onBindViewHolder fills them, then bind attaches a click handler that passes the position, item
 * and clicked view to the OnItemClickListener given to the constructor.
 */
package com.lantelix.tv.soundRelatedVideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

public class SoundRelatedVideos_Adapter extends RecyclerView.Adapter<SoundRelatedVideos_Adapter.VideoViewHolder> {
    /**
     * The list passed to the constructor, not a copy; getItemCount reads its current size.
     */
    private ArrayList<HomePOJO> pojos;
    public Context context;
    private OnItemClickListener listener;


   public interface OnItemClickListener {
        void onItemClick(int position , HomePOJO item, View video);
    }

    public SoundRelatedVideos_Adapter(Context context, ArrayList<HomePOJO> pojos, OnItemClickListener onItemClicklistener) {
        this.context = context;
        this.pojos = pojos;
        this.listener = onItemClicklistener;
    }

    @Override
    public int getItemCount() {
        return pojos.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        final HomePOJO pojo = pojos.get(position);

        // Non-recyclable holders are not reused for other positions, so views set only in some
        // branches below never carry over from another item.
        holder.setIsRecyclable(false);
        try {
            // Shows the thum image as a thumbnail until the GIF loads, skips the memory cache,
            // keeps decoded resources in the disk cache and center-crops; any exception is printed
            // and binding continues.
            Glide
                    .with(context)
                    .asGif()
                    .load(pojo.gif)
                    .skipMemoryCache(true)
                    .thumbnail(
                            Glide.with(context)
                                    .load(pojo.thum)
                    )
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).centerCrop())
                    .into(holder.thumbImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null description leaves the view's visibility as inflated; the literal text null or an
        // empty string hides it.
        if (pojo.video_description != null) {
            if (!pojo.video_description.equalsIgnoreCase("null") && !pojo.video_description.equalsIgnoreCase("")) {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(pojo.video_description);
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }
        }
        // set like
        if (!pojo.like_count.equalsIgnoreCase("null") && !pojo.like_count.equalsIgnoreCase("")) {
            long likeCount = Long.parseLong(pojo.like_count);
            holder.likesText.setText(AppHelper.formatCompactCountWithSpace(likeCount));

        } else {
            holder.likesText.setText("0");
        }

        // Same rules as likes, except that a null views field leaves the text unchanged.
        if (pojo.views != null) {
            if (!pojo.views.equalsIgnoreCase("null") && !pojo.views.equalsIgnoreCase("")) {
                long viewCount = Long.parseLong(pojo.views);
                holder.viewsText.setText(AppHelper.formatCompactCountWithSpace(viewCount));
            } else {
                holder.viewsText.setText("0");
            }
        }

        if (pojo.original != null) {
            // Case-insensitive, so y or Y shows the tag and any other value hides it.
            if (pojo.original.equalsIgnoreCase("y")) {
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
        }
        holder.bind(position,pojo,listener);

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own layout_ attributes are not applied
        // against the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_related_video_layout,null);
       return new VideoViewHolder(view);

    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView tagText, descriptionText,viewsText, likesText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_image);
            tagText = itemView.findViewById(R.id.tv_tag);
            viewsText = itemView.findViewById(R.id.view_txt);
            likesText = itemView.findViewById(R.id.like_txt);
            descriptionText = itemView.findViewById(R.id.description);

        }

        public void bind(final int position, final HomePOJO item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time and is passed unchanged to the
                    // listener.
                    listener.onItemClick(position,item, v);
                }
            });
        }

    }

}
