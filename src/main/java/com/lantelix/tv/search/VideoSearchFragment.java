/*
 * Shows video search results for the parent search screen's query as a three-column grid that
 * loads page by page. Each load posts the query and a paging key to the search API. parseVideos
 * turns the reply into list items, skips ids already shown, and stores the next key for scrolling.
 * A new query, a pull to refresh, or resuming with a changed query or an empty list resets the
 * list, the paging key and the seen ids, and raises requestGeneration so that replies to older
 * requests are dropped. Tapping a cell passes the whole list and the position to the video player
 * screen.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiController;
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

public class VideoSearchFragment extends Fragment {

    Context context;
    RecyclerView recyclerView;
    PagingVideoAdapter adapter;
    ArrayList<HomePOJO> videos;
    SwipeRefreshLayout swipeRefresh;
    private View rootView;
    ChatDatabase loadingHelper;
    TextView titleView;
    TextView subtitleView;
    ProgressBar pbar;
    SearchFragment searchFragment;
    ConstraintLayout noDataLayout;
    /**
     * Query of the last reset; it starts empty, so the first differing query from the parent
     * triggers a load.
     */
    String lastQuery = "";
    IOSDialog loadingDialog;
    /**
     * True while a next page is in flight, which blocks further page requests from scrolling;
     * every reply path clears it again.
     */
    private boolean  isLoading = false;
    /**
     * Raised whenever the list is reset, so replies to requests made before the reset are ignored.
     */
    private int requestGeneration = 0;
    /**
     * Paging cursor from the last reply; an empty value asks the server for the first page.
     */
    private String lastKey="";
    /**
     * Ids of videos already in the list, used by parseVideos to drop repeats across pages.
     */
    ArrayList<String> loadedIds =new ArrayList<>();

    /**
     * The parent's current query, compared against lastQuery, decides whether to reload; the query
     * argument is not read.
     */
    public void onSearchChanged(String query) {
        try {
            if(!lastQuery.equals(searchFragment.getQuery())) {
                lastQuery = searchFragment.getQuery();
                swipeRefresh.setRefreshing(true);
                // The generation is raised before the list is cleared, so a reply still in flight
                // for the old query is ignored instead of being appended to the new results.
                requestGeneration++;
                isLoading = false;
                loadedIds = new ArrayList<>();
                videos.clear();
                adapter.notifyDataSetChanged();
                // Clearing the cursor makes the next request fetch the first page of the new
                // query.
                lastKey="";
                loadVideos(searchFragment.getQuery());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager mLayoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page is fetched only when the last row is visible, no page is in
                // flight, and the server returned a usable cursor. isLoading is cleared again once
                // the reply has been handled.
                if (!isLoading && mLayoutManager != null && mLayoutManager.findLastVisibleItemPosition() == videos.size() - 1 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                    // The footer is a null entry at the end, so the last index now points at it;
                    // isLoading keeps further scroll events from requesting the same page again.
                    addLoadingFooter();
                    loadVideos(searchFragment.getQuery());
                    isLoading = true;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static VideoSearchFragment newInstance() {
        VideoSearchFragment fragment = new VideoSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
     public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_video, container, false);
        context = getContext();
        subtitleView = rootView.findViewById(R.id.subTitle);
        titleView = rootView.findViewById(R.id.item_user_search_title);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        recyclerView = rootView.findViewById(R.id.video_search_rcv);
        searchFragment = (SearchFragment) getParentFragment();
        GridLayoutManager gridLayout = new GridLayoutManager(context, 3);
        // The loading row, view type 1, spans all three columns, while each video cell takes one
        // column.
        gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItemViewType(i) == 1) return 3;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setHasFixedSize(true);
        pbar=rootView.findViewById(R.id.pbar);
        loadedIds =new ArrayList<>();
        videos = new ArrayList<>();
        loadingHelper = new ChatDatabase(context);
        loadingHelper.recreateVideosTable();
        adapter = new PagingVideoAdapter(context, videos, new PagingVideoAdapter.OnPagingVideoClickListener() {
            @Override
            public void onItemClick(ArrayList<HomePOJO> homePOJOS, int pos) {
                openVideo(pos);               
            }
        });
        recyclerView.setAdapter(adapter);
        // A non-cancelable spinner dialog, shown while a tap hands the list to the player.
        loadingDialog = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END).build();
        setupScrollListener();
        // The list, ids and cursor start empty, so onResume sees an empty list and triggers the
        // first load.
        lastKey="";
        loadedIds =new ArrayList<>();
        videos.clear();
        swipeRefresh = rootView.findViewById(R.id.video_search_swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.black);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh runs the same reset as a new query, raising the generation first
                // so that older replies are dropped.
                requestGeneration++;
                isLoading = false;
                lastKey="";
                loadedIds =new ArrayList<>();
                videos.clear();
                adapter.notifyDataSetChanged();
                // Marks the request queue's cached entry under the search address and user id as
                // fully expired before reloading.
                ApiController.getInstance().getRequestQueue().getCache().invalidate(AppConstants.SEARCH_URL + "/" + AppConstants.USER_ID, true);
                loadVideos(searchFragment.getQuery());
                AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.USER_ID, "", "VideoSearchFragment", "", "", "", "", "", "", "", false);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads when the view exists and the parent's query changed while away, or whenever
            // the list is empty; the empty case also covers the first resume after onCreateView.
            if ((rootView!=null && !lastQuery.equals(searchFragment.getQuery())) || videos.size() == 0) {
                lastQuery = searchFragment.getQuery();
                swipeRefresh.setRefreshing(true);
                requestGeneration++;
                isLoading = false;
                lastKey ="";
                loadedIds =new ArrayList<>();
                videos.clear();
                adapter.notifyDataSetChanged();
                loadVideos(searchFragment.getQuery());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner, then after 100 milliseconds on this thread's looper clears the stored
     * videos and hands the current list to AppHelper. It then starts the player with the source
     * tag, the tapped position and allow_profile set to y. The result comes back under request
     * code 12345.
     */
    private void openVideo(int pos) {

        try {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            final Bundle bundle = new Bundle();
            loadingDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadingHelper.clearVideos();
                    AppHelper.setHomeVideos(videos);
                    bundle.putString("sources", "VideoSearchFragment");
                    bundle.putInt("position", pos);
                    bundle.putString("allow_profile", "y");
                    intent.putExtras(bundle);
                    loadingDialog.dismiss();
                    startActivityForResult(intent, 12345);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends a null entry, which the adapter shows as the full-width loading row; it must stay
     * last, since removeLoadingFooter removes the last entry.
     */
    private void addLoadingFooter() {
        try {
            if (adapter != null) {
                videos.add(null);
                adapter.notifyItemInserted(videos.size() - 1);
            }
        } catch (Exception ignored) {

        }
    }

    private void removeLoadingFooter() {
        // This assumes the null footer is the last entry and removes that position whenever any
        // null is in the list.
        if (videos.contains(null) && adapter != null) {
            int position = videos.size() - 1;
            videos.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Posts the search query to the API and parses the response
     */
    private void loadVideos(String query) {

        JSONObject mainObj = new JSONObject();
        try {
            // A single leading @ or # is dropped, so "#dance" is sent as "dance".
            query = query.startsWith("@") || query.startsWith("#")?query.substring(1):query;
            mainObj.put("searchText", query);
            // An empty lastKey requests the first page; otherwise the cursor from the previous
            // reply picks the next page.
            mainObj.put("lastKey",lastKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.d("resp",mainObj.toString());
        // The search address is used only when the stored preference is true; by default the
        // request goes to the fallback address.
        String apiUrl = AppConstants.sharedPrefs.getBoolean(AppConstants.PREF_USE_SEARCH_URL, false) ? AppConstants.SEARCH_URL : AppConstants.SEARCH_FALLBACK_URL;
        // Captured now and compared in both callbacks: a reset in between raises
        // requestGeneration, and the reply then returns early without touching anything.
        final int generation = requestGeneration;
        ApiRequester.postWithAuth(context, apiUrl, mainObj, new ApiCallback() {
            @Override
            public void failure(String failureMessage) {
                if (generation != requestGeneration) {
                    return;
                }
                // On failure the footer is taken off and paging is unblocked, so scrolling to the
                // end retries while a cursor is held; the empty view shows only when nothing is
                // listed.
                removeLoadingFooter();
                swipeRefresh.setRefreshing(false);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                isLoading = false;
                if (videos.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void success(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // parseVideos clears isLoading itself on every path.
                parseVideos(result);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Parsing the search response
     *
     * @param result response JSON
     */
    public void parseVideos(String result) {
        try {
            // List size before this page is appended, taken again once the footer is removed.
            // Zero means a fresh load, and the whole data set is notified.
            int lastItemId = videos.size();
            JSONObject obj = new JSONObject(result);
            // Everything is read from the reply's videos object. Title and subtitle are read with
            // getString, so if either key is missing the outer catch ends the parse before any
            // item is added.
            obj = obj.getJSONObject("videos");
            if(!obj.getString("title").isEmpty()){
                titleView.setText(obj.getString("title"));
            }else{
                titleView.setText("Top Results");
            }
            if(obj.getString("subtitle").isEmpty()){
                // The query is HTML-escaped before it goes into the markup, so a character such as
                // < in the query shows as text; for example, the query cat is shown as matching
                // "cat" in bold color.
                String text = "<font color='#E25E14'><b>\""+Html.escapeHtml(searchFragment.getQuery())+"\"</b></font>";
                subtitleView.setText(Html.fromHtml("matching "+text));
            }else{
                subtitleView.setText(obj.getString("subtitle"));
            }

            try{
                // A missing last_key leaves the cursor empty, which stops further paging; a JSON
                // null read through getString arrives as the text null, which the scroll check
                // also treats as the end.
                lastKey=obj.getString("last_key");
            }catch (Exception e){
                lastKey="";
            }
            // The footer is removed before the size is taken, so the insert range starts where the
            // footer was. Example: 30 videos plus the footer make 31 entries, the size after
            // removal is 30, and 12 new unique videos give notifyItemRangeInserted(30, 12).
            removeLoadingFooter();
            lastItemId = videos.size();
            JSONArray sources = obj.getJSONArray("data");
             // users and sounds are optional objects keyed by user id and sound id, and each video
             // is looked up in them.
             JSONObject usersJson = obj.optJSONObject("users");
            JSONObject soundJson = obj.optJSONObject("sounds");
            if (sources.length() > 0) {
                for (int start = 0; start < sources.length(); start++) {
                    JSONObject object = sources.optJSONObject(start);
                    HomePOJO home = new HomePOJO();
                    home.privacyMode = object.optInt("privacyMode");
                    home.reaction = object.optInt("reaction");
                    home.reactionUrl = object.optString("reactionUrl");
                    home.reactionCount = object.optInt("reactionCount");
                    home.like_count = object.optString("likeCount");
                    home.share_count = object.optString("shareCount");
                    home.views = object.optString("viewCount");
                    home.video_comment_count = object.optString("commentCount");
                    home.categoryId = object.optInt("categoryId");
                    home.video_comment_count = "null";
                    home.video_id = object.optString("id");
                    home.taggedUsers = object.optJSONObject("taggedUsers");
                    // tagsTopicId maps each topic name to its id, and each pair becomes one
                    // HashTagItem; for example, {"dance":"17"} gives name dance with id 17.
                    if (object.has("tagsTopicId")) {
                        JSONObject topicJson = object.getJSONObject("tagsTopicId");
                        Iterator<String> iterator = topicJson.keys();
                        List<HashTagItem> idName = new ArrayList<>();
                        while (iterator.hasNext()) {
                            HashTagItem idNamePOJO = new HashTagItem();
                            String name = iterator.next();
                            String id = topicJson.optString(name);
                            Log.d("=====TOPIC", name);
                            Log.d("=====TOPIC", id);
                            idNamePOJO.setName(name);
                            idNamePOJO.setId(id);
                            idName.add(idNamePOJO);
                        }
                        home.setTopicIdModelList(idName);
                    }
                    home.liked = object.optBoolean("liked");
                    home.video_url = object.optString("videoUrl");
                    home.hls = object.optBoolean("hls");
                    home.watermarkUrl = object.optString("watermarkUrl");
                    home.ctaObject = object.optJSONObject("cta");
                    home.gif = object.optString("previewUrl");
                    home.video_description = object.optString("description");
                    home.thum = object.optString("thumbUrl");
                    home.created_date = object.optString("createdAt");
                    home.sound_id = object.optString("soundId");
                    home.originalVideoId = object.optString("originalVideoId");
                    home.fb_id = object.optString("userId");
                    // Author fields are filled only when userId is non-empty and the users object
                    // holds an entry for it; otherwise only fb_id from the video is set.
                    if (object.optString("userId") != null && !object.optString("userId").isEmpty() && usersJson != null && usersJson.optJSONObject(object.getString("userId")) != null) {
                        JSONObject userJson = usersJson.getJSONObject(object.getString("userId"));
                        if (userJson != null) {
                            home.username = userJson.optString("username");
                            home.profile_pic = userJson.optString("profilePic");
                            home.first_name = userJson.optString("firstName");
                            home.last_name = userJson.optString("lastName");
                            home.bio = userJson.optString("bio");
                            // fb_id is overwritten with the user entry's own userId.
                            home.fb_id = userJson.optString("userId");

                            home.totalVideoCount = userJson.optInt("totalVideoCount");
                            home.followerCount = userJson.optInt("followerCount");
                            home.followingCount = userJson.optInt("followingCount");
                            home.videoLikeCount = userJson.optInt("videoLikeCount");
                            home.famous = userJson.optBoolean("famous");
                            home.badge = userJson.optString("badge");
                            home.followed = userJson.optBoolean("followed");
                            // socialUrls is stored as JSON text only when it is a non-empty
                            // object. When the key is absent the field is set to empty, and an
                            // empty object leaves it unset.
                            if (userJson.has("socialUrls")) {
                                JSONObject socialUrlsObject = userJson.optJSONObject("socialUrls");
                                if (socialUrlsObject != null && !socialUrlsObject.toString().equals("{}")) {
                                    home.jsocialUrl = socialUrlsObject.toString();
                                }
                            } else {
                                home.jsocialUrl = "";
                            }
                        }
                    }
                    // Sound fields come from the sounds object under the video's soundId, and
                    // sound_id is replaced by the sound entry's id.
                    if (object.optString("soundId") != null && !object.optString("soundId").isEmpty() && soundJson != null && soundJson.optJSONObject(object.getString("soundId")) != null) {
                        JSONObject soundObj = soundJson.getJSONObject(object.getString("soundId"));
                        if (soundObj != null) {
                            home.sound_name = soundObj.optString("name");
                            home.sound_id = soundObj.optString("id");
                            home.sound_pic = soundObj.optString("thumbUrl");
                        }
                    }
                    
                    if (loadedIds == null){
                        loadedIds =new ArrayList<>();
                    }
                    
                    // loadedIds spans every page since the last reset, so a video repeated on a
                    // later page is skipped; videos with no id all share the empty id, so only the
                    // first of them is kept.
                    if (!loadedIds.contains(home.video_id)) {
                        loadedIds.add(home.video_id);
                        videos.add(home); 
                    }
                }
            }
            if (adapter != null) {
                // A list that was empty before this page gets a full refresh; otherwise only the
                // appended range is announced.
                if (lastItemId == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(lastItemId, videos.size() - lastItemId);
                }
            }

            // The empty view follows the list: it shows when nothing is listed and is hidden
            // otherwise.
            if (videos.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                if (videos.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
            isLoading = false;
        } catch (Exception e) {
            // Paging is unblocked even when parsing fails; with an empty list the empty view shows
            // and the headings are cleared.
            isLoading = false;
            if (videos.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
                titleView.setText("");
                subtitleView.setText("");
            } else {
                if (videos.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                }
            }

            e.printStackTrace();
        }
    }



}
