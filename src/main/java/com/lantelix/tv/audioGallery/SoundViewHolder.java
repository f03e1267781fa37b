/*
 * Holds a sound row's image, name and description views, found by id when the holder is created.
 * The view with id sound_image must be a RoundCornersImageView, or the assignment throws a
 * ClassCastException.
 */
package com.lantelix.tv.audioGallery;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

class SoundViewHolder extends RecyclerView.ViewHolder {

    RoundCornersImageView soundImage;

    TextView soundName;

    TextView descriptionText;

    public SoundViewHolder(@NonNull View itemView) {
        super(itemView);
        soundImage = itemView.findViewById(R.id.sound_image);
        soundName = itemView.findViewById(R.id.sound_name);
        descriptionText=itemView.findViewById(R.id.description_txt);
    }
}
