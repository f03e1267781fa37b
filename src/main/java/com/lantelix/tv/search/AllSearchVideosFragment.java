/*
 * Shows search results as a banner slider above a list of sections (videos, users, hashtags and
 * live sessions), filled from one authenticated POST per search. When the view is created, the
 * list adapter and its click listeners are wired up, the shared live-session view model is
 * observed, and the first request is sent. The reply is parsed into banners and sections.
 * resetSearch raises requestGeneration, clears the list and refetches, so replies to older
 * requests are dropped. A Timer advances the slider every 3000 ms on the UI thread; the lifecycle
 * callbacks cancel, recreate and reposition it through currentPage and savedPageIndex.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserFollowerData;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiController;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.utilities.MediaConstants;
import com.lantelix.tv.utilities.ResultCallback;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;
import com.lantelix.tv.viewmodel.ActiveLiveSessions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted as a child of SearchFragment: onCreateView casts the parent fragment and reads
 * the query from it throughout.
 */
public class AllSearchVideosFragment extends Fragment {

    View rootView;
    Context context;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    SearchAdapter searchAdapter;
    SearchFragment searchFragment;
    /**
     * Cancelled and set to null by onStart, onPause, onDestroyView, onDestroy and onDetach;
     * onResume and onPageSelected replace it, because a cancelled Timer cannot schedule again.
     */
    Timer slideTimer = new Timer();
    IOSDialog loadingDialog;
    ConstraintLayout noDataLayout;
    ViewPager viewPager;
    TabLayout tabLayout;
    BannerPagerAdapter bannerAdapter;
    List<BannerItem> banners;
    /**
     * Index the next timer tick moves the slider to; onPageSelected overwrites it with the page
     * actually selected.
     */
    int currentPage = 0;
    /**
     * Number of slider pages including the trailing empty banner added in parseResponse; 0 until a
     * reply has been parsed, which keeps the timer from moving an empty pager.
     */
    int pageCount;
    private boolean paused;
    final long initialDelay = 10;
    /**
     * In milliseconds; used both as the first delay and as the period whenever the slide timer is
     * scheduled.
     */
    final long slideInterval = 3000;
    /**
     * Query seen at the last check, compared case-insensitively to decide whether a refetch is
     * needed; it stays null until the first onResume.
     */
    private String lastSearchText;
    /**
     * Local video store; its table is recreated on each view creation and cleared before the
     * player opens.
     */
    ChatDatabase videoSessionManager;
    FrameLayout searchLayout;
    Handler handler;
    /**
     * Sections shown by the list; the same list object is handed to SearchAdapter in onCreateView,
     * so it is changed in place and then the adapter is notified.
     */
    ArrayList<SearchResponsePOJO> sections = new ArrayList<>();
    /**
     * Sent as "lastKey" in every request; resetSearch sets it back to "".
     */
    private String lastKey = "";
    /**
     * Raised whenever the list is reset, so replies to requests made before the reset are ignored.
     */
    private int requestGeneration = 0;
    /**
     * Live sessions known to this fragment, fed by the shared view model and filtered by the query
     * before they are shown.
     */
    ArrayList<HomePOJO> liveVideos = new ArrayList<>();
    /**
     * Slider page recorded by saveCurrentPage; when it is non-zero, onPause and onResume take it
     * as the current page, and onDetach sets it back to 0.
     */
    int savedPageIndex = 0;

