package com.dordavia.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dordavia.fragment.host.LookupFilterCallback;
import com.dordavia.fragment.host.LookupFilterList;
import com.dordavia.model.FilterItem;
import com.dordavia.model.LookupFilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lookup-filter panel on the fixed filter list (none, then lookups 1-10): the list position
 * is the lookup index, and picking one previews it.
 */
public abstract class AbstractFilterFragmentLookup extends FilterFragmentLookupBase {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<FilterItem> filters = new ArrayList<>();
        for (LookupFilterItem item : new LookupFilterList(getContext()).getItems()) {
            // the adapter puts its own no-filter entry first
            if (item.getAssetIndex() == 0) {
                continue;
            }
            FilterItem filter = new FilterItem(item.getName(), null, item.getResId());
            filter.setPath(item.getPath());
            filters.add(filter);
        }
        int current = ((LookupFilterCallback) getHostActivity()).getCurrentLookupIndex();
        lookupAdapter.setFilters(false, filters, Math.max(0, current));
    }

    @Override
    public void applyFilterIndex(int index) {
        selectFilter(index);
    }
}
