package com.dordavia.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * The project's chosen lookup filter: its index in the list, its catalogue id, its config and
 * the kind of filter in use.
 */
public class FilterConfigStore {

    private int filterIndex;
    private String filterId;
    private VisualFilterConfig lookupConfig;
    private int currentFilterType;

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    public void setCurrentFilterType(int type) {
        currentFilterType = type;
    }
}
