/*
 * Shows the followers of one user as a paged list and lets the viewer follow or unfollow them or
 * open their profile. onViewCreated sends the first request with an empty lastKey. Each response
 * is parsed by onFollowersLoaded into the entries list shared with the adapter, and the returned
 * lastKey is kept as the cursor that the scroll listener uses to request the next page. The
 * loading flag is set by both paging and follow toggles and is checked before new pages and direct
 * toggles. A successful follow change sets the updated flag, which onDetach reports to the
 * ResultCallback given at construction.
 */
package com.lantelix.tv.following;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.utilities.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFragment extends RootFragment {

    private Context context;
    private String userId;
    private View rootView;
    private RecyclerView recyclerView;
    private FollowersAdapter adapter;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    TextView messageText;
    /**
     * Shared by reference with the adapter. A trailing null element is the loading row.
     */
    private ArrayList<FollowUser> entries = new ArrayList<>();
    ResultCallback resultListener;
    /**
     * Shared by both tap types, so any tap within 800 ms of the last accepted one is dropped,
     * whichever view it hits.
     */
    private long lastClickTime = 0;
    private String relationType = "fan";
    /**
     * Cursor sent with each page request. An empty value means there is no further page, which
     * stops paging.
     */
    private String lastKey ="";
    /**
     * True while a page request or follow toggle is in flight. It blocks scroll-triggered page
     * loads and direct follow toggles.
     */
    private boolean loading = false;
    private int loginRequestCode = 367;
    /**
     * The entry and position whose button was tapped before login. onActivityResult replays them
     * when the login activity returns RESULT_OK.
     */
    private FollowUser pendingEntry;
    private int pendingPosition;
    /**
     * Set after any successful follow change and reported through resultListener in onDetach.
     */
    private boolean updated = false;

    public FollowersFragment() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the user id is saved; the list and cursor are rebuilt and refetched when the view
        // is recreated.
        outState.putString("userId", userId);
    }

    public FollowersFragment(String userId,ResultCallback listener){
        this.userId = userId;
        this.resultListener = listener;
    }
    public FollowersFragment(String userId){
        this.userId = userId;
    }


    private void appendLoadingItem() {
        if (adapter != null) {
            // Adds a null placeholder at the end, which the adapter shows as a spinner row.
            entries.add(null);
            adapter.notifyItemInserted(entries.size() - 1);
        }
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Skips the check while a request is running, so continued scrolling does not fire
                // several page loads.
                if (!loading && layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Loads when the last fully visible row is within five of the end and a cursor
                    // exists; with 20 entries, reaching position 15 triggers a load. The flag is
                    // set after the call because the request answers asynchronously.
                    if (lastVisibleItemPosition >= entries.size() - 5 && !lastKey.isEmpty()) {
                        appendLoadingItem();
                        loadFollowers(userId, false);
                        loading = true;
                    }
                }
            }
        });
    }

    private void removeLoadingItem() {

        // Relies on the placeholder being the last element, where appendLoadingItem puts it. The
        // last element is dropped and its old index is reported as removed.
        if (entries.contains(null) && adapter != null) {
            entries.remove(entries.size() - 1);
            int scrollPosition = entries.size();
            adapter.notifyItemRemoved(scrollPosition);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("userId")) {
            userId = savedInstanceState.getString("userId");
        }
        rootView = inflater.inflate(R.layout.fragment_following, container, false);
        context = getContext();
        // Resets the list and cursor each time the view is created, so a recreated view starts
        // from the first page; the adapter below gets this new list.
        entries  = new ArrayList<>();
        lastKey = "";
        messageText = rootView.findViewById(R.id.tv_message);
        messageText.setText(getResources().getString(R.string.yourfollowersapperhere));
        recyclerView = rootView.findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FollowersAdapter(context, relationType,entries, new FollowersAdapter.FollowerActionListener() {
            @Override
            public void onItemAction(View view, int position, FollowUser followerEntry) {
                switch (view.getId()) {
                    case R.id.mainlayout:
                        // Ignores a second tap within 800 ms so the profile is not opened twice.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 800) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        AppHelper.logAnalyticsEvent("viewProfile", "UserName", "","", AppConstants.USER_ID_PARAM, followerEntry.id,  "FollowersFragment","","", "", "", "", "", "",false);
                        openProfile(followerEntry);
                        break;
                    case R.id.action_txt:
                        if (SystemClock.elapsedRealtime() - lastClickTime < 800) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        // No follow action is taken on the signed-in user's own entry.
                        if (!followerEntry.id.equals(AppConstants.sharedPrefs.getString(AppConstants.PREF_USER_ID, ""))) {
                            // When isGuestLogin() returns true and nothing is loading, the follow
                            // toggles at once. Otherwise the entry and position are kept and the
                            // login screen opens, and the toggle runs when that screen returns.
                            if (AppConstants.isGuestLogin() && !loading) {
                                if (followerEntry.followed) {
                                    AppHelper.logAnalyticsEvent("UnFollowUser", "ButtonTapped", "", "", AppConstants.USER_ID_PARAM, followerEntry.id, "FollowerFragment", "FollowerFollowingFragment", "", "", "", "", "", "", false);
                                } else {
                                    AppHelper.logAnalyticsEvent("FollowUser", "ButtonTapped", "", "", AppConstants.USER_ID_PARAM, followerEntry.id, "FollowerFragment", "FollowerFollowingFragment", "", "", "", "", "", "", false);
                                }
                                toggleFollow(followerEntry, position);
                            } else {
                                pendingEntry = followerEntry;
                                pendingPosition = position;
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.putExtra("sources", followerEntry.followed ? "UnFollowUser_ButtonTapped_FollowerFragment" : "FollowUser_ButtonTapped_FollowerFragment");
                                // loginRequestCode lets onActivityResult match this result to the
                                // held tap.
                                startActivityForResult(intent,loginRequestCode);
                                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                            }
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.no_data_layout);
        progressBar = (ProgressBar)rootView.findViewById(R.id.pbar);
        addScrollListener();
        return rootView;
    }

    private void loadFollowers(String userId, boolean isResult){
        // A request goes out only with a non-empty user id, and only for the first page (isResult
        // true) or when a cursor for a further page exists.
        if(userId != null && !userId.isEmpty() && (isResult || !(lastKey.isEmpty()))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("lastKey", lastKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is chosen from a shared preference flag on every call.
            ApiRequester.postWithAuth(context,AppConstants.sharedPrefs.getBoolean(AppConstants.USE_ALT_ENDPOINT,false)?AppConstants.FOLLOWERS_URL_ALT:AppConstants.FOLLOWERS_URL, jsonObject, new ApiCallback() {
                @Override
                public void failure(String str) {
                    // On failure the spinner and loading row go away and the flag clears, so the
                    // next scroll can retry. The empty view shows only when no entries have
                    // loaded.
                    progressBar.setVisibility(View.GONE);
                    removeLoadingItem();
                    loading = false;
                    if (entries.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String responseString) {
                    onFollowersLoaded(responseString, isResult);
                }
            });
        }
    }

    /**
     * Logs a profile-view event, then opens UserProfileFragment over this screen with the user's
     * id, full name and picture as arguments.
     */
    private void openProfile(FollowUser user){
        try {
            VideoStats videoStat = new VideoStats();
            videoStat.setId("view_profile");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("profile_user_id",user.id);
            jsonObject.put("eventSource","click");
            videoStat.setName(jsonObject.toString());
            videoStat.setDescription("followers");
            AppHelper.startEventUpload(context,videoStat);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The profile fragment gets a callback that ignores its result.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(Bundle arguments) {
            }
        };
        Fragment fragment = new UserProfileFragment(resultCallback);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.id);
        bundle.putString("user_name", user.firstName+" "+user.lastName);
        bundle.putString("user_pic", user.profilePic);
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        // The profile is added to the MainMenuFragment container when the activity has one,
        // otherwise to frameLayout. With neither present the transaction is never committed and
        // nothing opens.
        View overlay = getActivity().findViewById(R.id.MainMenuFragment);
        View frameLayout = getActivity().findViewById(R.id.frameLayout);
        if (overlay != null) {
            fragmentTransaction.add(R.id.MainMenuFragment, fragment).commit();
        }else if (frameLayout != null) {
            fragmentTransaction.add(R.id.frameLayout, fragment).commit();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks a load as running before the first request so the scroll listener does not start a
        // second one.
        loading = true;
        loadFollowers(userId,true);
    }

    /**
     * Sends a follow or unfollow for the entry, the opposite of its current state, and uploads a
     * follow event first. On success the entry's followed flag is set to the new state and the
     * whole list is redrawn. On failure only the loading flag clears and the entry stays as it
     * was.
     */
    public void toggleFollow(FollowUser followerEntry,int position){
        loading = true;
        boolean shouldFollow = !followerEntry.followed;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("profile_user_id",followerEntry.id);
            jsonObject.put("eventSource","button_tapped");
            jsonObject.put("is_follow",shouldFollow);
            VideoStats videoStat = new VideoStats();
            videoStat.setId("follow_user");
            videoStat.setName(jsonObject.toString());
            videoStat.setDescription("profile");
            AppHelper.startEventUpload(context,videoStat);
        }catch (Exception e){
            e.printStackTrace();
        }

        AppHelper.followUser(getActivity(), AppConstants.sharedPrefs.getString(AppConstants.PREF_USER_ID, ""), followerEntry.id, shouldFollow, new FollowCallback() {
            @Override
            public void onFailure(String error) {
                loading = false;
            }
            @Override
            public void onSuccess(String result) {
                loading = false;
                if(shouldFollow) {
                    followerEntry.followed = true;
                    // Removing and re-adding the same object at the same index leaves the list's
                    // length and order unchanged.
                    entries.remove(position);
                    entries.add(position, followerEntry);
                }else{
                    followerEntry.followed = false;
                    entries.remove(position);
                    entries.add(position, followerEntry);
                }
                updated = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Parses one page: the "list" array becomes FollowUser entries appended after any earlier
     * ones, and "lastKey" replaces the cursor. The cursor becomes empty when the response has no
     * key, which ends paging. A JSON error drops the loading row and clears the flag without
     * adding entries.
     */
    public void onFollowersLoaded(String responseString, boolean isResult){
        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray array = response.getJSONArray("list");
            lastKey = response.optString("lastKey");
            // Drops the loading row before counting, so scrollPosition is the index of the first
            // new entry.
            removeLoadingItem();
            int scrollPosition = entries.size();
            for(int index=0;index<array.length();index++) {
                JSONObject jsonObject = array.optJSONObject(index);
                FollowUser user = new FollowUser();
                user.id = jsonObject.optString("userId");
                user.firstName = jsonObject.optString("firstName");
                user.lastName = jsonObject.optString("lastName");
                user.username = jsonObject.optString("username");
                user.profilePic = jsonObject.optString("profilePic");
                user.followed = jsonObject.optBoolean("followed");
                user.badge = jsonObject.optString("badge");
                // Hides the follow button on the signed-in user's own row.
                if(user.id.equals(AppConstants.sharedPrefs.getString(AppConstants.PREF_USER_ID,""))){
                    user.showFollowButton = false;
                }
                entries.add(user);
            }
            if(isResult){
                if(adapter!=null){
                    // With isResult true, a list that was empty before this page gets a full
                    // redraw; otherwise only the new range is announced, so 20 old entries plus 10
                    // new gives notifyItemRangeInserted(20, 10).
                    if(scrollPosition == 0) {
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.notifyItemRangeInserted(scrollPosition,entries.size() - scrollPosition);
                    }
                }
            }else {
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
            loading=false;
            if(entries.isEmpty()){
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            removeLoadingItem();
            loading = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replays the follow tap that was held during login. Other results are only passed to
        // super.
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            if (pendingEntry.followed) {
                AppHelper.logAnalyticsEvent("UnFollowUser", "ButtonTapped", "", "", AppConstants.USER_ID_PARAM, pendingEntry.id, "FollowerFragment", "FollowerFollowingFragment", "", "", "", "", "", "", false);
            } else {
                AppHelper.logAnalyticsEvent("FollowUser", "ButtonTapped", "", "", AppConstants.USER_ID_PARAM, pendingEntry.id, "FollowerFragment", "FollowerFollowingFragment", "", "", "", "", "", "", false);
            }
            toggleFollow(pendingEntry,pendingPosition);
        }
    }
    @Override
    public void onDetach() {
        // Tells the caller whether any follow state changed while this screen was shown.
        if(resultListener!=null){
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated",updated);
            resultListener.onResult(bundle);
        }
        super.onDetach();
    }
}
