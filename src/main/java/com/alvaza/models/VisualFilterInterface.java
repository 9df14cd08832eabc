/*
 * Declares how filters for a whole video are set and read. A single filter is given either by id
 * and loose values or by a config object, or the whole ordered list is replaced at once. Bad input
 * is reported by InvalidArgumentException.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * Filters applied to a whole video.
 */
public interface VisualFilterInterface {
    /**
     * Applies one built-in filter, the first value being its strength.
     */
    void changeFilter(int filterId, float... params) throws InvalidArgumentException;

    /**
     * The same as the id form, but the filter is described by one full config object.
     */
    void changeFilter(VisualFilterConfig filter) throws InvalidArgumentException;

    /**
     * Replaces all filters by the given ones, applied in order.
     */
    void changeFilterList(List<VisualFilterConfig> filterConfigList) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();
}
