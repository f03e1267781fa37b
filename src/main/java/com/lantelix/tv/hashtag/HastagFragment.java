/*
 * Shows the videos for one hashtag in a three-column grid below a header, loading them from the
 * server when the view is created. onCreateView reads the "tag" argument, wires the layout and an
 * adapter over the videos list, then calls loadHashtagVideos, whose success callback hands the
 * response body to parseVideos. parseVideos refills that same list, joining each video with
 * optional user and sound records from the response, and then notifies the adapter. A tap on a
 * tile opens VideoPlayerActivity with the tapped position. On API 23 and above, the position of
 * the outer scroll view turns the grid's nested scrolling on or off.
 */
package com.lantelix.tv.hashtag;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.profile.MyVideosAdapter;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HastagFragment extends RootFragment {

    // Declarations
    View rootView;
    Context context;

    // Top Layout
    NestedScrollView scrollView;
    LinearLayout topLayout;
    RelativeLayout recyclerMainLayout;

    // Recycler Layout
    RecyclerView recyclerView;
    /**
     * Same list instance handed to the adapter; parseVideos clears and refills it in place.
     */
    ArrayList<HomePOJO> videos;
    MyVideosAdapter adapter;

    /**
     * Hashtag from the "tag" argument; it stays null when no arguments are set, and it is sent as
     * the request's hashtag.
     */
    String tag;
    TextView tagView,tagTitleView;

    ProgressBar progressBar;
    RelativeLayout noDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hashtag, container, false);

        context = getContext();

        // Sets the shared preferences in AppConstants only if no one has set them yet.
        if (AppConstants.sharedPrefs == null)
            AppConstants.sharedPrefs = AppHelper.getPreferences(getHostActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
        }

        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        tagView = rootView.findViewById(R.id.tag_txt_view);
        tagTitleView = rootView.findViewById(R.id.tag_title_txt);

        tagView.setText(tag);
        tagTitleView.setText(tag);

        recyclerView = rootView.findViewById(R.id.recylerview);
        scrollView = rootView.findViewById(R.id.scrollview);

        topLayout = rootView.findViewById(R.id.top_layout);
        recyclerMainLayout = rootView.findViewById(R.id.recylerview_main_layout);

        // Two one-shot layout listeners: the first waits for the header to be measured, then the
        // second grows the list container by that height. Each removes itself after its first
        // call, so the resize runs once.
        ViewTreeObserver viewTreeObserver = topLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int topHeight = topLayout.getMeasuredHeight();
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewTreeObserver fragmentsObserver = recyclerMainLayout.getViewTreeObserver();
                fragmentsObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerMainLayout.getLayoutParams();
                        int fragmentHeight = recyclerMainLayout.getMeasuredHeight();

                        // Example: a 300 px header and a 1200 px container give a new container
                        // height of 1500 px.
                        layoutParams.height = fragmentHeight + topHeight;

                        recyclerMainLayout.setLayoutParams(layoutParams);

                        recyclerMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so older versions skip this
        // toggle and keep the starting state set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // canScrollVertically(1) is false once the outer view is at its bottom; only
                    // then does the grid scroll on its own.
                    if (!scrollView.canScrollVertically(1)) {
                        recyclerView.setNestedScrollingEnabled(true);
                    } else {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            });
        }
        recyclerView = rootView.findViewById(R.id.recylerview);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        // The starting state matches the toggle: disabled on API 23+ until the outer view reaches
        // its bottom, and left enabled on older versions where no toggle runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(false);
        } else recyclerView.setNestedScrollingEnabled(true);

        videos = new ArrayList<>();

        // set the adapter
        adapter = new MyVideosAdapter(context, videos, new MyVideosAdapter.MyVideoClickListener() {
            @Override
            public void onItemClick(int pos, HomePOJO video, View v) {
                openVideo(pos);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress_bar);

        rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().onBackPressed();
            }
        });

        // Called after the adapter and progressBar are assigned, because both request callbacks
        // use them.
        loadHashtagVideos();

        return rootView;
    }

    /**
     * Shows the progress bar, posts the hashtag to the hashtag videos endpoint with auth, and
     * hides the bar again in either callback.
     */
    private void loadHashtagVideos() {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hashtag", tag);
            // JSONObject.put with a null value removes the key, so the body sent holds only
            // hashtag.
            jsonObject.put("lastKey", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppConstants.hashtagVideosUrl;
        // Failure shows the message as a toast; success passes the raw response string to
        // parseVideos.
        ApiRequester.postWithAuth(context, url, jsonObject, new ApiCallback() {
            @Override
            public void failure(String msg) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String msg) {
                progressBar.setVisibility(View.GONE);
                parseVideos(msg);
            }
        });
    }

    /**
     * Only the position and the "allow_profile" flag "y" go into the intent; no video data is
     * attached here.
     */
    private void openVideo(int pos) {
        Intent intent = new Intent(getHostActivity(), VideoPlayerActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("allow_profile", "y");
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Clears the cache on every detach, using the context kept from onCreateView.
        super.onDetach();

        // clear the cache
        AppHelper.clearCache(context);
    }

    /**
     * Expects a JSON object with a required "list" array and optional "users" and "sounds" objects
     * keyed by id. If "list" is missing or the JSON is malformed, the JSONException is caught: the
     * bar is hidden and the list stays cleared, but the adapter is not notified.
     */
    public void parseVideos(String response) {
        // Clearing first makes each response replace earlier results instead of adding to them.
        videos.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray causesArray = jsonObject.getJSONArray("list");
            JSONObject usersObject = jsonObject.optJSONObject("users");
            JSONObject soundsObject = jsonObject.optJSONObject("sounds");
            if (causesArray.length() > 0) {
                noDataLayout.setVisibility(View.GONE);
                for (int i = 0; i < causesArray.length(); i++) {
                    JSONObject videoObject = causesArray.optJSONObject(i);
                    // For a missing key, optString gives an empty string, optInt 0, optBoolean
                    // false and optJSONObject null.
                    HomePOJO pojo = new HomePOJO();
                    pojo.video_id = videoObject.optString("id");
                    pojo.video_url = videoObject.optString("videoUrl");
                    pojo.watermarkUrl = videoObject.optString("watermarkUrl");
                    pojo.ctaObject = videoObject.optJSONObject("cta");
                    pojo.thum = videoObject.optString("thumbUrl");
                    pojo.previewUrl = videoObject.optString("previewUrl");
                    pojo.video_description = videoObject.optString("description");
                    pojo.categoryId = videoObject.optInt("categoryId");
                    // fb_id starts as the video's userId and is replaced by the user record's own
                    // userId when that record exists.
                    pojo.fb_id = videoObject.optString("userId");
                    pojo.taggedUsers = videoObject.optJSONObject("taggedUsers");
                    pojo.categoryId = videoObject.optInt("categoryId");
                    pojo.sound_id = videoObject.optString("soundId");
                    pojo.views = videoObject.optString("viewCount");
                    pojo.like_count = videoObject.optString("likeCount");
                    pojo.share_count = videoObject.optString("shareCount");
                    pojo.hls = videoObject.optBoolean("hls");
                    pojo.video_comment_count = videoObject.optString("commentCount");
                    pojo.video_comment_count = "null";
                    pojo.privacyMode = videoObject.optInt("privacyMode");
                    pojo.reaction = videoObject.optInt("reaction");
                    pojo.reactionUrl = videoObject.optString("reactionUrl");
                    pojo.reactionCount = videoObject.optInt("reactionCount");
                    pojo.created_date = videoObject.optString("createdAt");
                    pojo.originalVideoId = videoObject.optString("originalVideoId");
                    pojo.liked = videoObject.optBoolean("liked");

                    // Joins the video with its uploader: for a userId of "u1", the profile fields
                    // come from users["u1"] when that entry is a JSON object, and otherwise keep
                    // their defaults.
                    if (videoObject.optString("userId") != null && !videoObject.optString("userId").isEmpty()) {
                        if (usersObject != null) {
                            if (usersObject.optJSONObject(videoObject.getString("userId")) != null) {
                                JSONObject usersObjectChild = usersObject.getJSONObject(videoObject.getString("userId"));
                                if (usersObjectChild != null) {
                                    pojo.username = usersObjectChild.optString("username");
                                    pojo.profile_pic = usersObjectChild.optString("profilePic");
                                    pojo.first_name = usersObjectChild.optString("firstName");
                                    pojo.last_name = usersObjectChild.optString("lastName");
                                    pojo.bio = usersObjectChild.optString("bio");
                                    // A user record without userId sets fb_id to an empty string.
                                    pojo.fb_id = usersObjectChild.optString("userId");
                                    pojo.totalVideoCount = usersObjectChild.optInt("totalVideoCount");
                                    pojo.followerCount = usersObjectChild.optInt("followerCount");
                                    pojo.followingCount = usersObjectChild.optInt("followingCount");
                                    pojo.videoLikeCount = usersObjectChild.optInt("videoLikeCount");
                                    pojo.famous = usersObjectChild.optBoolean("famous");
                                    pojo.followed = usersObjectChild.optBoolean("followed");

                                    // jsocialUrl becomes the object's JSON text when socialUrls is
                                    // a non-empty object and an empty string when the key is
                                    // absent; it is left unset when the key exists but is empty or
                                    // not an object.
                                    if (usersObjectChild.has("socialUrls")) {
                                        JSONObject socialObject = usersObjectChild.optJSONObject("socialUrls");
                                        if (socialObject != null && !socialObject.toString().equals("{}")) {
                                            pojo.jsocialUrl = socialObject.toString();
                                        }
                                    } else pojo.jsocialUrl = "";
                                }
                            }
                        }
                    }

                    // Same join for the sound: soundId selects an entry in sounds, whose name, id
                    // and thumbUrl replace the sound fields.
                    if (videoObject.optString("soundId") != null && !videoObject.optString("soundId").isEmpty()) {
                        if (soundsObject != null) {
                            if (soundsObject.optJSONObject(videoObject.getString("soundId")) != null) {
                                JSONObject soundsObjectChild = soundsObject.getJSONObject(videoObject.getString("soundId"));
                                if (soundsObjectChild != null) {
                                    pojo.sound_name = soundsObjectChild.optString("name");
                                    pojo.sound_id = soundsObjectChild.optString("id");
                                    pojo.sound_pic = soundsObjectChild.optString("thumbUrl");
                                }
                            }
                        }
                    }
                    videos.add(pojo);
                }
                // One full refresh after the whole list is built, since the adapter's list was
                // cleared and refilled in place.
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } else {
                // An empty list hides the bar and toasts the server's msg, which is an empty toast
                // when msg is absent; the no-data layout is not changed here.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "" + jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
