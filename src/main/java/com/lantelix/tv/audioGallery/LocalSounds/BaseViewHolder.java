/*
 * Stores the position passed to bind and then calls the subclass hook onBindData; a subclass may
 * override bind to use the position itself.
 */
package com.lantelix.tv.audioGallery.LocalSounds;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        this.position = position;
        onBindData();
    }

    protected abstract void onBindData();
}
