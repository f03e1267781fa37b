package com.dordavia.listener;

/**
 * A click on a list item: its position and the item (or what the adapter hands for it).
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
