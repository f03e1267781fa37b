/*
 * Shows the accounts a user follows as a paged list, with follow toggles and taps that open a
 * profile. Each page comes from an authenticated POST carrying userId and a lastKey cursor.
 * parseResponse appends the rows to items, the list shared with FollowingAdapter, and stores the
 * next cursor; an empty cursor ends paging. A null entry at the end of items stands for the
 * loading row. The shared loading flag stops scroll paging and follow taps from starting while a
 * request runs, and onDetach reports through resultListener whether any follow state changed.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ResultCallback;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    FollowingAdapter adapter;
    ArrayList<FollowUser> items = new ArrayList<>();
    TextView messageView;
    ProgressBar progressBar;
    Context context;
    RelativeLayout noDataLayout;
    /**
     * Passed to FollowingAdapter to say which list it is showing.
     */
    String source = "following";
    /**
     * Paging cursor from the last response; empty means there is no further page, so scroll paging
     * stops.
     */
    private String lastKey = "";
    /**
     * true while a page request or a follow toggle is running; both the scroll listener and the
     * follow button check it.
     */
    private boolean loading = false;
    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private int loginRequestCode = 896;
    /**
     * Shared by both tap actions for an 800 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * Set when any follow toggle succeeds and sent to resultListener in onDetach.
     */
    private boolean updated = false;
    ResultCallback resultListener;
    String userId;

    /**
     * Used on framework recreation; userId is then restored in onCreateView.
     */
    public FollowingFragment() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
    }

    public FollowingFragment(String userId) {
        this.userId = userId;
    }

    // a null entry is shown as the loading row
    private void addLoadingItem() {
        // Does nothing before onCreateView has built the adapter.
        if (adapter != null) {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
        }
    }
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fetches the next page once the last fully visible row is within seven of the
                // end. For example, with 20 items, reaching position 13 triggers it. The lastKey
                // check stops it after the final page, and loading is set at once so later scroll
                // events don't send the same request again.
                if (!loading && layoutManager != null
                        && layoutManager.findLastCompletelyVisibleItemPosition() >= items.size() - 7
                        && !lastKey.isEmpty()) {
                    loadFollowList(userId, false);
                    loading = true;
                }
            }
        });
    }


    /**
     * Assumes the loading row is the last entry, where addLoadingItem puts it. position is read
     * after the removal, so with 11 entries it removes index 10 and notifies position 10.
     */
    private void removeLoadingItem() {
        if (items.contains(null) && adapter != null) {
            items.remove(items.size() - 1);
            int position = items.size();
            adapter.notifyItemRemoved(position);
        }
    }
    /**
     * tryCache is true only for the first load from onViewCreated, which may proceed with an empty
     * lastKey; later calls need a non-empty cursor from the previous page. The useFollowListV2Key
     * preference picks which of the two follow-list paths is called.
     */
    private void loadFollowList(String userId, boolean tryCache) {
        addLoadingItem();
        if(userId==null) userId = "";
        if(lastKey==null) lastKey="";
        // No request is sent without a user id.
        if(userId.isEmpty()) return;
        if(!tryCache && lastKey.isEmpty()) return;
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("userId",userId);
            parameters.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean canUse = AppConstants.sharedPrefs.getBoolean(AppConstants.useFollowListV2Key, false);
        String url = canUse ? AppConstants.followListV2Path : AppConstants.followListPath;
        ApiRequester.postWithAuth(context, url, parameters, new ApiCallback() {
            @Override
            public void failure(String result) {
                // On failure the loading row is removed, paging is unlocked, the empty view shows
                // if nothing has loaded yet, and the server message is toasted.
                removeLoadingItem();
                loading = false;
                if (items.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                // tryCache becomes parseResponse's reset flag, so the first load and later pages
                // notify the adapter in different ways.
                parseResponse(result, tryCache);

            }
        });
    }
    /**
     * Reads the list array and lastKey, drops the loading row, then appends one FollowUser per
     * entry. A missing lastKey becomes empty through optString, which ends paging. A
     * JSONException, such as a missing list, leaves items unchanged except for the loading row and
     * unlocks loading.
     */
    public void parseResponse(String result, boolean reset) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            lastKey = jsonObject.optString("lastKey");
            removeLoadingItem();
            // Taken after the loading row is removed, so it counts only the real rows before this
            // page.
            int prevSize = items.size();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentObject = jsonArray.optJSONObject(i);
                currentObject.optJSONObject("follow_Status");
                FollowUser user = new FollowUser();
                user.userId = currentObject.optString("userId");
                user.firstName = currentObject.optString("firstName");
                user.lastName = currentObject.optString("lastName");
                user.username = currentObject.optString("username");
                user.profilePic = currentObject.optString("profilePic");
                user.followed = currentObject.optBoolean("followed");
                user.badge = currentObject.optString("badge");

                // The signed-in user's own row gets no follow button.
                if (user.userId.equals(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""))) {
                    user.showFollowButton = false;
                }
                items.add(user);
            }
            // On the first load, the adapter gets a full refresh if the list was empty and a range
            // insert otherwise. For example, prevSize 5 with 8 rows now gives
            // notifyItemRangeInserted(5, 3). Later pages use a full refresh.
            if(reset){
                if(adapter != null) {
                    if(prevSize == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(prevSize, items.size()-prevSize);
                    }
                }
            }else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            loading = false;
            // Switches between the list and the empty-state layout after each parsed page.
            if (items.isEmpty()) noDataLayout.setVisibility(View.VISIBLE);
            else noDataLayout.setVisibility(View.GONE);

        }catch (JSONException e){
            e.printStackTrace();
            removeLoadingItem();
            loading = false;
        }
    }
    private int pendingPosition;
    private FollowUser pendingItem;
    /**
     * Sets loading for the length of the request and logs a follow_user event. It then asks
     * AppHelper.followUser to follow when item.followed is false and to unfollow when it is true.
     * The row only changes on success: its followed flag flips, updated is set and the list is
     * redrawn. position must still index the same row when the callback arrives.
     */
    public void toggleFollow(FollowUser item, int position) {
        loading = true;
        boolean isFollow=!item.followed;
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("profile_user_id", item.userId);
            paramObject.put("eventSource", "button_tapped");
            paramObject.put("is_follow", isFollow);
            VideoStats stats = new VideoStats();
            stats.setId("follow_user");
            stats.setName(paramObject.toString());
            stats.setDescription("profile");
            AppHelper.startEventUpload(context, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed-in user's id from shared preferences is sent as the follower.
        AppHelper.followUser(getActivity(), AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""), item.userId, isFollow, new FollowCallback() {
            @Override
            public void onFailure(String errMsg) {
                loading = false;
            }

            @Override
            public void onSuccess(String status) {
                loading = false;
                if (isFollow) {
                    item.followed = true;
                    items.remove(position);
                    items.add(position, item);
                } else if (!isFollow) {
                    item.followed = false;
                    items.remove(position);
                    items.add(position, item);
                }
                updated = true;
                adapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first page as soon as the view exists, with tryCache true so the empty
        // starting cursor is allowed.
        loadFollowList(userId, true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replays the follow tap stored before the login screen opened, but only once login
        // returns RESULT_OK.
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            toggleFollow(pendingItem, pendingPosition);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("userId")) {
            userId = savedInstanceState.getString("userId");
        }
        rootView = inflater.inflate(R.layout.fragment_following, container, false);
        context = getContext();
        // A new list and cursor each time the view is built, so a recreated view pages from the
        // start; the adapter below gets this same list instance.
        items = new ArrayList<>();
        lastKey = "";
        messageView = rootView.findViewById(R.id.tv_message);
        messageView.setText(getResources().getString(R.string.followsomeoneseethemtohere));
        recyclerView = rootView.findViewById(R.id.recylerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FollowingAdapter(context, source, items, new FollowingAdapter.FollowingActionListener() {
            @Override
            public void onItemAction(View v, int position, FollowUser item) {
                switch (v.getId()) {
                    case R.id.action_txt:
                        // Ignores taps that come within 800 ms of the previous one.
                        if(SystemClock.elapsedRealtime() - lastClickTime < 800) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // The toggle runs at once only when isGuestLogin() returns true and no
                        // request is running. Otherwise the tap is saved in pendingItem and
                        // pendingPosition, and the login screen opens for a result.
                        if (AppConstants.isGuestLogin() && !loading) {
                            toggleFollow(item, position);
                        } else {
                            pendingItem = item;
                            pendingPosition = position;
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            loginIntent.putExtra("sources", "FollowingFragment");
                            startActivityForResult(loginIntent, loginRequestCode);
                            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                        }
                        break;
                    case R.id.mainlayout:
                        if(SystemClock.elapsedRealtime() - lastClickTime < 800) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        AppHelper.logAnalyticsEvent("viewProfile","UserName","","",AppConstants.eventSourceKey,item.userId,"FollowingFragment","","","","","","","",false);
                        openProfile(item);
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);

        progressBar = rootView.findViewById(R.id.pbar);

        setupScrollListener();
        return rootView;
    }
    /**
     * Logs a view_profile event, then adds a UserProfileFragment to the activity's back stack with
     * the user's id, full name and picture as arguments. It goes into the MainMenuFragment
     * container when the activity has one, and into frameLayout otherwise; with neither, the
     * transaction is never committed.
     */
    private void openProfile(FollowUser item) {
        try {
            VideoStats stats = new VideoStats();
            stats.setId("view_profile");
            JSONObject paramObject = new JSONObject();
            paramObject.put("profile_user_id", item.userId);
            paramObject.put("eventSource", "click");
            stats.setName(paramObject.toString());
            stats.setDescription("following");
            AppHelper.startEventUpload(context, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(Bundle bundle) {

            }
        };
        Fragment fragment = new UserProfileFragment(listener);
        FragmentManager transaction = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = transaction.beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", item.userId);
        bundle.putString("user_name", item.firstName+ " "+item.lastName);
        bundle.putString("user_pic", item.profilePic);
        fragment.setArguments(bundle);
        ft.addToBackStack(null);

        View mainView = getActivity().findViewById(R.id.MainMenuFragment);
        View fragmentView = getActivity().findViewById(R.id.frameLayout);
        if (mainView != null) {
            ft.add(R.id.MainMenuFragment, fragment).commit();
        }
        else if(fragmentView != null){
            ft.add(R.id.frameLayout, fragment).commit();

        }
    }
    @Override
    public void onDetach() {
        // Non-null only when the fragment was built through the two-argument constructor with a
        // listener.
        if (resultListener!=null){
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", updated);
            resultListener.onResult(bundle);
        }
        super.onDetach();
    }
    /**
     * The constructor the parent pager uses; its listener receives the updated flag in onDetach.
     */
    public FollowingFragment(String userId, ResultCallback resultListener) {
        this.userId = userId;
        this.resultListener = resultListener;
    }
}
