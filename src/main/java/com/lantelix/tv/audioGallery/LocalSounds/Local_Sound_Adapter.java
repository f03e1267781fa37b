/*
 * Shows a paged list of local audio tracks in a RecyclerView, with a spinner row at the end while
 * more tracks load. showLoading appends an empty AudioTrack as a placeholder and sets the loading
 * flag, so getItemViewType reports the last position as type 0 and onCreateViewHolder builds a
 * LoadingViewHolder2 for it; hideLoading clears the flag and drops that last item. Real tracks are
 * type 1 and are bound by LocalSoundViewHolder, which formats the duration and passes row clicks
 * to OnLocalSoundClickListener.
 */
package com.lantelix.tv.audioGallery.LocalSounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class Local_Sound_Adapter extends RecyclerView.Adapter<BaseViewHolder> {
    ArrayList<AudioTrack> sounds;
    public OnLocalSoundClickListener listener;
    public Context context;
    private boolean loading = false;


    public Local_Sound_Adapter(Context context, ArrayList<AudioTrack> sounds, OnLocalSoundClickListener listener) {
        this.context = context;
        this.sounds = sounds;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return sounds == null ? 0 : sounds.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 marks the placeholder row and applies only while loading and only at the last
        // position, for example position 9 of a 10-item list.
        if (loading && position == sounds.size() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * New tracks are appended after whatever is last, including a loading placeholder, so
     * hideLoading normally runs first.
     */
    public void addSounds(List<AudioTrack> list){
        this.sounds.addAll(list);
        this.notifyDataSetChanged();
    }

    public void showLoading(){
        this.loading = true;
        this.sounds.add(new AudioTrack());
        this.notifyItemInserted(this.sounds.size() - 1);
    }

    /**
     * Returns null only for an empty list; any other out-of-range position throws from
     * ArrayList.get.
     */
    public AudioTrack getSound(int position){
        if (this.sounds.size() > 0){
            return this.sounds.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 would return null, but getItemViewType yields only those
        // two.
        BaseViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                viewHolder = new LoadingViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            break;

            case 1:
                viewHolder = new LocalSoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_audio_layout, parent, false));
            break;
        }


        return viewHolder;
    }


    /**
     * Removes the last item whenever the list is non-empty, so it must only follow a matching
     * showLoading call.
     */
    public void hideLoading() {
        this.loading = false;
        int pos = sounds.size() - 1;
        if (getSound(pos) != null) {
            sounds.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    class LocalSoundViewHolder extends BaseViewHolder {

        ImageButton doneButton;
        ImageButton favButton;
        TextView nameText;
        TextView descriptionText;
        ImageView soundImage;
        TextView durationText;
        ConstraintLayout container;

        public LocalSoundViewHolder(@NonNull View itemView) {
            super(itemView);
            doneButton = itemView.findViewById(R.id.done);
            favButton = itemView.findViewById(R.id.fav_btn);
            nameText = itemView.findViewById(R.id.sound_name);
            descriptionText = itemView.findViewById(R.id.description_txt);
            soundImage = itemView.findViewById(R.id.sound_image);
            durationText = itemView.findViewById(R.id.duration_txt);
            container = itemView.findViewById(R.id.cl);
        }

        @Override
        protected void onBindData() {

        }

        @Override
        public void bind(final int position) {
            super.bind(position);

            final AudioTrack track = sounds.get(position);


            nameText.setText(sounds.get(position).displayName);
            descriptionText.setText(sounds.get(position).album);

            // The image is always the fixed playlist icon at 270 by 270, whatever the track.
            com.dordavia.utils.glide.GlideApp.with(soundImage.getContext())
                    .load(R.drawable.ic_audio_playlist)
                    .apply(new com.bumptech.glide.request.RequestOptions().override(270, 270))
                    .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                    .into(soundImage);

            // Duration is read as milliseconds and shown as minutes:seconds with two-digit
            // seconds; for example "185000" gives 185 seconds, which is 3 minutes and 5 seconds,
            // shown as "3:05". Non-numeric text is shown unchanged, and a missing or empty value
            // shows "0".
            String durationString = track.duration;
            if (durationString != null && !durationString.isEmpty()) {
                try {
                    long seconds = Long.valueOf(track.duration) / 1000L;
                    long minutes = seconds / 60L;
                    seconds = seconds % 60L;
                    if (seconds < 10) {
                        durationText.setText(String.valueOf(minutes) + ":0" + String.valueOf(seconds));
                    } else {
                        durationText.setText(String.valueOf(minutes) + ":" + String.valueOf(seconds));
                    }
                } catch (NumberFormatException e) {
                    durationText.setText(track.duration);
                }
            } else {
                durationText.setText("0");
            }

            // Both the whole row and its inner container report the same position and track, so a
            // tap on either reaches the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, track);
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, track);
                }
            });
        }

    }

    /**
     * Holds only the progress bar of the loading row; there is no track data to bind.
     */
    private class LoadingViewHolder2 extends BaseViewHolder {


        ProgressBar progressBar;

        public LoadingViewHolder2(@NonNull View itemView) {

            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        protected void onBindData() {

        }
    }

    public interface OnLocalSoundClickListener {
        void onItemClick(View v, int position, AudioTrack audioTrack);
    }


}