    /**
     * Puts the live sessions into the list for the current query. A non-empty query keeps only the
     * sessions that KotlinUtils.searchUsers matches, and an empty query uses limitResults. Nothing
     * is shown when the filter finds nothing.
     */
    private void updateResults() {
        try {
            ArrayList<HomePOJO> filteredVideos = KotlinUtils.searchUsers(searchFragment.getQuery(), liveVideos);
            if (!searchFragment.getQuery().isEmpty() && filteredVideos.size() > 0) {
                // Only the first section's key is checked. Right after resetSearch the list is
                // empty, so the else branch hands the sessions to the adapter's own
                // addLiveSection.
                if (sections.size() > 0 && !sections.get(0).getLastKey().equalsIgnoreCase(MediaConstants.liveLabel)) {
                    final SearchResponsePOJO temp = new SearchResponsePOJO();
                    temp.setLastKey(MediaConstants.liveLabel);
                    temp.setVideos(filteredVideos);
                    // Inserts at index MediaConstants.mediaCount, not at the front; a list shorter
                    // than that index throws, and the catch below swallows it.
                    sections.add(MediaConstants.mediaCount, temp);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchAdapter.addLiveSection(filteredVideos);
                }
            } else if (searchFragment.getQuery().isEmpty() && liveVideos.size() > 0) {
                filteredVideos = KotlinUtils.limitResults(searchFragment.getQuery(), liveVideos);
                if (sections.size() > 0 && !sections.get(0).getLastKey().equalsIgnoreCase(MediaConstants.liveLabel)) {
                    final SearchResponsePOJO temp = new SearchResponsePOJO();
                    temp.setLastKey(MediaConstants.liveLabel);
                    temp.setVideos(filteredVideos);
                    sections.add(MediaConstants.mediaCount, temp);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchAdapter.addLiveSection(filteredVideos);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread and moves to the UI thread before touching the ViewPager. It
     * does nothing once the fragment has no activity or before any pages exist.
     */
    private class SlideTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (viewPager != null && pageCount > 0) {
                                    // Post-increment: the slider goes to currentPage, and the
                                    // field then moves one ahead for the next tick unless
                                    // onPageSelected overwrites it.
                                    viewPager.setCurrentItem(currentPage++);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns pull-to-refresh on or off; does nothing before the layout has been found.
     */
    private void setRefreshEnabled(boolean value) {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The value in liveSessions is handled only when the view model's own list is non-empty and
     * shares at least one item with it. Then only entries missing from liveVideos are appended, so
     * a repeated emission adds no duplicates. An empty view-model list clears the sessions and
     * removes the live section. Any other case leaves the list unchanged.
     */
    private void onLiveSessionsChanged(ActiveLiveSessions activeLiveSessions, ArrayList liveSessions) {
        try {
            if (activeLiveSessions.liveVideoList().size() > 0 && KotlinUtils.containsAnyItem(activeLiveSessions.liveVideoList(), liveSessions)) {
                List<HomePOJO> newItems = KotlinUtils.findNewItems(liveVideos, liveSessions);
                if (liveSessions != null && liveSessions.size() > 0 && newItems.size() > 0) {
                    liveVideos.addAll(newItems);
                    searchAdapter.addLiveSection(liveVideos);
                }
            } else if (activeLiveSessions.liveVideoList().size() == 0) {
                liveVideos.clear();
                searchAdapter.removeLiveSection();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onVideoDeleted(String token) {
        removeVideo(token);
    }

    /**
     * Copies view counts from the incoming list onto the matching entries of this.liveVideos in
     * place; the adapter is not notified from here.
     */
    private void onLiveViewCountChanged(ArrayList liveVideos) {
        KotlinUtils.updateAllViewCount(liveVideos, this.liveVideos);
    }

    /**
     * The generation is raised before anything else, so a reply still in flight for the old list
     * fails the generation check in fetchResults and cannot add stale sections. The adapter is
     * notified of the empty list before the live section is re-added and the new request goes out.
     */
    private void resetSearch() {
        try {
            requestGeneration++;
            lastKey = "";
            sections.clear();
            searchAdapter.notifyDataSetChanged();
            updateResults();
            fetchResults(searchFragment.getQuery());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The arguments bundle is always empty; all state comes from the parent SearchFragment.
     */
    public static AllSearchVideosFragment newInstance() {
        final AllSearchVideosFragment allSearchVideosFragment = new AllSearchVideosFragment();
        final Bundle args = new Bundle();
        allSearchVideosFragment.setArguments(args);
        return allSearchVideosFragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            Log.d("VIEW", "VIEW CREATED");
            // The cast throws if the parent is not a SearchFragment; the broad catch then leaves
            // most views null and returns whatever rootView holds.
            searchFragment = (SearchFragment) getParentFragment();
            rootView = inflater.inflate(R.layout.fragment_search_all, container, false);
            context = getContext();
            noDataLayout = rootView.findViewById(R.id.no_data_layout);
            searchLayout = rootView.findViewById(R.id.fl_search);
            videoSessionManager = new ChatDatabase(context);
            // Recreates the videos table on every view creation, so entries stored by an earlier
            // view are gone.
            videoSessionManager.recreateVideosTable();
            viewPager = rootView.findViewById(R.id.search_viewpager);
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            handler = new Handler();
            tabLayout = rootView.findViewById(R.id.image_slider_dot);
            // Gives the slider one tab per page; those tabs act as the page dots.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    try {
                        // Pull-to-refresh is enabled only while the slider is idle, so a
                        // horizontal drag on the banners cannot start a refresh partway through.
                        setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        currentPage = position;
                        // Restarting the timer on every selection means each page, whether reached
                        // by a tap or by a tick, stays for a full interval before the next slide.
                        slideTimer.cancel();
                        slideTimer = new Timer();
                        slideTimer.scheduleAtFixedRate(new SlideTimerTask(), slideInterval, slideInterval);
                        // The last page is the empty banner added in parseResponse; landing on it
                        // sends the slider back to page 0. With 3 banners, pageCount is 4 and page
                        // 3 triggers the jump.
                        if (currentPage == pageCount - 1) {
                            viewPager.setCurrentItem(0);
                        }
                    } catch (Exception | OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }

            });

            // Recreated before the adapter is built, so the adapter and this field refer to the
            // same list.
            sections = new ArrayList<>();
            recyclerView = rootView.findViewById(R.id.recylerview);
            LinearLayoutManager llm = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            searchAdapter = new SearchAdapter(searchFragment, context, sections, new SearchAdapter.VideoClickListener() {
                @Override
                public void onVideoClick(ArrayList<HomePOJO> videos, int position) {
                    try {
                        openVideoPlayer(position, videos);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new SearchAdapter.UserClickListener() {
                @Override
                public void onUserClick(UserFollowerData user, int position) {
                    try {
                        openUserProfile(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new SearchAdapter.HashTagClickListener() {
                @Override
                public void onHashTagClick(HashTagVideoPOJO tag, int position) {

                    // Subtitle holds the hashtag's "topicId" from the reply, and optString gives
                    // "" when it is absent. No topic opens the hashtag's video list with "#" added
                    // to its name. With a topic, the reactions list opens for the preview video
                    // ("oriVideoId").
                    if (tag.getSubtitle().isEmpty()) {
                        Intent intent = new Intent(getContext(), HashTagVideosActivity.class);
                        intent.putExtra("tag", "#" + tag.getName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), ReactsVideosListActivity.class);
                        intent.putExtra("video_id", tag.getPreviewVideoId());
                        intent.putExtra("topicId", tag.getSubtitle());
                        intent.putExtra("sources", "search");
                        intent.putExtra("referrer", "hashtag");
                        startActivity(intent);
                    }
                }
            }, new SearchAdapter.FollowListener() {
                @Override
                public void onFollowClick(UserFollowerData user, int itemPosition, int sectionPosition) {
                    Log.d("DATA", sectionPosition + " " + itemPosition);
                    Log.d("DATA", user.toString());

                    // Asks for the opposite of the current state: a followed user is unfollowed,
                    // and any other user is followed.
                    if (user.followed) {
                        toggleFollow(user.userId, false, sectionPosition, itemPosition);
                    } else {
                        toggleFollow(user.userId, true, sectionPosition, itemPosition);
                    }
                }
            }, new SearchAdapter.LiveSessionListener() {
                @Override
                public void onSessionClick(HomePOJO video) {
                    try {
                        // Only a HomeActivity host can open a live session; any other host ignores
                        // the tap.
                        if (getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).openHomeWithVideo(video);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onMoreClick() {
                    try {
                        if (searchFragment != null) {
                            searchFragment.selectTab("liveStream");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            recyclerView.setAdapter(searchAdapter);
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.black);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            try {
                                // Drops the cached entry for this key completely (Volley's
                                // full-expire invalidate), so the refetch cannot be answered from
                                // the cache.
                                ApiController.getInstance().getRequestQueue().getCache().invalidate(AppConstants.apiBaseUrl + "/" + AppConstants.cacheKeyPath, true);
                                resetSearch();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
            );
            // The adapter gets the query before the first fetch, and the live section is seeded
            // before the reply arrives.
            searchAdapter.setQuery(searchFragment.getQuery());
            observeLiveSessions();
            fetchResults(searchFragment.getQuery());


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return rootView;
    }

    private void observeLiveSessions() {
        try {
            // Scoped to the activity, so this view model is shared with the other fragments of the
            // same activity; the observers below use the view's lifecycle and stop when the view
            // is destroyed.
            final ActiveLiveSessions activeLiveSessions = new ViewModelProvider(requireActivity()).get(ActiveLiveSessions.class);
            activeLiveSessions.registerActiveLiveSessions().observe(getViewLifecycleOwner(),
                    activeLiveSessionsArrayList -> onLiveSessionsChanged(activeLiveSessions, activeLiveSessionsArrayList)
            );
            activeLiveSessions.registerVideoDeletion().observe(getViewLifecycleOwner(),
                    token -> onVideoDeleted(token)
            );
            activeLiveSessions.registerLiveViewCount().observe(getViewLifecycleOwner(),
                    liveVideos -> onLiveViewCountChanged(liveVideos)
            );
            // Sessions already active when the view is created are added to the list right away.
            if (activeLiveSessions.getLiveSize() > 0) {
                try {
                    this.liveVideos.addAll(activeLiveSessions.liveVideoList());
                    searchAdapter.addLiveSection(this.liveVideos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeVideo(String token) {
        try {
            searchAdapter.removeLiveItem(token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the query with the current lastKey to the API base URL and fills the list from the
     * reply. The generation taken here is checked in both callbacks, so only the newest request
     * since the last reset can change the screen.
     */
    private void fetchResults(final String query) {
        try {
            JSONObject jsonParams = new JSONObject();
            try {
                // A leading @ or # is not part of the search text
                jsonParams.put("searchText", (query.startsWith("@") || query.startsWith("#")) ? query.substring(1) : query);
                jsonParams.put("lastKey", lastKey);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            final JSONObject body = jsonParams;
            // Captured before the background hop, so a resetSearch that runs while the request is
            // pending makes this reply stale.
            final int generation = requestGeneration;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false);
                        final String searchDetailsUrl = AppConstants.apiBaseUrl;
                        ApiRequester.postWithAuth(context, searchDetailsUrl, body, new ApiCallback() {
                            @Override
                            public void failure(String msg) {
                                if (generation != requestGeneration) {
                                    return;
                                }
                                try {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // On failure the banner area is hidden, the empty-state view
                                    // is shown, and the server's message appears as a toast.
                                    searchLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.cancel();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void success(String response) {
                                if (generation != requestGeneration) {
                                    return;
                                }
                                try {
                                    Log.i("responseY", response);
                                    // Hidden before parsing; parseResponse shows it again only
                                    // when the reply has banners.
                                    searchLayout.setVisibility(View.GONE);
                                    parseResponse(response);
                                    swipeRefreshLayout.setRefreshing(false);
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.cancel();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the tapped user's profile on top of the activity's main container and adds it to the
     * back stack, so Back returns to these results. The display name is "first last" and the
     * picture is left empty.
     */
    private void openUserProfile(UserFollowerData creator) {
        try {
            com.lantelix.tv.profile.UserProfileFragment userProfileFragment = new com.lantelix.tv.profile.UserProfileFragment(new ResultCallback() {
                @Override
                public void onResult(Bundle bundle) {
                }
            });
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", creator.userId);
            bundle.putString("user_name", creator.firstName + " " + creator.lastName);
            bundle.putString("user_pic", "");
            userProfileFragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(R.id.MainMenuFragment, userProfileFragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog, then 100 ms later clears the local video store, hands the tapped
     * section's list to AppHelper.setHomeVideos and starts the player at that index with request
     * code 12345.
     */
    private void openVideoPlayer(int position, ArrayList<HomePOJO> array) {
        try {

            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            final Bundle bundle = new Bundle();
            loadingDialog.show();
            // Posted to a new Handler rather than the handler field, so onPause's
            // removeCallbacksAndMessages does not cancel this launch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        videoSessionManager.clearVideos();
                        AppHelper.setHomeVideos(array);
                        bundle.putString("sources", "CategoryVideos");
                        bundle.putInt("position", position);
                        bundle.putString("allow_profile", "y");
                        i.putExtras(bundle);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        startActivityForResult(i, 12345);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** A banner tap refreshes the results before it opens what the banner names. */
    void refreshResults() {
        resetSearch();
    }

    /**
     * Throws if called before the view exists, because viewPager is still null.
     */
    public void saveCurrentPage() {
        savedPageIndex = viewPager.getCurrentItem();
    }

    /**
     * Compares newText case-insensitively ("Cat" and "cat" count as the same) but stores the
     * parent's current query. While lastSearchText is still null the comparison throws, and the
     * catch skips the refresh.
     */
    public void onSearchTextChanged(String newText) {
        try {
            if (!lastSearchText.equalsIgnoreCase(newText)) {
                swipeRefreshLayout.setRefreshing(true);
                lastSearchText = searchFragment.getQuery();
                searchAdapter.setQuery(searchFragment.getQuery());
                resetSearch();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only if both positions are in range and the user there still has the given id; used to
     * avoid writing a follow state onto the wrong row once the list has changed since the tap.
     */
    private boolean isUserAt(int sectionPosition, int itemPosition, String userId) {
        return sectionPosition >= 0 && sectionPosition < sections.size() && sections.get(sectionPosition).getSections() != null
                && itemPosition >= 0 && itemPosition < sections.get(sectionPosition).getSections().size()
                && userId.equals(sections.get(sectionPosition).getSections().get(itemPosition).userId);
    }

    /**
     * Reports a follow event first and then sends the follow or unfollow request. A failure while
     * building the event is caught, so the request still goes out. The row is updated only after
     * the server replies.
     */
    public void toggleFollow(String userId, boolean follow, int sectionPosition, int itemPosition) {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("follow_user");
            JSONObject metaData = new JSONObject();
            metaData.put("profile_user_id", userId);
            metaData.put("eventSource", "button_tapped");
            metaData.put("video_id", "");
            metaData.put("is_follow", follow);
            videoStats.setName(metaData.toString());
            videoStats.setDescription("userprofile");
            AppHelper.startEventUpload(context, videoStats);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The signed-in user's id, or "" when none is stored.
        String userID = AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, "");
        AppHelper.followUser(getActivity(), userID, userId, follow, new FollowCallback() {
            @Override
            public void onFailure(String msg) {
                try {
                    // The server message "Already exists." means the user was already followed, so
                    // the row is marked followed as if the follow had just succeeded.
                    if (follow && msg.equalsIgnoreCase("Already exists.") && isUserAt(sectionPosition, itemPosition, userId)) {
                        ((UserFollowerData) sections.get(sectionPosition).getSections().get(itemPosition)).setFollowed(true);
                        searchAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String msg) {
                // Clears the cached search reply so the next refresh shows the new follow state.
                ApiController.getInstance().getRequestQueue().getCache().invalidate(AppConstants.apiBaseUrl + "/" + AppConstants.cacheKeyPath, true);
                // The positions were taken at the tap; a refresh or new query since then may have
                // moved or removed the user.
                if (!isUserAt(sectionPosition, itemPosition, userId)) {
                    return;
                }
                if (follow) {
                    ((UserFollowerData) sections.get(sectionPosition).getSections().get(itemPosition)).setFollowed(true);
                } else {
                    ((UserFollowerData) sections.get(sectionPosition).getSections().get(itemPosition)).setFollowed(false);
                }
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (slideTimer != null) {
                // Setting the field to null makes the other lifecycle callbacks skip a second
                // cancel.
                slideTimer.cancel();
                slideTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (slideTimer != null) {
                slideTimer.cancel();
                slideTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A later attach begins the slider at page 0.
            savedPageIndex = 0;
            currentPage = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (slideTimer != null) {
                slideTimer.cancel();
                slideTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // With no saved page, the slider is sent back to page 0 when the fragment pauses.
            if (savedPageIndex != 0) {
                currentPage = savedPageIndex;
            } else {
                currentPage = 0;
                viewPager.setCurrentItem(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (slideTimer != null) {
                slideTimer.cancel();
                slideTimer = null;
            }
            paused = false;
            if (handler != null) {
                // Clears everything posted to this handler field; the Handler created in
                // openVideoPlayer is a separate one.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ONRESUME", "HERE");
        // The first resume only records the query. Later resumes refetch when the parent's query
        // changed (ignoring case) while this fragment was not resumed.
        if (lastSearchText == null) {
            lastSearchText = searchFragment.getQuery();
        } else if (!lastSearchText.equalsIgnoreCase(searchFragment.getQuery())) {
            resetSearch();
        }
        try {
            if (savedPageIndex != 0) {
                currentPage = savedPageIndex;
            } else {
                currentPage = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("page", "onResume : " + currentPage);
        try {
            // A new timer is made on every resume because pausing cancelled the old one; the first
            // tick comes after slideInterval.
            slideTimer = new Timer();
            // setCurrentItem is skipped until banners have been parsed.
            if (viewPager != null && pageCount > 0) {
                viewPager.setCurrentItem(currentPage);
            }
            slideTimer.scheduleAtFixedRate(new SlideTimerTask(), slideInterval, slideInterval);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("page", "onStart : " + currentPage);
        try {
            // onStart runs before onResume, so the page is reset and the timer cancelled here;
            // onResume then picks the page again and schedules a new timer.
            currentPage = 0;
            if (slideTimer != null) {
                slideTimer.cancel();
                slideTimer = null;
            }
            viewPager.setCurrentItem(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the banner list and appends sections to the shared list. "banners" is required: a
     * reply without it throws at once, and the catch only updates the empty-state view. "sections"
     * is optional. A JSONException anywhere in the loops also lands in that catch, so sections
     * already appended stay while the banner pager is left as it was.
     */
    public void parseResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray bannersArray = responseObj.getJSONArray("banners");
            JSONArray sectionsArray = null;
            if (responseObj.has("sections")) {
                sectionsArray = responseObj.getJSONArray("sections");
            }
            banners = new ArrayList<>();
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject bannerObject = bannersArray.getJSONObject(i);

                // title, thumb_url, button_text, type and id are required; button_color_code,
                // hide_button and playlistTitle fall back to "" or false, and topicId and
                // oriVideoId to "".
                BannerItem bannerItem = new BannerItem(
                        bannerObject.getString("title"),
                        bannerObject.getString("thumb_url"),
                        bannerObject.getString("button_text"),
                        bannerObject.getString("type"),
                        bannerObject.getString("id"),
                        (bannerObject.has("button_color_code")) ? bannerObject.getString("button_color_code") : "",
                        (bannerObject.has("hide_button")) ? bannerObject.getBoolean("hide_button") : false,
                        (bannerObject.has("playlistTitle")) ? bannerObject.getString("playlistTitle") : "",
                        bannerObject.optString("topicId"),
                        bannerObject.optString("oriVideoId"));
                banners.add(bannerItem);
            }

            if (sectionsArray != null) {
                for (int i = 0; i < sectionsArray.length(); i++) {
                    JSONObject object = sectionsArray.getJSONObject(i);
                    SearchResponsePOJO sectionDataPOJO = new SearchResponsePOJO();
                    sectionDataPOJO.title = object.getString("title");
                    // With an empty query the server's title and "subTitle" are used. Otherwise
                    // the subtitle becomes matching "<query>" in bold orange HTML; the query is
                    // escaped first, so markup typed into the search shows as text.
                    if (searchFragment.getQuery().equals("")) {
                        sectionDataPOJO.title = object.optString("title");
                        sectionDataPOJO.subtitle = object.optString("subTitle");
                    } else {
                        String queryText = "<font color='#E25E14'><b>" + "\"" + Html.escapeHtml(searchFragment.getQuery()) + "\"" + "</b></font>";
                        sectionDataPOJO.subtitle = "matching " + queryText;
                    }
                    if (object.has("lastKey")) {
                        // The JSON "lastKey" goes to searchText, "type" to lastKey and "itemId" to
                        // keyword. updateResults compares lastKey with the live label, so "type"
                        // tells section kinds apart.
                        sectionDataPOJO.searchText = object.getString("lastKey");
                    }
                    sectionDataPOJO.lastKey = object.getString("type");
                    sectionDataPOJO.keyword = object.getString("itemId");

                    if (object.has("users")) {
                        ArrayList<UserFollowerData> followerDataPOJOS = new ArrayList<>();
                        JSONArray sectionTopUsers = object.getJSONArray("users");
                        for (int j = 0; j < sectionTopUsers.length(); j++) {
                            JSONObject resObj = sectionTopUsers.getJSONObject(j);
                            // Each user object is mapped with Gson, so its field names must match
                            // UserFollowerData.
                            UserFollowerData customer = new Gson().fromJson(resObj.toString(), UserFollowerData.class);
                            followerDataPOJOS.add(customer);
                        }
                        sectionDataPOJO.sections = followerDataPOJOS;
                    }

                    // Creator and sound details are sent once per section, keyed by user id and
                    // sound id, and looked up below for each video; either object may be absent.
                    JSONObject sectionCreators = object.optJSONObject("videoCreators");
                    JSONObject sectionSounds = object.optJSONObject("videoSounds");
                    if (object.has("videos")) {
                        ArrayList<HomePOJO> homePOJOS = new ArrayList<>();
                        JSONArray sectionTopVideos = object.getJSONArray("videos");
                        for (int j = 0; j < sectionTopVideos.length(); j++) {
                            JSONObject resObj = sectionTopVideos.getJSONObject(j);
                            HomePOJO videoDataPOJO = new HomePOJO();
                            videoDataPOJO.video_id = resObj.optString("id");
                            videoDataPOJO.video_url = resObj.optString("videoUrl");
                            videoDataPOJO.watermarkUrl = resObj.optString("watermarkUrl");
                            videoDataPOJO.ctaObject = resObj.optJSONObject("cta");
                            videoDataPOJO.gif = resObj.optString("previewUrl");
                            videoDataPOJO.thum = resObj.optString("thumbUrl");
                            videoDataPOJO.video_description = resObj.optString("description");
                            videoDataPOJO.categoryId = resObj.optInt("categoryId");
                            videoDataPOJO.like_count = resObj.optString("likeCount");
                            videoDataPOJO.share_count = resObj.optString("shareCount");
                            videoDataPOJO.hls = resObj.optBoolean("hls");

                            videoDataPOJO.video_comment_count = resObj.optString("commentCount");
                            videoDataPOJO.video_comment_count = "null";
                            videoDataPOJO.privacyMode = resObj.optInt("privacyMode");
                            videoDataPOJO.reaction = resObj.optInt("reaction");
                            videoDataPOJO.reactionUrl = resObj.optString("reactionUrl");
                            videoDataPOJO.reactionCount = resObj.optInt("reactionCount");
                            videoDataPOJO.views = resObj.optString("viewCount");

                            // getBoolean throws when "liked" is missing, which ends the whole
                            // parse in the outer catch.
                            videoDataPOJO.liked = resObj.getBoolean("liked");
                            videoDataPOJO.taggedUsers = resObj.optJSONObject("taggedUsers");
                            videoDataPOJO.originalVideoId = resObj.optString("originalVideoId");
                            // "tagsTopicId" maps tag names to topic ids; each key becomes one
                            // HashTagItem, in the iterator's order.
                            if (resObj.has("tagsTopicId")) {
                                JSONObject jsonObject = resObj.getJSONObject("tagsTopicId");
                                Iterator<String> iterator = jsonObject.keys();
                                List<HashTagItem> list = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    HashTagItem item = new HashTagItem();
                                    String currentName = iterator.next();
                                    String currentId = jsonObject.optString(currentName);
                                    Log.d("=====TOPIC", currentName);
                                    Log.d("=====TOPIC", currentId);
                                    item.setName(currentName);
                                    item.setId(currentId);
                                    list.add(item);
                                }
                                videoDataPOJO.setTopicIdModelList(list);
                            }

                            // Creator fields are filled only when the video names a non-empty
                            // userId that has an entry in videoCreators; otherwise they keep
                            // HomePOJO's defaults.
                            if (resObj.optString("userId") != null && !resObj.optString("userId").isEmpty() && sectionCreators != null && sectionCreators.optJSONObject(resObj.getString("userId")) != null) {
                                JSONObject creatorObj = sectionCreators.getJSONObject(resObj.getString("userId"));
                                if (creatorObj != null) {
                                    videoDataPOJO.username = creatorObj.optString("username");
                                    videoDataPOJO.profile_pic = creatorObj.optString("profilePic");
                                    videoDataPOJO.first_name = creatorObj.optString("firstName");
                                    videoDataPOJO.last_name = creatorObj.optString("lastName");
                                    videoDataPOJO.bio = creatorObj.optString("bio");
                                    videoDataPOJO.fb_id = creatorObj.optString("userId");
                                    videoDataPOJO.totalVideoCount = creatorObj.optInt("totalVideoCount");
                                    videoDataPOJO.followerCount = creatorObj.optInt("followerCount");
                                    videoDataPOJO.followingCount = creatorObj.optInt("followingCount");
                                    videoDataPOJO.videoLikeCount = creatorObj.optInt("videoLikeCount");
                                    videoDataPOJO.famous = creatorObj.optBoolean("famous");
                                    videoDataPOJO.badge = creatorObj.optString("badge");
                                    Log.d("BADGE", "" + creatorObj.optString("badge"));
                                    videoDataPOJO.followed = creatorObj.optBoolean("followed");

                                    if (creatorObj.has("socialUrls")) {
                                        JSONObject social = creatorObj.optJSONObject("socialUrls");
                                        // Social links are kept only when the object is present
                                        // and non-empty; when the key is absent jsocialUrl is set
                                        // to "".
                                        if (social != null && !social.toString().equals("{}")) {
                                            videoDataPOJO.jsocialUrl = social.toString();
                                        }
                                    } else {
                                        videoDataPOJO.jsocialUrl = "";
                                    }
                                }
                            }
                            // Sound fields follow the same lookup, by soundId into videoSounds.
                            if (resObj.optString("soundId") != null && !resObj.optString("soundId").isEmpty() && sectionSounds != null && sectionSounds.optJSONObject(resObj.getString("soundId")) != null) {
                                JSONObject soundObj = sectionSounds.getJSONObject(resObj.getString("soundId"));
                                if (soundObj != null) {
                                    videoDataPOJO.sound_name = soundObj.optString("name");
                                    videoDataPOJO.sound_id = soundObj.optString("id");
                                    videoDataPOJO.sound_pic = soundObj.optString("thumbUrl");
                                }
                            }
                            homePOJOS.add(videoDataPOJO);
                        }
                        sectionDataPOJO.topVideos = homePOJOS;
                    }

                    if (object.has("hashtags")) {
                        ArrayList<HashTagVideoPOJO> mHashTagVideoPOJOArrayList = new ArrayList<>();
                        JSONArray sectionHashTags = null;
                        // A hashtag parse error is caught here, so only this section loses its
                        // hashtags. hashTags is assigned after the loop, so one bad entry leaves
                        // the section with none at all.
                        try {
                            sectionHashTags = object.getJSONArray("hashtags");
                            for (int j = 0; j < sectionHashTags.length(); j++) {
                                JSONObject resObj = sectionHashTags.getJSONObject(j);
                                HashTagVideoPOJO hashTagVideoPOJO = new HashTagVideoPOJO();
                                hashTagVideoPOJO.setName(resObj.getString("name"));
                                hashTagVideoPOJO.setThumbnailUrl(resObj.getString("image"));
                                hashTagVideoPOJO.setViewCount(resObj.getInt("videoCount"));
                                hashTagVideoPOJO.setSubtitle(resObj.optString("topicId"));
                                hashTagVideoPOJO.setPreviewVideoId(resObj.optString("oriVideoId"));
                                mHashTagVideoPOJOArrayList.add(hashTagVideoPOJO);
                            }
                            sectionDataPOJO.hashTags = mHashTagVideoPOJOArrayList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A section is kept only if at least one of its video, user or hashtag lists
                    // is non-empty; a section whose three lists are all empty or absent is
                    // dropped.
                    if ((sectionDataPOJO.topVideos != null && sectionDataPOJO.topVideos.size() > 0) || (sectionDataPOJO.sections != null && sectionDataPOJO.sections.size() > 0) || (sectionDataPOJO.hashTags != null && sectionDataPOJO.hashTags.size() > 0)) {
                        sections.add(sectionDataPOJO);
                    }
                }
            }

            // Trailing empty banner; when it is selected the slider goes back to the first page
            banners.add(new BannerItem("", "", "", "", "", "", false, "", "", ""));
            // One more than the server's banner count; 2 banners give 3 pages.
            pageCount = banners.size();
            // Pages are built with the child fragment manager, so their fragments belong to this
            // fragment.
            bannerAdapter = new BannerPagerAdapter(banners, getChildFragmentManager());
            viewPager.setAdapter(bannerAdapter);
            Objects.requireNonNull(tabLayout.getTabAt(pageCount - 1));
            // The banner area is shown only when the server sent banners; the trailing empty page
            // is not counted.
            if (bannersArray.length() == 0) {
                searchLayout.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }
            searchAdapter.notifyDataSetChanged();
            // The empty-state view follows the whole list, including any live section added before
            // this reply.
            if (sections.isEmpty() || sections.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            if (sections.isEmpty() || sections.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }

            ex.printStackTrace();
        }
    }

    /**
     * Builds one SliderImageView page per banner, with the trailing empty banner as the last page.
     */
    private class BannerPagerAdapter extends FragmentPagerAdapter {
        List<BannerItem> banners = new ArrayList<>();

        public BannerPagerAdapter(List<BannerItem> banners, FragmentManager fragmentManager) {
            // Only the page on screen is resumed; the neighbouring pages the pager keeps stay
            // started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Replaces the empty default list with the list passed in; later changes to that list
            // are not reported to the pager.
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return SliderImageView.newInstance(context, banners.get(position));
        }
    }
}
