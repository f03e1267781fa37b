/*
 * Lists search result collections, each row holding a titled inner grid, a more button and a
 * subtitle that shows the query in bold. onBindViewHolder picks the inner grid's column count and
 * clears decorations and scroll listeners left from a previous bind. It then fills the grid either
 * with a PlayListSearchAdapter when the collection's thumbnailUrl reads "playlist" or with an
 * AudioAdapter2 of its sounds. Taps, more-button presses and inner-grid scroll state changes are
 * all reported to the SearchItemListener; playlist taps also open PlayListSongsActivity for a
 * result. A LinearSnapHelper is attached to each inner grid.
 */
package com.lantelix.tv.audioGallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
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

import com.lantelix.tv.PlayListSearchAdapter;
import com.lantelix.tv.R;
import com.lantelix.tv.search.PlayListSongsActivity;

import java.util.ArrayList;

public class AudioSearchAdapter extends RecyclerView.Adapter<AudioSearchAdapter.SearchViewHolder> {
    public SearchItemListener listener;
    public Context context;
    /**
     * Text embedded in each row's subtitle between quotes; an empty query still renders the
     * quotes.
     */
    String query = "";
    ArrayList<AudioCollection> items;
    boolean showHeader = false;

    public AudioSearchAdapter(Context context, ArrayList<AudioCollection> response, String query, SearchItemListener listener) {
        try {

            this.context = context;
            this.items = response;
            this.listener = listener;
            this.query = query;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        try {
            // Marks the holder non-recyclable so it stays tied to this position.
            holder.setIsRecyclable(false);
            AudioCollection collection = items.get(position);
            LinearLayoutManager linearLayoutManager;
            // Column count: with a non-null items list, fewer than 3 entries give 1 column and any
            // more give 2, so 2 items show in 1 column and 5 in 2. Without items, the grid always
            // has 2 columns, even when sounds is null.
            if (items.get(position).items != null) {
                if (collection.items.size() < 3) {
                    linearLayoutManager = new GridLayoutManager(context, 1);
                } else if (collection.items.size() < 4) {
                    linearLayoutManager = new GridLayoutManager(context, 2);
                } else {
                    linearLayoutManager = new GridLayoutManager(context, 2);
                }
            } else {
                if (collection.sounds == null || collection.sounds.size() < 3) {
                    linearLayoutManager = new GridLayoutManager(context, 2);

                } else if (collection.sounds.size() < 4) {
                    linearLayoutManager = new GridLayoutManager(context, 2);

                } else {
                    linearLayoutManager = new GridLayoutManager(context, 2);
                }
            }
            // GridLayoutManager extends LinearLayoutManager, so the chosen grid is stored as one
            // and set to scroll vertically.
            linearLayoutManager.setOrientation((RecyclerView.VERTICAL));
            holder.innerRecycler.setLayoutManager(linearLayoutManager);
            holder.innerRecycler.setHasFixedSize(true);
            holder.innerRecycler.setNestedScrollingEnabled(false);
            // A holder bound again would otherwise stack a second offset decoration and scroll
            // listener on the same grid.
            while (holder.innerRecycler.getItemDecorationCount() > 0) {
                holder.innerRecycler.removeItemDecorationAt(0);
            }
            holder.innerRecycler.clearOnScrollListeners();

            // The query is HTML-escaped before it goes into the markup, so characters such as < or
            // & in it show as typed instead of being read as tags.
            String highlightedQuery = "<font color='#E25E14'><b>\"" + Html.escapeHtml(query) + "\"</b></font>";
            String fullText = "matching " + highlightedQuery;
            holder.subtitleView.setText(Html.fromHtml(fullText));

            // A thumbnailUrl equal to "playlist", in any letter case, marks a playlist collection
            // titled "Top Playlist"; every other value uses the collection's own title.
            if (items.get(position).thumbnailUrl.equalsIgnoreCase("playlist")) {
                holder.titleView.setText("Top Playlist");

                // The more button shows only for a non-empty sectionId; INVISIBLE keeps its space
                // in the layout.
                if (collection.sectionId != null) {
                    if (!collection.sectionId.equals("")) {
                        holder.moreButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.moreButton.setVisibility(View.INVISIBLE);
                }


                PlayListSearchAdapter innerAdapter = null;
                // Each pass builds an adapter over the whole items list and the last one built is
                // attached, so with an empty list innerAdapter stays null and no adapter is set.
                for (CollectionItem searchItem : collection.items) {
                    innerAdapter = new PlayListSearchAdapter(context, items.get(position).items, new PlayListSearchAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos, CollectionItem item) {
                            // onMoreClick runs first, then itemTitle is parsed as the int section
                            // id, so itemTitle "42" sends 42. A non-numeric itemTitle throws, is
                            // logged, and no activity opens.
                            try {
                                listener.onMoreClick(v,collection);
                                int section_id = Integer.parseInt(item.itemTitle);
                                String section_title =item.itemType;
                                // The screen opens for a result with request code 987, an empty
                                // paging key and fromAddSound "n".
                                Intent iVideoPlayList = new Intent(context, PlayListSongsActivity.class);
                                iVideoPlayList.putExtra("section_id", section_id);
                                iVideoPlayList.putExtra("fromAddSound", "n");
                                iVideoPlayList.putExtra("section_title", section_title);
                                iVideoPlayList.putExtra("last_key", "");
                                ((Activity) context).startActivityForResult(iVideoPlayList, 987);
                                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Playlist tiles get 15 px on left, top and right and 5 px below.
                ItemOffsetDecoration soundItemDecor = new ItemOffsetDecoration(15, 5);
                holder.innerRecycler.addItemDecoration(soundItemDecor);
                holder.innerRecycler.setAdapter(innerAdapter);
            } else {
                holder.titleView.setText(collection.title);
                // Outside playlists the more button depends on description being non-empty instead
                // of sectionId.
                if (collection.description != null) {
                    if (!collection.description.equals("")) {
                        holder.moreButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.moreButton.setVisibility(View.INVISIBLE);
                }
                // Sound taps go straight to the outer listener with the inner position and item.
                AudioAdapter2 innerAdapter2 = new AudioAdapter2(context, collection.sounds, new AudioAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos, SoundItem item) {
                        listener.onItemClick(v,pos,item);
                    }
                });

                // Sound tiles get 16 px on left, top and right and none below.
                ItemOffsetDecoration soundItemDecor = new ItemOffsetDecoration(16, 0);
                holder.innerRecycler.addItemDecoration(soundItemDecor);
                holder.innerRecycler.setAdapter(innerAdapter2);
            }

            holder.innerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    try {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Each scroll state change reports the grid and its collection, and asks
                        // the parent not to intercept touch events so it does not take over the
                        // gesture.
                        listener.onInnerScroll(recyclerView, collection);
                        holder.innerRecycler.getParent().requestDisallowInterceptTouchEvent(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    try {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // While the grid is idle, moves to the edge item in the scroll direction:
                        // the last fully visible item for dx > 0, the first for dx < 0. When
                        // dx == 0 both run, and the first fully visible item wins.
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            return;
                        }
                        if (dx >= 0 && layoutManager != null) {
                            recyclerView.scrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                        }
                        if (dx <= 0 && layoutManager != null) {
                            recyclerView.scrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The more button reports the row's whole collection.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick(view,collection);
                }
            });
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.findSnapView(linearLayoutManager);
            // attachToRecyclerView throws if the grid already has a fling listener, as it would
            // from a previous bind, so any old one is removed first.
            holder.innerRecycler.setOnFlingListener(null);
            snapHelper.attachToRecyclerView(holder.innerRecycler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_search_layout, parent, false);
        // Replaces the inflated layout params so each row spans the parent's width and wraps its
        // height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);

        return new SearchViewHolder(v);
    }

    /**
     * Callbacks for a sound tap, a more request (also sent when a playlist tile is tapped) and an
     * inner grid's scroll state change.
     */
    public interface SearchItemListener {
        void onItemClick(View v, int pos, SoundItem item);

        void onMoreClick(View v, AudioCollection audioCollection);

        void onInnerScroll(RecyclerView recyclerView, AudioCollection collection);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView, subtitleView;
        RecyclerView innerRecycler;
        LinearLayout moreButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.itemiv_img_title);
            titleView = itemView.findViewById(R.id.audio_category_title);
            subtitleView = itemView.findViewById(R.id.subTitle);
            innerRecycler = itemView.findViewById(R.id.itemhorizontal_recylerview);
            moreButton = itemView.findViewById(R.id.btnmore);
        }

    }
}
