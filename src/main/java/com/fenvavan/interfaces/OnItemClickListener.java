/*
 * A generic callback for taps on list rows, typed by the row's item.
 */
package com.fenvavan.interfaces;

/**
 * Receives the position and the item of a tapped list row.
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
