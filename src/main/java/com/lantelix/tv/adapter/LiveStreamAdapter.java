/*
 * Feeds a ViewPager2 of LiveStreamFragment pages from an appended-to list of HomePOJO entries.
 * Each page is built with the listeners, categories and progress bar held at that time, and gets
 * the adapter as its lifecycle listener. A resuming page reports itself through onFragmentResumed,
 * becoming currentFragment. The pause, resume, index and margin methods forward to that page,
 * logging rather than throwing on failure. Item ids are hashes of video_id, so containsItem and
 * getItemId agree and saved pages can be matched to entries.
 */
package com.lantelix.tv.adapter;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.fragment.LiveStreamFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.listeners.FeedCallback;
import com.lantelix.tv.listeners.VideoActionListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LiveStreamAdapter extends FragmentStateAdapter implements FeedCallback {
    /**
     * This is the backing list. getVideos returns this same object, so outside edits need a notify
     * call before the pager sees them.
     */
    private ArrayList<HomePOJO> videos = new ArrayList<>();
    /**
     * Null before the first page reports and after clearVideos; each forwarder checks it.
     */
    private LiveStreamFragment currentFragment;
    private ArrayList<UserStatus> categories = new ArrayList<>();
    /**
     * playbackListener, playerListener and progressBar are read only in createFragment, so set
     * them before pages are built.
     */
    private VideoActionListener playbackListener;
    private Player.Listener playerListener;

    private ProgressBar progressBar;

    public LiveStreamAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
    }

    /**
     * Pauses the current page as the page's own pause does. Like every forwarder here, it does
     * nothing when no fragment is current and logs instead of throwing.
     */
    public void pauseVideo() {
        try {
            if (currentFragment != null) {
                currentFragment.onPause();
            }
        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }

    /**
     * Uses the same onPause call as pauseVideo.
     */
    public void stopVideo() {
        try {
            if (currentFragment != null) {
                currentFragment.onPause();
            }
        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }

    public void updatePosition(int position) {
        try {
            if (currentFragment != null) {
                // Changes only the current page's stored index. Other pages keep the index they
                // were given at creation.
                currentFragment.setCurrentIndex(position);
            }
        } catch (Exception e) {
            Log.e("Error", "Error updating position");
        }
    }

    @Override
    public boolean containsItem(long itemIdHashcode) {
        ArrayList<HomePOJO> videos = this.videos;
        if (!(videos instanceof Collection) || !videos.isEmpty()) {
            for (HomePOJO homePOJO : videos) {
                // Hashes each video_id the way getItemId does. An empty list gives false, and a
                // null video_id throws.
                if ((long) homePOJO.video_id.hashCode() == itemIdHashcode) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Equal video_id values give equal ids, so the pager sees duplicate entries under one id.
        return videos.get(position)
                .video_id
                .hashCode();
    }

    /**
     * Appends and redraws everything; nothing is removed first.
     */
    public void addVideos(List<? extends HomePOJO> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.videos.addAll(data);
        notifyDataSetChanged();
    }

    public void refreshVideos(ArrayList<HomePOJO> newVideos, int lastId, int count) {
        Intrinsics.checkNotNullParameter(newVideos, "data");
        try {
            videos.addAll(newVideos);
            // Unlike the For You adapter, every append here redraws the whole pager.
            notifyDataSetChanged();
        } catch (Exception localException) {
            Log.e("Error", "Error refreshing");
        }
    }

    public void clearVideos() {
        try {
            videos.clear();
            // Reset so that forwarders stay idle until a new page resumes and reports itself.
            currentFragment = null;
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error", "Error clearing videos");
        }
    }

    /**
     * The adapter is handed to each page as its lifecycle listener so onFragmentResumed can track
     * the current page. categories is passed as held now, and later setCategories calls are not
     * pushed to existing pages.
     */
    @Override
    public LiveStreamFragment createFragment(int position) {
        LiveStreamFragment f = new LiveStreamFragment();
        f.setVideo(videos.get(position));
        f.setPlayerListener(playerListener);
        f.setVideoCategories(categories);
        f.setLifecycleListener(this);
        f.setCurrentIndex(position);
        f.setControlsListener(playbackListener);
        f.setProgressBar(progressBar);

        return f;
    }

    public ArrayList<HomePOJO> getVideos() {
        return videos;
    }

    public LiveStreamFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Returns nothing. Its only effect is clearing the current page's bottom margin.
     */
    public void getCurrentPlayer() {
        try {
            if (currentFragment != null) {
                currentFragment.clearBottomMargin();
            }
        } catch (Exception e) {
            Log.e("Error", "Error getting current player");
        }
    }

    /**
     * The last LiveStreamFragment to resume becomes current. Null and other types are ignored.
     */
    @Override
    public void onFragmentResumed(Fragment frag) {
        if (frag == null) return;
        if (frag instanceof LiveStreamFragment) {
            setCurrentFragment((LiveStreamFragment) frag);
        }
    }

    public void pausePlayback() {
        try {
            if (currentFragment != null) {
                currentFragment.onPause();
            }
        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }

    public void resumeVideo() {
        try {
            if (currentFragment != null) {
                // Resumes through the page's onResume, the same call onPageSelected makes.
                currentFragment.onResume();
            }
        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }
    }

    public void onPageDeselected(int position) {
        try {
            // Both the pause and the event log hit currentFragment as it is at call time. After
            // the next page resumes and reports itself, the field points there instead, so this
            // must run first to reach the page being left.
            if (currentFragment != null) {
                currentFragment.onPause();
            }
            if (currentFragment != null) {
                LiveStreamFragment.logEventsDefault(currentFragment, false, 1, null);
            }
        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }

    /**
     * If pos is out of range, remove throws and nothing catches it. currentFragment is not reset,
     * even if it showed the removed entry.
     */
    public void removeVideo(int pos) {
        videos.remove(pos);
        notifyDataSetChanged();
    }

    public void onPageSelected(int position) {
        try {
            if (currentFragment != null) {
                currentFragment.onResume();
            }
        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }
    }

    public void setCategories(ArrayList<UserStatus> video_categories) {
        Intrinsics.checkNotNullParameter(video_categories, "video_categories");
        // Keeps the caller's list object itself, and createFragment passes on whatever it holds at
        // that moment.
        this.categories = video_categories;
    }

    public void setPlaybackListener(VideoActionListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setCurrentFragment(LiveStreamFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setPlayerListener(Player.Listener playerListener) {
        this.playerListener = playerListener;
    }
}
