/*
 * Shows a grid of media thumbnails: one cell for each MediaItem, plus one trailing cell whose item
 * is null. updateItems, or setData, which forwards to it, replaces or extends the list and
 * redraws. onBindViewHolder reads each cell through getItem, so a position past the list becomes
 * the trailing cell. Each ViewHolder owns one click listener, attached once and given the cell's
 * position on every bind; it hands that position and the item (null for the trailing cell) to
 * itemClickListener.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.dordavia.R;
import com.dordavia.model.MediaItem;
import com.dordavia.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's photos or videos (a video shows its length), ending with a "more" cell
 * (item null) that opens the full album.
 */
public class GalleryAdapter extends BaseRVAdapter<GalleryAdapter.ViewHolder> {

    private final Context context;
    private final boolean isVideo;
    private final GalleryImageFetcher imageFetcher;
    /**
     * The adapter's own list; the media handed in are copied into it, so later changes to the
     * caller's list are not seen until the next update.
     */
    private final List<MediaItem> items = new ArrayList<>();

    public GalleryAdapter(Context context, boolean isVideo, GalleryImageFetcher imageFetcher) {
        this.context = context;
        this.isVideo = isVideo;
        this.imageFetcher = imageFetcher;
    }

    /** Shows these media, in place of the shown ones when replace is set, else after them. */
    public void updateItems(boolean replace, List<MediaItem> media) {
        // With replace false the new media go after the old ones, e.g. 10 shown plus 5 given gives
        // 15 media cells plus the trailing one.
        if (replace) {
            items.clear();
        }
        items.addAll(media);
        notifyDataSetChanged();
    }

    public void setData(boolean replace, List<MediaItem> media) {
        updateItems(replace, media);
    }

    /**
     * Positions at or past the end of the list map to null; with 4 items, position 4 is the
     * trailing cell.
     */
    private MediaItem getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // One cell beyond the media, so an empty list still shows the trailing cell alone.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_media,
                parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The listener is attached once here; binding only updates its position, so a recycled
        // view keeps the same listener.
        view.setOnClickListener(holder.click);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set before the early return so that taps on the trailing cell also report its own
        // position.
        holder.click.setPosition(position);
        MediaItem item = getItem(position);
        if (item == null) {
            holder.thumbnail.setImageResource(R.drawable.placeholder);
            holder.duration.setText(R.string.gallery_more);
            return;
        }
        // Thumbnails load only when a fetcher was given to the constructor.
        if (imageFetcher != null) {
            imageFetcher.loadImage(item.media, holder.thumbnail);
        }
        // Length text only in a video grid and only for an IVideo item; other cells get null,
        // which clears text left from a recycled cell.
        holder.duration.setText(isVideo && item.media instanceof IVideo
                ? TimeFormatter.format(((IVideo) item.media).getDuration()) : null);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView duration;
        final PositionClickListener click = new PositionClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The item is looked up at tap time, so the listener receives null for the
                    // trailing cell.
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        };

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.gallery_thumbnail);
            duration = view.findViewById(R.id.gallery_duration);
        }
    }
}
