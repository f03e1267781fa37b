/*
 * Shows one user's videos in a three-column grid inside a profile screen and pages through them
 * with a server cursor. The first page comes from the user-details endpoint: fetchMyVideos for the
 * signed-in user's own profile, fetchUserDetails for anyone else. Both also pass the profile JSON
 * to the parent fragment. Later pages come from fetchUserVideos when scrolling nears the end.
 * Every response goes through parseVideos, which appends HomePOJO items and copies them into the
 * static UserProfileFragment.homeVideos cache. A tap hands the whole list to VideoPlayerActivity,
 * and onActivityResult rebuilds the grid from the local video table when the player reports a
 * change.
 */
package com.lantelix.tv.profile.userVideos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.lantelix.tv.profile.MyProfileFragment;
import com.lantelix.tv.profile.MyVideosAdapter;
import com.lantelix.tv.profile.UserProfileFragment;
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
 * Must be attached to a parent fragment through onCreateView before any fetch method is called,
 * because the fetches use the context, recyclerView and noDataLayout fields that onCreateView
 * sets.
 */
public class UserVideoFragment extends Fragment {

    View rootView;

    Context context;
    public RecyclerView recyclerView;
    MyVideosAdapter adapter;
    private TextView emptyText;
    /**
     * Backing list shared with the current adapter. It may end with one null entry that acts as
     * the loading row. resetVideoList and onActivityResult replace or clear it, so never keep a
     * reference to it.
     */
    ArrayList<HomePOJO> videos = new ArrayList<>();
    private RelativeLayout noDataLayout;
    private IOSDialog loadingDialog;
    /**
     * Local video table. It is recreated on view creation and emptied before the player opens;
     * onActivityResult reads it back afterwards.
     */
    private ChatDatabase videoStore;
    /**
     * Paging cursor returned by the server. An empty string means either that nothing has been
     * loaded yet or that there are no further pages, and fetchUserVideos does nothing while it is
     * empty.
     */
    private String lastKey = "";
    /**
     * True while a page request is in flight. It keeps the scroll listener and onResume from
     * starting a second request, and is cleared by parseVideos and by the failure callbacks.
     */
    boolean loading = false;
    /**
     * Set while a fetchUserVideos request is outstanding and cleared when it returns, whether it
     * succeeded or failed.
     */
    Boolean fetching = false;
    /**
     * Elapsed-realtime stamp of the last accepted tap, used by openVideoPlayer to drop repeated
     * taps.
     */
    private long lastClickTime = 0;
    String userId;
    /**
     * Assigned only in onCreateView, by casting the parent fragment. It stays null when the parent
     * is another type, because the ClassCastException is swallowed.
     */
    private UserProfileFragment userProfileFragment;
    /**
     * Assigned only when userId equals the stored signed-in user id and the parent casts to
     * MyProfileFragment; otherwise it stays null.
     */
    private MyProfileFragment myProfileFragment;
    private boolean isMyProfile;

    public UserVideoFragment() {
        // Required empty public constructor
    }

    /**
     * The values live only in fields, not in the arguments Bundle. A fragment the system recreates
     * through the empty constructor therefore starts with userId null and isMyProfile false.
     */
    @SuppressLint("ValidFragment")
    public UserVideoFragment(String userId, Boolean isMyProfile) {
        this.userId = userId;
        this.isMyProfile = isMyProfile;
    }


    /**
     * Appends a null entry, which the adapter is left to draw as the loading row. The
     * contains(null) check means the list holds at most one placeholder, even if several loads
     * start back to back. Any exception is ignored.
     */
    private void addLoadingItem() {
        try {
            if (!videos.contains(null) && adapter != null) {
                videos.add(null);
                adapter.notifyItemInserted(videos.size() - 1);
            }
        } catch (Exception e) {
            // do nothing
        }

    }

