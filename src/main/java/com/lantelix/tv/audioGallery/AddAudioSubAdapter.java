/*
 * Turns a list of AddAudioSubModel playlists into tiles whose kind is fixed by the section type. A
 * tap starts PlayListSongsActivity with the playlist's id, name and picture as extras. The result
 * comes back to the given activity under request code 987, so that activity has to handle that
 * code.
 */
package com.lantelix.tv.audioGallery;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.search.PlayListSongsActivity;

import java.util.List;

/**
 * The playlists of one section: a row of them in AddAudioAdapter, or the whole grid in
 * AudioMoreActivity (fullList). "circle" sections show round artist tiles. A tap opens the
 * playlist's sounds (PlayListSongsActivity) for result from the host activity, which hands a
 * chosen sound back up.
 */
public class AddAudioSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AddAudioSubModel> playlists;
    private final String sectionType;
    private final Activity activity;
    private final boolean fullList;

    public AddAudioSubAdapter(List<AddAudioSubModel> playlists, String sectionType, Activity activity, boolean fullList) {
        this.playlists = playlists;
        this.sectionType = sectionType;
        this.activity = activity;
        this.fullList = fullList;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the section, so one adapter never mixes artist and playlist
        // tiles: 1 for "circle", 0 for any other value, null included.
        return "circle".equals(sectionType) ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new ArtistViewHolder(inflater.inflate(R.layout.item_add_audio_artist, parent, false));
        }
        return new MiscViewHolder(inflater.inflate(R.layout.item_add_audio_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddAudioSubModel playlist = playlists.get(position);
        if (holder instanceof ArtistViewHolder) {
            ((ArtistViewHolder) holder).nameView.setText(playlist.getName());
            // Both tile kinds use AddAudioAdapter.loadImage, so a missing thumbnail shows the
            // black disk.
            AddAudioAdapter.loadImage(((ArtistViewHolder) holder).avatarView, playlist.getThumbUrl());
        } else {
            ((MiscViewHolder) holder).titleText.setText(playlist.getName());
            AddAudioAdapter.loadImage(((MiscViewHolder) holder).bannerImage, playlist.getThumbUrl());
        }
        if (fullList) {
            // In the full grid each tile is given its cell's whole width, replacing the width set
            // in the tile layout; in a row the layout's own size stays.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        holder.itemView.setOnClickListener(v -> openPlaylist(playlist));
    }

    private void openPlaylist(AddAudioSubModel playlist) {
        Intent intent = new Intent(activity, PlayListSongsActivity.class);
        intent.putExtra("section_id", playlist.getId());
        intent.putExtra("fromAddSound", "y");
        intent.putExtra("section_title", playlist.getName());
        // The playlist's name goes out both as section_title and as mainTitle, and the paging key
        // and the search text start empty.
        intent.putExtra("last_key", "");
        intent.putExtra("banner", playlist.getThumbUrl());
        intent.putExtra("mainTitle", playlist.getName());
        intent.putExtra("search", "");
        // 987 is the request code that the host activity's result handler receives.
        activity.startActivityForResult(intent, 987);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public int getItemCount() {
        return playlists == null ? 0 : playlists.size();
    }
}
