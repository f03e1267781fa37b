/*
 * Binds a list of SoundItem entries to rows of item_audio_layout in a RecyclerView.
 * onCreateViewHolder inflates a row, and the holder looks up its views once. onBindViewHolder
 * fills the row's texts and starts an image load for the item at that position. bind then connects
 * four click targets to one OnItemClickListener. The adapter keeps the caller's list and listener
 * by reference and reads the list on every count and every bind.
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

class AudioAdapter2 extends RecyclerView.Adapter<AudioAdapter2.AudioViewHolder> {

    public OnItemClickListener listener;
    public Context context;
    ArrayList<SoundItem> audioList;

    /**
     * Stores the caller's list itself, not a copy, so the caller must call the adapter's notify
     * methods after changing it. The list and the listener must be non-null, because getItemCount
     * and the click handlers use them without checks.
     */
    public AudioAdapter2(Context context, ArrayList<SoundItem> audioList, OnItemClickListener listener) {
        // Set the sound list, context and listener from constructor
        this.context = context;
        this.audioList = audioList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // size of the dataset
        return audioList.size();
    }

    /**
     * Marks the holder as not recyclable, so RecyclerView does not return it to its pool for
     * reuse. It then sets the click targets, texts and image for the item at this position.
     */
    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {

        // Get the data in that position and set all the views of that item
        holder.setIsRecyclable(false);
        SoundItem audioItem = audioList.get(position);
        // Any exception thrown while binding is printed, and the row keeps whatever had been set
        // before the failure.
        try {
            holder.bind(position, audioList.get(position), listener);
            holder.soundName.setText(audioItem.displayName);
            holder.descriptionText.setText(audioItem.description);

            // The image model is built from the item's duration field, and an empty or null value
            // becomes the literal string "null". The memory cache stays on, the disk cache uses
            // AUTOMATIC, and override(270, 270) with centerCrop decodes the image to 270 by 270
            // pixels, cropping it to fill.
            com.dordavia.utils.glide.GlideApp.with(holder.soundImage)
                    .load(new StrippedUrl(TextUtils.isEmpty(audioItem.duration) ? "null" : audioItem.duration))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                    .apply(new com.bumptech.glide.request.RequestOptions().override(270, 270).centerCrop())
                    .into(holder.soundImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the row against the parent so its layout params resolve. attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout with the list item layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_layout, parent, false);
        // Return the new holder instance
        return new AudioViewHolder(contactView);
    }

    // Creates the view items in each list object
    class AudioViewHolder extends RecyclerView.ViewHolder {
        SpinKitView loadingView;
        TextView soundName, descriptionText;
        ImageView soundImage;
        ImageButton doneButton, favButton, playButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
            // The done and favourite buttons are hidden in every row at creation, and nothing in
            // this adapter shows them again.
            doneButton = itemView.findViewById(R.id.done);
            doneButton.setVisibility(View.GONE);

            favButton = itemView.findViewById(R.id.fav_btn);
            favButton.setVisibility(View.GONE);

            loadingView = itemView.findViewById(R.id.loading_progress);
            playButton = itemView.findViewById(R.id.play_btn);
            soundName = itemView.findViewById(R.id.sound_name);
            // Both texts are limited to one line with an ellipsis at the end, so a long name such
            // as "Evening rain on the lake" may show as "Evening rain on…".
            soundName.setEllipsize(TextUtils.TruncateAt.END);
            soundName.setMaxLines(1);
            descriptionText = itemView.findViewById(R.id.description_txt);
            descriptionText.setEllipsize(TextUtils.TruncateAt.END);
            descriptionText.setMaxLines(1);
            soundImage = itemView.findViewById(R.id.sound_image);
        }

        /**
         * All four targets report to the same listener with the position and item captured at bind
         * time. A handler can tell them apart only by the view it receives. If a row moves without
         * being rebound, the reported position is stale.
         */
        public void bind(final int position, SoundItem audioItem, final OnItemClickListener listener) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, audioItem);
                }
            });
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, audioItem);
                }
            });
            soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, audioItem);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, audioItem);
                }
            });
        }
    }

    /**
     * Receives the clicked view as well as the position and item, so one handler can serve the
     * play button, the loading view, the image and the whole row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, SoundItem audioItem);
    }
}
