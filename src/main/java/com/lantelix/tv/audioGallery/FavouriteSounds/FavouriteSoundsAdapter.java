/*
 * Feeds a RecyclerView with favourite audio tracks from a list it shares with the caller, one row
 * per track. onCreateViewHolder inflates each row at screen width, FavouriteViewHolder caches the
 * row's views, and onBindViewHolder fills in the name, the album and a 270 by 270 image through
 * Glide before sending row clicks to the OnFavouriteClickListener. The adapter holds the caller's
 * list rather than a copy, so the caller must notify the adapter after changing it.
 */
package com.lantelix.tv.audioGallery.FavouriteSounds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.StrippedUrl;

import java.util.ArrayList;

class FavouriteSoundsAdapter extends RecyclerView.Adapter<FavouriteSoundsAdapter.FavouriteViewHolder> {
    /**
     * Backing list; getItemCount reads its size directly, so it must not be null.
     */
    ArrayList<AudioTrack> sounds;
    public OnFavouriteClickListener listener;
    public Context context;

    public FavouriteSoundsAdapter (Context context, ArrayList<AudioTrack> sounds,OnFavouriteClickListener listener){
        this.context=context;
        this.sounds=sounds;
        this.listener=listener;

    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public void onBindViewHolder(FavouriteSoundsAdapter.FavouriteViewHolder holder, int position) {
        // Holders are marked non-recyclable, so RecyclerView creates fresh ones instead of
        // rebinding old ones, and each row keeps the click listener set for its own position.
        holder.setIsRecyclable(false);

        // Any exception while binding, such as an out-of-range position, is printed and leaves the
        // row partly filled instead of ending the bind with a crash.
        try {
            holder.nameText.setText(sounds.get(position).displayName);
            holder.descriptionText.setText(sounds.get(position).album);

            // The image address comes from the track's duration field; when that is null or empty,
            // the text "null" is passed to StrippedUrl instead, and the placeholder shows while
            // the request runs.
            com.dordavia.utils.glide.GlideApp.with(holder.soundImage.getContext())
                    .load(
                            new StrippedUrl(
                                    TextUtils.isEmpty(sounds.get(position).duration) ? "null" : sounds.get(position).duration)).apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                    .apply(new RequestOptions().override(270, 270))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                    .into(holder.soundImage);

            // Position and track are captured at bind time, so a click reports those values.
            holder.setClickListener(position, sounds.get(position), listener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public FavouriteSoundsAdapter.FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_audio_layout, parent, false);

        // Rows take the width in AppConstants.screenWidth and the height of their content,
        // replacing the width set in the layout file.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(AppConstants.screenWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new FavouriteSoundsAdapter.FavouriteViewHolder(view);
    }

    class FavouriteViewHolder extends RecyclerView.ViewHolder {

        ImageButton doneButton;
        ImageButton favButton;
        TextView nameText;
        TextView descriptionText;
        ImageView soundImage;

        public FavouriteViewHolder(View itemView) {
            super(itemView);

            doneButton = itemView.findViewById(R.id.done);
            favButton = itemView.findViewById(R.id.fav_btn);
            nameText = itemView.findViewById(R.id.sound_name);
            descriptionText = itemView.findViewById(R.id.description_txt);
            soundImage = itemView.findViewById(R.id.sound_image);

        }

        public void setClickListener(int position,AudioTrack audioTrack, OnFavouriteClickListener listener){

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, audioTrack);
                }
            });

        }

    }

    public interface OnFavouriteClickListener{
        void onItemClick(View v, int position, AudioTrack audioTrack);
    }


}
