/*
 * Shows search results as vertical rows of sections, each either a live-sessions strip or a
 * horizontal strip of users, hashtags or videos. The outer adapter picks a row type from each
 * entry's lastKey. It binds section rows through a nested HorizontalAdapter and live rows through
 * ActiveLiveSessionsAdapter. items holds the source rows and filteredItems the rows on screen; the
 * two start as the same list and diverge only after a non-empty filter. Each section's horizontal
 * scroll offset is saved when its row is recycled and restored on the next bind. Clicks are
 * forwarded to the listener interfaces passed to the constructor.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lantelix.tv.R;
import com.lantelix.tv.adapter.ActiveLiveSessionsAdapter;
import com.lantelix.tv.databinding.ItemSearchLiveLayoutBinding;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserFollowerData;
import com.lantelix.tv.listener.HomeItemClickListener;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.MediaConstants;
import com.lantelix.tv.utilities.StrippedUrl;
import com.dordavia.utils.glide.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Current search text, written by the filter and by setQuery; live rows pass it to
     * KotlinUtils.searchUsers on every bind.
     */
    String query;
    public Context context;
    ArrayList<SearchResponsePOJO> items;
    /**
     * Rows actually shown, counted and bound by the adapter; it is the same object as items until
     * a non-empty filter replaces it with a new list.
     */
    ArrayList<SearchResponsePOJO> filteredItems;
    public VideoClickListener videoListener;
    public UserClickListener userListener;
    public HashTagClickListener hashTagListener;
    LiveSessionListener liveListener;
    FollowListener followListener;
    /**
     * Saved horizontal scroll states indexed by layout position, so only positions 0 to 19 have a
     * slot.
     */
    Parcelable[] scrollStates = new Parcelable[20]; //max 20 items

    HorizontalAdapter horizontalAdapter;
    SearchFragment fragment;
    /**
     * Row type codes returned by getItemViewType; anything other than liveViewType gets the
     * section layout.
     */
    int liveViewType = 1; //Live
    int userViewType = 2; //User,Video

    public static interface VideoClickListener {
        void onVideoClick(ArrayList<HomePOJO> videos, int position);
    }

    public static interface HashTagClickListener {
        void onHashTagClick(HashTagVideoPOJO hashVideo, int position);
    }

    public static interface UserClickListener {
        void onUserClick(UserFollowerData userFollowingData, int position);
    }

    public static interface LiveSessionListener {
        void onSessionClick(HomePOJO session);

        void onMoreClick();
    }

    public static interface FollowListener {
        /**
         * position is the tapped item's index in the horizontal strip; videoPosition receives the
         * parent row's adapter position.
         */
        void onFollowClick(UserFollowerData userFollowerData, int position, int videoPosition);
    }

    /**
     * filteredItems is set to the same list as items, so live-section edits made through items
     * show up immediately until a non-empty filter runs.
     */
    public SearchAdapter(SearchFragment fragment, Context context, ArrayList<SearchResponsePOJO> items, VideoClickListener videoListener, UserClickListener userListener, HashTagClickListener hashTagListener, FollowListener followListener, LiveSessionListener liveListener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.videoListener = videoListener;
        this.userListener = userListener;
        this.fragment = fragment;
        this.hashTagListener = hashTagListener;
        this.followListener = followListener;
        this.liveListener = liveListener;
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if (filteredItems.get(position).lastKey.equals(MediaConstants.liveLabel)) {
                return liveViewType;
            } else {
                return userViewType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inserts or refreshes the live row at index MediaConstants.mediaCount in items, and does
     * nothing when videos is empty.
     */
    void addLiveSection(ArrayList<HomePOJO> videos) {
        try {
            if (videos.size() > 0) {
                if (items.size() > 0) {
                    // Only the row at mediaCount is checked for an existing live section; this
                    // comparison ignores case, unlike getItemViewType.
                    if (items.get(MediaConstants.mediaCount).getLastKey().equalsIgnoreCase(MediaConstants.liveLabel)) { //live section already present
                        // The incoming videos are copied before the section's list is cleared, so
                        // the new content survives even if the caller passed the very list the
                        // section holds.
                        ArrayList<HomePOJO> videoList = new ArrayList<>();
                        videoList.addAll(videos);
                        items.get(MediaConstants.mediaCount).getVideos().clear();
                        notifyDataSetChanged();
                        items.get(MediaConstants.mediaCount).getVideos().addAll(videoList);
                        notifyDataSetChanged();
                    } else { // live section not present
                        SearchResponsePOJO liveSection = new SearchResponsePOJO();
                        liveSection.setLastKey(MediaConstants.liveLabel);
                        liveSection.setVideos(videos);
                        // List.add throws if mediaCount is greater than the current size; the
                        // catch below then prints the error and nothing is inserted.
                        items.add(MediaConstants.mediaCount, liveSection);
                        notifyDataSetChanged();
                    }
                } else { // when adapter count 0 (Initially)
                    SearchResponsePOJO liveSection = new SearchResponsePOJO();
                    liveSection.setLastKey(MediaConstants.liveLabel);
                    liveSection.setVideos(videos);
                    items.add(MediaConstants.mediaCount, liveSection);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the row at mediaCount when it is the live section. On an empty or shorter list, get
     * throws and the catch swallows it.
     */
    void removeLiveSection() {
        try {
            if (items.get(MediaConstants.mediaCount).getLastKey().equalsIgnoreCase(MediaConstants.liveLabel)) {
                items.remove(MediaConstants.mediaCount);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes one live session by id, and removes the whole live row once its last session is
     * gone.
     */
    void removeLiveItem(String liveSessionId) {
        try {
            if (items.size() > 0) {
                if (items.get(MediaConstants.mediaCount).getLastKey().equalsIgnoreCase(MediaConstants.liveLabel)) {
                    if (items.get(MediaConstants.mediaCount).getVideos().size() > 0) {
                        int index = KotlinUtils.indexOfVideo(liveSessionId, items.get(MediaConstants.mediaCount).getVideos());
                        // A negative index from indexOfVideo means no session matched, so nothing
                        // is removed from the list.
                        if (index >= 0) {
                            items.get(MediaConstants.mediaCount).getVideos().remove(index);
                            notifyDataSetChanged();
                        }
                        // This check also runs when nothing was removed, so a live row that was
                        // already empty would be dropped here.
                        if (items.get(MediaConstants.mediaCount).getVideos().size() == 0) {
                            items.remove(MediaConstants.mediaCount);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                query = charString;
                ArrayList<SearchResponsePOJO> result;
                // An empty query returns items itself rather than a copy, so filteredItems again
                // shares edits with items.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<SearchResponsePOJO> filterList = new ArrayList<>();
                    SearchResponsePOJO pojo = new SearchResponsePOJO();
                    for (SearchResponsePOJO searchPojo : items) {
                        // Matches are case-insensitive substring tests on the row title: query
                        // "mus" keeps the title "Music" but drops "Sports".
                        if (searchPojo.title.toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(searchPojo);
                        }
                    }
                    result = filterList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<SearchResponsePOJO>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            final SectionViewHolder sectionholder = (SectionViewHolder) holder;
            final SearchResponsePOJO item = filteredItems.get(position);
            sectionholder.titleView.setText(item.title);
            // The subtitle is treated as HTML, so tags in it are rendered rather than shown as
            // text.
            sectionholder.subtitleView.setText(Html.fromHtml(item.subtitle));
            if (item.searchText != null) {
                // The more button shows only for real text: a null value, an empty string or the
                // literal word "null" in any case all hide it.
                if (item.searchText.equalsIgnoreCase("null") || item.searchText.equalsIgnoreCase("") || item.searchText.isEmpty()) {
                    sectionholder.moreButton.setVisibility(View.GONE);
                } else {
                    sectionholder.moreButton.setVisibility(View.VISIBLE);
                }
            } else {
                sectionholder.moreButton.setVisibility(View.GONE);
            }
            // A fresh HorizontalAdapter is built on every bind; the field keeps only the most
            // recently bound one.
            horizontalAdapter = new HorizontalAdapter(context, item.topVideos, item.sections, item.hashTags, holder.getAdapterPosition());
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            sectionholder.horizontalList.setLayoutManager(llm);
            sectionholder.horizontalList.setAdapter(horizontalAdapter);
            // Scroll state is keyed by layout position, the same key onViewRecycled uses when
            // saving, so a row gets back the offset it had at that position.
            final int layoutPosition = holder.getLayoutPosition();
            if (scrollStates[layoutPosition] != null) {
                sectionholder.horizontalList.getLayoutManager().onRestoreInstanceState(scrollStates[layoutPosition]);
            } else {
                // With no saved state, the strip is reset to the start; otherwise a reused list
                // could keep another row's offset.
                sectionholder.horizontalList.getLayoutManager().scrollToPosition(0);
            }
            sectionholder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The more button acts on lastKey. "user", "video" and "hashtag" switch the
                    // fragment's tab, "sound" and "hash_tag" open activities with keyword as the
                    // extra, and any other key does nothing.
                    if (item.lastKey.equals("user")) {
                        fragment.selectTab("user");
                    } else if (item.lastKey.equals("video")) {
                        fragment.selectTab("video");
                    } else if (item.lastKey.equals("hashtag")) {
                        fragment.selectTab("hashtag");
                    } else if (item.lastKey.equals("sound")) {
                        try {
                            Intent soundIntent = new Intent(context, SoundRelatedVideosActivity.class);
                            soundIntent.putExtra("sound_id", item.keyword);
                            context.startActivity(soundIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (item.lastKey.equals("hash_tag")) {
                        try {
                            Intent hashIntent = new Intent(context, HashTagVideosActivity.class);
                            hashIntent.putExtra("tag", item.keyword);
                            context.startActivity(hashIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (holder instanceof LiveViewHolder) {
            final ItemSearchLiveLayoutBinding binding = ((LiveViewHolder) holder).binding;
            SearchResponsePOJO liveSection = filteredItems.get(position);
            // The sessions shown are whatever KotlinUtils.searchUsers returns for the current
            // query and this row's videos, and the row's stored list is not changed.
            final ArrayList<HomePOJO> sessions = KotlinUtils.searchUsers(query, liveSection.getVideos());
            // The "more" link appears once at least five sessions are shown: 4 sessions hide it
            // and 5 show it.
            if (sessions.size() >= 5) {
                binding.moreText.setVisibility(View.VISIBLE);
            } else {
                binding.moreText.setVisibility(View.GONE);
            }
            // Session taps go straight to liveListener, which must be non-null whenever a live row
            // is bound.
            ActiveLiveSessionsAdapter activeAdapter = new ActiveLiveSessionsAdapter(1, new HomeItemClickListener() {
                @Override
                public void onItemClick(HomePOJO item) {
                    liveListener.onSessionClick(item);
                }
            });
            binding.liveSessionsList.setLayoutManager(new LinearLayoutManager(binding.liveSessionsList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            activeAdapter.addItems(sessions);
            binding.liveSessionsList.setAdapter(activeAdapter);
            binding.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveListener.onMoreClick();
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Live rows are inflated through data binding so the holder can keep the generated
        // binding; all other types use the plain section layout.
        if (viewType == liveViewType) {
            ItemSearchLiveLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_search_live_layout, parent, false);
            return new LiveViewHolder(binding);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_layout, parent, false);
            // The section row is forced to full width and content height, whatever the layout root
            // declared.
            RecyclerView.LayoutParams parmas = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(parmas);
            return new SectionViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SectionViewHolder) {
            int layoutPosition = holder.getLayoutPosition();
            SectionViewHolder viewholder = (SectionViewHolder) holder;
            Parcelable parcelable = viewholder.horizontalList.getLayoutManager().onSaveInstanceState();
            scrollStates[layoutPosition] = parcelable;
        }
        super.onViewRecycled(holder);
    }

    /**
     * Nested adapter for one section strip. It works in one mode chosen by which list is non-null,
     * checked in the order users, hashTags, then videos; onCreateViewHolder, getItemCount and the
     * holder constructor all follow that same order.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {
        public Context context;


        View v;
        /**
         * Adapter position of the owning section row, passed back to followListener with each
         * follow tap.
         */
        int parentPosition;

        ArrayList<HomePOJO> videos;
        ArrayList<UserFollowerData> users;
        ArrayList<HashTagVideoPOJO> hashTags;

        public HorizontalAdapter(Context context, ArrayList<HomePOJO> videos, ArrayList<UserFollowerData> users, ArrayList<HashTagVideoPOJO> hashTags, int parentPosition) {
            this.context = context;
            this.videos = videos;
            this.users = users;
            this.hashTags = hashTags;
            this.parentPosition = parentPosition;

        }


        @Override
        public int getItemCount() {
            if (users != null) {
                return users.size();
            } else if (hashTags != null) {
                return hashTags.size();
            } else {
                // Reached only when users and hashTags are both null, so videos must then be
                // non-null.
                return videos.size();
            }
        }

        @Override
        public void onBindViewHolder(HorizontalViewHolder holder, final int position) {
            // Holders are marked non-recyclable, so the visibility changes made below never carry
            // over into another item's bind.
            holder.setIsRecyclable(false);
            if (users != null) {
                final UserFollowerData pojo = users.get(position);
                // A null lastName leaves a trailing space, so "Ana" with no last name shows as
                // "Ana ".
                holder.userName.setText(pojo.firstName + " " + (pojo.lastName != null ? pojo.lastName : ""));
                // String.valueOf then Long.parseLong accepts the count whether it is stored as a
                // number or as digit text; non-numeric text throws.
                holder.userId.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(pojo.followerCount))) + " Followers");
                if (pojo.badge != null) {
                    // Only the four listed colours set a badge image; any other value leaves the
                    // view as the layout inflated it.
                    switch (pojo.badge) {
                        case "blue":
                            holder.verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_blue));
                            break;
                        case "orange":
                            holder.verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_orange));
                            break;
                        case "gold":
                            holder.verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_gold));
                            break;
                        case "green":
                            holder.verifiedBadge.setImageDrawable(context.getDrawable(R.drawable.verified_green));
                            break;
                    }
                }
                // Followed users show their video count and no follow button. Unfollowed users
                // show the follow button and hide the video count.
                if (pojo.followed) {
                    holder.followButton.setVisibility(View.GONE);
                    holder.videoCount.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(pojo.totalVideoCount))) + " Videos");
                    holder.userId.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(pojo.followerCount))) + " Followers");
                } else {
                    holder.videoCount.setVisibility(View.GONE);
                    holder.followButton.setText(context.getString(R.string.follow));
                }
                if (pojo.profilePic != null && !pojo.profilePic.isEmpty()) {
                    // The outer check guarantees a non-empty URL, so the ternary always takes the
                    // StrippedUrl branch here.
                    GlideApp.with(context).load(TextUtils.isEmpty(pojo.profilePic) ? pojo.profilePic : new StrippedUrl(pojo.profilePic)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(holder.avatar);

                }
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is made unclickable at tap time, which blocks repeat taps
                        // while the follow request is handled.
                        holder.followButton.setClickable(false);
                        followListener.onFollowClick(pojo, holder.getAdapterPosition(), parentPosition);
                    }
                });
                holder.bindUserClick(position, pojo);
            }
            // This check is separate from the users check above rather than chained with else, so
            // each mode's block is tested on its own.
            if (hashTags != null) {
                HashTagVideoPOJO pojo = hashTags.get(position);
                holder.tagName.setText("#" + pojo.getName());
                holder.tagViews.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(String.valueOf(pojo.getViewCount()))) + " videos");
                if (pojo.getThumbnailUrl() != null && !pojo.getThumbnailUrl().isEmpty()) {
                    // As with avatars, the non-empty check means a StrippedUrl is always loaded
                    // here.
                    GlideApp.with(context).load(TextUtils.isEmpty(pojo.getThumbnailUrl()) ? pojo.getThumbnailUrl() : new StrippedUrl(pojo.getThumbnailUrl())).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(holder.tagThumbnail);
                }
                holder.bindHashTagClick(position, pojo);
            }
            try {
                if (videos != null) {
                    final HomePOJO pojo = videos.get(position);
                    // The click is bound before the text and image, so it stays in place even if
                    // the inner try fails partway through.
                    holder.bindVideoClick(position, videos);
                    try {
                        holder.name.setText(pojo.video_description + "");
                        if (pojo.views != null)
                            holder.views.setText(AppHelper.formatCompactCountWithSpace(Long.parseLong(pojo.views)) + " views");
                        // An empty or null thumbnail path is passed to Glide as it is, and only
                        // non-empty paths are wrapped in StrippedUrl.
                        GlideApp.with(context).load(TextUtils.isEmpty(pojo.thum) ? pojo.thum : new StrippedUrl(pojo.thum)).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(holder.thumbnail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (users != null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_all_user_layout, parent, false);
            } else if (hashTags != null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hashtag_horizontal_layout, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_horizontal_layout, parent, false);
                // Video cards are sized to about a third of the screen minus 60 pixels: a
                // screenWidth of 1080 gives 300-pixel-wide cards.
                v.setLayoutParams(new RecyclerView.LayoutParams(AppConstants.screenWidth / 3 - 60, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new HorizontalViewHolder(v);
        }

        class HorizontalViewHolder extends RecyclerView.ViewHolder {
            //video layout
            ImageView thumbnail;
            TextView name, views;

            //user layout
            CircleImageView avatar;
            TextView userName, userId;
            ImageView verifiedBadge;
            TextView followButton;
            TextView videoCount;

            //hashtag
            TextView tagName, tagViews;

            ImageView tagThumbnail;

            public HorizontalViewHolder(View itemView) {
                super(itemView);
                // Looks up views with the same mode test as the adapter; the hashtag layout reuses
                // the video layout's view ids for name, count and thumbnail.
                if (users == null && hashTags == null) {
                    thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
                    name = (TextView) itemView.findViewById(R.id.item_tv_name);
                    views = (TextView) itemView.findViewById(R.id.item_tv_views);
                } else if (users == null) {
                    tagName = itemView.findViewById(R.id.item_tv_name);
                    tagViews = itemView.findViewById(R.id.item_tv_views);
                    tagThumbnail = itemView.findViewById(R.id.video_thumbnail);
                } else {
                    avatar = itemView.findViewById(R.id.item_search_all_user_image);
                    userName = itemView.findViewById(R.id.item_search_all_user_name);
                    userId = itemView.findViewById(R.id.item_search_all_user_id);
                    verifiedBadge = itemView.findViewById(R.id.user_verified);
                    followButton = itemView.findViewById(R.id.action_follow_unfollow);
                    videoCount = itemView.findViewById(R.id.txt_video_count);
                }
            }

            /**
             * Captures the bind-time position and the whole video list, so the listener gets every
             * video in the strip along with the tapped index.
             */
            public void bindVideoClick(final int position, final ArrayList<HomePOJO> items) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoListener.onVideoClick(items, position);
                    }
                });
            }

            /**
             * Passes the tapped hashtag and its position within the strip to hashTagListener.
             */
            public void bindHashTagClick(final int position, final HashTagVideoPOJO pojo) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hashTagListener.onHashTagClick(pojo, position);
                    }
                });
            }

            /**
             * Passes the tapped user and its position within the strip to userListener.
             */
            public void bindUserClick(final int position, final UserFollowerData pojo) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userListener.onUserClick(pojo, position);
                    }
                });
            }
        }

    }

    /**
     * Holds the title, the HTML subtitle, the more button and the nested horizontal list for one
     * section row.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        RecyclerView horizontalList;
        TextView titleView;
        TextView subtitleView;
        LinearLayout moreButton;

        public SectionViewHolder(View itemView) {
            super(itemView);
            horizontalList = (RecyclerView) itemView.findViewById(R.id.horizontal_recylerview);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subTitle);
            moreButton = (LinearLayout) itemView.findViewById(R.id.btn_more);
        }
    }

    /**
     * Keeps the generated binding so onBindViewHolder can reach the live list and the "more" text
     * without looking views up by id.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder {
        ItemSearchLiveLayoutBinding binding;

        public LiveViewHolder(ItemSearchLiveLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
