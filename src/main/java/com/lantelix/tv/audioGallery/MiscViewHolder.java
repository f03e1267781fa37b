/*
 * Holds a row's banner image and title text, found by id once at creation so binding needs no
 * further lookups. A field is null if the layout lacks that id.
 */
package com.lantelix.tv.audioGallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

class MiscViewHolder extends RecyclerView.ViewHolder {

    ImageView bannerImage;
     TextView titleText;

    public MiscViewHolder(@NonNull View itemView) {
        super(itemView);

        bannerImage=itemView.findViewById(R.id.imgMiscBanner);
        titleText=itemView.findViewById(R.id.txtMiscTitle);
    }
}
