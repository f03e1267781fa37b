/*
 * Binds the user's own videos to a RecyclerView, showing null list entries as loading cells and
 * all others as video cells. onCreateViewHolder picks the layout from getItemViewType, and
 * onBindViewHolder dispatches on the holder class. A video cell shows the thumbnail through one
 * Glide request builder built lazily from the adapter context, a privacy icon when privacyMode is
 * 1, and the like and view counts. A tap reports the position and item to the
 * MyVideoClickListener. The owner keeps the list and calls notifyRangeChanged after changing it.
 */
package com.lantelix.tv.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.GlideImageLoader;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class MyVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    private ArrayList<HomePOJO> videos;
    private MyVideoClickListener clickListener;
    /**
     * Built on the first video bind and reused for every later thumbnail, so all thumbnails share
     * one request configuration.
     */
    private RequestBuilder<Drawable> requestBuilder;

    public MyVideosAdapter(Context context, ArrayList<HomePOJO> videos, MyVideoClickListener clickListener) {

        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    private void bindVideoItem(MyVideoViewHolder holder, int position) {
        try {

            // Marks the holder as not recyclable, so a cell that scrolls away is dropped rather
            // than reused for another position.
            holder.setIsRecyclable(false);
            HomePOJO pojo = videos.get(position);
            if (requestBuilder == null) {
                requestBuilder = GlideImageLoader.loadWithPlaceholder(context);
            }
            try {
                // A thumbnail of "null" or an empty string is skipped and the layout's image
                // stays. A null thum throws here, and the inner catch lets the rest of the bind go
                // on.
                if (!pojo.thum.equalsIgnoreCase("null") && !pojo.thum.equalsIgnoreCase("")) {
                    requestBuilder.load(new StrippedUrl(pojo.thum)).into(holder.thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A privacyMode of 1 shows the icon with the ic_user drawable; any other value hides
            // it.
            if (pojo.privacyMode == 1) {
                holder.lockIcon.setImageResource(R.drawable.ic_user);
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            // A missing like_count shows 0. A non-numeric like_count is shown as it came.
            if (pojo.like_count == null || pojo.like_count.equalsIgnoreCase("null") || pojo.like_count.equalsIgnoreCase("")) {
                holder.likeCountText.setText("0");
            } else {
                try {
                    holder.likeCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.like_count)));
                } catch (NumberFormatException e) {
                    holder.likeCountText.setText(pojo.like_count);
                }
            }

            // A null views field sets no text, so the view count keeps whatever the layout
            // inflated with. "null" or an empty string shows 0. A non-numeric value ends the bind
            // through the outer catch before the click listener is set.
            if (pojo.views != null) {
                if (pojo.views.equalsIgnoreCase("null") || pojo.views.equalsIgnoreCase("")) {
                    holder.viewCountText.setText("0");
                } else {
                    holder.viewCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.views)));
                }


            }

            holder.setClickListener(position, pojo, clickListener);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindLoadingItem(LoadingViewHolder holder) {
        LoadingViewHolder loadingViewHolder = holder;
        loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return (videos == null) ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // An index outside the list falls back to 0, the video type.
            return (videos.get(position) == null) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A start of 0 triggers a full refresh. Any other start refreshes itemCount positions
     * beginning there, and falls back to a full refresh if that call throws.
     */
    public void notifyRangeChanged(int positionStart, int itemCount) {
        if (positionStart == 0) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemRangeChanged(positionStart, itemCount);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof MyVideoViewHolder) {
                bindVideoItem((MyVideoViewHolder) holder, position);
            } else if (holder instanceof LoadingViewHolder) {
                bindLoadingItem((LoadingViewHolder) holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 is the video cell; every other type becomes a loading cell.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video_layout, parent, false);
            return new MyVideoViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }


    class MyVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView likeCountText, viewCountText;
        ImageView lockIcon;

        public MyVideoViewHolder(View itemView) {
            super(itemView);
            try {
                thumbnail = itemView.findViewById(R.id.thumb_image);
                lockIcon = itemView.findViewById(R.id.ic_lock);
                viewCountText = itemView.findViewById(R.id.view_txt);
                likeCountText = itemView.findViewById(R.id.like_txt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The click listener is replaced on each bind. Exceptions from the callback are logged and
         * swallowed.
         */
        public void setClickListener(final int position, final HomePOJO pojo, final MyVideoClickListener listener) {

            try {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            listener.onItemClick(position, pojo, v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public interface MyVideoClickListener {
        void onItemClick(int position, HomePOJO pojo, View v);
    }
}
