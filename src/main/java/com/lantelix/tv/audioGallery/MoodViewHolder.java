/*
 * Holds a mood row's banner image and title, found by id once when the holder is created. A field
 * stays null if the inflated layout lacks that id.
 */
package com.lantelix.tv.audioGallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

class MoodViewHolder extends RecyclerView.ViewHolder {

    ImageView moodBanner;
    TextView moodTitle;

    public MoodViewHolder(@NonNull View itemView) {
        super(itemView);

        moodBanner=itemView.findViewById(R.id.imgMoodBanner);
        moodTitle=itemView.findViewById(R.id.txtMoodTitle);
    }
}
