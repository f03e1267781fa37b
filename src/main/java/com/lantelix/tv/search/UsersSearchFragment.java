/*
 * Shows the users that match the parent search fragment's query as a paged, pull-to-refresh list,
 * and lets each row open a profile or follow and unfollow that user. loadUsers posts the query and
 * the lastKey cursor, and showResults parses the reply, stores the next cursor and appends users
 * not seen before. The scroll listener asks for the next page when the list nears its end. Query
 * changes, pull-to-refresh and onResume all reset the cursor, the seen ids and the list, and they
 * raise requestGeneration so that callbacks from earlier requests are dropped. A null entry in
 * users stands for the loading footer row while a page is pending.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.R;
import com.lantelix.tv.home.UserFollowerData;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.profile.UserProfileFragment;
import com.lantelix.tv.utilities.ApiController;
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

/**
 * Lists the users matching the query of the parent search fragment.
 */
public class UsersSearchFragment extends Fragment {

    private Context context;
    private RecyclerView usersRecyclerView;
    private UserSearchAdapter adapter;
    private ConstraintLayout noDataLayout;
    private ProgressBar progressBar;
    private IOSDialog loadingDialog;
    private TextView titleView;
    /**
     * Keeps the scroll listener from asking for another page while one is pending; showResults
     * or a failed request sets it back to false.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor taken from the last reply's last_key. Empty means start from the first page,
     * and an empty value or the text "null" stops the scroll listener from asking for more.
     */
    private String lastKey = "";
    /**
     * Ids already added to users, used by showResults to skip a user that a later page returns
     * again. It is replaced with a new list on every reset.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by a notify call. A null entry is the loading footer.
     */
    private ArrayList<UserFollowerData> users;
    private View rootView;
    private SearchFragment searchFragment;
    private TextView subtitleView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Query of the last reset done by onQueryChanged. onResume compares it with the parent's query
     * to decide whether to reload.
     */
    String lastQuery = "";
    /**
     * Raised whenever the list is reset, so replies to requests made before the reset are ignored.
     */
    private int requestGeneration = 0;

    /**
     * Appends the null footer row. It must stay the last element, because removeLoadingFooter
     * removes the last one.
     */
    private void addLoadingFooter() {

        if (adapter != null) {

            users.add(null);
            adapter.notifyItemInserted(users.size()-1);
        }
    }

