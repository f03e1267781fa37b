/*
 * Grid adapter for a media picker. It draws thumbnails, video durations and an action button for a
 * list of MediaItem, and forwards taps to a GalleryListener (action button) or an
 * OnItemSelectedListener (whole cell). setItems rebuilds the list and inserts a null slot at index
 * 0 when the listener reports a camera item and showCamera is false; getView draws that slot as a
 * placeholder. Cells are recycled through a holder in the view's tag, with click listeners kept in
 * child tags and rebound to the current position on every bind.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.ui.RotateImageView;
import com.dordavia.R;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.ExtImageView;
import com.dordavia.utils.TimeFormatter;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;

public class GalleryAdapter2 extends BaseAdapter {
    private boolean showCamera;
    private Context context;
    private GalleryImageFetcher imageFetcher;
    private ArrayList<MediaItem> items;
    private GalleryListener listener;
    private OnItemSelectedListener selectListener;

    /**
     * items starts empty, so getCount is 0 until setItems runs.
     */
    public GalleryAdapter2(Context context, GalleryImageFetcher imageFetcher, boolean showCamera) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.items = new ArrayList<MediaItem>();
        this.showCamera = showCamera;
    }

    /**
     * setGalleryListener must be called first, because listener is used here and in getView
     * without a null check. Example: a camera item, showCamera false and 5 items give a count of
     * 6, with the caller's first item at position 1.
     */
    public void setItems(ArrayList<MediaItem> items) {
        this.items.clear();
        if (listener.hasCameraItem() && !showCamera) {
            this.items.add(null);
        }
        // The elements are copied into the adapter's own list; the caller's list is not kept.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MediaItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Once the fetcher is null, getView no longer loads thumbnails for valid media.
     */
    public void releaseFetcher() {
        this.imageFetcher = null;
    }

    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    private class GalleryItemViewHolder {
        RotateImageView thumbnail;
        ExtImageView addButton;
        TextView durationText;
        TextView numberText;
        RelativeLayout numberLayout;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryItemViewHolder holder;
        AddButtonClickListener actionListener;
        ItemClickListener itemClickListener;
        // Only a new cell builds the holder and listeners; recycled cells read them back from the
        // tags.
        if (convertView == null) {
            PreviewFrameLayout frame = (PreviewFrameLayout) LayoutInflater.from(context).inflate(R.layout.select_photo_list_item, null);
            convertView = frame;

            holder = new GalleryItemViewHolder();
            holder.thumbnail = (RotateImageView) TimeUtils.findView(convertView, R.id.ivPhotoListThumbnail);
            holder.addButton = (ExtImageView) TimeUtils.findView(convertView, R.id.part_add);
            holder.addButton.setClickInterval(800);
            holder.durationText = (TextView) TimeUtils.findView(convertView, R.id.ivVideoDur);
            holder.numberText = (TextView) TimeUtils.findView(convertView, R.id.tv_num);
            holder.numberLayout = (RelativeLayout) TimeUtils.findView(convertView, R.id.rl_num);
            actionListener = new AddButtonClickListener();
            holder.addButton.setOnClickListener(actionListener);
            frame.setAspectRatio(1D);
            itemClickListener = new ItemClickListener();
            frame.setOnClickListener(itemClickListener);
            // The item listener is attached to the frame but stored on numberLayout's tag, which
            // is where the recycled branch looks for it.
            holder.numberLayout.setTag(itemClickListener);
            holder.addButton.setTag(actionListener);
            convertView.setTag(holder);
        } else {
            holder = (GalleryItemViewHolder) convertView.getTag();
            actionListener = (AddButtonClickListener) holder.addButton.getTag();
            itemClickListener = (ItemClickListener) holder.numberLayout.getTag();
        }
        // The reused listeners are rebound on every bind so taps report this cell's position.
        actionListener.setPosition(position);
        itemClickListener.bind(position, holder.numberText, holder.numberLayout);
        MediaItem item = getItem(position);
        // Set from the listener on every bind; the null-slot branch below overrides it to GONE.
        holder.addButton.setVisibility(listener.shouldShowAddButton() ? View.VISIBLE : View.GONE);
        if (item != null) {
            if (item.media.isValid()) {
                if (imageFetcher != null) {
                    // The tag records the media last requested for this view; both branches load,
                    // and the tag is rewritten only when the view last showed other media.
                    if (item.media.equals(holder.thumbnail.getTag())) {
                        imageFetcher.loadImage(item.media, holder.thumbnail);
                    } else {
                        imageFetcher.loadImage(item.media, holder.thumbnail);
                        holder.thumbnail.setTag(item.media);
                    }
                }
            } else {
                // Media that is not valid gets a failure drawable chosen by whether it is a video.
                if (item.media instanceof IVideo) {
                    holder.thumbnail.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
                }
            }
            if (item.media instanceof IVideo) {
                holder.addButton.setBackgroundResource(R.drawable.ic_trim_gallary);
                holder.durationText.setVisibility(View.VISIBLE);
                // The duration is narrowed to int before TimeFormatter formats it.
                holder.durationText.setText(TimeFormatter.format((int) (((IVideo) item.media).getDuration())));
            } else {
                holder.addButton.setBackgroundResource(R.drawable.ic_rotate_gallery);
                holder.durationText.setVisibility(View.GONE);
                // Clears text left behind by a recycled video cell.
                holder.durationText.setText(null);
            }
        } else {
            // The null camera slot shows a placeholder image with no action button or duration.
            holder.addButton.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.img_wordmark);
            holder.durationText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Reports only the position to selectListener; nothing happens when no listener is set.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;
        private TextView numberView;
        private RelativeLayout numberLayout;

        public void bind(int position, TextView numberView, RelativeLayout numberLayout) {
            this.position = position;
            this.numberView = numberView;
            this.numberLayout = numberLayout;
        }

        @Override
        public void onClick(View v) {
            if (selectListener != null)
                selectListener.onItemSelected(position);
        }
    }

    class AddButtonClickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onActionClick(position);
        }
    }

    /**
     * Both default methods route to onMediaSelected, so an implementation only needs that one
     * method.
     */
    public interface GalleryListener {
        public void onActionClick(int position);

        public void onMediaSelected(MediaItem item);

        public boolean shouldShowAddButton();

        public boolean hasCameraItem();

        default void onItemClicked(MediaItem item) {
            onMediaSelected(item);
        }

        default void onItemPicked(MediaItem item) {
            onMediaSelected(item);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }
}
