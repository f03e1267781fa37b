/*
 * A fragment that shows a vertical, paged video feed in one of three modes, kept in feedMode: live
 * streams, For-You, or Following. It uses live mode when the host activity's intent carries a live
 * HomePOJO under "videomodel". Otherwise it builds a For-You pager and a separate Following pager,
 * and the two top tabs switch between them through selectTab. Each feed loads with an
 * authenticated POST, and parseVideos turns the JSON into HomePOJO entries for the adapters. Every
 * page change records the shown video in currentVideo2. Page taps reach FeedActions, which opens
 * other screens, toggles likes and follows, shares, and opens the report dialog whose report goes
 * out through submitVideoRequest.
 */
package com.lantelix.tv.home;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.DuetVideosListActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.adapter.ForYouVideoPagerAdapter;
import com.lantelix.tv.adapter.LiveStreamAdapter;
import com.lantelix.tv.comments.VideoCommentActivity;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.listeners.VideoActionListener;
import com.lantelix.tv.adapter.FollowingVideoPagerAdapter;
import com.lantelix.tv.fragment.FollowingVideoFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.kotlin.utils.LikeState;
import com.lantelix.tv.kotlin.utils.PreCacheUtils;
import com.lantelix.tv.models.TrendingInterestModel;
import com.lantelix.tv.models.WatchedModel;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.ChooserCallback;
import com.lantelix.tv.utilities.Variables;
import com.lantelix.tv.videoInteraction.VideoInteractionsFragment;
import com.lantelix.tv.videoPlayer.FollowTask;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;
import com.lantelix.tv.viewmodel.ActiveLiveSessions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The feed page of the home tab: the For-You videos, one ForYouVideoFragment per page of a
 * vertical pager. The user behind the current video is the one AllVideoFragment's profile page
 * shows.
 */
public class ShowAllVideoFragment extends Fragment {
    /**
     * The video of the selected page in whichever feed is shown. Only onVideoSelected writes it.
     */
    public HomePOJO currentVideo2;
    /**
     * The tab to show. newInstance sets it and onCreateView hands it to selectTab, where
     * "following" opens the Following feed and any other value opens For-You.
     */
    public String feedType;
    public ForYouVideoPagerAdapter forYouAdapter;
    /**
     * Replaced in onCreateView by the adapter's getVideos result. The page-change callback checks
     * positions against its size before reading it.
     */
    public ArrayList<HomePOJO> forYouVideos = new ArrayList<>();
    /**
     * The For-You page last selected. refreshCurrentVideo redraws this page.
     */
    public int forYouIndex = 0;
    /** 0 while the pager shows live streams (a live video handed to home as "videomodel"), 1 for For-You. */
    public int feedMode = 1;
    public LiveStreamAdapter liveStreamAdapter;
    /**
     * Set from the live adapter's getVideos in live mode. Otherwise it stays the empty list.
     */
    public ArrayList<HomePOJO> liveVideos = new ArrayList<>();
    public int liveIndex = 0;
    /**
     * Holds the live adapter in live mode and the For-You adapter otherwise. resetFeedTab and
     * onCountdownFinished (outside mode 2) move this pager.
     */
    ViewPager2 viewPager;
    UserProfileFragment userProfileFragment;
    FollowCallback followCallback;
    /** The Following feed: one FollowingVideoFragment per video of a followed creator, then the creators to follow. */
    public FollowingVideoPagerAdapter followingAdapter;
    public ArrayList<HomePOJO> followingVideos = new ArrayList<>();
    /**
     * The Following page last selected. The page-change callback reads it before overwriting it,
     * to find the page being left.
     */
    public int followingIndex = 0;
    /**
     * Stays null in live mode, because only the For-You path calls setUpFollowingTab. selectTab
     * checks it before showing the Following feed.
     */
    ViewPager2 followingPager;
    /** The report dialog of the shown video and its reasons list; dismissed is set once the report flow closed it. */
    Dialog dialog;
    ReportAdapter reportAdapter;
    boolean dismissed;
    /**
     * The host activity, set in onCreateView. The dialog, the intents and the toasts below are
     * built on it.
     */
    Context context;