    /**
     * Loads the next page once the last visible row is within five rows of the end of users, as
     * long as no page is pending and lastKey names another page. For example, with 20 entries any
     * visible position of 15 or more triggers a load.
     */
    private void setUpPagination() {
        usersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!loadingMore){

                    if (layoutManager!=null){

                        if (layoutManager.findLastVisibleItemPosition() >= users.size() - 5) {

                            if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                                addLoadingFooter();
                                loadUsers(searchFragment.getQuery());
                                // Blocks further page requests until showResults or the failure
                                // callback sets it back to false.
                                loadingMore = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the fragment with an empty argument bundle; the fragment reads nothing from its
     * arguments.
     */
    public static UsersSearchFragment newInstance() {

        UsersSearchFragment fragment = new UsersSearchFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes the footer by dropping the last element whenever any null is present, then tells the
     * adapter about the removed position, which equals the new size.
     */
    private void removeLoadingFooter() {

        if (users.contains(null) && adapter != null) {

            users.remove(users.size()-1);
            int index = users.size();
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Posts one page request for query starting from the current lastKey, and chooses the
     * logged-in or guest search endpoint from the saved login flag.
     */
    private void loadUsers(String query){

        JSONObject completeObj = new JSONObject();

        try {

            // A leading @ or # is dropped, so "@abc" is sent as "abc"; only the first character is
            // removed.
            if (query.startsWith("@") || query.startsWith("#")) {

                query = query.substring(1);
            }

            completeObj.put("searchText", query);
            completeObj.put("lastKey", lastKey);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("resp", completeObj.toString());

        // The stored login flag defaults to false, so without it the guest endpoint is used.
        String path = AppConstants.sharedPrefs.getBoolean(AppConstants.PREF_LOGGED_IN, false)
                ? AppConstants.USER_SEARCH_URL
                : AppConstants.GUEST_USER_SEARCH_URL;

        // Captures the generation at send time. Both callbacks return early if a reset has raised
        // it since then, so a reply to an older query cannot land in the new list.
        final int generation = requestGeneration;
        ApiRequester.postWithAuth(context, path, completeObj, new ApiCallback() {
            @Override
            public void success(String response) {

                if (generation != requestGeneration) {
                    return;
                }

                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }

                // showResults also removes the footer and clears loadingMore; the refresh spinner
                // is stopped after the rows are in place.
                showResults(response);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(String response) {

                if (generation != requestGeneration) {
                    return;
                }

                // Clears the loading row, stops the refresh spinner and shows the empty layout
                // when the list holds no rows.
                removeLoadingFooter();
                loadingMore = false;

                refreshLayout.setRefreshing(false);

                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                }
                if (users.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the user profile after clicking on a user.
     * @param userData displays user data on the profile.
     */
    private void openUserProfile(UserFollowerData userData) {

        UserProfileFragment userProfileFragment = new UserProfileFragment(new ResultCallback() {
            @Override
            public void onResult(Bundle result) {

            }
        });

        // Uses the hosting activity's fragment manager, so the profile covers the whole main menu
        // container rather than only this tab.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Setting the custom animations.
        transaction.setCustomAnimations(
                R.anim.in_from_right,
                R.anim.out_to_left,
                R.anim.in_from_left,
                R.anim.out_to_right
        );

        // The profile fragment gets as arguments the user's id, a display name made of first and
        // last name joined by a space, and the picture value.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userData.userId);
        bundle.putString("user_name", userData.firstName + " " + userData.lastName);
        bundle.putString("user_pic", userData.profilePic);

        userProfileFragment.setArguments(bundle);

        transaction.addToBackStack(null);
        // Added on top of the MainMenuFragment container and put on the back stack, so pressing
        // back returns to this search list.
        transaction.add(R.id.MainMenuFragment, userProfileFragment).commit();
    }

    /**
     * Called when the search query has changed.
     * @param query not used; the query is read from the parent search fragment.
     */
    public void onQueryChanged(String query) {

        try {

            // Reloads only when the parent's query differs from the one last loaded, so repeated
            // calls with the same text send no request.
            if (!lastQuery.equals(searchFragment.getQuery())) {

                lastQuery = searchFragment.getQuery();

                refreshLayout.setRefreshing(true);
                // Raising the generation before clearing makes replies still in flight for the old
                // query be ignored.
                requestGeneration++;
                loadingMore = false;
                lastKey = "";
                userIds = new ArrayList<>();

                // users is null until onCreateView has run, so the clear is skipped then, but the
                // request is still sent.
                if (users != null) {

                    users.clear();
                    adapter.notifyDataSetChanged();
                }

                loadUsers(searchFragment.getQuery());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * True only when position is inside users, is not the footer, and still holds userId. The
     * follow callbacks check this because the list may have been reset or changed between the
     * click and the reply.
     */
    private boolean isUserAt(int position, String userId) {
        return position >= 0 && position < users.size() && users.get(position) != null
                && userId.equals(users.get(position).userId);
    }

    /**
     * Follows / Unfollows a user.
     * @param userId user id of the user to follow / unfollow.
     */
    public void toggleFollow(String userId, boolean follow, int position) {

        // Sends an analytics event for the tap before the follow request. A failure while building
        // it is only logged and does not stop the request.
        try {

            VideoStats videoStats = new VideoStats();
            videoStats.setId("follow_user");
            JSONObject properties = new JSONObject();

            properties.put("profile_user_id", userId);
            properties.put("eventSource", "button_tapped");
            properties.put("video_id", "");
            properties.put("is_follow", follow);

            videoStats.setName(properties.toString());
            videoStats.setDescription("userprofile");

            AppHelper.startEventUpload(context, videoStats);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // An empty string is passed when no token is stored.
        String accessToken = AppConstants.sharedPrefs.getString(AppConstants.PREF_ACCESS_TOKEN, "");

        AppHelper.followUser(getActivity(), accessToken, userId, follow, new FollowCallback() {
            @Override
            public void onFailure(String message) {

                try {

                    if (follow) {

                        // A follow that the server reports as already existing is shown as
                        // followed, which keeps the row in line with the server. Unfollow failures
                        // change nothing.
                        if (message.equalsIgnoreCase("Already exists.") && isUserAt(position, userId)) {

                            users.get(position).followed = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String message) {

                // Invalidates the cached search response under this key, so a later load does not
                // show the old follow state.
                String url = AppConstants.USER_SEARCH_URL + "/" + AppConstants.USER_SEARCH_CACHE_PATH;

                ApiController.getInstance().getRequestQueue().getCache().invalidate(url, true);

                // position is the adapter position captured at click time and is used as an index
                // into users while that row still holds the user.
                if (!isUserAt(position, userId)) {
                    return;
                }
                if (follow) {

                    users.get(position).followed = true;
                } else {

                    users.get(position).followed = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void showResults(String response) {

        // Size before this page is appended, taken again once the footer is removed. Zero means
        // the list was cleared, so the whole adapter is refreshed instead of a range.
        int startIndex = users.size();

        try {

            JSONObject jsonObject = new JSONObject(response);
            // The reply must be an object holding a users object with title, subtitle and a data
            // array. A missing users, title or subtitle throws JSONException before any row is
            // added.
            jsonObject = jsonObject.getJSONObject("users");

            if (!jsonObject.getString("title").equals("")) {

                titleView.setText(jsonObject.getString("title"));
            } else {

                titleView.setText("Top Results");
            }

            // The query is HTML-escaped before it is wrapped in bold coloured markup, so
            // characters such as < in the query show as text.
            if (jsonObject.getString("subtitle").isEmpty()) {

                String str = "<font color='#E25E14'>" + "<b>" + "\"" + TextUtils.htmlEncode(searchFragment.getQuery()) + "\"" + "</b></font>";
                subtitleView.setText(Html.fromHtml("matching " + str));
            } else {

                subtitleView.setText(jsonObject.getString("subtitle"));
            }

            try {

                // A missing last_key leaves lastKey empty, which ends paging.
                lastKey = jsonObject.getString("last_key");
            } catch (Exception s){
                lastKey = "";
            }

            removeLoadingFooter();
            // Example: 20 users plus the footer make 21 entries. Removing the footer gives a
            // startIndex of 20, and 10 new distinct users then give notifyItemRangeInserted(20,
            // 10).
            startIndex = users.size();
            JSONArray usersArray = jsonObject.getJSONArray("data");

            for (int z=0; z < usersArray.length(); z++) {

                JSONObject user = usersArray.optJSONObject(z);

                // Missing fields become empty strings, 0 or false through the opt getters.
                UserFollowerData userFollowerData = new UserFollowerData();

                userFollowerData.username = user.optString("username");
                userFollowerData.firstName = user.optString("firstName");
                userFollowerData.lastName = user.optString("lastName");
                userFollowerData.userId = user.optString("userId");
                userFollowerData.profilePic = user.optString("profilePic");
                userFollowerData.totalVideoCount = user.optInt("totalVideoCount");
                userFollowerData.followerCount  = user.optInt("followerCount");
                userFollowerData.followingCount = user.optInt("followingCount");
                userFollowerData.videoLikeCount = user.optInt("videoLikeCount");
                userFollowerData.famous = user.optBoolean("famous");
                userFollowerData.followed = user.optBoolean("followed");
                userFollowerData.badge = user.optString("badge");

                if (userIds == null) {

                    userIds = new ArrayList<>();
                }

                // Skips a user whose id was already added, from this page or an earlier one. Users
                // without a userId all share the empty id, so only the first of them is kept.
                if (!userIds.contains(userFollowerData.userId)){

                    userIds.add(userFollowerData.userId);
                    users.add(userFollowerData);
                }
            }

            if (startIndex == 0) {

                adapter.notifyDataSetChanged();
            } else {

                adapter.notifyItemRangeInserted(startIndex, users.size() - startIndex);
            }

            // Reset after a parsed response, which allows the next page to be requested.
            loadingMore = false;

            // An empty result clears both headings and shows the empty layout.
            if (users.isEmpty()) {

                titleView.setText("");
                subtitleView.setText("");
                noDataLayout.setVisibility(View.VISIBLE);
            } else {

                int pos = users.size();
                noDataLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

            // A reply that fails to parse leaves any rows already added in place and only updates
            // the headings and the empty layout.
            if (users.isEmpty()) {
                titleView.setText("");
                subtitleView.setText("");
                noDataLayout.setVisibility(View.VISIBLE);
            } else {

                int pos = users.size();
                noDataLayout.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_users, container, false);
        context = getContext();
        noDataLayout = (ConstraintLayout) rootView.findViewById(R.id.no_data_layout);
        progressBar = (ProgressBar)  rootView.findViewById(R.id.pbar);
        // The parent must be a SearchFragment; every query read in this class goes through it.
        searchFragment = (SearchFragment) getParentFragment();
        userIds = new ArrayList<>();
        users = new ArrayList<>();
        subtitleView = (TextView) rootView.findViewById(R.id.subTitle);
        titleView = (TextView) rootView.findViewById(R.id.item_user_search_title);
        usersRecyclerView =  (RecyclerView) rootView.findViewById(R.id.search_users_rcv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        usersRecyclerView.setLayoutManager(linearLayoutManager);
        usersRecyclerView.setHasFixedSize(true);
        usersRecyclerView.setNestedScrollingEnabled(true);

        // Card clicks open the profile, and the follow button requests the opposite of the row's
        // current followed state.
        adapter = new UserSearchAdapter(context, users, new UserSearchAdapter.OnCardClickListener() {

            @Override
            public void onCardClick(int clickedPosition, UserFollowerData user) {

                openUserProfile(user);
            }
        }, new UserSearchAdapter.OnUserClickListener() {

            @Override
            public void onUserClick(UserFollowerData user, int position) {

                if (user.followed) {

                    toggleFollow(user.userId, false, position);
                } else {

                    toggleFollow(user.userId, true, position);
                }
            }
        });

        usersRecyclerView.setAdapter(adapter);

        loadingDialog = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();

        setUpPagination();

        lastKey = "";
        userIds = new ArrayList<>();
        users.clear();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.user_search_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.black);
        refreshLayout.setEnabled(true);

        // Pull-to-refresh resets paging and the list, invalidates the cached search response, then
        // loads the first page for the current query.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                requestGeneration++;
                loadingMore = false;
                lastKey = "";
                userIds = new ArrayList<>();
                users.clear();
                adapter.notifyDataSetChanged();
                String path = AppConstants.USER_SEARCH_URL + "/" + AppConstants.USER_SEARCH_CACHE_PATH;
                ApiController.getInstance().getRequestQueue().getCache().invalidate(path, true);

                loadUsers(searchFragment.getQuery());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        try {

            // Reloads on resume when the list is empty or when the parent's query has changed
            // since the last load through onQueryChanged.
            if ((rootView != null && !lastQuery.equals(searchFragment.getQuery())) || users.size() == 0) {

                Log.d("RESUME", "USERHERE");
                refreshLayout.setRefreshing(true);
                requestGeneration++;
                loadingMore = false;

                lastKey = "";
                userIds = new ArrayList<>();
                users.clear();
                adapter.notifyDataSetChanged();
                loadUsers(searchFragment.getQuery());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
