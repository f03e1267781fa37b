/*
 * Binds each SectionModel to a title, a more button and a horizontal inner list. The inner adapter
 * is a SoundsAdapter when the section has sounds, otherwise an AddAudioSubAdapter over its
 * playlists. SoundsAdapter uses the outer adapter's section listener, and the static loadImage is
 * shared with AddAudioSubAdapter for its tiles.
 */
package com.lantelix.tv.audioGallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantelix.tv.R;

import java.util.List;

/**
 * The sections of the "add sound" screen (AddAudioFragment): each row is a section title with its
 * sounds, or its playlists, in a horizontal list. A sound tap goes to the SectionClickListener,
 * the more button to the SongClickListener; a playlist tap is handled by AddAudioSubAdapter.
 */
public class AddAudioAdapter extends RecyclerView.Adapter<AddAudioAdapter.SectionViewHolder> {
    private final List<SectionModel> sections;
    private final Context context;
    private final SectionClickListener sectionClickListener;
    private final SongClickListener songClickListener;

    public AddAudioAdapter(List<SectionModel> sections, Context context, SectionClickListener sectionClickListener,
                           SongClickListener songClickListener) {
        this.sections = sections;
        this.context = context;
        this.sectionClickListener = sectionClickListener;
        this.songClickListener = songClickListener;
    }

    public interface SectionClickListener {
        /**
         * id is the outer position of the section the sound belongs to, and position is the
         * sound's place within that section.
         */
        void onSectionClicked(SoundModel sound, int position, int id);
    }

    public interface SongClickListener {
        void onSongClicked(SectionModel section, List<AddAudioSubModel> audioList);
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        SectionModel section = sections.get(position);
        holder.title.setText(section.getCollectionName());
        // The more button passes the section's playlists as they are, even for a section that is
        // bound to sounds.
        holder.moreButton.setOnClickListener(v -> songClickListener.onSongClicked(section, section.getPlaylists()));
        // Each bind builds a new horizontal layout manager and, in either branch, a new inner
        // adapter for this section.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Sounds win when a section has both lists; its playlists then show only through the more
        // button.
        if (section.getSounds() != null) {
            holder.recyclerView.setAdapter(new SoundsAdapter(section.getSounds(), holder.getAdapterPosition()));
        } else if (section.getPlaylists() != null) {
            // The cast requires the context to be an Activity, since AddAudioSubAdapter starts the
            // playlist screen for result from it.
            holder.recyclerView.setAdapter(new AddAudioSubAdapter(section.getPlaylists(), section.getSectionType(), (Activity) context, false));
        }
    }

    @Override
    public int getItemCount() {
        // A null section list counts as empty.
        return sections == null ? 0 : sections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout moreButton;
        RecyclerView recyclerView;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.audio_category_title);
            moreButton = itemView.findViewById(R.id.btnmore);
            recyclerView = itemView.findViewById(R.id.itemhorizontal_recylerview);
        }
    }

    /** The sounds of one section. */
    class SoundsAdapter extends RecyclerView.Adapter<SoundViewHolder> {
        private final List<SoundModel> sounds;
        private final int sectionPosition;

        SoundsAdapter(List<SoundModel> sounds, int sectionPosition) {
            this.sounds = sounds;
            this.sectionPosition = sectionPosition;
        }

        @NonNull
        @Override
        public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_layout, parent, false);
            // Play, loading, favourite and done are hidden once per created cell, so every sound
            // cell shows only picture, name and description.
            for (int id : new int[]{R.id.play_btn, R.id.loading_progress, R.id.fav_btn, R.id.done}) {
                view.findViewById(id).setVisibility(View.GONE);
            }
            return new SoundViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
            SoundModel sound = sounds.get(position);
            holder.soundName.setText(sound.getName());
            holder.descriptionText.setText(sound.getDescription());
            loadImage(holder.soundImage, sound.getThumbUrl());
            // The section position was fixed when this inner adapter was made, while the sound
            // position is read at tap time.
            holder.itemView.setOnClickListener(v -> sectionClickListener.onSectionClicked(sound, holder.getAdapterPosition(), sectionPosition));
        }

        @Override
        public int getItemCount() {
            return sounds.size();
        }
    }

    /**
     * Static so AddAudioSubAdapter can call it; a null or empty url shows the black disk drawable
     * instead, which also replaces an image left by a recycled cell.
     */
    static void loadImage(ImageView view, String url) {
        if (url != null && !url.isEmpty()) {
            Glide.with(view.getContext()).load(url).into(view);
        } else {
            view.setImageResource(R.drawable.ic_black_disk);
        }
    }
}
