/*
 * Lets a caller give colour filters by id with arguments, as one config, or as a whole list, and
 * read the list back; each setter may throw InvalidArgumentException.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * Something colour filters apply to.
 */
public interface VisualFilterInterface {
    void changeFilter(int filterId, float... args) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();
}