    /**
     * The type becomes the first tab selected when the view is created. For example, "following"
     * opens on the Following feed and "forYou" opens on For-You.
     */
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
        // Stored before anything else, so the dialogs and intents built later have a context.
        context = requireActivity();
        View rootView = inflater.inflate(R.layout.fragment_show_all_video, container, false);
        viewPager = rootView.findViewById(R.id.viewPagerForYou);
        // A live HomePOJO handed to the activity switches this fragment to live mode. Any other
        // value, or none, leads to the For-You path below.
        Object handed = requireActivity().getIntent().getSerializableExtra("videomodel");
        if (handed instanceof HomePOJO && ((HomePOJO) handed).isLive) {
            // The extra is removed, so a later creation of this view builds the normal feeds
            // instead of live mode again.
            requireActivity().getIntent().removeExtra("videomodel");
            feedMode = 0;
            liveStreamAdapter = new LiveStreamAdapter(requireActivity());
            liveVideos = liveStreamAdapter.getVideos();
            liveStreamAdapter.setPlaybackListener(new FeedActions());
            // The streams live now (home's list of them), the handed one among them, so that an
            // ended stream moves on to the next.
            ArrayList<HomePOJO> live = new ArrayList<>(new ViewModelProvider(requireActivity()).get(ActiveLiveSessions.class).liveVideoList());
            // A negative index means the handed stream is not in the list. It is then put first:
            // with three streams and an unknown handed one, the list becomes four long and the
            // pager starts at 0.
            int start = KotlinUtils.indexOfVideo(((HomePOJO) handed).video_id, live);
            if (start < 0) {
                live.add(0, (HomePOJO) handed);
                start = 0;
            }
            liveStreamAdapter.addVideos(live);
            viewPager.setAdapter(liveStreamAdapter);
            // Without animation, the pager opens directly on the handed stream.
            viewPager.setCurrentItem(start, false);
            // The callback is registered after setCurrentItem, so it does not report the starting
            // page. The explicit onVideoSelected below covers that page.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    liveIndex = position;
                    liveStreamAdapter.onPageSelected(position);
                    // The bounds check keeps a page change on an emptied list from reading past
                    // its end.
                    if (position < liveVideos.size()) {
                        onVideoSelected(liveVideos.get(position));
                    }
                }
            });
            onVideoSelected(live.get(start));
            // Live mode ends here. There is no For-You adapter or Following pager, and selectTab
            // is never called.
            return rootView;
        }
        forYouAdapter = new ForYouVideoPagerAdapter(requireActivity());
        forYouVideos = forYouAdapter.getVideos();
        // Each page's taps go to a FeedActions of this fragment.
        forYouAdapter.setPlaybackListener(new FeedActions());
        // Pages get the cached categories; see categories() for how each entry is filled.
        forYouAdapter.setCategories(categories());
        viewPager.setAdapter(forYouAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                forYouIndex = position;
                forYouAdapter.onPageSelected(position);
                // An emptied feed (its only video reported) selects nothing.
                if (position < forYouVideos.size()) {
                    onVideoSelected(forYouVideos.get(position));
                }
            }
        });
        // The Following pager has to exist before selectTab runs, because selectTab shows the
        // Following feed only when followingPager is set.
        setUpFollowingTab(rootView);
        selectTab(feedType);
        return rootView;
    }

    /** Loads the For-You feed from its first page. */
    void loadFeed() {
        // The request body is empty, so the server returns its first page. On failure the error is
        // only logged and the list already shown stays.
        ApiRequester.postWithAuth(getContext(), AppConstants.forYouFeedUrl, new JSONObject(), new ApiCallback() {
            @Override
            public void success(String data) {
                try {
                    // A response that is not valid JSON throws here, and the catch below logs it
                    // without changing the adapter.
                    ArrayList<HomePOJO> page = parseVideos(new JSONObject(data));
                    // The list is cleared before adding, so each load replaces the feed instead of
                    // appending to it.
                    forYouAdapter.clearVideos();
                    forYouAdapter.addVideos(page);
                    // The same new page is handed to PreCacheUtils' playlist.
                    PreCacheUtils.INSTANCE.updatePlaylist(page);
                    // An empty page leaves currentVideo2 pointing at the previously selected
                    // video.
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

    /** A VideoPage's list as HomePOJO entries, each with its creator from "users" and its sound from "sounds". */
    static ArrayList<HomePOJO> parseVideos(JSONObject page) {
        // The input holds "list" (video objects), "users" (keyed by user id) and "sounds" (keyed
        // by sound id). Absent keys come back as opt* defaults: "" for strings, 0 for numbers and
        // false for flags. A missing "list" gives an empty result.
        ArrayList<HomePOJO> videos = new ArrayList<>();
        JSONArray list = page.optJSONArray("list");
        JSONObject users = page.optJSONObject("users");
        JSONObject sounds = page.optJSONObject("sounds");
        // The null check in the loop condition makes a page without "list" yield no videos.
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
            pojo.ctaObject = object.optJSONObject("cta");
            pojo.reaction = object.optInt("reaction");
            pojo.reactionCount = object.optInt("reactionCount");
            pojo.sound_id = object.optString("soundId");
            // Creator details are looked up by the video's userId. For example, list
            // [{"id":"v1","userId":"u1"}] with users
            // {"u1":{"username":"creator1","followed":true}} gives one entry with username
            // "creator1" and followed true.
            JSONObject user = users == null ? null : users.optJSONObject(pojo.fb_id);
            if (user != null) {
                pojo.username = user.optString("username");
                pojo.followed = user.optBoolean("followed");
            }
            // With no matching sound, sound_name and sound_pic stay unset, and sound_id keeps the
            // video's own "soundId".
            JSONObject sound = sounds == null ? null : sounds.optJSONObject(pojo.sound_id);
            if (sound != null) {
                pojo.sound_name = sound.optString("name");
                // When a sound is found, its own "id" replaces the soundId read from the video.
                pojo.sound_id = sound.optString("id");
                pojo.sound_pic = sound.optString("thumbUrl");
            }
            videos.add(pojo);
        }
        return videos;
    }

    /** The top tabs: "following" shows the Following feed, any other tab reloads For-You. */
    public void selectTab(String tab) {
        feedType = tab;
        // "following" takes effect only once the Following pager exists. In live mode both
        // branches are skipped, because forYouAdapter is also null.
        if (followingPager != null && "following".equals(tab)) {
            // Variables.currentPage is a shared global: 2 here means Following and 1 below means
            // For-You.
            Variables.currentPage = 2;
            feedMode = 2;
            viewPager.setVisibility(View.GONE);
            followingPager.setVisibility(View.VISIBLE);
            // Every selection reloads from the server, even a repeated tap on the tab already
            // shown.
            loadFollowingFeed();
        } else if (forYouAdapter != null) {
            Variables.currentPage = 1;
            feedMode = 1;
            if (followingPager != null) {
                followingPager.setVisibility(View.GONE);
            }
            viewPager.setVisibility(View.VISIBLE);
            // Any tab other than "following", such as "forYou", lands here and reloads For-You
            // from its first page.
            loadFeed();
        }
    }

    /** The Following pager and the top tabs "following" / "for you" that switch between the feeds. */
    void setUpFollowingTab(View rootView) {
        followingPager = rootView.findViewById(R.id.viewPagerFollowing);
        // The Following pages use FollowingActions, which adds like tracking to the feed's
        // actions.
        followingAdapter = new FollowingVideoPagerAdapter(requireActivity());
        followingVideos = followingAdapter.getVideos();
        followingAdapter.setPlayerHelper(new FollowingActions());
        followingAdapter.setCategories(categories());
        followingPager.setAdapter(followingAdapter);
        followingPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The page scrolled away from reports how long its video was watched.
                Fragment left = requireActivity().getSupportFragmentManager()
                        .findFragmentByTag("f" + followingAdapter.getItemId(followingIndex));
                // A repeated selection of the same position reports nothing. Only pages that are
                // FollowingVideoFragment are told.
                if (position != followingIndex && left instanceof FollowingVideoFragment) {
                    ((FollowingVideoFragment) left).onVideoScrolled();
                }
                // The index is updated only after the old page has been found through it.
                followingIndex = position;
                followingAdapter.updateCurrentPosition(position);
                // An emptied feed (its only video reported) selects nothing.
                if (position < followingAdapter.getVideos().size()) {
                    onVideoSelected(followingAdapter.getVideos().get(position));
                }
            }
        });
        // The tab clicks go through selectTab, so a tap both switches which pager is visible and
        // reloads that feed.
        rootView.findViewById(R.id.tabFollowing).setOnClickListener(v -> selectTab("following"));
        rootView.findViewById(R.id.tabForYou).setOnClickListener(v -> selectTab("forYou"));
    }

    /** The video categories of the cached metadata, as the pages read them: value and title = id, label = name. */
    ArrayList<UserStatus> categories() {
        // Categories are read from the JSON array cached in the preferences, defaulting to "[]"
        // (no categories). For example, [{"id":7,"name":"Music"}] gives value "7", title "7" and
        // label "Music"; an entry without "id" gets "0".
        ArrayList<UserStatus> categories = new ArrayList<>();
        try {
            // The shared preferences global is loaded lazily by whichever caller needs it first.
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(getContext());
            }
            JSONArray cached = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.categoriesKey, "[]"));
            for (int i = 0; i < cached.length(); i++) {
                UserStatus category = new UserStatus();
                category.setValue(String.valueOf(cached.getJSONObject(i).optInt("id")));
                category.title = category.getValue();
                category.label = cached.getJSONObject(i).optString("name");
                categories.add(category);
            }
        } catch (Exception e) {
            Log.e("Error", "Error reading the categories");
        }
        return categories;
    }

    /**
     * Loads the Following feed: the followed creators' videos, then one page (mode 1) of creators to
     * follow for each category of the cached metadata.
     */
    void loadFollowingFeed() {
        ApiRequester.postWithAuth(getContext(), AppConstants.followingFeedUrl, new JSONObject(), new ApiCallback() {
            @Override
            public void success(String data) {
                try {
                    JSONObject feed = new JSONObject(data);
                    // The Following response names its list "videos". It is repacked under "list",
                    // next to "users" and "sounds", to match what parseVideos reads.
                    ArrayList<HomePOJO> page = parseVideos(new JSONObject().put("list", feed.optJSONArray("videos"))
                            .put("users", feed.optJSONObject("users")).put("sounds", feed.optJSONObject("sounds")));
                    ArrayList<TrendingInterestModel> interests = new ArrayList<>();
                    for (UserStatus category : categories()) {
                        // The value always parses, because categories() builds it with
                        // String.valueOf of an int.
                        interests.add(new TrendingInterestModel(Integer.parseInt(category.getValue()), category.label, new ArrayList<>()));
                    }
                    // With categories cached, one extra entry with mode 1 and an empty URL is
                    // appended after the videos and holds every category with an empty creator
                    // list. For example, 3 videos and 2 categories give 4 entries, the last
                    // holding 2 interests.
                    if (!interests.isEmpty()) {
                        HomePOJO suggestions = new HomePOJO();
                        suggestions.mode = 1;
                        suggestions.video_url = "";
                        suggestions.trendingInterestModel = interests;
                        page.add(suggestions);
                    }
                    // The list is cleared first, so each load replaces the Following feed.
                    followingAdapter.clearVideos();
                    followingAdapter.addVideos(page);
                    // The page is empty only when there are neither videos nor categories. In that
                    // case currentVideo2 keeps its earlier value.
                    if (!page.isEmpty()) {
                        onVideoSelected(page.get(0));
                    }
                } catch (Exception e) {
                    Log.e("Error", "Error parsing the following feed");
                }
            }

            @Override
            public void failure(String errorMessage) {
                Log.e("Error", "Error loading the following feed: " + errorMessage);
            }
        });
    }

    public void saveTabState(String tab) {
        // Only the tab is stored, with no switch or load. A later onCreateView selects it.
        feedType = tab;
    }

    public void resetFeedTab() {
        if (viewPager != null) {
            // Moves the main pager (live or For-You) to its first page without animation. The
            // Following pager is not touched.
            viewPager.setCurrentItem(0, false);
        }
    }

    public void onVideoSelected(HomePOJO video) {
        currentVideo2 = video;
    }

    public void refreshCurrentVideo() {
        // The bounds check skips the redraw when the feed has shrunk below the remembered index.
        if (forYouAdapter != null && forYouIndex < forYouAdapter.getItemCount()) {
            forYouAdapter.notifyItemChanged(forYouIndex);
        }
    }

    public void showControls2() {
        if (forYouAdapter != null) {
            forYouAdapter.getCurrentPlayer();
        }
    }

    Context getHostContext() {
        // Returns null once the fragment is detached, so callers can tell there is no host to draw
        // on.
        return isAdded() ? getContext() : null;
    }

    /** Makes the video now at position of the shown feed the selected one, as a page change does. */
    void selectVideo(int position, HomePOJO video) {
        // feedMode picks which adapter learns the new position. For any value other than 0 to 2,
        // only currentVideo2 changes.
        if (feedMode == 0) {
            liveStreamAdapter.onPageSelected(position);
        } else if (feedMode == 1) {
            forYouAdapter.onPageSelected(position);
        } else if (feedMode == 2) {
            followingAdapter.updateCurrentPosition(position);
        }
        onVideoSelected(video);
    }

    /**
     * The report dialog for a video of the feed: the reasons and sub-reasons of the cached
     * "reporting" metadata; its report button goes through ReportClickListener.
     */
    void showReportDialog(HomePOJO video) {
        try {
            // onPause is called directly before the dialog opens. The cancel button pairs it with
            // onResume.
            onPause();
            // dismissed is cleared for this dialog. Cancel sets it, and the report flow can set it
            // again.
            dismissed = false;
            ArrayList<FollowingResponse> reportTypes = new ArrayList<>();
            dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
            // Android requires window features to be requested before setContentView, so this
            // order must stay.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_report_video);
            // The dialog is as wide as the screen and as tall as its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            RecyclerView recyclerView = dialog.findViewById(R.id.rv_report_actions);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(context);
            }
            // With no cached "reporting" entry, the empty default fails to parse. The catch at the
            // end then logs, and no dialog appears.
            JSONObject reporting = new JSONObject(AppConstants.sharedPrefs.getString("reporting", ""));
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(reporting.getString("footerText"));
            JSONArray types = reporting.getJSONArray("videoReportTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                // Each reason is stored in a FollowingResponse: title holds the id, nextCursor
                // holds the title, message holds the info text and users holds the sub-reasons.
                FollowingResponse response = new FollowingResponse();
                response.setTitle(type.optString("id"));
                response.setNextCursor(type.optString("title"));
                response.setMessage(type.optString("info"));
                ArrayList<TagEntry> subTypes = new ArrayList<>();
                // isNull is also true for an absent key, so such reasons get an empty sub-list.
                // Otherwise a "Select one" entry with key "0" comes first, then one entry per
                // sub-section.
                if (!type.isNull("subSections")) {
                    TagEntry none = new TagEntry();
                    none.setKey("0");
                    none.setValue("Select one");
                    subTypes.add(none);
                    JSONArray sections = type.getJSONArray("subSections");
                    for (int j = 0; j < sections.length(); j++) {
                        TagEntry entry = new TagEntry();
                        entry.setKey(sections.getJSONObject(j).optString("id"));
                        entry.setValue(sections.getJSONObject(j).optString("text"));
                        subTypes.add(entry);
                    }
                }
                response.setUsers(subTypes);
                reportTypes.add(response);
            }
            reportAdapter = new ReportAdapter(context, reportTypes);
            recyclerView.setAdapter(reportAdapter);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                dialog.dismiss();
                dismissed = true;
                onResume();
            });
            // The listener gets this fragment along with the creator's id, the video id and the
            // video, for the report flow.
            dialog.findViewById(R.id.btn_report).setOnClickListener(new ReportClickListener(this, video.fb_id, video.video_id, video));
            dialog.show();
        } catch (Exception e) {
            Log.e("Error", "Error showing the report dialog");
        }
    }

    /** Sends the report of videoId (type and, unless "", subType as numbers); ReportCallback shows the answer. */
    void submitVideoRequest(String videoId, String type, String subType, String userId, HomePOJO video) {
        try {
            // type must be numeric text. A NumberFormatException is caught below, and then nothing
            // is sent.
            JSONObject object = new JSONObject().put("videoId", videoId).put("type", Integer.parseInt(type));
            // An empty subType leaves the key out. For example, type "3" and subType "" send
            // {"videoId":id,"type":3}.
            if (!subType.isEmpty()) {
                object.put("subType", Integer.parseInt(subType));
            }
            // ReportCallback gets the same ids and video to act on the server's answer.
            ApiRequester.postWithAuth(context, AppConstants.reportVideoUrl, object, new ReportCallback(this, userId, videoId, video));
        } catch (Exception e) {
            Log.e("Error", "Error sending the report");
        }
    }

    /** The feed posts no delayed refresh yet, so there is nothing pending to cancel. */
    public void cancelPendingRunnable() {
    }

    /** The Following pages' actions: those of the feed, and a like is remembered for its page. */
    class FollowingActions extends FeedActions {
        @Override
        public void onLike(HomePOJO video, int position) {
            // The position is marked before the request is sent, whatever the server answers.
            LikeState.markLiked(position);
            super.onLike(video, position);
        }
    }

    /** The pages' actions. A like tap sets the like on the server to the opposite of the page's state and shows the server's answer. */
    class FeedActions implements VideoActionListener {
        @Override
        public void onLike(HomePOJO video, int position) {
            if (AppConstants.sharedPrefs == null) {
                // Loaded here too, because openProfile reads AppConstants.sharedPrefs without a
                // null check.
                AppConstants.sharedPrefs = AppHelper.getPreferences(getContext());
            }
            // The like asked for is the opposite of the page's current state. On failure nothing
            // changes on the page.
            AppHelper.likeVideo(getActivity(), video.video_id, !video.liked, new com.lantelix.tv.utilities.FollowCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        // The server's answer is taken as the truth: liked and likeCount are
                        // overwritten and notifyChange lets the bound page redraw.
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

        /** A hashtag of the description: its page. */
        @Override public void openHashtag(String hashtag) {
            startActivity(new Intent(context, HashTagVideosActivity.class).putExtra("tag", hashtag));
        }

        @Override public void openUserProfile(String userId) {
            openProfile(userId, "TaggedUser");
        }

        /** The creator's picture or name: their profile (one's own is the profile tab), as in the player. */
        @Override public void openProfile(HomePOJO video, String source) {
            openProfile(video.fb_id, source);
        }

        @Override public void openProfile(String userId, String source) {
            // Compares with the stored user id, default "0". A match opens the profile tab through
            // HomeActivity instead of starting a new screen.
            if (userId.equals(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0"))) {
                HomeActivity.uploadCallback.onOwnProfileSelected();
            } else {
                // "from" carries the source, such as "TaggedUser" for a tagged user.
                startActivity(new Intent(context, UserProfileActivity.class).putExtra("link", userId).putExtra("from", source));
            }
        }

        @Override public void onTitleClick(HomePOJO video, int position) { }

        /** The call to action, opened as the player opens it. */
        @Override public void onDescriptionClick(HomePOJO video, int position) {
            // Videos without a call to action ignore the tap.
            if (video.ctaObject == null) {
                return;
            }
            try {
                // The source name "ShowAllVideoFragment" is passed so the opened screen knows
                // where the tap came from.
                VideoPlayerActivity.openCta(requireActivity(), "ShowAllVideoFragment", video);
            } catch (Exception e) {
                Log.e("Error", "Error opening the call to action");
            }
        }

        @Override public void onTopActionClick(HomePOJO video, int position) { }
        @Override public void onNotifyClick(HomePOJO video, int position) { }
        @Override public void onPlaylistClick(HomePOJO video, int position) { }
        /** The sound's name: the sound's videos, opened as the player opens them. */
        @Override public void onViewsClick(HomePOJO video) {
            VideoPlayerActivity.openSoundVideos(requireActivity(), "ShowAllVideoFragment", video.fb_id, video.sound_id);
        }

        /** The category label: the category's videos. */
        @Override public void onSubtitleClick(HomePOJO video) {
            startActivity(new Intent(context, CategoryRelatedVideosActivity.class).putExtra("sources", "ShowAllVideoFragment")
                    .putExtra("category_id", video.categoryId));
        }

        /**
         * Share: the server's text and link, offered in the player's share sheet; "share link" or an
         * app of the sheet sends them.
         */
        @Override public void onStatsClick(HomePOJO video) {
            try {
                JSONObject body = new JSONObject().put("id", video.video_id).put("type", "video");
                // Logged-in users get the authenticated share-link endpoint; others get the public
                // one.
                String url = AppConstants.isUserLoggedIn() ? AppConstants.shareLinkUrlAuth : AppConstants.shareLinkUrl;
                ApiRequester.postWithAuth(context, url, body, new ApiCallback() {
                    @Override
                    public void success(String data) {
                        try {
                            JSONObject link = new JSONObject(data);
                            // The text sent is the server's message, a newline, then the link.
                            String text = link.optString("msg") + "\n" + link.optString("url");
                            new VideoInteractionsFragment(video.video_id, video.fb_id, link.optString("msg"), link.optString("url"), new ChooserCallback() {
                                @Override
                                public void onTargetChosen(Bundle extra, ResolveInfo target) {
                                    String action = extra.getString("action", "");
                                    // Only the "share" and "share_link" actions send anything.
                                    // Other picks from the sheet are ignored here.
                                    if (action.equals("share") || action.equals("share_link")) {
                                        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
                                        // Without a chosen target, the intent stays implicit and
                                        // the system resolves it.
                                        if (target != null) {
                                            send.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                                        }
                                        startActivity(send);
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            }).show(requireActivity().getSupportFragmentManager(), "Share");
                        } catch (Exception e) {
                            Log.e("Error", "Error showing the share sheet");
                        }
                    }

                    @Override
                    public void failure(String error) {
                        // A failed link request shows the server's error text as a toast.
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Log.e("Error", "Error sharing");
            }
        }

        /** The comments icon: the video's comments. */
        @Override public void onLabelClick(HomePOJO video) {
            startActivity(new Intent(context, VideoCommentActivity.class).putExtra("video_id", video.video_id).putExtra("user_id", video.fb_id)
                    .putExtra("sound_id", video.sound_id).putExtra("videomodel", video).putExtra("sources", "ShowAllVideoFragment"));
        }

        /** Follow: the player's FollowTask asks for the opposite of the page's state and shows the answer. */
        @Override public void onMetaClick(HomePOJO video) {
            // FollowTask is given the opposite of the page's followed flag.
            new FollowTask(requireActivity(), video, !video.followed).execute();
        }

        /** The duets (reaction 1) or reactions (2) made from the video. */
        @Override public void onChannelClick(HomePOJO video) {
            // An original video id, when one is set and not empty, is used in place of the video's
            // own id.
            String videoId = video.originalVideoId != null && !video.originalVideoId.isEmpty() ? video.originalVideoId : video.video_id;
            // Reaction 1 opens the duets, 2 opens the reactions, and any other value does nothing.
            if (video.reaction == 1) {
                startActivity(new Intent(context, DuetVideosListActivity.class).putExtra("video_id", videoId).putExtra("duetcount", video.reactionCount)
                        .putExtra("video_url", video.video_url).putExtra("data", video));
            } else if (video.reaction == 2) {
                startActivity(new Intent(context, ReactsVideosListActivity.class).putExtra("video_id", videoId).putExtra("reactioncount", video.reactionCount)
                        .putExtra("video_url", video.video_url).putExtra("data", video));
            }
        }

        /** The report row of a page's "more" sheet. */
        @Override public void onChatClicked(HomePOJO video, int position) {
            // Both this row and the "more" options open the same report dialog for the video.
            showReportDialog(video);
        }

        @Override public void showMoreOptions(HomePOJO video, int position) {
            showReportDialog(video);
        }
        @Override public void onCommentsOpen() { }
        @Override public void onCommentUserSelected(String userId, String source) {
            openProfile(userId, source);
        }
        @Override public void onLiveEnded(HomePOJO video, int position) { }
        @Override public void onLiveViewsHidden() { }
        @Override public void onVideoEvent(HomePOJO video, int position) { }
        @Override public void onSeekEvent(HomePOJO video, int position) { }
        @Override public void onAdEvent() { }
        @Override public void onIdleEvent() { }
        /** An ended live stream's count is over: the pager moves on to the next video. */
        @Override public void onCountdownFinished(HomePOJO video, int position) {
            // The Following pager is moved in mode 2. Otherwise the main pager is, whether it
            // holds live streams or For-You.
            ViewPager2 pager = feedMode == 2 ? followingPager : viewPager;
            // The last page stays put. For example, position 4 of 5 items gives 5, which is not
            // below 5, so nothing moves.
            if (position + 1 < pager.getAdapter().getItemCount()) {
                pager.setCurrentItem(position + 1, true);
            }
        }
        @Override public void onVideoBuffering(HomePOJO video, int position) { }
        @Override public void onVideoResumed(HomePOJO video, int position) { }
        @Override public void onVideoHidden(HomePOJO video, int position) { }
        @Override public void onVideoEnded() { }
        @Override public void trackWatched(WatchedModel watched) { }
        @Override public void onHomeControlsChanged() { }
        @Override public void onLiveLike(HomePOJO video, String source) { }
        @Override public void restoreHomeControls() { }
    }
}
