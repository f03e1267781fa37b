package com.dordavia.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * Keeps the project's chosen lookup filter: its index in the list, its catalogue id, its config
 * and the kind of filter in use.
 */
public interface FilterConfigStore {

    int getFilterIndex();

    void setFilterIndex(int filterIndex);

    String getFilterId();

    void setFilterId(String filterId);

    VisualFilterConfig getLookupConfig();

    void setLookupConfig(VisualFilterConfig lookupConfig);

    void setCurrentFilterType(int type);
}
