/*
 * Shows a caller-owned list of videos as a grid of cells, where a null entry in the list stands
 * for a loading row at the foot. getItemViewType maps each entry to a view type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills a video cell
 * with its views count, description and thumbnail or shows the loading row's spinner. The list is
 * held by reference, so the owner adds or removes entries and then calls the adapter's notify
 * methods. A tap on a video cell hands the list and the tapped position to the listener given at
 * construction.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.GlideImageLoader;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

class PagingVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View inflatedView;
    /**
     * This is the same list the caller passed in, and its null entries are loading rows.
     */
    private ArrayList<HomePOJO> videos;
    private com.bumptech.glide.RequestBuilder<Drawable> imageLoader;
    private Context context;
    public OnPagingVideoClickListener clickListener;

    public PagingVideoAdapter(Context context, ArrayList<HomePOJO> videos, OnPagingVideoClickListener clickListener) {
        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a video cell and type 1 a null entry, the loading row; a position outside the
        // list throws inside the try and falls back to 0.
        try {
            return videos.get(position) != null ? 0 : 1;
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof PagingVideoViewHolder) {
                bindVideoItem((PagingVideoViewHolder) holder, position);
            } else if (holder instanceof LoadingViewHolder) {
                bindLoadingItem((LoadingViewHolder) holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the loading layout.
        if (viewType == 0) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search__video_layout, parent, false);
            return new PagingVideoViewHolder(inflatedView);
        } else {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(loadingView);
        }
    }

    private void bindVideoItem(PagingVideoViewHolder holder, int position) {
        // RecyclerView will not reuse this holder for another position while the flag is off.
        holder.setIsRecyclable(false);
        try {
            HomePOJO obj = videos.get(position);
            // The click listener captures this position and this list at bind time.
            holder.bindClickListener(position, videos);
            // One Glide request builder is made on the first video bind and reused for every later
            // cell.
            if (imageLoader == null) {
                imageLoader = GlideImageLoader.loadWithPlaceholder(context);
            }
            // A views value that is not a whole number leaves the views text unset; the name and
            // thumbnail are still bound.
            try {
                holder.viewsText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(obj.views)) + " views");
            } catch (NumberFormatException e) {
            }
            holder.nameText.setText(obj.video_description);
            // A thumbUrl that is null, empty or the text "null" loads nothing, and the cell keeps
            // its layout image.
            if (obj.thum != null && !obj.thum.equalsIgnoreCase("null") && !obj.thum.equalsIgnoreCase("")) {
                imageLoader.load(new StrippedUrl(obj.thum)).into(holder.thumbnail);
            }
        } catch (Exception e) {

        }
    }

    private void bindLoadingItem(LoadingViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    class PagingVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView viewsText;
        private TextView nameText;

        public PagingVideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            viewsText = itemView.findViewById(R.id.item_tv_views);
            nameText = itemView.findViewById(R.id.item_tv_name);
        }

        public void bindClickListener(final int position, final ArrayList<HomePOJO> videos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at the last bind, not a fresh adapter
                    // position.
                    clickListener.onItemClick(videos, position);
                }
            });
        }
    }

    public interface OnPagingVideoClickListener {
        void onItemClick(ArrayList<HomePOJO> list, int position);
    }
}
