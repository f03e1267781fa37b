/*
 * Feeds a ViewPager2 of ForYouVideoFragment pages from a HomePOJO list, which grows by appending
 * until it is cleared or an item is removed. Each page is built with the listeners, categories and
 * progress bar the adapter holds at that moment, and gets the adapter as its FeedCallback. A
 * resuming page reports itself through onFragmentResumed, which sets currentFragment. The pause,
 * resume, position and margin methods then forward to that page, logging and swallowing any
 * exception. Item ids are hashes of video_id, so containsItem and getItemId agree.
 */
package com.lantelix.tv.adapter;

import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.exoplayer2.Player;
import com.lantelix.tv.fragment.ForYouVideoFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.listeners.FeedCallback;
import com.lantelix.tv.listeners.VideoActionListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ForYouVideoPagerAdapter extends FragmentStateAdapter
        implements FeedCallback {
    /**
     * This is the page most recently reported through onFragmentResumed. It is null before the
     * first report and after clearVideos, and every forwarder checks it for null.
     */
    private ForYouVideoFragment currentFragment;
    /**
     * This is the backing list for the pages. getVideos returns this same object, so outside edits
     * need a notify call before the pager sees them.
     */
    private ArrayList<HomePOJO> videos = new ArrayList<>();
    private ArrayList<UserStatus> categories = new ArrayList<>();
    /**
     * playerListener, playbackListener and progressBar are read only in createFragment, so they
     * reach a page only if set before it is built.
     */
    private Player.Listener playerListener;
    private VideoActionListener playbackListener;

    private ProgressBar progressBar;

    public ForYouVideoPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
    }


    /**
     * Pauses the current page as the page's own pause does. Like the other forwarders, it does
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
     * Stops through the same onPause call as pauseVideo, so the two behave alike.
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

    /**
     * Only the current page's stored position changes. Other pages keep the index they were given
     * at creation.
     */
    public void updatePosition(int position) {
        try {
            if (currentFragment != null) {
                currentFragment.setPosition(position);
            }
        } catch (Exception e) {
            Log.e("Error", "Error updating position");
        }
    }

    @Override
    public boolean containsItem(long itemIdHashcode) {
        // Hashes each video_id the same way getItemId does. An empty list gives false, and a null
        // video_id throws.
        ArrayList<HomePOJO> videos = this.videos;
        if (!(videos instanceof Collection) || !videos.isEmpty()) {
            for (HomePOJO homePOJO : videos) {
                if (homePOJO.video_id.hashCode() == itemIdHashcode) {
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
        // A position outside the list, or a null video_id, throws here.
        return videos.get(position)
                .video_id
                .hashCode();
    }

    /**
     * Appends without removing anything, then redraws the whole pager.
     */
    public void addVideos(List<? extends HomePOJO> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.videos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends newVideos. A lastId of 0 triggers a full refresh. Otherwise the new items are
     * reported as inserted at the old end, with a full refresh if that call throws. Errors
     * from the append are logged and swallowed.
     */
    public void refreshVideos(ArrayList<HomePOJO> newVideos, int lastId, int count) {
        Intrinsics.checkNotNullParameter(newVideos, "data");
        try {
            videos.addAll(newVideos);
            if (lastId == 0) {
                notifyDataSetChanged();
            } else {
                try {
                    // The insert is reported at the old end. With 10 videos held and 5 appended,
                    // size is 15, so positions 10 to 14 are reported as new.
                    notifyItemRangeInserted(videos.size() - newVideos.size(), newVideos.size());
                } catch (Exception e) {
                    notifyDataSetChanged();
                }
            }
        } catch (Exception localException) {
            Log.e("Error", "Error refreshing");
        }
    }

    public void clearVideos() {
        try {
            videos.clear();
            // Reset so that every forwarder stays idle until a new page resumes and reports
            // itself.
            currentFragment = null;
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error", "Error clearing videos");
        }
    }

    /**
     * The adapter is handed to each page as its FeedCallback so onFragmentResumed can learn which
     * fragment is current. categories is passed as held at creation time, and a later
     * setCategories is not pushed to pages already created.
     */
    @Override
    public ForYouVideoFragment createFragment(int position) {

        ForYouVideoFragment v = new ForYouVideoFragment();
        v.setVideo(videos.get(position));
        v.setPlayerListener(playerListener);
        v.setVideoCategories(categories);
        v.setPlayerCallback(this);
        v.setPosition(position);
        v.setListener(playbackListener);
        v.setProgressBar(progressBar);

        return v;
    }

    public ForYouVideoFragment getCurrentFragment() {
        return currentFragment;
    }

    public ArrayList<HomePOJO> getVideos() {
        return videos;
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
     * The last ForYouVideoFragment to resume becomes current. Null and other fragment types are
     * ignored.
     */
    @Override
    public void onFragmentResumed(Fragment frag) {
        if (frag == null) return;
        if (frag instanceof ForYouVideoFragment) {
            setCurrentFragment((ForYouVideoFragment) frag);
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

    /**
     * Calls the page's own resumeVideo, whereas onPageSelected calls its onResume.
     */
    public void resumeVideo() {
        try {
            if (currentFragment != null) {
                currentFragment.resumeVideo();
            }
        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }
    }

    public void onPageDeselected(int position) {
        try {
            // Both the pause and the event log act on currentFragment as it is at call time. Once
            // the next page resumes and reports itself, the field points there instead, so this
            // must run first to reach the page being left.
            if (currentFragment != null) {
                currentFragment.onPause();
            }
            if (currentFragment != null) {
                ForYouVideoFragment.logEventsDefault(currentFragment, false, 1, null);
            }
        } catch (Exception e) {
            Log.e("Error", "Error pausing");
        }
    }

    /**
     * pos must index an existing video, or remove throws and nothing catches it. currentFragment
     * is left as it was, even if it showed the removed video.
     */
    public void removeVideo(int pos) {
        videos.remove(pos);
        notifyDataSetChanged();
    }

    public void onPageSelected(int position) {
        try {
            // Acts on currentFragment, so it reaches the newly selected page only after that page
            // has reported itself through onFragmentResumed.
            if (currentFragment != null) {
                currentFragment.onResume();
            }
        } catch (Exception e) {
            Log.e("Error", "Error resuming video");
        }
    }

    public void setCategories(ArrayList<UserStatus> video_categories) {
        Intrinsics.checkNotNullParameter(video_categories, "video_categories");
        // Keeps the caller's list object itself, so later edits to that list are seen by pages
        // created afterwards.
        this.categories = video_categories;
    }

    public void setPlaybackListener(VideoActionListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setCurrentFragment(ForYouVideoFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPlayerListener(Player.Listener playerListener) {
        this.playerListener = playerListener;
    }
}
