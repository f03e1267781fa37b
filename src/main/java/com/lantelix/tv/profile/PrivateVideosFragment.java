/*
 * Shows a user's private videos in a three-column grid and pages in more from the server as the
 * user scrolls. loadVideos posts the user id with the lastKey cursor, and parseVideos turns each
 * JSON reply into HomePOJO items. It joins each item with the reply's users and sounds maps and
 * appends the items to the videos list the adapter draws. A null entry at the end of that list is
 * the loading footer, and the loading flag stops the scroll listener from asking for a second page
 * while one is pending. Opening a video hands the whole list to the player, and a player result
 * marked "updated" rebuilds the list from the local database.
 */
package com.lantelix.tv.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.AccountSettingActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.home.HomePOJO;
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

public class PrivateVideosFragment extends Fragment {

    private Context context;
    private View rootView;
    private RelativeLayout noDataLayout;
    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime, used to ignore taps less
     * than 1000 ms apart.
     */
    private long lastClickTime = 0;
    private IOSDialog loadingDialog;
    public RecyclerView recyclerView;
    /**
     * List shared with the adapter; besides videos it may hold a draft tile and a trailing null
     * used as the loading footer.
     */
    ArrayList<HomePOJO> videos = new ArrayList<>();
    private PrivateVideosAdapter adapter;
    /**
     * Paging cursor sent with each request and replaced from each reply; once a reply leaves it
     * empty, neither loadVideos nor the scroll listener asks for more pages until onResume clears
     * it for a full reload.
     */
    private String lastKey = "";
    String userId;
    /**
     * True from the moment the scroll listener asks for a page until the reply is handled, so a
     * fast scroll triggers only one request.
     */
    private boolean loading = false;
    private ChatDatabase videoDatabase;
    private TextView emptyText;
    /**
     * Parent profile screen, set in onCreateView only when userId is the signed-in user's id; its
     * privateVideosLoaded flag makes the next reply replace the list.
     */
    private MyProfileFragment profileFragment;

    /**
     * Appends a null item as the loading footer; the contains(null) check keeps it to one footer,
     * nothing happens before the adapter exists, and any exception is swallowed.
     */
    private void showLoadingFooter() {
        try {
            if (!videos.contains(null) && adapter!=null) {
                videos.add(null);
                adapter.notifyItemInserted(videos.size() - 1);
            }
        } catch (Exception e) {
        }
    }

