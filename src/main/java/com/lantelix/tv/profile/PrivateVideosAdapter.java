/*
 * Binds the private videos screen, a list of HomePOJO entries shown as video cells, loading cells
 * or drafts-folder tiles. getItemViewType decides the cell for each entry: null gives a loading
 * cell, a type of "video" gives a video cell, and anything else gives a drafts tile.
 * onBindViewHolder then dispatches on the holder class. Video cells show a thumbnail, like and
 * view counts and a lock icon, and they report taps to the OnVideoClickListener. A drafts tile
 * previews up to four draft thumbnails read from app-private storage and opens DraftsActivity; its
 * list comes from setDrafts, separately from the videos.
 */
package com.lantelix.tv.profile;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.drafts.DraftsActivity;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.LoadingViewHolder;
import com.lantelix.tv.utilities.StrippedUrl;

import java.io.File;
import java.util.ArrayList;

public class PrivateVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids. getItemViewType returns them and onCreateViewHolder branches on the same
     * values.
     */
    private final int videoViewType = 0, loadingViewType = 1;
    private final int draftsViewType = 2;
    private Context context;
    private ArrayList<HomePOJO> videos;
    /**
     * Draft entries for the folder tile preview. Only the first four are read, and this list is
     * set apart from the videos list.
     */
    private ArrayList<DraftItem> drafts;
    private OnVideoClickListener clickListener;


    public PrivateVideosAdapter(Context context, ArrayList<HomePOJO> videos, OnVideoClickListener clickListener) {

        this.context = context;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    private void bindVideoItem(PrivateVideoViewHolder holder, int position) {
        try {
            HomePOJO pojo = videos.get(position);
            // Keeps this cell out of RecyclerView's reuse pool, so video cells that scroll off are
            // discarded instead of rebound.
            holder.setIsRecyclable(false);
            try {
                // A failed thumbnail load is caught here, so the counts and the click listener
                // still bind.
                com.dordavia.utils.glide.GlideApp.with(holder.thumbnail.getContext()).load(new StrippedUrl(pojo.thum)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "null" or an empty like_count shows 0. A non-numeric value is shown as it came.
            if (pojo.like_count == null || pojo.like_count.equalsIgnoreCase("null") || pojo.like_count.equalsIgnoreCase("")) {
                holder.likeCountText.setText("0");
            } else {
                try {
                    holder.likeCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.like_count)));
                } catch (NumberFormatException e) {
                    holder.likeCountText.setText(pojo.like_count);
                }
            }

            // A null views field sets no text. A non-numeric value throws from Long.parseLong, and
            // the outer catch then skips the click listener.
            if (pojo.views != null) {
                if (pojo.views.equalsIgnoreCase("null") || pojo.views.equalsIgnoreCase("")) {
                    holder.viewCountText.setText("0");
                } else {
                    holder.viewCountText.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.views)));
                }


            }

            // The click reports the position and item captured at this bind.
            holder.setClickListener(position, pojo, clickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindDraftsFolder(DraftsViewHolder holder, int position) {
        try {
            // The label and click handler are set before any draft is read, so the tile still
            // opens drafts even if reading the thumbnails fails.
            holder.draftsLabel.setText("Drafts");
            holder.draftsRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Logs a DraftMenuClicked event tagged with the current user id and the
                        // PrivateVideo screen before opening the drafts screen. The remaining
                        // fields are left empty.
                        AppHelper.logAnalyticsEvent(
                                "DraftMenuClicked",
                                "",
                                "",
                                "",
                                AppConstants.userId,
                                "",
                                "PrivateVideo",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                false
                        );

                        context.startActivity(new Intent(context, DraftsActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Clears all four slots and hides the optional ones first, so a rebind with fewer
            // drafts keeps no images or slots from an earlier bind.
            holder.thumb1.setImageDrawable(null);
            holder.thumb2.setImageDrawable(null);
            holder.thumb3.setImageDrawable(null);
            holder.thumb4.setImageDrawable(null);
            holder.thumb2.setVisibility(View.GONE);
            holder.thumb3.setVisibility(View.GONE);
            holder.thumb4.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);

            ContextWrapper cw = new ContextWrapper(context);
            // Draft thumbnails are files in the app's private "Thumb" directory, each named by its
            // draft's thumb name.
            File directory = cw.getDir("Thumb", Context.MODE_PRIVATE);

            // drafts.get(0) runs without a check. With a null or empty drafts list it throws, the
            // outer catch ends the bind, and the tile shows only its label with blank slots.
            File myImageFile = new File(directory, "/" + drafts.get(0).getThumbName());

            if (myImageFile.exists()) {
                // The file is decoded synchronously at full size on the binding thread. A missing
                // file leaves the slot visible but blank.
                Bitmap myBitmap = BitmapFactory.decodeFile(myImageFile.getAbsolutePath());
                holder.thumb1.setImageBitmap(myBitmap);
            }

            // Slots by count: one draft fills thumb1 only, and two adds thumb2 with row2 still
            // hidden. Three shows row2 with thumb3, four or more adds thumb4, and drafts past the
            // fourth are not shown.
            if (drafts.size() > 1) {
                holder.row2.setVisibility(View.GONE);
                holder.thumb2.setVisibility(View.VISIBLE);

                File myImageFile2 = new File(directory, "/" + drafts.get(1).getThumbName());

                if (myImageFile2.exists()) {
                    Bitmap myBitmap2 = BitmapFactory.decodeFile(myImageFile2.getAbsolutePath());
                    holder.thumb2.setImageBitmap(myBitmap2);
                }
            }

            if (drafts.size() > 2) {
                // row2 appears only from the third draft on, so the tile is a single row for one
                // or two drafts.
                holder.row2.setVisibility(View.VISIBLE);
                holder.thumb3.setVisibility(View.VISIBLE);

                File myImageFile3 = new File(directory, "/" + drafts.get(2).getThumbName());

                if (myImageFile3.exists()) {
                    Bitmap myBitmap3 = BitmapFactory.decodeFile(myImageFile3.getAbsolutePath());
                    holder.thumb3.setImageBitmap(myBitmap3);
                }
            }

            if (drafts.size() > 3) {
                File myImageFile4 = new File(directory, "/" + drafts.get(3).getThumbName());
                holder.thumb4.setVisibility(View.VISIBLE);
                if (myImageFile4.exists()) {
                    Bitmap myBitmap4 = BitmapFactory.decodeFile(myImageFile4.getAbsolutePath());
                    holder.thumb4.setImageBitmap(myBitmap4);
                }
            }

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

        // A null entry is a loading row. Otherwise a type of "video", in any case, gives a video
        // cell, and every other type gives the drafts tile.
        if (videos.get(position) == null)
            return loadingViewType;
        else if (videos.get(position).type.equalsIgnoreCase("video"))
            return videoViewType;
        else return draftsViewType;

    }

    /**
     * Replaces the list reference without notifying, so the caller has to trigger the refresh.
     */
    public void setVideos(ArrayList<HomePOJO> videos) {
        this.videos = videos;
    }

    /**
     * Read only when a drafts tile binds, so set it before that bind or rebind the tile
     * afterwards.
     */
    public void setDrafts(ArrayList<DraftItem> drafts) {
        this.drafts = drafts;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof PrivateVideoViewHolder) {
                bindVideoItem((PrivateVideoViewHolder) holder, position);
            } else if (holder instanceof LoadingViewHolder) {
                bindLoadingItem((LoadingViewHolder) holder);
            } else if (holder instanceof DraftsViewHolder) {
                bindDraftsFolder((DraftsViewHolder) holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Video cells span the parent's width and wrap their height. Any type other than video or
        // drafts inflates a loading cell.
        if (viewType == videoViewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video_layout, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new PrivateVideoViewHolder(view);
        } else if (viewType == draftsViewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drafts_folder, parent, false);
            return new DraftsViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    class PrivateVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView likeCountText, viewCountText;
        ImageView lockIcon;


        public PrivateVideoViewHolder(View itemView) {
            super(itemView);
            try {
                thumbnail = itemView.findViewById(R.id.thumb_image);
                lockIcon = itemView.findViewById(R.id.ic_lock);
                // Every private video cell shows the lock icon, so it is set once here rather than
                // on each bind.
                lockIcon.setVisibility(View.VISIBLE);
                viewCountText = itemView.findViewById(R.id.view_txt);
                likeCountText = itemView.findViewById(R.id.like_txt);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Replaces the previous click listener on each bind. Exceptions from the callback are
         * logged, not propagated.
         */
        public void setClickListener(final int position, final HomePOJO pojo, final OnVideoClickListener listener) {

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

    /**
     * Holds the drafts tile views: the square GridViewItem root, the label, four thumbnail slots
     * and two row containers, of which only row2 is toggled.
     */
    private class DraftsViewHolder extends RecyclerView.ViewHolder {

        private GridViewItem draftsRoot;
        private TextView draftsLabel;
        private ImageView thumb1, thumb2, thumb3, thumb4;
        private LinearLayout row1, row2;

        public DraftsViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                draftsRoot = itemView.findViewById(R.id.rl_drafts);
                draftsLabel = itemView.findViewById(R.id.tv_drafts);
                thumb1 = itemView.findViewById(R.id.iv_thumb);
                thumb2 = itemView.findViewById(R.id.iv_thumb2);
                thumb3 = itemView.findViewById(R.id.iv_thumb3);
                thumb4 = itemView.findViewById(R.id.iv_thumb4);
                row1 = itemView.findViewById(R.id.ll1);
                row2 = itemView.findViewById(R.id.ll2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnVideoClickListener {
        void onItemClick(int position, HomePOJO pojo, View v);
    }
}
