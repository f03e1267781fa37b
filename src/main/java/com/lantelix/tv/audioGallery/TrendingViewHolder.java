/*
 * Holds a trending row's banner image and hashtag title, found by id once when the holder is
 * created. Either field stays null if the layout lacks its id.
 */
package com.lantelix.tv.audioGallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

class TrendingViewHolder extends RecyclerView.ViewHolder {

    ImageView trendingBanner;
    TextView hashtagTitle;

    public TrendingViewHolder(@NonNull View itemView) {
        super(itemView);

        trendingBanner=itemView.findViewById(R.id.imgTrendingBanner);
        hashtagTitle=itemView.findViewById(R.id.txtHashtagTitle);
    }
}
