/*
 * setMenu builds one TextView per entry, and setIndex colours the selected entry white and the
 * others gray; a click selects its entry and then tells the listener.
 */
package com.dordavia.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** A row of text entries of which one is selected (the recorder's video / photo / album). */
public class CustomMenuView extends LinearLayout {

    public interface OnMenuSelectListener {
        void onSelected(int index);
    }

    private OnMenuSelectListener listener;
    private int index;

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setMenu(ArrayList<String> entries, int selected) {
        // Entries from an earlier call are removed, so each call replaces the whole row.
        removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            TextView entry = new TextView(getContext());
            entry.setText(entries.get(i));
            // Padding in px.
            entry.setPadding(24, 8, 24, 8);
            final int position = i;
            entry.setOnClickListener(v -> {
                setIndex(position);
                if (listener != null) {
                    listener.onSelected(position);
                }
            });
            addView(entry);
        }
        // Runs after the loop so the colours reach the new entries; an index outside the entries
        // leaves every entry gray.
        setIndex(selected);
    }

    /** Shows the entry as selected without telling the listener. */
    public void setIndex(int selected) {
        index = selected;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? Color.WHITE : Color.GRAY);
        }
    }

    public void setListener(OnMenuSelectListener listener) {
        this.listener = listener;
    }
}