    private void updateEmptyMessage() {
        if (userId != null) {
            // The plain hint is used when the signed-in user's email is verified, when this is
            // another user's profile, or when userId is empty; only an unverified owner gets the
            // account-linking text.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.emailVerifiedKey, false) || !userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, "")) || userId.equalsIgnoreCase("")) {
                emptyText.setText("Maybe go back and try\nsomething else?");
            } else {
                final String text = "Can't find your data? \nLink your old account here";
                SpannableString ss = new SpannableString(text);
                // Characters 45 to 49, the word "here" at the end of the 49-character text, open
                // AccountSettingActivity with both verification flags as extras, and the next span
                // tints the same range blue.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                            intent.putExtra("emailverified", AppConstants.sharedPrefs.getBoolean(AppConstants.emailVerifiedKey, false));
                            intent.putExtra("mobileverified", AppConstants.sharedPrefs.getBoolean(AppConstants.mobileVerifiedKey, false));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 45, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.com_facebook_blue)), 45, text.length(), 0);
                emptyText.setText(ss);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                emptyText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    private void addScrollListener() {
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
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // A page is requested when the last fully visible item is within 8 of the
                        // list end, e.g. with 30 items once position 22 is fully visible, and only
                        // while lastKey still names a next page.
                        if (!loading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() >= videos.size() - 8) {
                            if (!lastKey.isEmpty()) {
                                loadVideos(userId, false);
                                // Cleared again in the failure callback and at the end of
                                // parseVideos.
                                loading = true;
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
     * Relies on the footer being the last element: with 5 items and the footer at index 4, index 4
     * is removed and position 4 is reported as removed.
     */
    private void removeLoadingFooter() {
        if (videos.contains(null) && adapter!=null) {
            videos.remove(videos.size() - 1);
            int position = videos.size();
            adapter.notifyItemRemoved(position);
        }
    }


    /**
     * Opens the player at the given adapter position, handing the whole current list over through
     * AppHelper.setHomeVideos rather than in the intent.
     */
    private void openVideo(final int position) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            final Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            loadingDialog.show();
            Handler handler = new Handler();
            // The hand-off runs 100 ms later through a Handler on the calling thread, after the
            // loading dialog is shown; the dialog is dismissed just before the player starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The videos table is recreated and emptied before the list is handed
                        // over.
                        videoDatabase.recreateVideosTable();
                        videoDatabase.clearVideos();
                        AppHelper.setHomeVideos(videos);
                        intent.putExtra("isFrom", "private");
                        intent.putExtra("position", position);
                        intent.putExtra("allow_profile", "y");
                        intent.putExtra("sources", "PrivateVideoFragment");
                        loadingDialog.dismiss();
                        // Request code 12; onActivityResult handles the reply without checking the
                        // code.
                        startActivityForResult(intent, 12);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }

    public PrivateVideosFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the profile owner's id, which names the account in each request and decides
     * own-profile behaviour: parent lookup, list margin and empty-state message.
     */
    @SuppressLint("ValidFragment")
    public PrivateVideosFragment(String userId) {
        this.userId = userId;
    }

    /**
     * Posts one page request, to the new or the old URL as the new-API preference says. It runs
     * only when userId is non-empty, and needs either a first load (includeDrafts) or a lastKey
     * to continue from.
     */
    public void loadVideos(String userId, final boolean includeDrafts) {
        try {
            if (!userId.isEmpty() && (includeDrafts || !lastKey.isEmpty())) {
                showLoadingFooter();
                JSONObject object = new JSONObject();
                object.put("userId", userId);
                object.put("lastKey", lastKey);
                // The new-API preference picks the endpoint; both get the same body of userId and
                // lastKey.
                ApiRequester.postWithAuth(context, AppConstants.sharedPrefs.getBoolean(AppConstants.useNewVideosApi, false) ? AppConstants.newPrivateVideosUrl : AppConstants.privateVideosUrl, object, new ApiCallback() {
                    @Override
                    public void failure(String reason) {
                        loading = false;
                        removeLoadingFooter();
                        // On failure the footer is removed and the no-data layout shows only when
                        // nothing is listed.
                        if (videos.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void success(String response) {
                        // When the parent has flagged its private videos as reloaded, the flag is
                        // cleared and the old list dropped, so this reply replaces the list
                        // instead of extending it.
                        if (profileFragment != null && profileFragment.privateVideosLoaded) {
                            profileFragment.privateVideosLoaded = false;
                            videos.clear();
                        }
                        parseVideos(response, includeDrafts);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one page reply into HomePOJO items appended to videos, then tells the adapter what
     * changed; the reply must carry a "list" array, while "users" and "sounds" are optional maps
     * keyed by user id and sound id, and a JSONException clears loading and shows the no-data
     * layout.
     */
    public void parseVideos(String response, boolean includeDrafts) {
        try {
            int oldSize = videos.size();
            ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // On the signed-in user's own profile the list gets a 120-pixel bottom margin, on
            // other profiles none.
            if (userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, ""))) {
                layoutParams.bottomMargin = 120;
            } else {
                layoutParams.bottomMargin = 0;
            }
            if (recyclerView != null)
                recyclerView.setLayoutParams(layoutParams);
            JSONObject mainObject = new JSONObject(response);
            JSONArray mainArray = mainObject.getJSONArray("list");
            JSONObject userObject = mainObject.optJSONObject("users");
            JSONObject soundObject = mainObject.optJSONObject("sounds");

            // optString yields an empty string when the reply has no lastKey, which ends paging.
            lastKey = mainObject.optString("lastKey");
            removeLoadingFooter();
            // Read again after the footer is removed, so the inserted range starts right after the
            // last real item.
            oldSize = videos.size();
            ArrayList<DraftItem> draftItems = new ArrayList<>();
            // When drafts are included, one draft tile showing the first draft's thumbnail stands
            // for all of the signed-in user's drafts, and the full draft list goes to the adapter
            // through setDrafts.
            if (includeDrafts) {
                if (videoDatabase != null) {
                    videoDatabase.recreateDraftsTable();
                    draftItems = videoDatabase.getDrafts(AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, ""));
                }
                if (draftItems.size() > 0) {
                    HomePOJO homePOJO = new HomePOJO();
                    homePOJO.type = "draft";
                    homePOJO.thum = draftItems.get(0).getThumbName();
                    videos.add(homePOJO);
                    noDataLayout.setVisibility(View.GONE);
                }
            }
            if (mainArray.length() > 0) {
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mainJSONObject = mainArray.optJSONObject(i);
                    // The type is written into the JSON so that model.type, read from the same
                    // object below, comes out as "video".
                    mainJSONObject.put("type", "video");
                    HomePOJO model = new HomePOJO();
                    model.privacyMode = mainJSONObject.optInt("privacyMode");
                    model.reaction = mainJSONObject.optInt("reaction");
                    model.reactionUrl = mainJSONObject.optString("reactionUrl");
                    model.reactionCount = mainJSONObject.optInt("reactionCount");
                    model.views = mainJSONObject.optString("viewCount");
                    model.like_count = mainJSONObject.optString("likeCount");
                    model.share_count = mainJSONObject.optString("shareCount");
                    model.video_comment_count = mainJSONObject.optString("commentCount");
                    model.video_id = mainJSONObject.optString("id");
                    model.taggedUsers = mainJSONObject.optJSONObject("taggedUsers");
                    model.liked = mainJSONObject.optBoolean("liked");
                    model.video_url = mainJSONObject.optString("videoUrl");
                    model.watermarkUrl = mainJSONObject.optString("watermarkUrl");
                    model.ctaObject = mainJSONObject.optJSONObject("cta");
                    model.hls = mainJSONObject.optBoolean("hls");
                    model.video_description = mainJSONObject.optString("description");
                    model.thum = mainJSONObject.optString("thumbUrl");
                    model.created_date = mainJSONObject.optString("createdAt");
                    model.sound_id = mainJSONObject.optString("soundId");
                    model.fb_id = mainJSONObject.optString("userId");
                    model.type = mainJSONObject.optString("type");
                    model.categoryId = mainJSONObject.optInt("categoryId");
                    model.originalVideoId = mainJSONObject.optString("originalVideoId");

                    // Each key of tagsTopicId becomes a tag name and its string value the tag id,
                    // in the JSON object's key order.
                    if (mainJSONObject.has("tagsTopicId")) {

                        JSONObject topicsLocation = mainJSONObject.getJSONObject("tagsTopicId");
                        Iterator<?> keys = topicsLocation.keys();
                        List<HashTagItem> topicIdModelList = new ArrayList<>();
                        while (keys.hasNext()) {
                            HashTagItem modelTopicLocation = new HashTagItem();
                            String key = (String) keys.next();
                            String value = topicsLocation.optString(key);
                            modelTopicLocation.setName(key);
                            modelTopicLocation.setId(value);
                            topicIdModelList.add(modelTopicLocation);
                        }
                        model.setTopicIdModelList(topicIdModelList);
                    }

                    // Author fields are filled only when the users map has an entry for this
                    // video's userId, and fb_id is then taken from that entry.
                    if (mainJSONObject.optString("userId") != null && !mainJSONObject.optString("userId").isEmpty() && userObject != null && userObject.optJSONObject(mainJSONObject.getString("userId")) != null) {
                        JSONObject userObject2 = userObject.getJSONObject(mainJSONObject.getString("userId"));
                        if (userObject2 != null) {
                            model.username = userObject2.optString("username");
                            model.profile_pic = userObject2.optString("profilePic");
                            model.first_name = userObject2.optString("firstName");
                            model.last_name = userObject2.optString("lastName");
                            model.bio = userObject2.optString("bio");
                            model.fb_id = userObject2.optString("userId");
                            model.totalVideoCount = userObject2.optInt("totalVideoCount");
                            model.followerCount = userObject2.optInt("followerCount");
                            model.followingCount = userObject2.optInt("followingCount");
                            model.videoLikeCount = userObject2.optInt("videoLikeCount");
                            model.famous = userObject2.optBoolean("famous");
                            model.badge = userObject2.optString("badge");
                            model.followed = userObject2.optBoolean("followed");
                            // jsocialUrl holds the socialUrls object as a JSON string only when it
                            // is non-empty; an absent key sets it to the empty string and an empty
                            // object leaves it unset.
                            if (userObject2.has("socialUrls")) {
                                JSONObject socialUrlsObject = userObject2.optJSONObject("socialUrls");
                                if (socialUrlsObject != null && !socialUrlsObject.toString().equals("{}")) {
                                    model.jsocialUrl = socialUrlsObject.toString();
                                }
                            }else{
                                model.jsocialUrl = "";
                            }
                        }
                    }
                    // Sound name, id and thumbnail come from the sounds map entry for soundId;
                    // without an entry, sound_id keeps the video's own soundId.
                    if (mainJSONObject.optString("soundId") != null && !mainJSONObject.optString("soundId").isEmpty() && soundObject != null && soundObject.optJSONObject(mainJSONObject.getString("soundId")) != null) {
                        JSONObject soundObject2 = soundObject.getJSONObject(mainJSONObject.getString("soundId"));
                        if (soundObject2 != null) {
                            model.sound_name = soundObject2.optString("name");
                            model.sound_id = soundObject2.optString("id");
                            model.sound_pic = soundObject2.optString("thumbUrl");
                        }

                    }
                    videos.add(model);
                }
            }
            if (videos.size() == 0) {
                if (noDataLayout != null) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (noDataLayout != null) {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
            adapter.setVideos(videos);
            adapter.setDrafts(draftItems);


            if (adapter != null) {
                // A list that was empty before this page gets a full refresh; otherwise only the
                // new range is announced, e.g. 10 items before and 16 after gives
                // notifyItemRangeInserted(10, 6).
                if (oldSize == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(oldSize, videos.size() - oldSize);
                }
            }

            loading = false;
        } catch (JSONException e) {
            loading = false;
            noDataLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Handles any result from the player and acts only when the result intent is present and the
     * adapter exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (this.adapter != null && data != null) {
                boolean isDelete = false;
                if (data.hasExtra("updated")) {
                    isDelete = data.getBooleanExtra("updated", false);
                }

                // When the player reports "updated", the list is rebuilt from the videos stored in
                // the local database, keeping only items whose privacyMode is 0, and bound to a
                // new adapter with the same click handling.
                if (isDelete) {
                    videos.clear();
                    ArrayList<HomePOJO> tempVideos = videoDatabase.getVideos(false);
                    for (int i = 0; i < tempVideos.size(); i++) {
                        if (tempVideos.get(i).privacyMode == 0) {
                            videos.add(tempVideos.get(i));
                        }
                    }

                    if (videos.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter = new PrivateVideosAdapter(context, videos, new PrivateVideosAdapter.OnVideoClickListener() {
                        @Override
                        public void onItemClick(int index, HomePOJO videobase, View view) {
                            openVideo(index);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    profileFragment.userVideosLoaded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the grid and its adapter around a fresh videos list, sets up the empty-state views,
     * attaches paging and starts the first load with drafts included.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment

            rootView = inflater.inflate(R.layout.fragment_private_video, container, false);
            context = getContext();
            loadingDialog = new IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
            videoDatabase = new ChatDatabase(context);
            videoDatabase.recreateVideosTable();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recylerview);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items of view type 1 span the full row of three columns; every other type
                    // takes one cell.
                    return adapter.getItemViewType(position) == 1 ? 3 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            videos = new ArrayList<>();
            adapter = new PrivateVideosAdapter(context, videos, new PrivateVideosAdapter.OnVideoClickListener() {
                @Override
                public void onItemClick(int index, HomePOJO videobase, View view) {
                    openVideo(index);
                }
            });
            recyclerView.setAdapter(adapter);
            emptyText = (TextView) rootView.findViewById(R.id.tv_txt);
            // updateEmptyMessage needs only emptyText, so it can run before noDataLayout is looked
            // up.
            updateEmptyMessage();
            noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);

            addScrollListener();
            loadVideos(userId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // If setup fails, the partly built view is returned and the parent lookup below is
            // skipped.
            return rootView;
        }

        try {
            // The parent is looked up only on the signed-in user's own profile, so for other users
            // profileFragment stays null.
            if (userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, ""))) {
                profileFragment = (MyProfileFragment) getParentFragment();
            }
        } catch (Exception ex) {

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A full reload runs when nothing is listed yet or the parent has flagged its private
            // videos for reload; lastKey is cleared so the request starts from the first page and
            // drafts are included again.
            if (videos.size() == 0 || profileFragment.privateVideosLoaded) {
                lastKey = "";
                loadVideos(userId, true);
            } else {
                ArrayList<DraftItem> draftItems = new ArrayList<>();
                if (videoDatabase != null) {
                    videoDatabase.recreateDraftsTable();
                    draftItems = videoDatabase.getDrafts(AppConstants.sharedPrefs.getString(AppConstants.userIdPrefKey, ""));
                }
                // Otherwise only the draft tile is kept in step: if the drafts table is now empty
                // and index 0 holds a draft item, that tile is dropped.
                if (draftItems.size() == 0 && videos.size() > 0 && videos.get(0).type != null && videos.get(0).type.equalsIgnoreCase("draft")) {
                    videos.remove(0);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            updateEmptyMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (videos.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
