/*
 * A ViewPager2 adapter that creates one FollowingVideoFragment per HomePOJO. Each fragment gets
 * the player listener, category list, progress bar, action listener and this adapter as its
 * FeedCallback. The most recently resumed FollowingVideoFragment is kept as currentFragment, and
 * the playback methods act only on that fragment, logging any exception. Item ids are the videos'
 * hashCode values, and containsItem rebuilds the id list from the current videos each time it is
 * called. The setters must run before pages are created, because createFragment reads those fields
 * at that moment.
 */
package com.lantelix.tv.adapter;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.fragment.FollowingVideoFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.listeners.FeedCallback;
import com.lantelix.tv.listeners.VideoActionListener;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class FollowingVideoPagerAdapter extends FragmentStateAdapter implements FeedCallback {

    private ArrayList<HomePOJO> videos;
    private ArrayList<UserStatus> categories;
    private VideoActionListener playerHelper;
    private FollowingVideoFragment currentFragment;
    private ProgressBar progressBar;
    private Player.Listener playerListener;
    /**
     * A cache of item ids that containsItem clears and refills on each call.
     */
    private final List<Long> videoIds;

    public FollowingVideoPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);

        this.videos = new ArrayList<>();
        this.categories = new ArrayList<>();
        Iterable<HomePOJO> items = this.videos;
        // The videos list was just created empty, and collectionSizeOrDefault returns the size of
        // a Collection, so the list starts with capacity 0 and the loop adds nothing.
        ArrayList<Long> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));

        for(var item : items) {
            list.add(((long)item.hashCode()));
        }

        this.videoIds = list;
    }

    public final void pauseCurrentVideo() {
        try {
            if(this.currentFragment != null) {
                // Calls the fragment's onPause method directly rather than going through the
                // lifecycle.
                this.currentFragment.onPause();
            }
        }
        catch(Exception e) {
            Log.e("Error","Error pausing");
        }
    }

    public final void updateCurrentPosition(int position) {
        try {
            if(this.currentFragment != null) {
                // Updates only the current fragment; other fragments keep the index they were
                // created with.
                this.currentFragment.setVideoIndex(position);
            }
        }
        catch(Exception e) {
            Log.e("Error","Error updating position");
        }
    }

    /**
     * FragmentStateAdapter keeps or discards saved fragments by this check, so it must agree with
     * getItemId. The ids are taken again from the videos as they are now.
     */
    @Override
    public boolean containsItem(long itemId) {
        // Example: videos hashing to 7 and 12 give ids [7, 12], so containsItem(12) is true. Two
        // videos with equal hashCode share one id.
        this.videoIds.clear();
        for(var item : this.videos) {
            this.videoIds.add((long) item.hashCode());
        }
        return this.videoIds.contains(itemId);
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Must give the same value that containsItem rebuilds, or saved fragments would be treated
        // as gone.
        return (long) ((HomePOJO)this.videos.get(position)).hashCode();
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        // Null and other fragment types leave the current fragment unchanged.
        if(fragment != null && fragment instanceof FollowingVideoFragment) {
            this.setCurrentFragment((FollowingVideoFragment) fragment);
        }
    }

    public final void addVideos(List<? extends HomePOJO> data) {
        // Appends and redraws every page, whatever page the data belongs to.
        this.videos.addAll(data);
        this.notifyDataSetChanged();
    }

    public final void refreshVideos(ArrayList<HomePOJO> data, int newPage, int pageSize) {

        try {
            this.videos.addAll(data);
            // Page 0 redraws everything. A later page is reported as inserted at the old end of
            // the list.
            if(newPage == 0) this.notifyDataSetChanged();
            else {
                try {
                    // Example: the list had 10 videos and 5 arrive, so the size is 15 and the
                    // range starts at 15 - 5 = 10 with 5 items.
                    this.notifyItemRangeInserted(this.videos.size() - data.size(), data.size());
                }
                catch(Exception e) {
                    // If the range notification throws, the adapter falls back to a full redraw.
                    this.notifyDataSetChanged();
                }
            }
        }
        catch(Exception e) {
            Log.e("Error","Error refreshing");
        }
    }

    public final void clearVideos() {
        try {
            this.videos.clear();
            // With no current fragment, the playback methods do nothing until another
            // FollowingVideoFragment resumes.
            this.currentFragment = null;
            this.notifyDataSetChanged();
        }
        catch(Exception e) {
            Log.e("Error","Error clearing videos");
        }
    }

    @Override
    public FollowingVideoFragment createFragment(int position) {
        // Fields are read when the fragment is created, so a later setCategories, which swaps the
        // reference, does not reach fragments that already exist.
        var fragment = new FollowingVideoFragment();
        fragment.setVideoModel((HomePOJO)this.videos.get(position));
        fragment.setPlayerListener(this.playerListener);
        fragment.setVideoCategories(this.categories);
        fragment.setFeedCallback((FeedCallback)this);
        fragment.setVideoIndex(position);
        fragment.setListener(this.playerHelper);
        fragment.setProgressBar(this.progressBar);
        return fragment;
    }

    public final FollowingVideoFragment getCurrentFragment() {
        return this.currentFragment;
    }

    public final ArrayList<HomePOJO> getVideos() {
        return this.videos;
    }

    /**
     * Does the same thing as pauseCurrentVideo: it calls onPause on the current fragment.
     */
    public final void stopCurrentVideo() {
        try {
            if(this.currentFragment != null) {
                this.currentFragment.onPause();
            }
        }
        catch(Exception e) {
            Log.e("Error","Error pausing");
        }
    }

    public final void continueVideo() {
        try {
            if(this.currentFragment != null) {
                this.currentFragment.resumePlayback();
            }
        }
        catch(Exception e) {
            Log.e("Error","Error resuming video");
        }
    }

    public final void pauseAndHide(int position) {
        try {
            // Pauses the current fragment first, then calls logEvents(false) on it.
            if(this.currentFragment != null) this.currentFragment.onPause();
            if(this.currentFragment != null) this.currentFragment.logEvents(false);
        }
        catch(Exception e) {
            Log.e("Error","Error pausing");
        }
    }

    public final void removeVideo(int position) {
        // Not wrapped in try, so an out-of-range position throws to the caller; on success every
        // page is redrawn.
        this.videos.remove(position);
        this.notifyDataSetChanged();
    }

    public final void resumeVideo(int position) {
        try {
            if(this.currentFragment != null) {
                // Calls the fragment's onResume method directly, unlike continueVideo, which calls
                // resumePlayback.
                this.currentFragment.onResume();
            }
        }
        catch(Exception e) {
            Log.e("Error","Error resuming video");
        }
    }

    public final void setCategories(ArrayList<UserStatus> video_categories) {
        this.categories = video_categories;
    }

    public final void setPlayerHelper(VideoActionListener playerHelper) {
        this.playerHelper = playerHelper;
    }

    public final void setCurrentFragment(FollowingVideoFragment fragment) {
        this.currentFragment = fragment;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void setPlayerListener(Player.Listener playerListener) {
        this.playerListener = playerListener;
    }

    public final void hideControls() {
        try {
            if(this.currentFragment != null) {
                // The current fragment's showTitle is called; nothing happens when there is no
                // current fragment.
                this.currentFragment.showTitle();
            }
        }
        catch(Exception e) {
            Log.e("Error","Error pausing");
        }
    }
}
