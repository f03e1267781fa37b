/*
 * Binds a list of HomePOJO videos into RecyclerView rows: a null entry becomes a loading row and
 * any other entry becomes a video tile. getItemViewType maps each position to 0 or 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to bindVideo or
 * bindLoading. The constructor keeps the caller's list by reference, so rows change when the
 * caller edits that list and notifies the adapter. Taps on a tile reach the OnVideoClickListener
 * with the position captured at bind time.
 */
package com.lantelix.tv.hashtag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.GlideImageLoader;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

public class HashTagVideos_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // Declarations
    public Context context;
    /**
     * Created lazily in bindVideo on the first video bind and reused for every later thumbnail
     * load.
     */
    private RequestBuilder<Drawable> requestBuilder;

    /**
     * Same list instance the caller passed in; null entries mark loading rows.
     */
    private ArrayList<HomePOJO> pojos;
    private OnVideoClickListener listener;

    public interface OnVideoClickListener{
        void onVideoClick(int position,HomePOJO video,View v);
    }

    public HashTagVideos_Adapter(Context context,ArrayList<HomePOJO> pojos,OnVideoClickListener listener) {
        this.context = context;
        this.pojos = pojos;
        this.listener = listener;
    }

    /**
     * Defines the view type for RecyclerView items.
     */
    @Override
    public int getItemViewType(int position) {
        HomePOJO pojo = pojos.get(position);

        // A null entry gets type 1 (loading) and any other entry gets type 0 (video), matching the
        // check in onCreateViewHolder.
        if (pojo == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Creates RecyclerView items and inflates the corresponding layout based on the view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 inflates the video tile; every other type, including 1, falls through to the
        // loading row.
        if(viewType == 0) {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sound_related_video_layout, null);
            return new VideoViewHolder(view1);
        }

        // Create a View Holder for the loading spinner when the RecyclerView is fetching data.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    /**
     * Display the data to the RecyclerView, check instance of the viewholder and use the respective
     * binding methods.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An exception thrown while binding, such as from an unparsable count, is printed and
        // swallowed, so that row stays partly bound.
        try {

            if (holder instanceof VideoViewHolder)
                bindVideo((VideoViewHolder) holder, position);
            else if (holder instanceof LoadingViewHolder)
                bindLoading((LoadingViewHolder) holder, position);

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Returns the number of items in the list.
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        return pojos.size();
    }

    /**
     * Binds the data of the item to the corresponding views.
     *
     * @param holder, position
     */
    private void bindVideo(VideoViewHolder holder, final int position) {

        final HomePOJO pojo = pojos.get(position);
        // Keeps this holder out of RecyclerView's recycled pool while the flag is set.
        holder.setIsRecyclable(false);

        if ( requestBuilder == null) {
            requestBuilder = GlideImageLoader.loadWithPlaceholder(context);

        }
        try {
            // Loads the thumbnail only when thum is neither the text "null" nor empty; a null thum
            // throws here and is caught just below, so no image is loaded.
            if (!pojo.thum
                    .equalsIgnoreCase("null") && !pojo.thum.equalsIgnoreCase("")) {

                requestBuilder.load(new StrippedUrl(pojo.thum)).
                        into(holder.thumb);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null description leaves visibility untouched; the text "null" or an empty string hides
        // it, and any other text is shown.
        if ( pojo.video_description != null ) {

            if ( !pojo.video_description.equalsIgnoreCase("null") &&
                    !pojo.video_description.equalsIgnoreCase("") ) {

                holder.description.setVisibility(View.VISIBLE);

                holder.description.setText( pojo.video_description );
            } else holder.description.setVisibility(View.GONE);
        }

        // like_count has no null guard, so a null value ends binding through the catch in
        // onBindViewHolder; "null" or empty shows 0, and otherwise, for example, "1500" is parsed
        // to 1500 before compact formatting.
        if ( !pojo.like_count.equalsIgnoreCase("null")
                            && !pojo.like_count
                                    .equalsIgnoreCase("")) {

            holder.likeText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.like_count)));

        } else holder.likeText.setText("0");

        // A null views value leaves the old text; "null" or empty shows 0, and any other value is
        // parsed and formatted the same way as likes.
        if ( pojo.views != null ) {

            if ( !pojo.views.equalsIgnoreCase("null")
                    && !pojo.views
                            .equalsIgnoreCase("")) {

                holder.viewText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.views)));

            } else holder.viewText.setText("0");
        }

        if ( pojo.original != null ) {
            // The original tag shows only for "y" in any letter case; any other non-null value
            // hides it.
            if ( pojo.original.equalsIgnoreCase("y") )
                holder.tagText.setVisibility(View.VISIBLE);
            else holder.tagText.setVisibility(View.GONE);
        }

        // Set last, so a row whose binding threw earlier gets no click listener.
        holder.setItemClickListener(position, pojo,listener);
    }

    /**
     * This method displays the loading spinner until RecyclerView finishes
     * fetching data.
     *
     * @param holder, position
     */
    private void bindLoading(final LoadingViewHolder holder, int position) {
        // Loading rows only force their spinner visible; the position is not used.
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView tagText;
        private TextView likeText, viewText, description;

        public VideoViewHolder(View itemView) {
            super(itemView);

            // Load Views
            thumb = itemView.findViewById(R.id.thumb_image);
            tagText = itemView.findViewById(R.id.tv_tag);
            viewText = itemView.findViewById(R.id.view_txt);
            likeText = itemView.findViewById(R.id.like_txt);
            description = itemView.findViewById(R.id.description);
        }

         /**
          * Replaces any earlier listener on the row; position and pojo are fixed at bind time, so
          * a tap reports the values from the last bind.
          */
         public void setItemClickListener(final int position, final HomePOJO pojo, final OnVideoClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoClick(position,pojo,v);
                }
            });
        }
    }
}
