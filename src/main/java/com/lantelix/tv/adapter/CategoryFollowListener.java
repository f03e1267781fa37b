/*
 * Passes a creator's follow toggle from a CreatorsAdapter row to the owning CategoryAdapter's
 * AdapterListener by calling onDataChanged, with no arguments.
 */
package com.lantelix.tv.adapter;

import com.lantelix.tv.listeners.OnFollowChangedListener;

public final class CategoryFollowListener implements OnFollowChangedListener {

    final CategoryAdapter adapter;
    final int position;

    CategoryFollowListener(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFollowChanged(boolean isFollowed) {
        adapter.getListener().onDataChanged();
    }
}
