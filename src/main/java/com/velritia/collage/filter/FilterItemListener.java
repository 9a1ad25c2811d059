/*
 * Callback for a filter choice, giving the chosen FilterInfo and its position.
 */
package com.velritia.collage.filter;

public interface FilterItemListener {
    void onFilterSelected(FilterInfo filterInfo, int index);
}
