/*
 * Shows caption styles as square tiles, each a FrameLayout built in code that stacks the style's
 * icon, a small download badge and a hidden progress ring. setData replaces the list, registers
 * every style with the EditorReleaser singleton, sets the selected position and rebinds all rows.
 * On each bind the tile is marked selected when its position equals the inherited selected
 * position. The badge shows only for styles not yet downloaded, and the holder's click listener is
 * pointed at the row, so a tap reports that position and style.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.model.MaterialItem;
import com.dordavia.style.EditorReleaser;
import com.dordavia.ui.CircleProgressBarView;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * A page of caption styles: each style's icon, a mark while it still has to be downloaded; the
 * picked style is highlighted and a tap reports it. The styles shown are registered with the
 * style store (EditorReleaser) so captions can look theirs up.
 */
public class StyleAdapter extends BaseRVAdapter<StyleAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<MaterialItem> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public StyleAdapter(Context context, boolean showIcon, boolean showState) {
        this.context = context;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setData(ArrayList<MaterialItem> list, int selected) {
        items.clear();
        if (list != null) {
            items.addAll(list);
            for (MaterialItem item : list) {
                // Registration runs for each style passed in, on every setData call, so a style
                // shown again is registered again.
                EditorReleaser.getInstance().register(item);
            }
        }
        // The value is stored as given; one outside the list leaves no tile selected.
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        setChecked(index);
    }

    public int getSelectedIndex() {
        return getChecked();
    }

    /** The style at position, null outside the list. */
    public Object getItem(int position) {
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    /** Position of the style with this id, -1 if none. */
    public int getState(int styleId) {
        // Linear scan where the first matching id wins, so with duplicate ids the earliest
        // position is returned.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == styleId) {
                return i;
            }
        }
        return -1;
    }

    /** The download mark of a row: shown until the style is downloaded. */
    public void updateItemView(int position, ImageView state, CircleProgressBarView progress) {
        MaterialItem item = (MaterialItem) getItem(position);
        if (item == null) {
            return;
        }
        if (state != null) {
            state.setVisibility(item.downloaded ? View.GONE : View.VISIBLE);
        }
        if (progress != null) {
            // This method hides the ring on every call; nothing in this class makes it visible.
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(context);
        // Every tile is a square of this dimension, and the badge gets a third of each side: 90 px
        // gives a 30 px badge in the top-left corner.
        int size = context.getResources().getDimensionPixelSize(R.dimen.subtitle_style_size);
        row.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView icon = new ImageView(context);
        row.addView(icon, new FrameLayout.LayoutParams(size, size));
        ImageView state = new ImageView(context);
        state.setId(R.id.ttf_state);
        state.setImageResource(R.drawable.subtitle_download);
        row.addView(state, new FrameLayout.LayoutParams(size / 3, size / 3));
        CircleProgressBarView progress = new CircleProgressBarView(context);
        progress.setId(R.id.ttf_pbar);
        progress.setVisibility(View.GONE);
        row.addView(progress, new FrameLayout.LayoutParams(size, size));
        return new ViewHolder(row, icon, state, progress);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MaterialItem item = items.get(position);
        // A null or empty icon skips loading, leaving whatever image the recycled view last
        // received.
        if (item.icon != null && !item.icon.isEmpty()) {
            GlideImageLoader.loadUrl(holder.icon, item.icon);
        }
        holder.itemView.setSelected(position == selectedPosition);
        updateItemView(position, holder.state, holder.progress);
        holder.click.setPosition(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView state;
        final CircleProgressBarView progress;
        final PositionClickListener click = new PositionClickListener() {
            @Override
            public void onClick(View v) {
                // The size check guards against a position left over from an earlier, longer list.
                if (itemClickListener != null && position < items.size()) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };

        ViewHolder(View row, ImageView icon, ImageView state, CircleProgressBarView progress) {
            super(row);
            this.icon = icon;
            this.state = state;
            this.progress = progress;
            row.setOnClickListener(click);
        }
    }
}