    /**
     * Fills the empty-state text. The signed-in user viewing their own profile without a verified
     * email gets a tappable prompt to link an old account; everyone else gets a plain hint.
     * Nothing changes when userId is null.
     */
    private void updateLinkSection() {
        try {
            if (userId != null) {
                // All three conditions must hold: the email is not verified, userId matches the
                // stored user id ignoring case, and userId is not empty. The last check stops an
                // empty stored id from matching an empty userId.
                if (!AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_EMAIL_VERIFIED, false) && userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID, "")) && !userId.equalsIgnoreCase("")) {
                    Log.d("taggg", "inside link section");
                    String myTxt = "Can't find your data? \nLink your old account here";
                    SpannableString string = new SpannableString(myTxt);
                    // Offsets 45 to 49 cover the final word "here" of the 49-character message:
                    // "Can't find your data? " plus the newline takes 23 characters, and "Link
                    // your old account " brings the count to 45. Changing the text means
                    // recounting these offsets.
                    string.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            try {
                                Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                                // Both verification flags are read again at tap time, so the
                                // settings screen sees their current values rather than those from
                                // when the text was built.
                                intent.putExtra("emailverified", AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_EMAIL_VERIFIED, false));
                                intent.putExtra("mobileverified", AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_MOBILE_VERIFIED, false));
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 45, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Colours the same 45 to 49 range as the click span, so only the clickable
                    // word looks like a link.
                    string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.com_facebook_blue)), 45, 49, 0);
                    emptyText.setText(string);
                    // Without LinkMovementMethod the TextView would not route touches to the
                    // ClickableSpan, and tapping the word would do nothing.
                    emptyText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    Log.d("taggg", "outside link section");
                    emptyText.setText("Maybe go back and try\nsomething else?");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the next-page load once the user scrolls close to the end of the list. A page is only
     * requested when no load is running and the cursor is non-empty.
     */
    private void addPaginationListener() {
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
                        // The cast works because GridLayoutManager extends LinearLayoutManager. A
                        // different layout manager would throw here, and the exception would be
                        // caught and printed on every scroll.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (!loading) {
                            // Triggers within the last four items. With 30 entries, any completely
                            // visible position of 26 or more starts a load; with fewer than four
                            // entries, any scroll does.
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() >= videos.size() - 4) {
                                if (!lastKey.isEmpty()) {
                                    addLoadingItem();
                                    Log.d("data", lastKey);
                                    // loading is set only after the call returns, so a failure
                                    // callback that runs synchronously could be overwritten back
                                    // to true. The flag blocks further scroll-triggered loads
                                    // until parseVideos or a failure callback clears it.
                                    fetchUserVideos(userId);
                                    // do pagination.. i.e. fetch new data
                                    loading = true;
                                }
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
     * Removes the last element on the condition that some null exists, relying on addLoadingItem
     * having appended the placeholder at the end. It then notifies removal at the old last index,
     * which equals the new size.
     */
    private void removeLoadingItem() {
        if (videos.contains(null) && adapter != null) {
            videos.remove(videos.size() - 1);
            int scrollPosition = videos.size();
            adapter.notifyItemRemoved(scrollPosition);
        }
    }


    /**
     * Starts a fresh page sequence. It builds a new list and a new adapter instead of clearing the
     * old ones, so any loading placeholder disappears with them and positions restart at zero. It
     * needs the views from onCreateView; before that, the exception is caught and printed.
     */
    public void resetVideoList() {
        try {
            lastKey = "";
            videos = new ArrayList<HomePOJO>();
            adapter = new MyVideosAdapter(context, videos, new MyVideosAdapter.MyVideoClickListener() {
                @Override
                public void onItemClick(int position, final HomePOJO model, View v) {
                    openVideoPlayer(position);
                }
            });
            recyclerView.setAdapter(adapter);
            noDataLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }

    /**
     * fetchMyVideos uses this after a successful load to pin userId to the stored signed-in id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Requests the page after lastKey for the given user. Nothing is sent when either the id or
     * the cursor is empty. A null id throws, and that exception is not a JSONException, so it is
     * not caught here.
     */
    public void fetchUserVideos(String userId) {
        try {
            if (!userId.isEmpty() && !lastKey.isEmpty()) {
                fetching = true;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("lastKey", lastKey);

                // The V2 preference picks between two endpoint constants; the request body is the
                // same for both.
                boolean useV2 = AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_USE_V2_API, false);

                ApiRequester.postWithAuth(context, useV2 ? AppConstants.USER_VIDEOS_URL_V2 : AppConstants.USER_VIDEOS_URL, jsonObject, new ApiCallback() {
                    @Override
                    public void failure(String data) {
                        // On failure the placeholder goes and loading is cleared so a later scroll
                        // can retry. The cursor is kept, so the same page is requested again.
                        removeLoadingItem();
                        loading = false;
                        try {
                            fetching = false;

                            // The empty state shows only when nothing at all has loaded; a failed
                            // later page leaves the existing grid visible.
                            if (videos.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void success(String data) {
                        try {
                            fetching = false;
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray videoArray = jsonObject.optJSONArray("list");
                            JSONObject users = jsonObject.optJSONObject("users");
                            JSONObject sounds = jsonObject.optJSONObject("sounds");
                            // Here the page keys sit at the top level of the response, unlike the
                            // details endpoint, which nests them under "data". A missing lastKey
                            // becomes an empty string, which ends paging.
                            lastKey = jsonObject.optString("lastKey");
                            parseVideos(videoArray, lastKey, users, sounds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads another user's profile and first page in one request, sending "details": true, and
     * passes the profile JSON and follow state to the parent UserProfileFragment when there is
     * one. Callers set loading before calling, and parseVideos or the failure callback clears it.
     */
    public void fetchUserDetails(String userId) {
        try {
            if (!TextUtils.isEmpty(userId)) {
                // The placeholder is added to whatever list is current; on success, resetVideoList
                // discards it together with that list.
                addLoadingItem();
                JSONObject userObject = new JSONObject();
                try {
                    userObject.put("userId", userId);
                    userObject.put("details", true);

                    boolean useV2 = AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_USE_V2_API, false);

                    ApiRequester.postWithAuth(context, useV2 ? AppConstants.USER_DETAILS_URL_V2 : AppConstants.USER_DETAILS_URL, userObject, new ApiCallback() {
                        @Override
                        public void failure(String data) {
                            removeLoadingItem();
                            loading = false;
                            if (videos.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(String data) {
                            try {
                                // Resetting before parsing makes a details load replace the grid
                                // instead of appending to it, which matters when onResume reloads
                                // an already filled fragment.
                                resetVideoList();
                                JSONObject jsonObject = new JSONObject(data);
                                // getJSONObject and getJSONArray throw when "data" or "list" is
                                // missing. That skips parsing and leaves the freshly reset list
                                // empty, with loading still set.
                                JSONObject userDetailsObject = jsonObject.getJSONObject("data");
                                JSONArray videoArray = userDetailsObject.getJSONArray("list");
                                JSONObject users = userDetailsObject.optJSONObject("users");
                                JSONObject sounds = userDetailsObject.optJSONObject("sounds");
                                JSONObject userIdJsonObject = jsonObject.optJSONObject("userDetails");
                                lastKey = userDetailsObject.optString("lastKey");
                                // The profile header comes from top-level "userDetails" and
                                // "followed"; the videos come from inside "data".
                                if (userProfileFragment != null) {
                                    boolean followed = jsonObject.optBoolean("followed");
                                    userProfileFragment.updateProfileFromJson(userIdJsonObject, followed);
                                }
                                parseVideos(videoArray, lastKey, users, sounds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same details request as fetchUserDetails, but only for the signed-in user's own profile,
     * which is checked by comparing userId with the stored id. The profile is bound to
     * MyProfileFragment when present, otherwise to UserProfileFragment.
     */
    public void fetchMyVideos(boolean isPublic) {
        try {
            // A null userId throws here, and the outer catch ends the call with no request and no
            // log.
            if (userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID, ""))) {
                addLoadingItem();
                JSONObject userObject = new JSONObject();
                // Even after the match, nothing is sent while the stored id is empty, though the
                // loading placeholder has already been added.
                if (!AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID, "").isEmpty()) {
                    try {
                        userObject.put("details",true);
                        userObject.put("userId", userId);

                        boolean useV2 = AppConstants.sharedPrefs.getBoolean(AppConstants.KEY_USE_V2_API, false);

                        ApiRequester.postWithAuth(context, useV2 ? AppConstants.USER_DETAILS_URL_V2 : AppConstants.USER_DETAILS_URL, userObject, new ApiCallback() {
                            @Override
                            public void failure(String data) {
                                removeLoadingItem();
                                loading = false;
                                if (videos.size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void success(String data) {
                                try {
                                    // The grid is reset even when isPublic is false, so such a
                                    // call leaves it empty apart from the profile binding.
                                    resetVideoList();
                                    JSONObject jsonObject = new JSONObject(data);
                                    JSONObject userDetailsObject = jsonObject.getJSONObject("data");
                                    JSONArray videoArray = userDetailsObject.getJSONArray("list");
                                    JSONObject users = userDetailsObject.optJSONObject("users");
                                    JSONObject sounds = userDetailsObject.optJSONObject("sounds");
                                    JSONObject userIdJsonObject = jsonObject.optJSONObject("userDetails");
                                    // The cursor, the userId normalisation and the parsing happen
                                    // only for isPublic. Every call shown passes true.
                                    if (isPublic){
                                        lastKey = userDetailsObject.optString("lastKey");
                                        setUserId(AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID, ""));
                                        parseVideos(videoArray, lastKey, users,sounds);
                                    }
                                    // MyProfileFragment takes only the profile JSON; the follow
                                    // flag matters only for the UserProfileFragment branch.
                                    if (myProfileFragment != null){
                                        myProfileFragment.bindProfile(userIdJsonObject);
                                    } else if (userProfileFragment != null){
                                        boolean followed = jsonObject.optBoolean("followed");
                                        userProfileFragment.updateProfileFromJson(userIdJsonObject,  followed);
                                    }
                                    // Cleared here as well as in parseVideos, so it is also
                                    // released when isPublic skips parsing.
                                    loading = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            // do nothing
        }

    }

    /**
     * Handles the result from VideoPlayerActivity, although requestCode is not checked, so any
     * result that carries an "updated" extra is handled the same way. A true "updated" rebuilds
     * the grid from the local table; anything else just redraws the current adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A result without data is ignored entirely, including the plain redraw.
            if (adapter != null && data != null) {
                boolean updated = false;
                if (data.hasExtra("updated")) {
                    updated = data.getBooleanExtra("updated", false);
                }
                if (updated) {
                    videos.clear();
                    // Drops the player's static cache along with the list, so the next launch does
                    // not see stale items.
                    VideoPlayerActivity.cachedVideos = new ArrayList<>();
                    ArrayList<HomePOJO> videoViews = videoStore.getVideos(false);
                    for (int i = 0; i < videoViews.size() ; i++){
                        // Only videos whose privacyMode is non-zero are kept. For example, stored
                        // modes 0, 1 and 2 leave two entries.
                        if (videoViews.get(i).privacyMode != 0){
                            videos.add(videoViews.get(i));
                        }
                    }
                    if (videos.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built for the rebuilt list, as in resetVideoList, instead
                    // of notifying the old one.
                    adapter = new MyVideosAdapter(context, videos, new MyVideosAdapter.MyVideoClickListener() {
                        @Override
                        public void onItemClick(int position, HomePOJO model, View v) {
                            openVideoPlayer(position);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // If myProfileFragment is null this throws after the grid has been rebuilt;
                    // the catch below only prints it.
                    myProfileFragment.privateVideosLoaded = true;
                }else {
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grid and the loading dialog, recreates the local video table, and clears the
     * shared static cache. It then resolves the parent fragment and starts the first load for
     * either the own or another profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_user_video, container, false);
            context = getContext();

            loadingDialog = new IOSDialog.Builder(context).setCancelable(false).setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();
            videoStore = new ChatDatabase(context);
            // Recreating the table on every view creation starts each instance with an empty local
            // store.
            videoStore.recreateVideosTable();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recylerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // If the adapter throws, for example on a position it cannot resolve, the
                    // lookup returns 0 instead of crashing layout.
                    int spanCount = 0;
                    try {
                        // view type 1 takes the whole row, every other item one column
                        spanCount = adapter.getItemViewType(position) == 1 ? 3 : 1;
                    } catch (Exception e){
                        System.out.print("Crashed=========>"+e);
                    }

                    return spanCount;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // A fixed size lets RecyclerView skip re-measuring itself when items are inserted or
            // removed during paging.
            recyclerView.setHasFixedSize(true);
            emptyText = (TextView) rootView.findViewById(R.id.tv_txt);
            updateLinkSection();
            // creating adapter class
            videos = new ArrayList<HomePOJO>();

            // The static cache and cursor are shared with UserProfileFragment, so clearing them
            // here stops items from a previously shown profile from leaking into this one.
            UserProfileFragment.homeVideos.clear();
            UserProfileFragment.lastGroupId = "";

            adapter = new MyVideosAdapter(context, videos, new MyVideosAdapter.MyVideoClickListener() {
                @Override
                public void onItemClick(int position, final HomePOJO model, View v) {
                    openVideoPlayer(position);
                }
            });
            recyclerView.setAdapter(adapter);
            noDataLayout = rootView.findViewById(R.id.no_data_layout);
            addPaginationListener();
            try {
                // Works for either parent type only if the cast succeeds; the empty catch makes a
                // failed cast leave the field null.
                userProfileFragment = (UserProfileFragment)getParentFragment();
            }catch (Exception ignored){

            }
            try {
                // For the own profile the parent may be a MyProfileFragment instead; both fields
                // can end up set, and the fetch and resume paths check myProfileFragment first.
                if (userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID, ""))) {
                    myProfileFragment = (MyProfileFragment) getParentFragment();

                }
            }catch (Exception ignored){

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The own profile always reloads here; another user's profile loads only if nothing is
            // in flight. A null userId throws at the comparison and skips both branches.
            if (userId.equalsIgnoreCase(AppConstants.sharedPrefs.getString(AppConstants.KEY_USER_ID,""))){
                fetchMyVideos(true);
            }else if (userId != null && !loading){
                loading = true;
                fetchUserDetails(userId);
            }
        } catch (Exception ignored){

        }

        return rootView;
    }

    /**
     * Refreshes the empty-state text and reloads when the shared cache is empty. For the own
     * profile it also reloads when the parent has flagged its videos as changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLinkSection();
        if (userProfileFragment != null){
            // Other profiles reload only when the static cache is empty and no load is running;
            // the cursor is reset because fetchUserDetails starts from the first page.
            if (UserProfileFragment.homeVideos.size() == 0 && !loading && userId != null) {
                loading = true;
                lastKey = "";
                fetchUserDetails(userId);
            }
        }

        if (myProfileFragment != null){
            // The own profile reloads regardless of loading and consumes the parent's
            // userVideosLoaded flag, so a single flag causes only one reload.
            if (UserProfileFragment.homeVideos.size() == 0 || myProfileFragment.userVideosLoaded){
                myProfileFragment.userVideosLoaded = false;
                loading = true;
                lastKey = "";
                fetchMyVideos(true);
            }
        }
    }

    /**
     * Turns one page of video JSON into HomePOJO items, fills author and sound data from the
     * id-keyed "users" and "sounds" maps, appends them, and notifies only the new range. The
     * cursor is stored both here and in UserProfileFragment.lastGroupId.
     */
    public void parseVideos(JSONArray videoArray, String lastKey, JSONObject users, JSONObject sounds) {

        try {
            updateLinkSection();
            // The placeholder must go before scrollPosition is taken, or the new items would be
            // counted from after the null entry.
            removeLoadingItem();
            this.lastKey = lastKey;
            // Size before appending; the new range runs from this index. For example, 12 existing
            // items and 9 new ones give index 12 and count 9.
            int scrollPosition = videos.size();
            if (videoArray.length() > 0) {
                if (noDataLayout != null){
                    noDataLayout.setVisibility(View.GONE);
                }

                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject videoObj = videoArray.optJSONObject(i);
                    HomePOJO videoPojo = new HomePOJO();
                    videoPojo.privacyMode = videoObj.optInt("privacyMode");
                    videoPojo.reaction = videoObj.optInt("reaction");
                    videoPojo.reactionUrl = videoObj.optString("reactionUrl");
                    videoPojo.reactionCount = videoObj.optInt("reactionCount");
                    videoPojo.like_count = videoObj.optString("likeCount");
                    videoPojo.share_count = videoObj.optString("shareCount");
                    videoPojo.views = videoObj.optString("viewCount");
                    videoPojo.video_comment_count = videoObj.optString("commentCount");
                    videoPojo.taggedUsers = videoObj.optJSONObject("taggedUsers");
                    videoPojo.video_comment_count = "null";
                    videoPojo.video_id = videoObj.optString("id");
                    videoPojo.liked = videoObj.optBoolean("liked");
                    videoPojo.video_url = videoObj.optString("videoUrl");
                    videoPojo.watermarkUrl = videoObj.optString("watermarkUrl");
                    videoPojo.ctaObject = videoObj.optJSONObject("cta");
                    videoPojo.video_description = videoObj.optString("description");
                    videoPojo.thum = videoObj.optString("thumbUrl");
                    videoPojo.created_date = videoObj.optString("createdAt");
                    videoPojo.sound_id = videoObj.optString("soundId");
                    videoPojo.fb_id = videoObj.optString("userId");
                    videoPojo.hls = videoObj.optBoolean("hls");
                    videoPojo.categoryId = videoObj.optInt("categoryId");
                    videoPojo.originalVideoId = videoObj.optString("originalVideoId");
                    // Each key of the tagsTopicId object becomes one HashTagItem, with the key
                    // passed to setName and its value passed to setId.
                    if(videoObj.has("tagsTopicId")){
                        JSONObject topicIdJson = videoObj.getJSONObject("tagsTopicId");
                        Iterator<String> stringIterator =  topicIdJson.keys();
                        List<HashTagItem> hashTagItemList = new ArrayList<HashTagItem>();
                        while(stringIterator.hasNext()){
                            HashTagItem item = new HashTagItem();
                            String topicId = stringIterator.next();
                            String topicName = topicIdJson.optString(topicId);
                            Log.d("=====TOPIC",topicId);
                            Log.d("=====TOPIC",topicName);
                            item.setName(topicId);
                            item.setId(topicName);
                            hashTagItemList.add(item);
                        }
                        videoPojo.setTopicIdModelList(hashTagItemList);
                    }
                    // Author fields are filled only when the video has a userId and the users map
                    // has an object under that id; otherwise the video keeps the fields read from
                    // the video object itself.
                    if (videoObj.optString("userId") != null && !videoObj.optString("userId").isEmpty() && users != null && users.optJSONObject(videoObj.getString("userId")) != null) {
                        JSONObject userJson = users.getJSONObject(videoObj.getString("userId"));
                        if (userJson != null) {
                            videoPojo.username = userJson.optString("username");
                            videoPojo.profile_pic = userJson.optString("profilePic");
                            videoPojo.first_name = userJson.optString("firstName");
                            videoPojo.last_name = userJson.optString("lastName");
                            videoPojo.bio = userJson.optString("bio");
                            videoPojo.fb_id = userJson.optString("userId");
                            videoPojo.totalVideoCount = userJson.optInt("totalVideoCount");
                            videoPojo.followerCount = userJson.optInt("followerCount");
                            videoPojo.followingCount = userJson.optInt("followingCount");
                            videoPojo.videoLikeCount = userJson.optInt("videoLikeCount");
                            videoPojo.famous = userJson.optBoolean("famous");
                            videoPojo.badge = userJson.optString("badge");
                            videoPojo.followed = userJson.optBoolean("followed");
                            if (userJson.has("socialUrls")) {
                                JSONObject socialJson = userJson.optJSONObject("socialUrls");
                                // The social links are kept as a JSON string only when the object
                                // is non-empty; a missing key stores an empty string, while a
                                // present but empty object leaves the field unset.
                                if (socialJson != null && !socialJson.toString().equals("{}")) {
                                    videoPojo.jsocialUrl = socialJson.toString();
                                }
                            } else {
                                videoPojo.jsocialUrl = "";
                            }
                        }
                    }
                    // Sound details come from the sounds map under the video's soundId; a miss
                    // leaves sound_id as read from the video.
                    if (videoObj.optString("soundId") != null && !videoObj.optString("soundId").isEmpty() && sounds != null && sounds.optJSONObject(videoObj.getString("soundId")) != null) {
                        JSONObject userJson = sounds.getJSONObject(videoObj.getString("soundId"));
                        if (userJson != null) {
                            videoPojo.sound_name = userJson.optString("name");
                            // This replaces the video's soundId with the id held in the sound
                            // object itself.
                            videoPojo.sound_id = userJson.optString("id");
                            videoPojo.sound_pic = userJson.optString("thumbUrl");
                        }
                    }
                    videos.add(videoPojo);
                }
            }

            // Runs even when the page was empty, so an empty returned cursor also resets the
            // shared copy.
            UserProfileFragment.lastGroupId = lastKey;

            // Only the newly appended slice goes into the shared cache: with 12 old and 9 new
            // items, subList(12, 21) adds nine.
            UserProfileFragment.homeVideos.addAll(videos.subList(scrollPosition, videos.size()));
            if (videos.size() == 0) {
                if (noDataLayout != null){
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (noDataLayout != null){
                    noDataLayout.setVisibility(View.GONE);
                }
            }
            if (adapter != null) {
                // Passes start 12 and count 9 in the example above; an empty page passes a count
                // of zero.
                adapter.notifyRangeChanged(scrollPosition, videos.size() - scrollPosition);
            }
            // Releasing the flag last lets the scroll listener request the next page only after
            // the list is complete.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the player at the tapped position with the whole list. A tap 600 ms after the previous
     * accepted one is dropped, while one after 1200 ms goes through.
     */
    private void openVideoPlayer(int position) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        // The stamp is taken before launching, so taps during the 100 ms delay below are also
        // dropped.
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            final Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            loadingDialog.show();
            final Handler handler = new Handler();
            // The work is posted with a 100 ms delay on a Handler bound to the current thread's
            // looper, which leaves the loading dialog a chance to appear before the table reset
            // and launch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The local table is emptied before the launch; onActivityResult later
                        // reads back whatever the player stored there.
                        videoStore.recreateVideosTable();
                        videoStore.clearVideos();
                        // The full list, including a trailing null placeholder if one is present,
                        // is what the player receives; position indexes into it.
                        AppHelper.setHomeVideos(videos);
                        intent.putExtra("sources", "UserVideoFragment");
                        intent.putExtra("position", position);
                        intent.putExtra("isFrom", "public");
                        intent.putExtra("allow_profile", "n");
                        loadingDialog.dismiss();
                        // Request code 8234 identifies this launch, and the activity's result
                        // comes back through onActivityResult.
                        startActivityForResult(intent, 8234);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
