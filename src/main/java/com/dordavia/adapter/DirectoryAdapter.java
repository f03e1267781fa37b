/*
 * Lists image directories with a cover thumbnail, a name and an item count with a media label, and
 * marks one row as the current directory. setItems copies the directories and picks the selected
 * row by matching each directory's name against the current path. Binding shows the tick only on
 * that row. Clicks go through a listener stored in each row's tag, whose position is refreshed on
 * every bind. A click reports either the directory name or (-1, null).
 */
package com.dordavia.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.dordavia.R;
import com.dordavia.model.ImageDirectory;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.DirectoryViewHolder> {

    private GalleryImageFetcher imageFetcher;

    private ArrayList<ImageDirectory> items = new ArrayList<>();

    public DirectoryAdapter(GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }


    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<ImageDirectory> items, String currentDirPath) {
        this.items.clear();
        // The selection is reset before the scan. With no match, or with a null list, no row is
        // marked.
        selectedPosition = -1;
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ImageDirectory directory = items.get(i);
                // Only the first match is kept: for path "Camera" and names [All, Camera, Camera]
                // the selection is 1. TextUtils.equals treats two nulls as equal, so a null path
                // matches a directory with a null name.
                if (selectedPosition == -1 && TextUtils.equals(currentDirPath, directory.getName())) {
                    selectedPosition = i;
                }
                this.items.add(directory);
            }
        }
        notifyDataSetChanged();
    }

    public ImageDirectory getItem(int position) {
        return items.get(position);
    }

    public void onBindViewHolder(final DirectoryViewHolder holder, int position) {

        ((DirectoryClickListener) holder.itemView.getTag()).setPosition(position);

        ImageDirectory item = getItem(position);
        imageFetcher.loadImage(item.getCover(), holder.thumbnail);
        holder.nameText.setText(item.getName());
        // The label comes from the cover's MIME type. A type containing "video" is checked first
        // and gives Videos, and one containing "image" gives Photos. Any other type, or no cover,
        // leaves the label empty. For example, size 12 with image/jpeg shows "12 Photos", and with
        // no cover it shows "12 ".
        String mimetype = "";
        if (item.getCover() != null && item.getCover().getMimeType() != null) {
            if (item.getCover().getMimeType().contains("video")) {
                mimetype = "Videos";
            } else if (item.getCover().getMimeType().contains("image")) {
                mimetype = "Photos";
            }
        }
        holder.sizeText.setText(item.getSize() + " " + mimetype);
        // Only the row at selectedPosition shows the selected icon.
        holder.selectedIcon.setVisibility(selectedPosition == position
                ? View.VISIBLE : View.GONE);
    }

    /**
     * A different row becomes checked and its name is reported. A click on the checked row reports
     * (-1, null) and leaves selectedPosition as it is. No refresh happens here, so the tick icon
     * follows selectedPosition only when rows are rebound.
     */
    class DirectoryClickListener extends BaseRVAdapter<DirectoryViewHolder>.PositionClickListener {
        @Override
        public void onClick(View v) {
            if (selectedPosition != position) {
                selectedPosition = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position).getName());
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(-1, null);
            }
        }
    }

    public DirectoryAdapter.DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The parent is passed so its layout parameters apply, but the view is not attached here,
        // because the RecyclerView attaches it.
        View itemView = inflater.inflate(R.layout.item_directory, parent, false);

        // The listener is also stored as the row tag, so onBindViewHolder can reach it and set its
        // position.
        DirectoryClickListener listener = new DirectoryClickListener();
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new DirectoryViewHolder(itemView);
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
        private TextView sizeText;
        private ImageView selectedIcon;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.sdv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }
}
