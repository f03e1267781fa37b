/*
 * Holds references for a media row: a Glide RequestManager, image and thumbnail views, a container
 * layout and a progress bar. The constructor sets none of them, so subclasses or adapters assign
 * these public fields.
 */
package com.lantelix.tv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

public class PlayerViewHolder extends RecyclerView.ViewHolder {
    public RequestManager requestManager;
    public ImageView imageView;
    public RelativeLayout container;
    public ImageView thumbnailView;
    public ProgressBar progressBar;

    protected PlayerViewHolder(View itemView) {
        super(itemView);
    }
}
