/*
 * Shows a horizontal strip of categories and a three-column grid of videos for the selected
 * category, loaded page by page from a server. onCreate wires the views. If category metadata is
 * already cached in shared preferences, it builds the category list and adapters straight away;
 * otherwise fetchAppMetadata fetches and stores the metadata first and then does the same.
 * setupAdapters requests the first page. Scrolling near the end asks for the next page using the
 * lastKey cursor, and tapping a category clears the grid and reloads it. A request counter makes
 * late responses from superseded requests be ignored, and a null appended to videos marks a
 * request in flight.
 */
package com.lantelix.tv.CategoryRelatedVideos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantelix.tv.R;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.home.CategoryAdapter;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.home.VideoStats;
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

public class CategoryRelatedVideosActivity extends AppCompatActivity {

    /**
     * Grid of videos whose adapter is relatedAdapter; paging is driven by its scroll listener.
     */
    public RecyclerView videoRecycler;
    TextView title;
    /**
     * Category id sent by scroll paging requests; set by loadCategories for the initial selection
     * and by each category tap.
     */
    int selectedCategoryId;
    RecyclerView categoryRecycler;
    /**
     * Backing list shared with relatedAdapter and handed to AppHelper.setHomeVideos before the
     * player opens. After setupAdapters it is only cleared and appended in place, so the adapter
     * keeps seeing the same list. It may hold one trailing null while a page loads.
     */
    ArrayList<HomePOJO> videos = new ArrayList<>();
    /**
     * Categories parsed from cached JSON: title holds the numeric id as text, label the display
     * name, and the value "y" or "n" marks the selected entry.
     */
    ArrayList<UserStatus> categories = new ArrayList<>();
    RelativeLayout noDataLayout;
    ImageView goBack;
    /**
     * Local video table helper: recreated when this screen is created and cleared just before the
     * player opens.
     */
    ChatDatabase activityHelper;
    TextView categoryName;
    ImageView categoryThumb;
    /**
     * Category requested through the "category_id" extra; 0 means none was given, so
     * loadCategories selects the first category.
     */
    int categoryId;
    TextView videoTitle;
    TextView totalVideos;
    CategoryRelatedVideos_Adapter relatedAdapter;
    TextView totalVideosName;
    ProgressBar progressBar;
    /**
     * Paging cursor from the latest response. An empty value or the text "null" stops the scroll
     * listener from requesting more pages. source holds the "sources" extra and is passed to
     * analytics.
     */
    private String lastKey = "", source;
    /**
     * True from the moment the scroll listener fires a page request until a callback or parse
     * clears it, so scrolling cannot stack requests.
     */
    private boolean loading = false;
    /**
     * Incremented by each loadRelatedVideos call; each callback compares its captured value with
     * this one to detect that a newer request has started.
     */
    private int requestCount = 0;
    private String soundName, soundPic;
    private HomePOJO selectedVideo = new HomePOJO();
    IOSDialog loadingDialog;
    private boolean resumed = false;
    /**
     * categoryPosition is the index of the preselected category, used to scroll the strip so that
     * it is visible.
     */
    private int pendingRequest = 374, categoryPosition;
    /**
     * Ids already added for the current category, used to drop duplicates across pages; replaced
     * with an empty list whenever the category changes.
     */
    ArrayList<String> loadedVideoIds = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Category of the most recent list load; together with loading, decides whether a tap on a
     * category triggers a reload.
     */
    int currentCategoryId = 0;

