/*
 * Binds a list of liked videos to a RecyclerView, mixing video cells with loading cells. A null
 * entry in the list marks a loading row: getItemViewType maps it to type 1, onCreateViewHolder
 * inflates item_loading for it, and onBindViewHolder dispatches on the holder class to show its
 * spinner. Every other entry gets a video cell showing the thumbnail, like count and view count,
 * and a tap reports the position and item to the LikedVideoClickListener. The list is held by
 * reference, so the owner edits it and then calls notifyRangeChanged.
 */
package com.lantelix.tv.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class LikedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The owner's list is stored by reference, not copied. A null list reports zero items.
     */
    private ArrayList<HomePOJO> videos;
    private LikedVideoClickListener clickListener;

    public LikedVideosAdapter(Context context, ArrayList<HomePOJO> videos, LikedVideoClickListener clickListener) {

        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    /**
     * Any failure here aborts the rest of the bind, including the click listener. This includes a
     * view count that Long.parseLong rejects such as "1.2k".
     */
    private void bindVideoItem(LikedVideoViewHolder holder, int position) {
        try {
            HomePOJO pojo = videos.get(position);
            try {
                // The thumbnail load has its own catch, so a Glide failure still lets the counts
                // and the click listener bind.
                com.dordavia.utils.glide.GlideApp.with(holder.thumbnail.getContext()).load(new StrippedUrl(pojo.thum)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null value, the text "null" in any case, or an empty string shows 0. A numeric
            // value goes through the compact formatter, and any other text is shown as it came.
            if (pojo.like_count == null || pojo.like_count.equalsIgnoreCase("null") || pojo.like_count.equalsIgnoreCase("")) {
                holder.likeCountText.setText("0");
            } else {
                try {
                    holder.likeCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.like_count)));
                } catch (NumberFormatException e) {
                    holder.likeCountText.setText(pojo.like_count);
                }
            }

            // A null views field shows as 0.
            if (pojo.views != null) {
                if (pojo.views.equalsIgnoreCase("null") || pojo.views.equalsIgnoreCase("")) {
                    holder.viewCountText.setText("0");
                } else {
                    holder.viewCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.views)));
                }


            } else {
                holder.viewCountText.setText("0");
            }

            // The listener captures this bind's position and item, so a reused cell reports
            // whatever it was last bound to.
            holder.setClickListener(position, pojo, clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindLoadingItem(LoadingViewHolder holder, int position) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return (videos == null) ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a loading row and 0 is a video row, and onCreateViewHolder must branch on the
        // same numbers.
        return (videos.get(position) == null) ? 1 : 0;

    }

    /**
     * A start of 0 refreshes everything. Any other start refreshes only the range, for example
     * (10, 5) covers positions 10 to 14. If that call throws, it falls back to a full refresh.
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
            if (holder instanceof LikedVideoViewHolder) {
                bindVideoItem((LikedVideoViewHolder) holder, position);
            } else if (holder instanceof LoadingViewHolder) {
                bindLoadingItem((LoadingViewHolder) holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video_layout, parent, false);
            // Video cells take the parent's full width and wrap their height. Any view type other
            // than 0 gets a loading cell.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new LikedVideoViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    class LikedVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView likeCountText, viewCountText;

        public LikedVideoViewHolder(View itemView) {
            super(itemView);
            try {
                thumbnail = itemView.findViewById(R.id.thumb_image);
                viewCountText = itemView.findViewById(R.id.view_txt);
                likeCountText = itemView.findViewById(R.id.like_txt);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Called on every bind, this replaces the cell's previous click listener. An exception
         * thrown by the listener is logged rather than propagated.
         */
        public void setClickListener(final int position, final HomePOJO pojo, final LikedVideoClickListener listener) {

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

    public interface LikedVideoClickListener {
        void onItemClick(int position, HomePOJO pojo, View v);
    }
}
