/*
 * Shows a three-column grid of the videos a user has liked and loads them from the server page by
 * page. loadLikedVideos posts the user id and the lastKey cursor, and parseLikedVideos turns the
 * JSON reply into HomePOJO items in videoList, which the adapter reads. The scroll listener asks
 * for the next page near the end of the list while isLoading is false and lastKey is not empty.
 * Tapping a video hands the list to the player; when the player reports a change, onActivityResult
 * rebuilds the list from the local video store. A full reload runs from onResume when a parent
 * profile fragment was found, and once from onViewCreated otherwise.
 */
package com.lantelix.tv.profile.likedVideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.AccountSettingActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.profile.LikedVideosAdapter;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, the adapter, lastKey and isLoading are shared by the scroll listener, the network
 * callbacks and the lifecycle methods, all on the main thread.
 */
public class UserLikedVideosFragment extends Fragment {

    public RecyclerView recyclerView;
    View rootView;
    Context context;
    RelativeLayout noDataLayout;
    LikedVideosAdapter adapter;
    UserProfileFragment profileFragment;
    TextView messageView;
    /**
     * Doubles as the adapter's data; a null entry at the end marks the loading footer while a page
     * is being fetched.
     */
    ArrayList<HomePOJO> videoList = new ArrayList<>();
    /**
     * Paging cursor returned by the server; an empty value after a reply means there are no more
     * pages, which stops both the scroll trigger and the guard in loadLikedVideos.
     */
    private String lastKey = "";
    private ChatDatabase videoStore;
    private IOSDialog progressDialog;
    /**
     * Set before each request and cleared in every reply path, so fast scrolling cannot start a
     * second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Time of the last accepted tap, used by openVideo to ignore taps less than a second apart.
     */
    private long lastClickTime = 0;

    /**
     * When the system recreates the fragment it uses this no-argument constructor, so userId stays
     * null until setUserId is called.
     */
    public UserLikedVideosFragment() {
    }

    public UserLikedVideosFragment(String userId) {
        this.userId = userId;
    }

