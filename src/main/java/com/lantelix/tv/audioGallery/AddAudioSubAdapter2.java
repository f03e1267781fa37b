/*
 * Renders a list of AudioTrack rows, each showing the track's displayName and album as one-line
 * ellipsized text plus a Glide-loaded 270 by 270 thumbnail. The view holder hides the done and
 * favourite buttons. bindSound wires the play button, loading spinner, thumbnail and whole row to
 * the one SoundClickListener, so every tap on a row reaches the same callback with that row's
 * position and track.
 */
package com.lantelix.tv.audioGallery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

class AddAudioSubAdapter2 extends RecyclerView.Adapter<AddAudioSubAdapter2.SoundViewHolder> {
    public SoundClickListener listener;
    public Context context;
    /**
     * Held by reference as passed to the constructor, so changes the caller makes show once the
     * adapter is notified.
     */
    ArrayList<AudioTrack> sounds;

    public AddAudioSubAdapter2(Context context, ArrayList<AudioTrack> sections, SoundClickListener listener) {
        this.context = context;
        this.sounds = sections;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        // Marks the holder non-recyclable, so RecyclerView does not hand it to another position
        // while it is bound.
        holder.setIsRecyclable(false);

        AudioTrack item = sounds.get(position);
        try {
            holder.bindSound(position, sounds.get(position), listener);
            holder.nameView.setText(item.displayName);
            holder.descView.setText(item.album);
            // The image source is the track's duration string wrapped in StrippedUrl, with an
            // empty value replaced by the text "null". Memory caching stays on and disk caching is
            // automatic. The bitmap is requested at 270 by 270 pixels, and the placeholder
            // drawable shows until it arrives.
            com.dordavia.utils.glide.GlideApp
                    .with(holder.thumbView.getContext())
                    .load(new StrippedUrl(TextUtils.isEmpty(item.duration) ? "null" : item.duration))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .override(270, 270))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                    .into(holder.thumbView);
        } catch (Exception e) {
            // Any failure here is only logged, leaving the row with whatever was set before the
            // exception.
            e.printStackTrace();
        }

    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_layout, parent, false);
        return new SoundViewHolder(v);
    }

    /**
     * One callback for every clickable part of a row; the View argument tells the receiver which
     * part was tapped.
     */
    public interface SoundClickListener {
        void onSoundClick(View v, int pos, AudioTrack item);
    }

    class SoundViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageButton doneButton, favButton, playButton;
        TextView nameView, descView;
        SpinKitView loadingView;

        public SoundViewHolder(View itemView) {
            super(itemView);
            doneButton = itemView.findViewById(R.id.done);
            doneButton.setVisibility(View.GONE);
            favButton = itemView.findViewById(R.id.fav_btn);
            favButton.setVisibility(View.GONE);
            loadingView = itemView.findViewById(R.id.loading_progress);
            playButton = itemView.findViewById(R.id.play_btn);
            nameView = itemView.findViewById(R.id.sound_name);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setMaxLines(1);
            descView = itemView.findViewById(R.id.description_txt);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setMaxLines(1);

            thumbView = itemView.findViewById(R.id.sound_image);
        }

        /**
         * Each listener captures the pos and item given at bind time, so a tap reports the row as
         * it was when last bound.
         */
        public void bindSound(int pos, AudioTrack item, SoundClickListener listener) {

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSoundClick(view, pos, item);
                }
            });

            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSoundClick(view, pos, item);
                }
            });

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSoundClick(view, pos, item);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSoundClick(v, pos, item);

                }

            });
        }
    }
}
