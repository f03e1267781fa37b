package com.dordavia.adapter;

import com.dordavia.model.ISortApi;

import java.util.ArrayList;

/** The template recorder's category tabs: the category list of SortAdapter. */
public class TempSortAdapter extends SortAdapter {

    public void setList(ArrayList<ISortApi> list, int checked) {
        setItems(list, checked);
    }
}
