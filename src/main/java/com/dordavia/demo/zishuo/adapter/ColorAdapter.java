package com.dordavia.demo.zishuo.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.dordavia.adapter.ColorPalatteAdapter;

/**
 * The text-to-video background's colour swatches (the editor's palette); a click tells the
 * listener its position and its colour as text ("#AARRGGBB"), and the fragment selects it. The
 * selected swatch has a ring.
 */
public class ColorAdapter extends ColorPalatteAdapter {

    /** Swatches drawn as circles (1) or squares. */
    private final int shape;

    public ColorAdapter(Context context, int shape) {
        super(context);
        this.shape = shape;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected int swatchShape() {
        return shape == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE;
    }

    @Override
    protected void onSwatchClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, String.format("#%08X", colors.get(position)));
        }
    }
}
