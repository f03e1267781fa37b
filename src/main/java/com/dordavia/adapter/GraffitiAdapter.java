package com.dordavia.adapter;

import android.content.Context;

import com.dordavia.model.GraffitiInfo;

import java.util.ArrayList;

/**
 * The doodles of the video, one row each with its time range; the selected row is highlighted
 * and a tap reports the doodle.
 */
public class GraffitiAdapter extends TimeRangeAdapter<GraffitiInfo> {

    public GraffitiAdapter(Context context) {
    }

    @Override
    protected float startOf(GraffitiInfo item) {
        return item.getTimelineFrom();
    }

    @Override
    protected float endOf(GraffitiInfo item) {
        return item.getTimelineTo();
    }

    public void setData(ArrayList<GraffitiInfo> list, int checked) {
        setItems(list, checked);
        notifyDataSetChanged();
    }

    /** The row of the doodle shown at ms, -1 if none. */
    public int getIndexByTime(int ms) {
        return indexAt(ms);
    }

    public int getCheckedIndex() {
        return getChecked();
    }

    public void setCheckedItem(GraffitiInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                setChecked(i);
                return;
            }
        }
    }
}
