package com.dordavia.demo.zishuo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.adapter.BaseRVAdapter;
import com.dordavia.adapter.ColorPalatteAdapter;

/**
 * The text-to-video background's colour swatches (the editor's palette); a click tells the
 * listener its position and its colour as text ("#AARRGGBB"). The selected swatch has a ring.
 */
public class ColorAdapter extends BaseRVAdapter<ColorAdapter.SwatchHolder> {

    private final int size;
    /** Swatches drawn as circles (1) or squares. */
    private final int shape;

    public ColorAdapter(Context context, int shape) {
        this.shape = shape;
        size = (int) (32 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return ColorPalatteAdapter.colors.size();
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        SwatchClick click = new SwatchClick();
        view.setOnClickListener(click);
        view.setTag(click);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        ((SwatchClick) holder.itemView.getTag()).setPosition(position);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(shape == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        swatch.setColor(ColorPalatteAdapter.colors.get(position));
        if (position == selectedPosition) {
            swatch.setStroke(size / 10, Color.WHITE);
        }
        holder.itemView.setBackground(swatch);
    }

    class SwatchClick extends PositionClickListener {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position,
                        String.format("#%08X", ColorPalatteAdapter.colors.get(position)));
            }
        }
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View view) {
            super(view);
        }
    }
}
