/*
 * Builds the vertical list of sound-gallery rows, where each row is an AudioSection shown as a
 * titled horizontal grid with an optional "more" button and a divider. A section with a null id is
 * shown as "Top Playlist" and fills its grid with playlists from a PlayListAdapter. Any other
 * section is titled with its id and fills its grid with sounds from an AddAudioSubAdapter2. Sound
 * taps, "more" taps and scroll-state changes are passed to the SoundActionListener the host
 * supplies. Playlist taps open PlayListSongsActivity for a result instead, so the Context given
 * here has to be an Activity.
 */
package com.lantelix.tv.audioGallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.lantelix.tv.R;
import com.lantelix.tv.search.PlayListSongsActivity;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.CategoryViewHolder> {

    /**
     * Used to build the inner layout managers and adapters; playlist clicks cast it to Activity to
     * start one for a result.
     */
    public Context context;
    boolean loaded = false;
    public SoundActionListener listener;
    ArrayList<AudioSection> items;
    /**
     * Passed unchanged to PlayListSongsActivity as the "fromAddSound" extra.
     */
    String fromAddSound="y";

    /**
     * The assignments are plain field stores; the list is kept by reference, so changes to it show
     * up the next time the adapter binds.
     */
    public AudioAdapter(Context context, ArrayList<AudioSection> items,String fromAddSound, SoundActionListener listener) {
        try {
            this.context= context;
            this.fromAddSound=fromAddSound;
            this.items=items;
            this.listener = listener;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder h, int pos) {
        try {
            // Holders are marked non-recyclable, so RecyclerView does not reuse one row's holder
            // for another row.
            h.setIsRecyclable(false);
            // Only the last row hides its divider, so there is no line under the final section.
            if (pos == items.size() - 1) {
                h.divider.setVisibility(View.GONE);
            } else h.divider.setVisibility(View.VISIBLE);

            AudioSection section = items.get(pos);
            int numberOfColumns;
            LinearLayoutManager layoutManager ;
            // A horizontal GridLayoutManager treats its span count as a count of rows. With 2
            // items the grid gets 1 row, with 3 items it gets 2, and with 4 or more it gets 3.
            // Playlists are counted for the top section and sounds for every other section.
            if (items.get(pos).id == null) {
                if (section.playlists.size() < 3) numberOfColumns = 1;
                else if (section.playlists.size() < 4) numberOfColumns = 2;
                else numberOfColumns = 3;
                layoutManager = new GridLayoutManager(context, numberOfColumns);
            }else{
                if (section.sounds.size() < 3) numberOfColumns = 1;
                else if (section.sounds.size() < 4) numberOfColumns = 2;
                else numberOfColumns = 3;
                layoutManager = new GridLayoutManager(context, numberOfColumns);
            }
            // Setting the orientation after construction turns the grid horizontal, so items flow
            // left to right across the chosen number of rows.
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            h.recyclerView.setLayoutManager(layoutManager);
            h.recyclerView.setHasFixedSize(true);
            // Nested scrolling stays on so the inner grid can scroll inside the vertical outer
            // list.
            h.recyclerView.setNestedScrollingEnabled(true);
            if (items.get(pos).id == null) {
                h.title.setText("Top Playlist");
                // For the playlist section, the "more" button shows only when the subtitle is
                // non-null and non-empty. Otherwise it stays INVISIBLE, which keeps its space in
                // the layout.
                if (section.subtitle != null) {
                    if (!section.subtitle.equals("")) {
                        h.moreButton.setVisibility(View.VISIBLE);
                    } else h.moreButton.setVisibility(View.INVISIBLE);
                } else h.moreButton.setVisibility(View.INVISIBLE);

                PlayListAdapter adapter = null;
                // Each pass builds a new adapter over the whole playlist list, and only the
                // adapter from the last pass is attached below.
                for (KeyValue value : section.playlists) {
                    adapter = new PlayListAdapter(context,items.get(pos).playlists, new PlayListAdapter.PlaylistItemListener() {
                        @Override
                        public void onItemClick(View v, int pos, KeyValue data) {
                            String key = data.key;
                            String value = data.getValue();
                            Intent intent = new Intent(context, PlayListSongsActivity.class);
                            // The key must hold a decimal integer, because it becomes the section
                            // id. Request code 987 is one of the two codes that
                            // AudioListingActivity.onActivityResult handles.
                            intent.putExtra("section_id",Integer.parseInt(key));
                            intent.putExtra("fromAddSound",fromAddSound);
                            intent.putExtra("section_title",data.getValue());
                            intent.putExtra("last_key","");
                            ((Activity)context).startActivityForResult(intent,987);
                            ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


                        }
                    });
                }

                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(15, 5);
                h.recyclerView.addItemDecoration(itemDecoration);
                h.recyclerView.setAdapter(adapter);
            } else {
                h.title.setText(section.id);
                // For sound sections, a non-empty thumbUrl is what makes the "more" button
                // visible.
                if (section.thumbUrl != null) {
                    if (!section.thumbUrl.equals("")) {
                        h.moreButton.setVisibility(View.VISIBLE);
                    } else h.moreButton.setVisibility(View.INVISIBLE);
                } else h.moreButton.setVisibility(View.INVISIBLE);

                AddAudioSubAdapter2 adapter = new AddAudioSubAdapter2(context, section.sounds, new AddAudioSubAdapter2.SoundClickListener() {
                    @Override
                    public void onSoundClick(View v, int pos, AudioTrack data) {
                        // The item position from the inner grid is forwarded as-is; it does not
                        // include the row's position in this list.
                        listener.onSoundClick(v,pos,data);
                    }
                });



                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(16, 0);
                h.recyclerView.addItemDecoration(itemDecoration);
                h.recyclerView.setAdapter(adapter);
            }

            h.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    try{
                        super.onScrollStateChanged(recyclerView, newState);

                        // The host is told the section whenever the scroll state changes,
                        // including when scrolling starts and stops.
                        listener.onSectionScroll(recyclerView,section);
                        // This stops the parent from taking over the touch, so horizontal drags
                        // stay with this grid instead of scrolling the outer list.
                        h.recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    try{
                        super.onScrolled(recyclerView, dx, dy);

                        // The cast works because GridLayoutManager extends LinearLayoutManager.
                        LinearLayoutManager layoutManagers = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // When dx is 0, both branches run and the later jump to the first fully
                        // visible item wins.
                        if (dx>=0&&layoutManagers!=null) {
                            //Scrolled to Right
                            recyclerView.scrollToPosition(layoutManagers.findLastCompletelyVisibleItemPosition());
                        }
                        if (dx<=0&&layoutManagers!=null) {
                            //Scrolled to Left
                            recyclerView.scrollToPosition(layoutManagers.findFirstCompletelyVisibleItemPosition());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            h.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole section is handed to the host, which decides what "more" opens.
                    listener.onMoreClick(v,section);
                }
            });

            SnapHelper snapHelper = new LinearSnapHelper();
            // The snap helper is attached after the adapter and scroll listener are set, so flings
            // settle with an item centred.
            View centerView = snapHelper.findSnapView(layoutManager);

            snapHelper.attachToRecyclerView(h.recyclerView);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_category_layout, parent, false);
        // The row spans the full width and sizes its height to fit its grid.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        RecyclerView recyclerView;
        LinearLayout moreButton;
        View divider;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.itemiv_img_title);
            this.title = (TextView) itemView.findViewById(R.id.audio_category_title);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.itemhorizontal_recylerview);
            this.moreButton = (LinearLayout) itemView.findViewById(R.id.btnmore);
            this.divider = itemView.findViewById(R.id.view_last);
        }
    }

    /**
     * Callbacks the host implements; every row's inner views report through the single listener
     * given to the constructor.
     */
    public interface SoundActionListener{

        void onSoundClick(View V, int pos, AudioTrack data);

        void onMoreClick(View V,AudioSection data);

        void onSectionScroll(RecyclerView v, AudioSection data);

    }

}