    /**
     * Every step runs inside one try, so an exception partway leaves the later views and loading
     * unset and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_category_related_videos);
            activityHelper = new ChatDatabase(this);
            activityHelper.recreateVideosTable();
            goBack = findViewById(R.id.Goback);
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            title = findViewById(R.id.tv_title);
            videoRecycler = findViewById(R.id.recylerview);

            categoryThumb = findViewById(R.id.iv_cat_thumb);

            categoryName = findViewById(R.id.tv_cat_name);
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("sources")) {
                    source = getIntent().getStringExtra("sources");
                }
            }

            videoTitle = findViewById(R.id.tv_video_title);
            totalVideos = findViewById(R.id.tv_total_video);
            totalVideosName = findViewById(R.id.tv_total_video_name);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            // Items whose adapter view type is 1 span all three columns; all others take one cell.
            // The lookup refers to relatedAdapter, which is assigned in setupAdapters just before
            // it is attached to the grid, so no lookup happens while it is null.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return relatedAdapter.getItemViewType(position) == 1 ? 3 : 1;
                }
            });
            videoRecycler.setLayoutManager(gridLayoutManager);
            videoRecycler.setHasFixedSize(true);
            progressBar = findViewById(R.id.progressBar);

            categoryRecycler = findViewById(R.id.recylerview_allcat);
            categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            categoryRecycler.setHasFixedSize(true);

            // A missing extra yields 0, which loadCategories treats as no preselected category.
            categoryId = getIntent().getIntExtra("category_id", 0);
            loadedVideoIds = new ArrayList<>();
            videos = new ArrayList<>();

            loadingDialog = new IOSDialog
                    .Builder(this)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();

            noDataLayout = findViewById(R.id.no_data_layout);

            // Registering the listener this early is harmless because lastKey starts empty, and an
            // empty cursor blocks page requests.
            setupScrollPaging();
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs = AppHelper.getPreferences(CategoryRelatedVideosActivity.this);
            }
            // The "metaDataPresent" flag is "y" only after a successful metadata fetch stored the
            // categories; otherwise the metadata is fetched first and the lists are built in its
            // callback.
            if (AppConstants.sharedPrefs.getString("metaDataPresent", "n").equalsIgnoreCase("y")) {
                loadCategories();
                setupAdapters();
            } else {
                fetchAppMetadata();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts one page request for the given category ids after the lastKey cursor. It shows the
     * loading placeholder first and captures a request id. For example, tapping category A (id 1)
     * and then B (id 2) before A answers leaves requestCount at 2, so A's callbacks return without
     * touching the list.
     */
    private void loadRelatedVideos(JSONArray categoryList, String lastKey) {
        showLoadingItem();
        final int requestId = ++requestCount;
        if (!lastKey.isEmpty()) {
            lastKey.equalsIgnoreCase("null");
        }

        // The body carries the category id array, the cursor (empty for the first page) and feed
        // set to false.
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("categories", categoryList);
            parameters.put("lastKey", lastKey);
            parameters.put("feed", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(CategoryRelatedVideosActivity.this);
        }
        // Logged-in users are sent to the authenticated endpoint; everyone else uses the public
        // one.
        boolean isLoggedIn = AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false);
        String url = isLoggedIn ? AppConstants.CATEGORY_VIDEOS_AUTH_URL : AppConstants.CATEGORY_VIDEOS_URL;

