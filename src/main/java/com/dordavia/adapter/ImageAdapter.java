/*
 * Lists BackgroundItem icons as fixed-size square images and highlights the checked one. addAll
 * replaces the items, sets the checked position directly and redraws every row. Each ViewHolder's
 * click listener is attached at creation and given its row on bind; a tap checks that row through
 * setChecked and passes the position and item to itemClickListener.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.model.BackgroundItem;
import com.dordavia.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * The canvas background styles as a row of pictures; the checked one is highlighted and a tap
 * checks it and reports it.
 */
public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<BackgroundItem> items = new ArrayList<>();

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void addAll(ArrayList<BackgroundItem> list, int checked) {
        items.clear();
        items.addAll(list);
        // Assigned directly instead of through setChecked, so the redraw below happens even when
        // the checked position is unchanged.
        selectedPosition = checked;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 56 dp converted to pixels and rounded, e.g. 112 px at density 2.0.
        int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BackgroundItem item = items.get(position);
        // A non-zero local icon resource takes priority; otherwise the icon is loaded through
        // Glide.
        if (item.getIconRes() != 0) {
            holder.image.setImageResource(item.getIconRes());
        } else {
            GlideImageLoader.display(holder.image, item.getIcon());
        }
        // The selected state marks the checked row; setChecked redraws all rows, so the previously
        // checked row loses its mark.
        holder.image.setSelected(position == selectedPosition);
        holder.click.setPosition(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final PositionClickListener click = new PositionClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked redraws only when the row changes, but the listener below is told of
                // every tap, repeats included.
                setChecked(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(click);
        }
    }
}
