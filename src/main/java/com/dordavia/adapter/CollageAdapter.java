package com.dordavia.adapter;

import android.view.View;
import android.widget.TextView;

import com.dordavia.model.CollageInfo;
import com.dordavia.ui.SubInfo;

import java.util.List;

/**
 * The picture-in-picture overlays of the video, one row each with its time range; the "added"
 * label shows while there are some, the hint while there are none; a tap reports the overlay.
 */
public class CollageAdapter extends TimeRangeAdapter<CollageInfo> {

    private final TextView addedText;
    private TextView hintView;

    public CollageAdapter(TextView addedText, List<CollageInfo> list) {
        this.addedText = addedText;
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    /** An overlay without its timeline strip starts at -1 and covers no time. */
    @Override
    protected float startOf(CollageInfo item) {
        SubInfo strip = item.getSubInfo();
        return strip == null ? -1 : strip.getTimelinefrom();
    }

    @Override
    protected float endOf(CollageInfo item) {
        SubInfo strip = item.getSubInfo();
        return strip == null ? -2 : strip.getTimelineTo();
    }

    @Override
    protected void bindRow(TextView row, CollageInfo item) {
        if (item.getSubInfo() == null) {
            row.setText("");
        } else {
            super.bindRow(row, item);
        }
    }

    public void setData(List<CollageInfo> list, int checked) {
        setItems(list, checked);
        if (addedText != null) {
            addedText.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (hintView != null) {
            hintView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    /** The row of the overlay shown at ms, -1 if none. */
    public int getIndexAt(int ms) {
        return indexAt(ms);
    }

    /** Checks the row of this overlay (by its id). */
    public void selectItem(CollageInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                setChecked(i);
                return;
            }
        }
        setChecked(-1);
    }

    public void setSelected(CollageInfo info) {
        selectItem(info);
    }
}
