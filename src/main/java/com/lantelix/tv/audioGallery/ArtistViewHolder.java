/*
 * Row holder that looks up a circular artist avatar and a name text view once at construction, so
 * bind code can set them without repeating findViewById.
 */
package com.lantelix.tv.audioGallery;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;

import de.hdodenhof.circleimageview.CircleImageView;

class ArtistViewHolder extends RecyclerView.ViewHolder {
    CircleImageView avatarView;
    TextView nameView;

    public ArtistViewHolder(@NonNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.imgArtist);
        nameView = itemView.findViewById(R.id.txtArtistName);
    }
}