    /**
     * Adds a null placeholder at the end so the adapter can draw a footer; the contains check
     * keeps more than one footer from being added.
     */
    private void showLoadingFooter() {
        try {
            if (!videoList.contains(null) && adapter != null) {
                videoList.add(null);
                adapter.notifyItemInserted(videoList.size() - 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the empty-state text: a link to account settings for the signed-in user whose email is
     * not verified, a plain message for everyone else, and nothing at all when userId is null.
     */
    private void updateEmptyView() {
        try {
            if (userId != null) {
                // The link appears only when userId matches the stored signed-in id and is not
                // empty, so it never shows on another user's liked list.
                if (!AppConstants.sharedPrefs.getBoolean(AppConstants.emailVerifiedKey, false) && userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "")) && !userId.equalsIgnoreCase("")) {
                    Log.d("taggg", "inside link section");
                    String text = "Can't find your data? \nLink your old account here";

                    SpannableString spannableString = new SpannableString(text);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent1 = new Intent(getActivity(), AccountSettingActivity.class);
                                intent1.putExtra("emailverified", AppConstants.sharedPrefs.getBoolean(AppConstants.emailVerifiedKey, false));
                                intent1.putExtra("mobileverified", AppConstants.sharedPrefs.getBoolean(AppConstants.mobileVerifiedKey, false));
                                startActivity(intent1);
                                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The text is 49 characters long (22 before the line break, 1 for the break,
                    // 26 after it), so offsets 45 to 49 cover only the last word, "here"; changing
                    // the text means recomputing these offsets.
                    spannableString.setSpan(clickableSpan, 45, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.com_facebook_blue)), 45, 49, 0);
                    messageView.setText(spannableString);
                    // Without LinkMovementMethod the ClickableSpan draws but does not react to
                    // taps.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    Log.d("taggg", "outside link section");
                    messageView.setText("Your liked videos will \nappear here!");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the next page when the user scrolls near the end of the grid.
     */
    private void setupScrollListener() {
        try {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        // The cast works because the grid manager set in onCreateView is a
                        // GridLayoutManager, which extends LinearLayoutManager.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (!isLoading) {
                            // Loads when the last fully visible item is within four of the end,
                            // e.g. with 30 items it fires once position 26 is fully visible, and
                            // only if the server gave a cursor for another page.
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() >= videoList.size() - 4 && !lastKey.isEmpty()) {
                                isLoading = true;
                                loadLikedVideos(userId, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last entry, where showLoadingFooter placed the null, and tells the adapter which
     * position went away.
     */
    private void hideLoadingFooter() {
        if (videoList.contains(null) && adapter != null) {
            videoList.remove(videoList.size() - 1);
            // After removal the size equals the footer's old index, e.g. 13 entries with the
            // footer at 12 become 12, so position 12 is reported as removed.
            int scrollPosition = videoList.size();
            adapter.notifyItemRemoved(scrollPosition);
        }
    }

    /**
     * Opens the player at the tapped position; a tap within 1000 ms of the last accepted one is
     * dropped so a double tap cannot start two players.
     */
    private void openVideo(int position) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            progressDialog.show();
            // The work is posted 100 ms later, so the progress dialog can appear before the table
            // is rebuilt and the list is handed over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The video table is rebuilt and emptied before each launch, so the player
                        // does not start with rows left from an earlier session.
                        videoStore.recreateVideosTable();
                        videoStore.clearVideos();
                        // The player receives the whole list through AppHelper rather than the
                        // intent; the extras only carry the start position and where the launch
                        // came from.
                        AppHelper.setHomeVideos(videoList);
                        intent.putExtra("position", position);
                        intent.putExtra("isFrom", "liked");
                        intent.putExtra("allow_profile", "y");
                        intent.putExtra("sources", "UserLikedVideosFragment");
                        progressDialog.dismiss();
                        // Request code 34 starts the player; onActivityResult reads the "updated"
                        // extra on any result and does not check this code.
                        startActivityForResult(intent, 34);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Replaces both the list and the adapter with fresh, empty ones; any items loaded before are
     * no longer shown after this call.
     */
    public void setupAdapter() {
        try {
            videoList = new ArrayList<>();
            adapter = new LikedVideosAdapter(context, videoList, new LikedVideosAdapter.LikedVideoClickListener() {
                @Override
                public void onItemClick(int position, HomePOJO item, View view) {
                    openVideo(position);
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    String userId;

    /**
     * Requests one page of liked videos. A fresh load always runs; a follow-up runs only while
     * lastKey holds a cursor. A null or empty userId sends nothing.
     */
    public void loadLikedVideos(String userId, boolean isFreshLoad) {
        try {
            if (userId != null && !userId.isEmpty()&&(isFreshLoad||!lastKey.isEmpty())) {
                // The footer goes in before the request and is taken out again in failure, in
                // parseLikedVideos, or in the catch below.
                showLoadingFooter();
                JSONObject object = new JSONObject();
                object.put("userId", userId);
                object.put("lastKey", lastKey);
                // The stored flag picks which of the two liked-videos endpoints receives the same
                // request body.
                ApiRequester.postWithAuth(context, AppConstants.sharedPrefs.getBoolean(AppConstants.newLikedVideosFlag, false) ? AppConstants.likedVideosUrlNew : AppConstants.likedVideosUrl, object, new ApiCallback() {
                    @Override
                    public void failure(String message) {
                        hideLoadingFooter();
                        isLoading = false;
                        if (videoList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else
                            noDataLayout.setVisibility(View.GONE);

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(String output) {
                        parseLikedVideos(output, isFreshLoad);
                    }
                });
            }
        } catch (Exception e) {
            hideLoadingFooter();
            e.printStackTrace();
        }
    }

    /**
     * Appends one page from the reply to videoList, then either installs a new adapter (fresh
     * load) or notifies the adapter of the added range.
     */
    public void parseLikedVideos(String output, boolean isFreshLoad) {
        try {
            // The footer is removed first so oldLoadCount counts only real videos and the new
            // items follow straight after them.
            hideLoadingFooter();
            JSONObject root = new JSONObject(output);
            // A reply without a "list" array throws JSONException, which reaches the catch at the
            // end and shows the empty layout.
            JSONArray videosList = root.getJSONArray("list");
            JSONObject usersList = root.optJSONObject("users");
            JSONObject soundsList = root.optJSONObject("sounds");
            // optString gives an empty string when "lastKey" is absent, which ends paging.
            lastKey = root.optString("lastKey");
            int oldLoadCount = videoList.size();
            if (videosList.length() > 0) {
                if (noDataLayout != null)
                    noDataLayout.setVisibility(View.GONE);
                for (int i = 0; i < videosList.length(); i++) {
                    JSONObject video = videosList.optJSONObject(i);
                    HomePOJO videoPojo = new HomePOJO();
                    {
                        videoPojo.privacyMode = video.optInt("privacyMode");
                        videoPojo.reaction = video.optInt("reaction");
                        videoPojo.reactionUrl = video.optString("reactionUrl");
                        videoPojo.reactionCount = video.optInt("reactionCount");
                        videoPojo.like_count = video.optString("likeCount");
                        videoPojo.views = video.optString("viewCount");
                        videoPojo.share_count = video.optString("shareCount");
                        videoPojo.video_comment_count = video.optString("commentCount");
                        videoPojo.taggedUsers = video.optJSONObject("taggedUsers");
                        videoPojo.video_comment_count = "null";
                        videoPojo.video_id = video.optString("id");
                        videoPojo.liked = video.optBoolean("liked");
                        videoPojo.video_url = video.optString("videoUrl");
                        videoPojo.watermarkUrl = video.optString("watermarkUrl");
                        videoPojo.ctaObject = video.optJSONObject("cta");
                        videoPojo.video_description = video.optString("description");
                        videoPojo.thum = video.optString("thumbUrl");
                        videoPojo.hls = video.optBoolean("hls");
                        videoPojo.created_date = video.optString("createdAt");
                        videoPojo.sound_id = video.optString("soundId");
                        // The poster id is taken from the video first and replaced by the id in
                        // the matching user entry when one exists.
                        videoPojo.fb_id = video.optString("userId");
                        videoPojo.categoryId = video.optInt("categoryId");
                        videoPojo.originalVideoId = video.optString("originalVideoId");

                        // Each key of the "tagsTopicId" object becomes a tag name and its value
                        // the tag id, e.g. {"dance":"7"} gives one item named dance with id 7.
                        if (video.has("tagsTopicId")) {
                            JSONObject object = video.getJSONObject("tagsTopicId");
                            Iterator<String> keysItr = object.keys();
                            String boxName;
                            String boxNameValue;
                            List<HashTagItem> topicIdModelList = new ArrayList<>();
                            while (keysItr.hasNext()) {
                                HashTagItem item = new HashTagItem();
                                boxName = keysItr.next();
                                boxNameValue = object.optString(boxName);
                                Log.d("=====TOPIC", boxName);
                                Log.d("=====TOPIC", boxNameValue);
                                item.setName(boxName);
                                item.setId(boxNameValue);
                                topicIdModelList.add(item);
                            }
                            videoPojo.setTopicIdModelList(topicIdModelList);
                        }

                        // User details come from the shared "users" map, keyed by the video's
                        // userId; when the reply has no matching entry the user fields keep their
                        // defaults.
                        if (video.optString("userId") != null && !video.optString("userId").isEmpty() && usersList != null && usersList.optJSONObject(video.getString("userId")) != null) {
                            JSONObject user = usersList.getJSONObject(video.getString("userId"));
                            if (user != null) {
                                videoPojo.username = user.optString("username");
                                videoPojo.profile_pic = user.optString("profilePic");
                                videoPojo.first_name = user.optString("firstName");
                                videoPojo.last_name = user.optString("lastName");
                                videoPojo.bio = user.optString("bio");
                                videoPojo.fb_id = user.optString("userId");
                                videoPojo.totalVideoCount = user.optInt("totalVideoCount");
                                videoPojo.followerCount = user.optInt("followerCount");
                                videoPojo.followingCount = user.optInt("followingCount");
                                videoPojo.videoLikeCount = user.optInt("videoLikeCount");
                                videoPojo.famous = user.optBoolean("famous");
                                videoPojo.badge = user.optString("badge");
                                videoPojo.followed = user.optBoolean("followed");
                                // A socialUrls object is stored only if it has content; an empty
                                // object leaves jsocialUrl as it was, and a missing key sets it to
                                // an empty string.
                                if (user.has("socialUrls")) {
                                    JSONObject socialUrl = user.optJSONObject("socialUrls");
                                    if (socialUrl != null && !socialUrl.toString().equals("{}")) {
                                        videoPojo.jsocialUrl = socialUrl.toString();
                                    }
                                } else
                                    videoPojo.jsocialUrl = "";
                            }
                        }

                        // Sound details come from the "sounds" map keyed by soundId; a match also
                        // replaces sound_id with the sound's own id.
                        if (video.optString("soundId") != null && !video.optString("soundId").isEmpty() && soundsList != null && soundsList.optJSONObject(video.getString("soundId")) != null) {
                            JSONObject sound = soundsList.getJSONObject(video.getString("soundId"));
                            if (sound != null) {
                                videoPojo.sound_name = sound.optString("name");
                                videoPojo.sound_id = sound.optString("id");
                                videoPojo.sound_pic = sound.optString("thumbUrl");
                            }
                        }
                        videoList.add(videoPojo);
                    }
                }
            }
            if (videoList.size() == 0) {
                if (noDataLayout != null)
                    noDataLayout.setVisibility(View.VISIBLE);
            } else if (noDataLayout != null)
                noDataLayout.setVisibility(View.GONE);

            // A fresh load gets a new adapter for the same list; a later page only notifies the
            // new rows, e.g. 12 items before and 9 received gives a range starting at 12 with
            // count 9.
            if (isFreshLoad) {
                adapter = new LikedVideosAdapter(context, videoList, new LikedVideosAdapter.LikedVideoClickListener() {
                    @Override
                    public void onItemClick(int position, HomePOJO item, View view) {
                        openVideo(position);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else if (adapter != null) {
                adapter.notifyRangeChanged(oldLoadCount, videoList.size() - oldLoadCount);
            }
            isLoading = false;
        } catch (JSONException e) {
            // A parse error still clears isLoading, so scrolling can trigger another request.
            isLoading = false;
            noDataLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (adapter != null) {
                if (data != null) {
                    boolean isLiked = false;
                    if (data.hasExtra("updated"))
                        isLiked = data.getBooleanExtra("updated", false);
                    if (isLiked) {
                        videoList.clear();
                        // The rows come from the videos table that openVideo cleared before
                        // launch; videos no longer marked liked drop out of the grid.
                        ArrayList<HomePOJO> sub = videoStore.getVideos(false);
                        for (int i = 0; i < sub.size(); i++) {
                            if (sub.get(i).liked) {
                                videoList.add(sub.get(i));
                            }
                        }
                        // An empty rebuilt list shows the empty layout; a non-empty one leaves its
                        // visibility unchanged.
                        if (videoList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter = new LikedVideosAdapter(context, videoList, new LikedVideosAdapter.LikedVideoClickListener() {
                            @Override
                            public void onItemClick(int position, HomePOJO item, View view) {
                                openVideo(position);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        try {
            rootView = inflater.inflate(R.layout.fragment_user_liked_video, container, false);
            context = getContext();
            // The dialog cannot be cancelled; openVideo dismisses it just before starting the
            // player.
            progressDialog = new IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
            videoStore = new ChatDatabase(context);
            // The table is rebuilt on each view creation, before any tap can use it.
            videoStore.recreateVideosTable();
            noDataLayout = rootView.findViewById(R.id.no_data_layout);
            recyclerView = rootView.findViewById(R.id.recylerview);
            messageView = rootView.findViewById(R.id.tv_txt);
            videoList = new ArrayList<>();

            // Three columns; the span lookup gives any item of view type 1 the full row width and
            // every other item one cell.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // This reads the adapter field each time, so it follows whichever adapter the
                    // load methods installed most recently.
                    if (adapter.getItemViewType(position) == 1) {
                        return 3;
                    }

                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            adapter = new LikedVideosAdapter(context, videoList, new LikedVideosAdapter.LikedVideoClickListener() {
                @Override
                public void onItemClick(int position1, HomePOJO item, View view) {
                    openVideo(position1);
                }
            });
            recyclerView.setAdapter(adapter);

            // The empty text is set now and again on each resume, so it follows changes in the
            // stored verification flag.
            updateEmptyView();
            setupScrollListener();
        } catch (Exception e) {
            e.printStackTrace();
            // If setup fails, the view is returned early and the parent lookup is skipped, so
            // profileFragment stays null.
            return rootView;
        }
        try {
            // getParentFragment returns null when the fragment is not nested; a parent of another
            // type throws ClassCastException, which is ignored, so profileFragment stays null in
            // both cases.
            profileFragment = (UserProfileFragment) getParentFragment();
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (profileFragment != null) {
                videoList.clear();
                adapter.notifyDataSetChanged();
                // Resetting the cursor makes the request start from the first page; the fresh-load
                // flag lets it pass the guard despite the empty cursor.
                lastKey = "";
                isLoading = true;
                loadLikedVideos(userId, true);
            }
        } catch (Exception e) {
            AnalyticsHelper.trackScreen("Error", e.toString());

        }
        // Runs even if the reload threw, so the empty text is still set.
        updateEmptyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (profileFragment == null) {
            isLoading = true;
            loadLikedVideos(userId, true);
        }
    }
}
