/*
 * Builds a horizontal row of equal-width text labels from an array and tracks one checked index.
 * refresh paints the checked label in the checked colour and every other label grey. A tap on an
 * unchecked label updates the index, repaints, and then tells the listener, while setData sets the
 * index without telling it.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of labels of which one is checked (the recorder's speeds); a tap checks another. */
public class ExtRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int index);
    }

    private OnCheckedChangeListener listener;
    private int checkedColor = Color.WHITE;
    /**
     * -1 means none is checked; an index outside the labels also leaves every label grey.
     */
    private int checked = -1;

    public ExtRadioGroup(Context context) {
        this(context, null);
    }

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        refresh();
    }

    public void setIListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** The labels, with the one at index checked (the listener is not told). */
    public void setData(int index, String[] labels) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setGravity(Gravity.CENTER);
            final int position = i;
            label.setOnClickListener(v -> {
                // A tap on the label that is already checked changes nothing and calls no
                // listener.
                if (checked != position) {
                    checked = position;
                    refresh();
                    if (listener != null) {
                        listener.onCheckedChanged(position);
                    }
                }
            });
            // Width 0 with weight 1 gives each label an equal share of the row.
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        checked = index;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == checked ? checkedColor : Color.GRAY);
        }
    }
}
