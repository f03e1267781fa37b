package com.lantelix.tv.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lantelix.tv.R;
import com.lantelix.tv.adapter.ForYouVideoPagerAdapter;
import com.lantelix.tv.adapter.LiveStreamAdapter;
import com.lantelix.tv.listeners.VideoActionListener;
import com.lantelix.tv.models.WatchedModel;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The feed page of the home tab: the For-You videos, one ForYouVideoFragment per page of a
 * vertical pager. The user behind the current video is the one AllVideoFragment's profile page
 * shows.
 */
public class ShowAllVideoFragment extends Fragment {
    public HomePOJO currentVideo2;
    public String feedType;
    public ForYouVideoPagerAdapter forYouAdapter;
    public ArrayList<HomePOJO> forYouVideos = new ArrayList<>();
    public int forYouIndex = 0;
    /** 0 while the pager shows live streams (a live video handed to home as "videomodel"), 1 for For-You. */
    public int feedMode = 1;
    public LiveStreamAdapter liveStreamAdapter;
    public ArrayList<HomePOJO> liveVideos = new ArrayList<>();
    public int liveIndex = 0;
    ViewPager2 viewPager;
    UserProfileFragment userProfileFragment;
    FollowCallback followCallback;

    public static ShowAllVideoFragment newInstance(String type) {
        ShowAllVideoFragment fragment = new ShowAllVideoFragment();
        fragment.feedType = type;
        return fragment;
    }

    public void setUserProfileFragment(UserProfileFragment fragment) {
        userProfileFragment = fragment;
    }