        ApiRequester.postWithAuth(CategoryRelatedVideosActivity.this, url, parameters, new ApiCallback() {
            @Override
            public void success(String response) {
                if (requestId != requestCount) {
                    return;
                }
                // loading is cleared before parsing so that a parse failure cannot leave paging
                // blocked.
                loading = false;
                try {
                    // The placeholder is removed before parsing, so the size recorded in
                    // parseVideoResponse counts only real items and new videos are inserted after
                    // them.
                    hideLoadingItem();
                    parseVideoResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String message) {
                if (requestId != requestCount) {
                    return;
                }
                loading = false;
                try {
                    hideLoadingItem();
                    Toast.makeText(CategoryRelatedVideosActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*
     * Fetches the latest token and app metadata and saves them in shared preferences.
     **/
    private void fetchAppMetadata() {
        try {
            JSONObject parameters = new JSONObject();
            // The stored auth token is sent only for a logged-in user with no refresh token saved;
            // the "null" default stands for an absent refresh token.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false)) {
                String refreshToken = AppConstants.sharedPrefs.getString(AppConstants.REFRESH_TOKEN, "null");
                if (refreshToken.equalsIgnoreCase("null")) {
                    parameters.put("authToken", AppConstants.sharedPrefs.getString(AppConstants.AUTH_TOKEN, ""));
                }
            }
            // Only the parameter names are logged so the auth token stays out of the log
            Log.d("parameters", "Call_Api_To_Get_App_Metadata: " + parameters.names());
            ApiRequester.postRequest(this, AppConstants.APP_METADATA_URL, parameters, new ApiCallback() {
                @Override
                public void success(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        String token = jObj.optString("token");
                        String refreshToken = jObj.optString("refreshToken");
                        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                        // Tokens are written only when the response contains them, so the
                        // previously stored values survive otherwise.
                        if (jObj.has("token"))
                            editor.putString(AppConstants.AUTH_TOKEN, token);
                        if (jObj.has("refreshToken"))
                            editor.putString(AppConstants.REFRESH_TOKEN, refreshToken);
                        // reporting and video_editor are read with getJSONObject, so if either is
                        // missing an exception is thrown. This editor's writes are then never
                        // applied, the catch below stores "n", and the lists are not built.
                        editor.putString("reporting", jObj.getJSONObject("reporting").toString());
                        if (jObj.has("lang"))
                            editor.putString(AppConstants.LANGUAGES, jObj.getJSONArray("lang").toString());
                        editor.putString(AppConstants.VIDEO_EDITOR_SETTINGS, jObj.getJSONObject("video_editor").toString());

                        if (jObj.has("av_settings")) {
                            editor.putString(AppConstants.AV_SETTINGS, jObj.getJSONObject("av_settings").toString());
                        }
                        if (jObj.has("categories")) {
                            editor.putString(AppConstants.CATEGORIES, jObj.getJSONArray("categories").toString());
                        }

                        // Marks the cache as complete so the next onCreate skips this request and
                        // builds the lists from preferences.
                        editor.putString("metaDataPresent", "y");
                        editor.apply();

                        // Categories are parsed only after apply, so loadCategories reads the list
                        // just stored.
                        loadCategories();
                        setupAdapters();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                        editor.putString("metaDataPresent", "n");
                        editor.apply();
                    }
                }

                @Override
                public void failure(String message) {
                    // On failure the flag is reset to "n" and setupAdapters still runs. Because
                    // loadCategories was not called, the strip is empty and the first request goes
                    // out with selectedCategoryId still at its default of 0.
                    Toast.makeText(CategoryRelatedVideosActivity.this, message, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                    SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                    editor.putString("metaDataPresent", "n");
                    editor.apply();
                    setupAdapters();
                }
            });
        } catch (Exception e) {
            // A synchronous failure while building or sending the request only resets the flag; no
            // adapters are built, so the screen stays empty.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            editor.putString("metaDataPresent", "n");
            editor.apply();
        }
    }

    /**
     * Shows a spinner and launches the player about 100 ms later through a Handler on the current
     * thread's looper. position indexes the videos list, which is the same list handed to
     * AppHelper.setHomeVideos, so the player receives the tapped item's index in that list.
     */
    private void openVideoPlayer(int position) {
        try {
            Intent intent = new Intent(CategoryRelatedVideosActivity.this, VideoPlayerActivity.class);
            final Bundle bundle = new Bundle();

            loadingDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The local table is cleared and the current list is shared before the
                        // extras are filled and the player starts under request code 12345.
                        activityHelper.clearVideos();
                        AppHelper.setHomeVideos(videos);
                        bundle.putString("sources", "CategoryVideos");
                        bundle.putInt("position",  position);
                        bundle.putString("allow_profile", "y");
                        intent.putExtras(bundle);
                        loadingDialog.dismiss();
                        startActivityForResult(intent, 12345);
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
     * Appends a null placeholder and notifies its insertion at the end. It does nothing before
     * relatedAdapter exists; the first load in setupAdapters runs after the adapter is created, so
     * that load does show the placeholder.
     */
    private void showLoadingItem() {
        if (relatedAdapter == null) {
            return;
        }
        videos.add(null);
        relatedAdapter.notifyItemInserted(videos.size() - 1);
    }

    /**
     * On each scroll, when no request is pending, asks for the next page of selectedCategoryId
     * once the last visible position is within four of the list end. For example, with 30 entries
     * the request fires at position 26 or later. The cast holds because GridLayoutManager extends
     * LinearLayoutManager.
     */
    private void setupScrollPaging() {
        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loading) {
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= videos.size() - 4 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(selectedCategoryId);
                            loadRelatedVideos(jsonArray, lastKey);
                            // Set after the call, so any further scroll events are ignored until a
                            // callback or parseVideoResponse sets it back to false.
                            loading = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the last element whenever the list contains a null, relying on showLoadingItem
     * having appended it at the end. For example, 9 videos plus the placeholder gives size 10;
     * index 9 is removed and position 9 is reported as removed.
     */
    private void hideLoadingItem() {
        if (relatedAdapter == null) {
            return;
        }

        if (videos.contains(null)) {
            videos.remove(videos.size() - 1);
            int scrollPosition = videos.size();
            relatedAdapter.notifyItemRemoved(scrollPosition);
        }
    }

    /**
     * Rebuilds categories from the cached JSON. An empty or unparsable string is caught and leaves
     * the list empty. It then picks the selection: the entry whose id matches categoryId, else the
     * first entry when no id was passed, else title "Videos" with id 0. If categoryId matches
     * nothing, no entry is marked and selectedCategoryId keeps its value.
     */
    private void loadCategories() {
        try {
            categories = new ArrayList<>();
            JSONArray array = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.CATEGORIES, ""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                UserStatus status = new UserStatus();
                status.title = object.optString("id");
                status.imageUrl = object.optString("thumbnailFileName");
                status.label = object.optString("name");
                status.subtitle = object.optString("iconName");
                categories.add(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (categories.size() > 0) {
                if (categoryId != 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        // Ids are parsed as integers; a non-numeric id throws, is caught below,
                        // and leaves the remaining entries unmarked.
                        if (categoryId == Integer.parseInt(categories.get(i).title)) {
                            categories.get(i).setValue("y");
                            videoTitle.setText(categories.get(i).label + getResources().getString(R.string.videos));
                            selectedCategoryId = categoryId;
                            categoryPosition = i;
                        } else {
                            categories.get(i).setValue("n");
                        }
                    }
                } else {
                    videoTitle.setText(categories.get(0).label + getResources().getString(R.string.videos));
                    categories.get(0).setValue("y");
                    this.selectedCategoryId = Integer.parseInt(categories.get(0).title);
                }
            } else {
                videoTitle.setText("Videos");
                this.selectedCategoryId = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the category strip with its tap handler, scrolls it toward the preselected entry,
     * creates the grid adapter over the emptied videos list, and requests the first page for
     * selectedCategoryId.
     */
    private void setupAdapters() {
        try {
            categoryAdapter = new CategoryAdapter(this, categories, new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, UserStatus category) {
                    // A tap reloads when it names a category other than the one last loaded, or
                    // when nothing is loading. Only a repeat tap on the current category while a
                    // scroll page is loading is ignored.
                    if (currentCategoryId != Integer.valueOf(category.title) || !loading) {
                        AppHelper.logAnalyticsEvent("CategorySelected", "","","", AppConstants.CURRENT_USER_ID,
                                "", "CategoryRelatedVideosActivity", source,"", category.title,"","","","",true);

                        try {
                            // Uploads a "category_click" event whose name is JSON with the tapped
                            // id and the cached category list stripped of thumbnailFileName, and
                            // whose description is the source extra.
                            VideoStats stats = new VideoStats();
                            stats.setId("category_click");
                            JSONObject object = new JSONObject();
                            object.put("id", category.title);
                            JSONArray array = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.CATEGORIES, ""));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                if(object1.has("thumbnailFileName")){
                                    object1.remove("thumbnailFileName");
                                }
                            }
                            object.put("categories", array);
                            stats.setName(object.toString());
                            stats.setDescription(source);
                            AppHelper.startEventUpload(CategoryRelatedVideosActivity.this, stats);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            for (int i = 0; i < categories.size(); i++) {
                                categories.get(i).setValue("n");
                            }

                            categories.get(position).setValue("y");
                            categoryAdapter.notifyDataSetChanged();

                            // Resets the cursor and the duplicate filter, then clears the list and
                            // reports the old size as removed (placeholder included) before
                            // requesting the new category's first page. Any older response is then
                            // discarded by the request id check.
                            lastKey = "";
                            selectedCategoryId = Integer.parseInt(category.title);
                            videoTitle.setText(category.label + getResources().getString(R.string.videos));
                            int size = videos.size();
                            loadedVideoIds = new ArrayList<>();
                            videos.clear();
                            relatedAdapter.notifyItemRangeRemoved(0, size);
                            currentCategoryId = Integer.valueOf(category.title);
                            loadRelatedVideos(new JSONArray().put(category.title), lastKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
            categoryRecycler.setAdapter(categoryAdapter);
            // Scrolls the strip so that two entries precede the selection. For example, position 5
            // scrolls to 3; positions 0 to 2 need no scroll.
            if (categoryPosition > 2) {
                categoryRecycler.scrollToPosition(categoryPosition - 2);
            }
            loadedVideoIds = new ArrayList<>();
            videos.clear();

            relatedAdapter = new CategoryRelatedVideos_Adapter(this, videos, new CategoryRelatedVideos_Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, HomePOJO pojo, View view) {
                    // Logs the tapped video's ids and category before opening the player at that
                    // list position.
                    AppHelper.logAnalyticsEvent("CategoryVideoSelected", "","",
                            pojo.video_id, AppConstants.CURRENT_USER_ID,
                            pojo.fb_id, "CategoryRelatedVideosActivity", source,pojo.sound_id, String.valueOf(pojo.categoryId),"","","","",true);
                    openVideoPlayer(position);
                }
            });
            videoRecycler.setAdapter(relatedAdapter);
            try {
                // Recorded so that a repeat tap on this same category while a scroll page is
                // loading is ignored by the tap handler.
                currentCategoryId = selectedCategoryId;
                loadRelatedVideos(new JSONArray().put(selectedCategoryId), lastKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of videos from the response's "list" array. Fields are copied into
     * HomePOJO, and user and sound details are joined from the "users" and "sounds" maps keyed by
     * userId and soundId. Only the added range is then reported to the adapter.
     */
    public void parseVideoResponse(String response) {
        try {
            // Size before appending; the placeholder has already been removed, so this is the
            // count of real items and the start of the insert range.
            int last = videos.size();
            JSONObject jsonObject = new JSONObject(response);
            // The cursor is replaced even when the page is empty, so an empty or "null" cursor
            // ends paging.
            lastKey = jsonObject.optString("lastKey");
            JSONArray videoArray = jsonObject.getJSONArray("list");

            JSONObject userList = jsonObject.optJSONObject("users");
            JSONObject soundList = jsonObject.optJSONObject("sounds");

            if (videoArray.length() > 0) {
                noDataLayout.setVisibility(View.GONE);
                for (int idx = 0; idx < videoArray.length(); idx++) {
                    JSONObject object = videoArray.optJSONObject(idx);
                    HomePOJO pojo = new HomePOJO();
                    pojo.video_id = object.optString("id");
                    pojo.video_url = object.optString("videoUrl");
                    pojo.watermarkUrl = object.optString("watermarkUrl");
                    pojo.ctaObject = object.optJSONObject("cta");
                    pojo.hls = object.optBoolean("hls");
                    pojo.thum = object.optString("thumbUrl");
                    pojo.previewUrl = object.optString("previewUrl");
                    pojo.video_description = object.optString("description");
                    pojo.categoryId = object.optInt("categoryId");
                    pojo.fb_id = object.optString("userId");
                    pojo.sound_id = object.optString("soundId");
                    // Sound fields start from the activity's soundName and soundPic and are
                    // overwritten below when the sounds map has an entry for this soundId.
                    pojo.sound_name = soundName;
                    pojo.sound_pic = soundPic;
                    pojo.views = object.optString("viewCount");
                    pojo.taggedUsers = object.optJSONObject("taggedUsers");

                    pojo.like_count = object.optString("likeCount");
                    pojo.share_count = object.optString("shareCount");
                    pojo.video_comment_count = object.optString("commentCount");
                    pojo.video_comment_count = "null";
                    pojo.privacyMode = object.optInt("privacyMode");
                    pojo.reaction = object.optInt("reaction");
                    pojo.reactionUrl = object.optString("reactionUrl");
                    pojo.reactionCount = object.optInt("reactionCount");
                    pojo.created_date = object.optString("createdAt");
                    pojo.liked = object.optBoolean("liked");
                    pojo.originalVideoId = object.optString("originalVideoId");
                    // Each key of tagsTopicId becomes a tag name, with its value as the tag id.
                    if (object.has("tagsTopicId")) {
                        JSONObject trendingObject = object.getJSONObject("tagsTopicId");
                        Iterator<String> keys = trendingObject.keys();
                        List<HashTagItem> topicModelList = new ArrayList<>();
                        while (keys.hasNext()) {
                            HashTagItem topicModel = new HashTagItem();
                            String key = keys.next();
                            String value = trendingObject.optString(key);
                            topicModel.setName(key);
                            topicModel.setId(value);
                            topicModelList.add(topicModel);
                        }
                        pojo.setTopicIdModelList(topicModelList);
                    }

                    // When the users map has an entry for this userId, its profile fields fill the
                    // item, including fb_id taken from the entry's own userId.
                    if (object.optString("userId") != null && !object.optString("userId").isEmpty()) {
                        if (userList != null) {
                            if (userList.optJSONObject(object.getString("userId")) != null) {
                                JSONObject currentUserDetail = userList.getJSONObject(object.getString("userId"));
                                if (currentUserDetail != null) {
                                    pojo.username = currentUserDetail.optString("username");
                                    pojo.profile_pic = currentUserDetail.optString("profilePic");
                                    pojo.first_name = currentUserDetail.optString("firstName");
                                    pojo.last_name = currentUserDetail.optString("lastName");
                                    pojo.bio = currentUserDetail.optString("bio");
                                    pojo.fb_id = currentUserDetail.optString("userId");
                                    pojo.totalVideoCount = currentUserDetail.optInt("totalVideoCount");
                                    pojo.followerCount = currentUserDetail.optInt("followerCount");
                                    pojo.followingCount = currentUserDetail.optInt("followingCount");
                                    pojo.videoLikeCount = currentUserDetail.optInt("videoLikeCount");
                                    pojo.famous = currentUserDetail.optBoolean("famous");
                                    pojo.badge = currentUserDetail.optString("badge");
                                    pojo.followed = currentUserDetail.optBoolean("followed");
                                    // socialUrls is stored only when it is a non-empty object. A
                                    // missing key stores "", while an empty or non-object value
                                    // leaves the field untouched.
                                    if (currentUserDetail.has("socialUrls")) {
                                        JSONObject socialObj = currentUserDetail.optJSONObject("socialUrls");
                                        if (socialObj != null && !socialObj.toString().equals("{}")) {
                                            pojo.jsocialUrl = socialObj.toString();
                                        }
                                    } else {
                                        pojo.jsocialUrl = "";
                                    }

                                }
                            }
                        }
                    }

                    if (object.optString("soundId") != null && !object.optString("soundId").isEmpty()) {
                        if (soundList != null) {
                            if (soundList.optJSONObject(object.getString("soundId")) != null) {
                                JSONObject sound = soundList.getJSONObject(object.getString("soundId"));
                                if (sound != null) {
                                    pojo.sound_name = sound.optString("name");
                                    pojo.sound_id = sound.optString("id");
                                    pojo.sound_pic = sound.optString("thumbUrl");
                                }
                            }
                        }
                    }
                    if (loadedVideoIds == null) {
                        loadedVideoIds = new ArrayList<>();
                    }
                    // Drops videos already shown for this category. For example, if page 2 repeats
                    // an id from page 1, that item is skipped, and the insert count below excludes
                    // it.
                    if (!loadedVideoIds.contains(pojo.video_id)) {
                        loadedVideoIds.add(pojo.video_id);
                        videos.add(pojo);
                    }

                }
            }

            if (relatedAdapter != null) {
                // When the list was empty before this page, the whole adapter is refreshed.
                // Otherwise only the new range is inserted; for example, last 18 and new size 30
                // inserts 12 items starting at 18.
                if (last == 0) {
                    relatedAdapter.notifyDataSetChanged();
                } else {
                    relatedAdapter.notifyItemRangeInserted(last, (videos.size() - last));
                }
            }
            loading = false;
            // The no-data view is shown only when the whole list is empty, not merely when a later
            // page comes back empty.
            if (videos.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes every result, including the player's request 12345, to the default handling only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the default back handling, clears the "y" selection mark on every category entry.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setValue("n");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Resets the resumed flag if it is set; nothing else is reloaded when the screen returns.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (resumed) {
                if (resumed) {
                    resumed = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
