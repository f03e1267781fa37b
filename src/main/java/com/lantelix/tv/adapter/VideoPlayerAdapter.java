/*
 * Feeds a ViewPager2 of VideoPlayerFragment pages from a HomePOJO list. Each page is built with
 * the listeners, categories and progress bar held at that moment, and the adapter is registered as
 * its scroll listener. Pages report themselves through onFragmentResumed, which sets
 * currentFragment. getPlayer and the animation, pause, resume and scroll methods act on that page
 * and log instead of throwing. Item ids come from each HomePOJO's own hashCode, so containsItem
 * and getItemId match only while that hash stays the same for a held item.
 */
package com.lantelix.tv.adapter;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.fragment.VideoPlayerFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.listeners.FeedCallback;
import com.lantelix.tv.listeners.VideoActionListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class VideoPlayerAdapter extends FragmentStateAdapter implements FeedCallback {
    /**
     * progressBar, playerListener and playbackListener reach only pages created after they are
     * set.
     */
    private ProgressBar progressBar;
    /**
     * Null before any page reports, and after release or removeItem, so callers of getActiveItem
     * must allow for null.
     */
    private VideoPlayerFragment currentFragment;
    private ArrayList<HomePOJO> videos = new ArrayList<>();
    private ArrayList<UserStatus> categories = new ArrayList<>();
    private VideoActionListener playbackListener;
    private Player.Listener playerListener;
    private final List<Long> playerIds;

    public VideoPlayerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
        // Item ids taken from the list as it is at construction time
        Iterable<HomePOJO> videos = this.videos;
        // videos is still the empty initial list at this point, so the loop below adds nothing.
        ArrayList<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(videos, 10));
        for (HomePOJO video : videos) {
            ids.add((long) video.hashCode());
        }
        this.playerIds = ids;
    }

    @Override
    public boolean containsItem(long itemIdHashcode) {
        // Hashes every held video on each call, so the cost grows with list length. An empty list
        // gives false.
        for (HomePOJO video : this.videos) {
            if ((long) video.hashCode() == itemIdHashcode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) this.videos.get(position).hashCode();
    }

    /**
     * The last VideoPlayerFragment to resume becomes current. Null and other types are ignored.
     */
    @Override
    public void onFragmentResumed(Fragment frag) {
        if (frag == null) return;
        if (frag instanceof VideoPlayerFragment) {
            setCurrentFragment((VideoPlayerFragment) frag);
        }
    }

    /**
     * Appends rather than replaces. To swap the whole feed, call release first.
     */
    public final void setVideos(List<? extends HomePOJO> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        videos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clearing currentFragment makes the forwarders and getPlayer no-ops until a page
     * attaches.
     */
    public final void release() {
        try {
            videos.clear();
            currentFragment = null;
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error", "Error clearing videos");
        }
    }

    /**
     * The adapter is the page's scroll listener, which is how onFragmentResumed learns the
     * current page. position is stored as the page's index at creation.
     */
    @Override
    public VideoPlayerFragment createFragment(int position) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setVideoModel(videos.get(position));
        videoPlayerFragment.setPlayerListener(playerListener);
        videoPlayerFragment.setVideoCategories(categories);
        videoPlayerFragment.setScrollListener(this);
        videoPlayerFragment.setVideoIndex(position);
        videoPlayerFragment.setCallback(playbackListener);
        videoPlayerFragment.setProgressBar(progressBar);

        return videoPlayerFragment;
    }

    public final void removeItem(int position) {
        videos.remove(position);
        // Later items shift down one place, so pages from position onward are told to rebind.
        // currentFragment is dropped because it may have shown the removed item. If position is
        // out of range, remove throws and nothing catches it.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, videos.size());
        currentFragment = null;
    }

    public final Player getPlayer(int forceTheindex) {

        try {
            // Returns null when no page is current or when getExoPlayer throws.
            if (currentFragment != null) {
                return currentFragment.getExoPlayer();
            }
        } catch (Exception e) {
            Log.e("Error", "Error getting current player");
        }
        return null;
    }

    public final VideoPlayerFragment getActiveItem() {
        // This is the same field getPlayer reads, so it is null until a page resumes.
        return this.currentFragment;
    }


    public void playLikeAnimation() {
        try {
            // The like and unlike animations run only on the current page; with no page current
            // they do nothing.
            if (currentFragment != null) {
                currentFragment.playLikeAnimation();
            }

        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }

    }

    public void onPageSwitched() {
        try {
            if (currentFragment != null) {
                currentFragment.onVideoScrolled();
            }

        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }

    }

    /**
     * Pauses the current page before setupPlayer(false) prepares it again. Both steps are
     * skipped when none is current.
     */
    public void pausePlayer(int position) {
        try {
            if (currentFragment != null) {
                currentFragment.onPause();
            }
            if (currentFragment != null) {
                currentFragment.setupPlayer(false);
            }
        } catch (Exception localException) {
            Log.e("Error", "Error pausing");
        }
    }

    public void resumePlayer(int position) {
        try {
            // Resumes through the page's onResume. Unlike pausePlayer, it does not set the player
            // up again.
            if (currentFragment != null) {
                currentFragment.onResume();
            }
        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }
    }


    public final void setCategories(ArrayList<UserStatus> video_categories) {
        Intrinsics.checkNotNullParameter(video_categories, "video_categories");
        // Keeps the caller's list object, not a copy; pages built earlier keep what they were
        // given.
        this.categories = video_categories;
    }

    public final void setActionListener(VideoActionListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public final void setCurrentFragment(VideoPlayerFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void setPlayerEventListener(Player.Listener playerListener) {
        this.playerListener = playerListener;
    }

    public void resumeVideo() {
        try {
            if (currentFragment != null) {
                // Only shows the current page's title; playback itself is resumed by resumePlayer.
                currentFragment.showTitle();
            }

        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }

    }

    public void playUnlikeAnimation() {
        try {
            if (currentFragment != null) {
                currentFragment.stopLikeAnimation();
            }

        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }
}
