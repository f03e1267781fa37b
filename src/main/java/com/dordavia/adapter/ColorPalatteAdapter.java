package com.dordavia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A row of colour swatches (the palette's colours in {@link #colors}); a click selects one and
 * tells the listener its position and colour. The selected swatch has a ring.
 */
public class ColorPalatteAdapter extends BaseRVAdapter<ColorPalatteAdapter.SwatchHolder> {

    public static final List<Integer> colors = Collections.unmodifiableList(Arrays.asList(
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFE53935, 0xFFEA6153, 0xFFFF9800, 0xFFFDD835,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFEC407A, 0xFF795548));

    private final int size;

    public ColorPalatteAdapter(Context context) {
        size = (int) (32 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Selects the swatch of this colour; a colour not in the palette clears the selection.
     */
    @Override
    public void setChecked(int color) {
        super.setChecked(colors.indexOf(color));
    }

    @Override
    public int getItemCount() {
        return colors.size();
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
        swatch.setShape(swatchShape());
        swatch.setColor(colors.get(position));
        if (position == selectedPosition) {
            swatch.setStroke(size / 10, Color.WHITE);
        }
        holder.itemView.setBackground(swatch);
    }

    /** The shape the swatches are drawn in. */
    protected int swatchShape() {
        return GradientDrawable.OVAL;
    }

    /** A tapped swatch is selected, and the listener hears its position and colour. */
    protected void onSwatchClick(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, colors.get(position));
        }
    }

    class SwatchClick extends PositionClickListener {
        @Override
        public void onClick(View v) {
            onSwatchClick(position);
        }
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View view) {
            super(view);
        }
    }
}
