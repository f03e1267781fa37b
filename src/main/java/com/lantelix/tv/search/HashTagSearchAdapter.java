/*
 * Lists hashtag search results as vertical rows, each with a title, a subtitle, a "more" button
 * and a horizontal strip of video thumbnails that a nested adapter fills. A null entry in the list
 * stands for a loading row with a spinner. A tap on a thumbnail goes back to the caller through
 * OnVideoClickListener with the row's whole video list, the tapped index and the row's position as
 * the layout type. A tap on "more" starts either the reactions screen or the hashtag's video
 * screen. The outer context is handed to every inner adapter, and the inner adapter reaches the
 * outer listener through the enclosing instance.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.List;

public class HashTagSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<HashTagPOJO> items;
    OnVideoClickListener listener;
    public HashTagSearchAdapter(List<HashTagPOJO> items, Context context, OnVideoClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }
    /**
     * Reassigned on every bind of a search row, so it only points at the most recently bound row's
     * adapter; each strip keeps its own adapter through setAdapter.
     */
    HorizontalVideosAdapter innerAdapter;

    /**
     * The below methods implemented to manage the item types and to load the views according to the type.
     */

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a null placeholder entry, shown as a loading row, and any real item is type
        // 0; onCreateViewHolder relies on the same two values.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a row whose data fails keeps
        // whatever was set before the failure.
        try {
            if (holder instanceof HashTagSearchViewHolder) {
                bindSearchViewHolder((HashTagSearchViewHolder) holder, position);
            } else if (holder instanceof LoadingViewHolder) {
                bindLoadingViewHolder((LoadingViewHolder) holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_layout, parent, false);
            // Forces full width and wrapped height, whatever params the inflated root had.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HashTagSearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Used to bind the data to the respective views
     *
     * @param holder   the holder
     * @param position position of the item
     */
    private void bindSearchViewHolder(HashTagSearchViewHolder holder, int position) {
        // The closures below capture this bind-time position.
        final HashTagPOJO item = items.get(position);

        holder.title.setText(item.getId());
        // An empty name falls back to "matching #" plus the description; a null name throws here
        // and is caught in onBindViewHolder.
        if (!item.getName().isEmpty())
            holder.subtitle.setText(item.getName());
        else
            holder.subtitle.setText("matching #" + item.getDescription());


        // The first row never shows the more button, and the click handler repeats the position >
        // 0 check.
        holder.moreButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // The row position doubles as the inner layout type, so row 0 labels its counts "videos"
        // and every other row "views"; it is also the layoutType reported on a thumbnail click.
        innerAdapter = new HorizontalVideosAdapter(item.getVideos(), context, position);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.horizontalList.setLayoutManager(layoutManager);
        holder.horizontalList.setAdapter(innerAdapter);
        // Holders are recycled, so the previous bind's listener is removed first; otherwise each
        // rebind would add another listener to the same strip.
        if (holder.touchListener != null)
            holder.horizontalList.removeOnItemTouchListener(holder.touchListener);
        holder.touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                Toast.makeText(context, position+"", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        holder.horizontalList.addOnItemTouchListener(holder.touchListener);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position>0) {

                    // A non-empty image URL opens ReactsVideosListActivity; otherwise the tag's video list
                    // opens. The reaction path reads videos.get(0), so a row with no videos does
                    // nothing.
                    if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {

                        if (item.getVideos().isEmpty()) return;
                        // Uses the first video's preview id, falling back to its video id when the
                        // preview id is null or empty.
                        String previewId = item.getVideos().get(0).getPreviewVideoId();
                        if (previewId==null||previewId.isEmpty()){
                            previewId = item.getVideos().get(0).getVideoId();
                        }

                        Intent intent = new Intent(context, ReactsVideosListActivity.class);
                        intent.putExtra("video_id", previewId);
                        intent.putExtra("sources", "HashTagFragment");
                        // The row's image URL travels under the "topicId" extra.
                        intent.putExtra("topicId", item.getImageUrl());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, HashTagVideosActivity.class);
                        // The row's id, also shown as its title, is passed as the "tag" extra.
                        intent.putExtra("tag", item.getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * This is used to bind the Loading View Holder.
     *
     * @param holder the holder
     */
    private void bindLoadingViewHolder(final LoadingViewHolder holder) {
        // Only the spinner's visibility is set; a loading row carries no data.
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * This View Holder class used to hold the View regarding the Rows
     */
    public class HashTagSearchViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        RecyclerView horizontalList;
        LinearLayout moreButton;
        RecyclerView.OnItemTouchListener touchListener;
        public HashTagSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subTitle);
            horizontalList = itemView.findViewById(R.id.horizontal_recylerview);
            moreButton = itemView.findViewById(R.id.btn_more);

        }
    }

    /**
     * Inner RecyclerView's Adapter
     */
    class HorizontalVideosAdapter extends RecyclerView.Adapter<VideoItemViewHolder> {
        /**
         * The row's video list as given; it must be non-null because getItemCount reads its size
         * directly.
         */
        List<HashTagVideoPOJO> videos;
        Context context;
        int layoutType = 0;

        public HorizontalVideosAdapter(List<HashTagVideoPOJO> items, Context context, int type) {
            this.videos = items;
            this.context = context;
            this.layoutType = type;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VideoItemViewHolder holder, final int position) {
            HashTagVideoPOJO item = videos.get(position);
            // A non-empty name is shown with a leading "#"; otherwise the hashtag value is shown
            // unchanged.
            if (item.getName() != null && !item.getName().isEmpty())
                holder.nameText.setText("#"+item.getName());
            else
                holder.nameText.setText(item.getHashtag());
            // The int view count is widened to long for the compact formatter, and layout type 0
            // appends "videos" while any other type appends "views".
            holder.viewsText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(item.getViewCount()))) + " " + (layoutType == 0 ? "videos" : "views"));

            // Glide loads only for a non-empty URL, wrapping it in StrippedUrl, keeping the memory
            // cache on, using the AUTOMATIC disk strategy and showing the placeholder until the
            // image arrives.
            if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().isEmpty()) {

                /**
                 * Glide Call
                 */
                com.dordavia.utils.glide.GlideApp.with(context)
                        .load(TextUtils.isEmpty(item.getThumbnailUrl()) ? item.getThumbnailUrl() : new StrippedUrl(item.getThumbnailUrl()))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                        .into(holder.thumbnail);
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the whole video list, the tapped index and the layout type to the
                    // listener given to the outer adapter.
                    getParentAdapter().listener.onVideoClick(videos,position ,layoutType );
                }
            });
        }

        @NonNull
        @Override
        public VideoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hashtag_horizontal_layout, parent, false);
            // Each cell is a third of AppConstants.screenWidth less 60 pixels, with integer
            // division: a width of 1080 gives 360 - 60 = 300.
            view.setLayoutParams(new RecyclerView.LayoutParams(AppConstants.screenWidth / 3 - 60, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new VideoItemViewHolder(view);
        }

        /**
         * Gives the inner adapter access to the enclosing adapter's listener.
         */
        final HashTagSearchAdapter getParentAdapter() {
            return HashTagSearchAdapter.this;
        }
    }

    /**
     * Adapter's ViewHolder class used to hold the View of Videos Horizontally
     */

    class VideoItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView viewsText;

        public VideoItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_tv_name);
            viewsText = itemView.findViewById(R.id.item_tv_views);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
        }
    }

    public interface OnVideoClickListener{
        /**
         * Receives the row's video list, the tapped index within it, and the row position passed
         * on as layoutType.
         */
        void onVideoClick(List<HashTagVideoPOJO> clipsPojoList, int position, int layoutType);
    }
}
