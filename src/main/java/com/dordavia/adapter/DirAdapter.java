/*
 * Shows image directories as rows, each with its name, the number of media items it holds and a
 * thumbnail from its first item. onCreateViewHolder attaches a click listener to each row and
 * stores it as the row's tag. onBindViewHolder then updates that listener's position, so a click
 * reports the directory currently shown in the row. The click handler updates the inherited
 * selectedPosition, redraws every row and forwards the directory to the item click listener.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dordavia.R;
import com.dordavia.model.ImageDirectory;
import com.dordavia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {
    private LayoutInflater inflater;
    private List<ImageDirectory> items = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;

    /**
     * canSel becomes allowReselect. When it is true, a click on the row that is already selected
     * still fires the listener.
     */
    public DirAdapter(final Context context, boolean canSel, GalleryImageFetcher imageFetcher) {
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        allowReselect = canSel;
    }

    private ImageDirectory getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the entries into the adapter's own list. A null or empty list leaves the adapter
     * empty. Every call redraws all rows.
     */
    public void setItems(List<ImageDirectory> mediaDirectories) {
        items.clear();
        if (mediaDirectories != null && mediaDirectories.size() > 0) {
            items.addAll(mediaDirectories);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DirViewHolder holder, int position) {

        ((DirItemClickListener) holder.itemView.getTag()).setPosition(position);

        ImageDirectory dir = getItem(position);
        holder.nameText.setText(dir.getName());
        List<MediaItem> imageItems = dir.getItems();
        // A directory with a null item list counts as 0. It shows "0" and falls through to the
        // failure image.
        final int numImages = imageItems != null ? imageItems.size() : 0;
        holder.countText.setText(Integer.toString(numImages));

        // The && short-circuits, so get(0) is read only when at least one item exists. An item
        // whose media is not valid also gets the failure image.
        if (numImages > 0 && imageItems.get(0).media.isValid()) {
            imageFetcher.loadImage(imageItems.get(0).media, holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
        }
    }

    class DirItemClickListener extends BaseRVAdapter<DirViewHolder>.PositionClickListener {
        @Override
        public void onClick(View v) {
            // A click on the selected row does nothing unless allowReselect is set.
            if (allowReselect || selectedPosition != position) {
                selectedPosition = position;
                // A full refresh rebinds both the previously selected row and the newly selected
                // one.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_gallery_dir_layout, parent, false);
        DirItemClickListener listener = new DirItemClickListener();
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new DirViewHolder(itemView);
    }

    class DirViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout frame;
        ImageView thumbnail;
        TextView nameText;
        TextView countText;

        DirViewHolder(View view) {
            super(view);
            frame = (PreviewFrameLayout) view.findViewById(R.id.aspDir);
            // An aspect ratio of 1 keeps the thumbnail frame square.
            frame.setAspectRatio(1);
            thumbnail = (ImageView) view.findViewById(R.id.ivPhotoListThumbnail);
            nameText = (TextView) view.findViewById(R.id.tvDirName);
            countText = (TextView) view.findViewById(R.id.tvDirNum);
        }
    }
}
