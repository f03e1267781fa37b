/*
 * Lays out search results as a vertical list of sections, each with a title, a subtitle and its
 * own nested three-column grid of sounds or videos. onBindViewHolder fills a section's header,
 * rewrites the subtitle to echo the query, and builds a fresh inner SoundListAdapter, layout
 * manager and spacing decoration for that section's items. The inner adapter sizes each cell from
 * the stored screen dimensions, loads its thumbnail with Glide and opens the related-videos screen
 * for the tapped sound.
 */
package com.lantelix.tv.search;

import com.lantelix.tv.audioGallery.SoundItem;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.StrippedUrl;
import com.dordavia.utils.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class SoundSearchAdapter extends RecyclerView.Adapter<SoundSearchAdapter.CustomViewHolder> {

    Context context;
    View inflatedView;
    List<SearchSectionPOJO> items;
    List<SearchSectionPOJO> filteredItems;
    /**
     * Search text echoed in every section subtitle; an empty string keeps the section's own
     * subtitle.
     */
    String query;

    public SoundSearchAdapter(Context context, List<SearchSectionPOJO> items, String query){
        this.context = context;
        this.items = items;
        filteredItems = items;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final SearchSectionPOJO sectionItem = items.get(position);

        holder.titleText.setText(sectionItem.title);
        holder.subtitleText.setText(sectionItem.subtitle);

        // Escaping keeps markup in the query from being rendered; a query of rain shows as
        // matching "rain", with the quoted part bold and coloured.
        if(!query.equalsIgnoreCase("")) {
            String highlitedText = "<font color='#E25E14'><b>" + "\"" + Html.escapeHtml(query) + "\"" + "</b></font>";
            holder.subtitleText.setText(Html.fromHtml("matching " + highlitedText));
        }

        // A new inner adapter is built on every bind, and the shared songListAdapter field ends up
        // pointing at the one for the last bound section.
        songListAdapter = new SoundListAdapter(context, sectionItem.items, sectionItem);

        LinearLayoutManager layoutManager = null;
        ItemOffsetDecoration itemOffsetDecoration = null;
        // Every pass makes the same choice, so the section type decides; track sections get a
        // different ItemOffsetDecoration from other types, and a section with no items leaves both
        // values null.
        for(SoundItem tmpItem : sectionItem.items){
            if(sectionItem.type.equals("track")){
                layoutManager = new GridLayoutManager(context, 3);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                itemOffsetDecoration = new ItemOffsetDecoration(9, 5);
            }else{
                layoutManager = new GridLayoutManager(context, 3);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                itemOffsetDecoration = new ItemOffsetDecoration(4, 5);
            }
        }

        holder.songsRecycler.setLayoutManager(layoutManager);
        // Decorations are cleared before one is added because the row may be bound again, and each
        // add would otherwise stack more spacing.
        while (holder.songsRecycler.getItemDecorationCount() > 0) {
            holder.songsRecycler.removeItemDecorationAt(0);
        }
        if (itemOffsetDecoration != null) {
            holder.songsRecycler.addItemDecoration(itemOffsetDecoration);
        }
        // Nested scrolling is off so the inner grid moves with the outer list instead of scrolling
        // on its own.
        holder.songsRecycler.setNestedScrollingEnabled(false);
        holder.songsRecycler.setHasFixedSize(true);
        holder.songsRecycler.setAdapter(songListAdapter);

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sound_search_layout, parent, false);
        // Any non-track section among all items switches this row to full width and content
        // height, whichever section the row later shows.
        for(SearchSectionPOJO sectionItem : items){
            if(!sectionItem.type.equals("track")) {
                inflatedView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }

        return new CustomViewHolder(inflatedView);
    }

    /**
     * Renders one section's sounds as grid cells whose layout and size depend on the section type.
     */
    private class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.CustomViewHolder>{
        Context context;
        ArrayList<SoundItem> songs = new ArrayList<>();
        SearchSectionPOJO section;
        View itemLayout;

        public SoundListAdapter(Context context, ArrayList<SoundItem> songs, SearchSectionPOJO section){
            this.context = context;
            this.songs = songs;
            this.section = section;
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SoundListAdapter.CustomViewHolder holder, int position) {
            // Non-recyclable holders keep each cell's Glide target and click listener tied to one
            // position.
            holder.setIsRecyclable(false);
            holder.titleText.setText(songs.get(position).name);
            holder.subtitleText.setText(songs.get(position).description);

            try {
                // An empty thumbnail URL is sent as the string "null", so the request still gets a
                // non-empty address and the disk placeholder fills the cell while loading; images
                // are decoded at 270 by 270 and cached on disk automatically, and any exception
                // here is only logged.
                GlideApp.with(holder.coverImage.getContext())
                        .load(new StrippedUrl(TextUtils.isEmpty(songs.get(position).thumbUrl) ? "null" : songs.get(position).thumbUrl))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .apply(new RequestOptions().override(270, 270))
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_black_disk))
                        .into(holder.coverImage);
            }catch (Exception e){
                e.printStackTrace();
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(context, SoundRelatedVideosActivity.class);
                        // The captured position is the bind position; since holders are not
                        // recycled, it stays tied to this cell's sound.
                        i.putExtra("sound_id", songs.get(position).id);
                        context.startActivity(i);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }

        @NonNull
        @Override
        public SoundListAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Every pass inflates a layout of the same kind, so only the last survives; the
            // section type picks which layout it is.
            for(SoundItem tmpItem : songs){
                if(section.type.equals("track")){
                    itemLayout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sound_search_list_song_layout, parent, false);

                    // Track cells are a third of the screen width less 60 pixels, e.g. 1080 / 3 -
                    // 60 = 300, with height left to content.
                    int tWidth = (AppConstants.screenWidth / 3) - 60;

                    itemLayout.setLayoutParams(new RecyclerView.LayoutParams(tWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                }else{
                    itemLayout = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_sound_search_list_video_layout, parent, false);

                    int tWidth = (AppConstants.screenWidth / 3) - 60;
                    // Video cells also get a fixed height, a third of the screen height less 200,
                    // e.g. 1920 / 3 - 200 = 440.
                    int tHight = (AppConstants.screenHeight / 3) - 200;

                    itemLayout.setLayoutParams(new RecyclerView.LayoutParams(tWidth, tHight));
                }
            }

            return new CustomViewHolder(itemLayout);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            TextView titleText;
            TextView subtitleText;


            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.item_song_search_sound_image);
                titleText = itemView.findViewById(R.id.item_song_search_title);
                subtitleText = itemView.findViewById(R.id.item_song_search_subtitle);
            }
        }

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;
        RecyclerView songsRecycler;
        LinearLayout moreButton;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.item_sound_search_title);
            subtitleText = itemView.findViewById(R.id.item_sound_search_subTitle);
            songsRecycler = itemView.findViewById(R.id.item_sound_search_recylerview);
            moreButton = inflatedView.findViewById(R.id.btnmore);
        }
    }


    SoundListAdapter songListAdapter;

    /**
     * On a drag, asks the touched list's parent not to intercept touches, and returns false so the
     * list still handles the event itself.
     */
    RecyclerView.OnItemTouchListener m_ItemListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // keep the parent from intercepting while the child list is dragged
                rv.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
}