    public void setFollowCallback(FollowCallback callback) {
        followCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_all_video, container, false);
        viewPager = rootView.findViewById(R.id.viewPagerForYou);
        Object handed = requireActivity().getIntent().getSerializableExtra("videomodel");
        if (handed instanceof HomePOJO && ((HomePOJO) handed).isLive) {
            requireActivity().getIntent().removeExtra("videomodel");
            feedMode = 0;
            liveStreamAdapter = new LiveStreamAdapter(requireActivity());
            liveVideos = liveStreamAdapter.getVideos();
            liveStreamAdapter.setPlaybackListener(new FeedActions());
            liveStreamAdapter.addVideos(java.util.Collections.singletonList((HomePOJO) handed));
            viewPager.setAdapter(liveStreamAdapter);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    liveIndex = position;
                    liveStreamAdapter.onPageSelected(position);
                    onVideoSelected(liveStreamAdapter.getVideos().get(position));
                }
            });
            onVideoSelected((HomePOJO) handed);
            return rootView;
        }
        forYouAdapter = new ForYouVideoPagerAdapter(requireActivity());
        forYouVideos = forYouAdapter.getVideos();
        forYouAdapter.setPlaybackListener(new FeedActions());
        viewPager.setAdapter(forYouAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                forYouIndex = position;
                forYouAdapter.onPageSelected(position);
                onVideoSelected(forYouAdapter.getVideos().get(position));
            }
        });
        loadFeed();
        return rootView;
    }

    /** Loads the For-You feed from its first page. */
    void loadFeed() {
        ApiRequester.postWithAuth(getContext(), AppConstants.forYouFeedUrl, new JSONObject(), new ApiCallback() {
            @Override
            public void success(String data) {
                try {
                    ArrayList<HomePOJO> page = parseVideos(new JSONObject(data));
                    forYouAdapter.clearVideos();
                    forYouAdapter.addVideos(page);
                    if (!page.isEmpty()) {
                        onVideoSelected(page.get(0));
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error parsing the feed");
                }
            }

            @Override
            public void failure(String errorMessage) {
                Log.e("Error", "Error loading the feed: " + errorMessage);
            }
        });
    }

    /** A VideoPage's list as HomePOJO entries, each with its creator from "users". */
    static ArrayList<HomePOJO> parseVideos(JSONObject page) {
        ArrayList<HomePOJO> videos = new ArrayList<>();
        JSONArray list = page.optJSONArray("list");
        JSONObject users = page.optJSONObject("users");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject object = list.optJSONObject(i);
            HomePOJO pojo = new HomePOJO();
            pojo.video_id = object.optString("id");
            pojo.video_url = object.optString("videoUrl");
            pojo.hls = object.optBoolean("hls");
            pojo.thum = object.optString("thumbUrl");
            pojo.video_description = object.optString("description");
            pojo.categoryId = object.optInt("categoryId");
            pojo.fb_id = object.optString("userId");
            pojo.views = object.optString("viewCount");
            pojo.like_count = object.optString("likeCount");
            pojo.share_count = object.optString("shareCount");
            pojo.privacyMode = object.optInt("privacyMode");
            pojo.created_date = object.optString("createdAt");
            pojo.liked = object.optBoolean("liked");
            JSONObject user = users == null ? null : users.optJSONObject(pojo.fb_id);
            if (user != null) {
                pojo.username = user.optString("username");
            }
            videos.add(pojo);
        }
        return videos;
    }

    /** The feed has one tab so far: any tab reloads it. */
    public void selectTab(String tab) {
        feedType = tab;
        if (forYouAdapter != null) {
            loadFeed();
        }
    }

    public void saveTabState(String tab) {
        feedType = tab;
    }

    public void resetFeedTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    public void onVideoSelected(HomePOJO video) {
        currentVideo2 = video;
    }

    public void refreshCurrentVideo() {
        if (forYouAdapter != null && forYouIndex < forYouAdapter.getItemCount()) {
            forYouAdapter.notifyItemChanged(forYouIndex);
        }
    }

    public void showControls2() {
        if (forYouAdapter != null) {
            forYouAdapter.getCurrentPlayer();
        }
    }

    /** The feed posts no delayed refresh yet, so there is nothing pending to cancel. */
    public void cancelPendingRunnable() {
    }

    /** The pages' actions. A like tap sets the like on the server to the opposite of the page's state and shows the server's answer. */
    class FeedActions implements VideoActionListener {
        @Override
        public void onLike(HomePOJO video, int position) {
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(getContext());
            }
            AppHelper.likeVideo(getActivity(), video.video_id, !video.liked, new com.lantelix.tv.utilities.FollowCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        video.liked = answer.getBoolean("liked");
                        video.like_count = String.valueOf(answer.getInt("likeCount"));
                        video.notifyChange();
                    } catch (Exception e) {
                        Log.e("Error", "Error reading the like");
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }

        @Override public void openHashtag(String hashtag) { }
        @Override public void openUserProfile(String userId) { }
        @Override public void openProfile(HomePOJO video, String source) { }
        @Override public void openProfile(String userId, String source) { }
        @Override public void onTitleClick(HomePOJO video, int position) { }
        @Override public void onDescriptionClick(HomePOJO video, int position) { }
        @Override public void onTopActionClick(HomePOJO video, int position) { }
        @Override public void onNotifyClick(HomePOJO video, int position) { }
        @Override public void onPlaylistClick(HomePOJO video, int position) { }
        @Override public void onViewsClick(HomePOJO video) { }
        @Override public void onSubtitleClick(HomePOJO video) { }
        @Override public void onStatsClick(HomePOJO video) { }
        @Override public void onLabelClick(HomePOJO video) { }
        @Override public void onMetaClick(HomePOJO video) { }
        @Override public void onChannelClick(HomePOJO video) { }
        @Override public void onChatClicked(HomePOJO video, int position) { }
        @Override public void onCommentsOpen() { }
        @Override public void onCommentUserSelected(String userId, String source) { }
        @Override public void onLiveEnded(HomePOJO video, int position) { }
        @Override public void onLiveViewsHidden() { }
        @Override public void onVideoEvent(HomePOJO video, int position) { }
        @Override public void onSeekEvent(HomePOJO video, int position) { }
        @Override public void onAdEvent() { }
        @Override public void onIdleEvent() { }
        @Override public void onCountdownFinished(HomePOJO video, int position) { }
        @Override public void onVideoBuffering(HomePOJO video, int position) { }
        @Override public void onVideoResumed(HomePOJO video, int position) { }
        @Override public void onVideoHidden(HomePOJO video, int position) { }
        @Override public void onVideoEnded() { }
        @Override public void trackWatched(WatchedModel watched) { }
        @Override public void g() { }
        @Override public void n(HomePOJO video, String source) { }
        @Override public void x() { }
    }
}
