/*
 * Shows GIF thumbnails for a list of ids that it shares with the caller; each row loads its image
 * from an address built around its id and reports that id when tapped.
 */
package com.lantelix.tv.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;

public class Gif_Adapter extends RecyclerView.Adapter<Gif_Adapter.GifViewHolder> {

    public Context context;

    /**
     * The empty list made here is replaced by the constructor argument.
     */
    ArrayList<String> gifs = new ArrayList<>();
    private OnGifClickListener listener;


    public Gif_Adapter(Context context, ArrayList<String> gifs, OnGifClickListener listener) {
        this.context = context;
        this.gifs = gifs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {


        // The listener receives the bare id, not the full address.
        holder.setClickListener(gifs.get(position), listener);

        // The address is AppConstants.gifBaseUrl, then the id, then AppConstants.gifUrlSuffix.
        // Results skip the disk cache, so each bind fetches again unless Glide's memory cache
        // still holds the image, and images are centre-cropped over a placeholder.
        Glide.with(context)
                .load(AppConstants.gifBaseUrl + gifs.get(position) + AppConstants.gifUrlSuffix)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).centerCrop())
                .into(holder.gifImage);


    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif_layout, null);
        return new GifViewHolder(view);
    }

    class GifViewHolder extends RecyclerView.ViewHolder {

        ImageView gifImage;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifImage = itemView.findViewById(R.id.gif_image);
        }

        /**
         * The id and listener are fixed at each bind, so a rebound holder replaces its earlier
         * click handler.
         */
        public void setClickListener(final String gifId, final OnGifClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGifClick(gifId);
                }
            });

        }

    }

    public interface OnGifClickListener {
        void onGifClick(String id);
    }

}
