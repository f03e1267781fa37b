package com.dordavia.adapter;

import com.dordavia.model.WordInfo;

import java.util.List;

/**
 * The captions of the video, one row each with its text.
 */
public class SubtitleAdapter extends BaseScrollAdapter<WordInfo> {

    /** Shows the list with the row at checked checked (-1: none). */
    public void addAll(List<WordInfo> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = checked;
        notifyDataSetChanged();
    }

    public void updateAll(List<WordInfo> list, int checked) {
        addAll(list, checked);
    }

    /** Checks the row of the caption with info's id. */
    public void setCheckedInfo(WordInfo info) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == info.getId()) {
                setChecked(i);
                return;
            }
        }
    }

    @Override
    protected int getStartTime(WordInfo item) {
        return (int) item.getStart();
    }

    @Override
    protected int getEndTime(WordInfo item) {
        return (int) item.getEnd();
    }

    @Override
    protected String getLabel(WordInfo item) {
        return item.getText();
    }
}
