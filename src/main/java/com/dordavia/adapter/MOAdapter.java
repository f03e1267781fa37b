package com.dordavia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dordavia.model.MOInfo;

import java.util.ArrayList;

/**
 * The mosaic / blur / logo-removal boxes of the video, one row each with its style's icon and
 * time range; a tap reports the box.
 */
public class MOAdapter extends TimeRangeAdapter<MOInfo> {

    /** The icon of a style (the box's type ordinal). */
    public interface IconProvider {
        int iconFor(int type);
    }

    private IconProvider iconProvider;

    public MOAdapter(Context context) {
    }

    public void setIconProvider(IconProvider provider) {
        iconProvider = provider;
    }

    @Override
    protected float startOf(MOInfo item) {
        return item.getStart();
    }

    @Override
    protected float endOf(MOInfo item) {
        return item.getEnd();
    }

    @Override
    protected int rowGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void bindRow(TextView row, MOInfo item) {
        super.bindRow(row, item);
        row.setCompoundDrawablesWithIntrinsicBounds(
                iconProvider == null ? 0 : iconProvider.iconFor(item.getStyleId()), 0, 0, 0);
    }

    public void setData(ArrayList<MOInfo> list, int checked) {
        setItems(list, checked);
        notifyDataSetChanged();
    }

    public void setCheckedItem(MOInfo info) {
        setChecked(items.indexOf(info));
    }

    /** The row of the box shown at ms, -1 if none. */
    public int getPositionForTime(int ms) {
        return indexAt(ms);
    }
}
