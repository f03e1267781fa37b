/*
 * Shows a three-column grid of videos from the search endpoint, fetched page by page with a cursor
 * the server returns. onCreateView builds the views and requests the first page. Scrolling to the
 * last tile requests the next page, and pull to refresh clears the list and starts again. search
 * posts the query and cursor, and its success callback hands the reply to parseResults, which
 * appends videos not yet shown and stores the next cursor in lastKey. The loading,
 * requestGeneration and lastKey fields are shared by these paths to stop duplicate page requests
 * and to drop replies that arrive after a reset.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearchhFragment extends Fragment {


    RecyclerView recyclerView;
    PagingVideoAdapter adapter;
    /**
     * Rows shown in the grid: parseResults appends to it, refresh clears it, and openVideo hands
     * it to the player.
     */
    ArrayList<HomePOJO> videos;
    SwipeRefreshLayout refreshLayout;
    IOSDialog progressDialog;
    Context context;
    TextView subtitleView, titleView;
    ConstraintLayout noDataLayout;
    private String searchText;
    /**
     * Blocks a second page request while one is pending. It is set when scrolling starts a request
     * and cleared once the reply has been handled.
     */
    private boolean loading = false;
    /**
     * Raised whenever the list is reset, so replies to requests made before the reset are ignored.
     */
    private int requestGeneration = 0;
    ChatDatabase helper;

    /**
     * Cursor for the next page as returned by the server. An empty value asks for the first page,
     * and an empty or "null" value stops scrolling from requesting more.
     */
    private String lastKey = "";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_video, container, false);
        context = getContext();


        subtitleView = rootView.findViewById(R.id.subTitle);
        titleView = rootView.findViewById(R.id.item_user_search_title);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);

        recyclerView = rootView.findViewById(R.id.video_search_rcv);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        videos = new ArrayList<>();


        helper = new ChatDatabase(context);

        helper.recreateVideosTable();

        // Only the tapped position is used here; the list handed to the player is the fragment's
        // own videos field.
        adapter = new PagingVideoAdapter(context, videos, new PagingVideoAdapter.OnPagingVideoClickListener() {
            @Override
            public void onItemClick(ArrayList<HomePOJO> video_list, int position) {
                openVideo(position);
            }
        });
        recyclerView.setAdapter(adapter);

        // Non-cancelable spinner. openVideo shows it during its short delay, and either search
        // callback closes it if it is still showing.
        progressDialog = new IOSDialog.Builder(context).setCancelable(false)
                .setSpinnerClockwise(false).setMessageContentGravity(Gravity.END).build();


        setupScrollListener();

        // Starts from a clean state. With an empty query and cursor, the first request asks for
        // page one and lets parseResults fill in the title and subtitle.
        searchText = "";
        lastKey = "";
        videos.clear();
        search(searchText);

        refreshLayout = rootView.findViewById(R.id.video_search_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.black);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Raising the generation first makes any reply still in flight for the old list
                // return early, so it cannot append stale rows after the clear. loading is reset
                // here because that dropped reply would otherwise never clear it.
                requestGeneration++;
                loading = false;
                lastKey = "";
                videos.clear();
                // Notifying before the request empties the grid at once instead of waiting for the
                // reply.
                adapter.notifyDataSetChanged();
                search(searchText);

                AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.analyticsScreen, "", "TagSearchhFragment", "", "", "", "", "", "", "", false);

            }
        });

        return rootView;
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

                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                // manager set in onCreateView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                Log.i("scrollCalled", "called");

                // load the next page once the last item is visible and the server gave a key for it
                if (!loading && layoutManager != null && layoutManager.findLastVisibleItemPosition() == videos.size() - 1) {
                    // A JSON null read with getString comes back as the text "null", so both that
                    // and an empty key mean there is no further page. This also stops an empty
                    // list, where size - 1 is -1 and matches the "nothing visible" position, from
                    // sending a request before the first reply.
                    if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        search(searchText);
                        // loading is raised here and lowered by failure or parseResults, so
                        // repeated scroll events at the bottom send only one request.
                        loading = true;
                    }
                }
            }
        });
    }

    private void search(String searchText) {

        JSONObject jsonObject = new JSONObject();
        try {
            // A leading @ or # is dropped before sending; for example "#dance" is sent as "dance"
            // and "@abc" as "abc". Other text is sent unchanged.
            jsonObject.put("searchText", searchText.startsWith("@") || searchText.startsWith("#") ? searchText.substring(1) : searchText);
            jsonObject.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Users flagged as logged in through shared preferences (false when the key is absent) use
        // the user search URL; everyone else gets the guest one.
        String url = AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false) ? AppConstants.userSearchUrl : AppConstants.guestSearchUrl;
        // Records the generation at send time. Each callback compares it with the current value
        // and ignores the reply if a refresh happened since.
        final int generation = requestGeneration;
        ApiRequester.postWithAuth(context, url, jsonObject, new ApiCallback() {
            @Override
            public void failure(String msg) {

                if (generation != requestGeneration) {
                    return;
                }
                refreshLayout.setRefreshing(false);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                loading = false;
                // The no-data view appears only when nothing is loaded, so a failed later page
                // leaves the earlier results on screen.
                if (videos.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {

                if (generation != requestGeneration) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }


                // parseResults clears loading on both its normal path and its exception path.
                parseResults(response);
                refreshLayout.setRefreshing(false);
            }
        });

    }


    private void openVideo(int position) {
        try {

            final Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

            final Bundle bundle = new Bundle();
            // The dialog covers a 100 ms delay before the hand-over. The no-argument Handler posts
            // to the looper of the thread that created it.
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The stored videos are cleared and the in-memory list is passed through
                    // AppHelper. The bundle carries only the source tag, the position and a
                    // profile flag, and the player is started for a result with request code
                    // 12345.
                    helper.clearVideos();

                    AppHelper.setHomeVideos(videos);
                    bundle.putString("sources", "VideoSearchFragment");

                    bundle.putInt("position", position);
                    bundle.putString("allow_profile", "y");

                    intent.putExtras(bundle);
                    progressDialog.dismiss();
                    startActivityForResult(intent, 12345);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseResults(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            // Everything read lives under "videos". If that object or its "data" array is missing,
            // the get call throws and the catch below runs.
            JSONObject respObject = mainObject.getJSONObject("videos");

            // The title and subtitle are taken from the reply only when the query is empty.
            if (searchText.equals("")) {
                titleView.setText(respObject.getString("title"));

                subtitleView.setText(respObject.getString("subtitle"));
            }

            try {
                // getString throws when last_key is absent. The cursor then becomes empty, which
                // ends paging.
                lastKey = respObject.getString("last_key");
            } catch (Exception e) {
                lastKey = "";
            }

            JSONArray dataArray = respObject.getJSONArray("data");
            // users and sounds are optional lookup objects keyed by user id and sound id, and each
            // video refers to them by those ids.
            JSONObject usersObject = respObject.optJSONObject("users");

            JSONObject soundsObject = respObject.optJSONObject("sounds");

            if (dataArray.length() > 0) {

                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject videoData = dataArray.optJSONObject(i);
                    HomePOJO homePOJO = new HomePOJO();

                    homePOJO.privacyMode = videoData.optInt("privacyMode");
                    homePOJO.reaction = videoData.optInt("reaction");
                    homePOJO.reactionUrl = videoData.optString("reactionUrl");

                    homePOJO.reactionCount = videoData.optInt("reactionCount");
                    homePOJO.like_count = videoData.optString("likeCount");
                    homePOJO.share_count = videoData.optString("shareCount");
                    homePOJO.views = videoData.optString("viewCount");
                    homePOJO.video_comment_count = videoData.optString("commentCount");

                    homePOJO.taggedUsers = videoData.optJSONObject("taggedUsers");
                    homePOJO.video_comment_count = "null";

                    homePOJO.video_id = videoData.optString("id");
                    homePOJO.liked = videoData.optBoolean("liked");
                    homePOJO.hls = videoData.optBoolean("hls");
                    homePOJO.video_url = videoData.optString("videoUrl");


                    homePOJO.watermarkUrl = videoData.optString("watermarkUrl");

                    homePOJO.ctaObject = videoData.optJSONObject("cta");

                    homePOJO.gif = videoData.optString("previewUrl");

                    homePOJO.video_description = videoData.optString("description");

                    homePOJO.thum = videoData.optString("thumbUrl");

                    homePOJO.created_date = videoData.optString("createdAt");

                    homePOJO.sound_id = videoData.optString("soundId");
                    homePOJO.originalVideoId = videoData.optString("originalVideoId");


                    // fb_id starts as the video's userId and is replaced by the profile's own
                    // userId when users has a matching entry.
                    homePOJO.fb_id = videoData.optString("userId");

                    // The profile is used only when the video has a non-empty userId and users
                    // holds an object under that id; otherwise the profile fields keep their
                    // defaults.
                    if (videoData.optString("userId") != null &&
                            !videoData.optString("userId").isEmpty() &&
                            usersObject != null &&
                            usersObject.optJSONObject(videoData.getString("userId")) != null) {
                        JSONObject fObject = usersObject.getJSONObject(videoData.getString("userId"));
                        if (fObject != null) {

                            homePOJO.username = fObject.optString("username");

                            homePOJO.profile_pic = fObject.optString("profilePic");

                            homePOJO.first_name = fObject.optString("firstName");

                            homePOJO.last_name = fObject.optString("lastName");

                            homePOJO.bio = fObject.optString("bio");

                            homePOJO.fb_id = fObject.optString("userId");

                            homePOJO.totalVideoCount = fObject.optInt("totalVideoCount");

                            homePOJO.followerCount = fObject.optInt("followerCount");

                            homePOJO.followingCount = fObject.optInt("followingCount");

                            homePOJO.videoLikeCount = fObject.optInt("videoLikeCount");

                            homePOJO.famous = fObject.optBoolean("famous");

                            homePOJO.followed = fObject.optBoolean("followed");

                            // jsocialUrl gets the JSON text only when socialUrls is a non-empty
                            // object, and an empty string when the key is absent. A present but
                            // empty or non-object value leaves it as it was.
                            if (fObject.has("socialUrls")) {
                                final JSONObject socialObject = fObject.optJSONObject("socialUrls");
                                if (socialObject != null && !socialObject.toString().equals("{}")) {
                                    homePOJO.jsocialUrl = socialObject.toString();
                                }
                            } else {
                                homePOJO.jsocialUrl = "";
                            }
                        }

                    }


                    // The sound uses the same lookup: a matching entry replaces sound_id with the
                    // sound's own id and adds its name and thumbnail.
                    if (videoData.optString("soundId") != null &&
                            !videoData.optString("soundId").isEmpty() &&
                            soundsObject != null &&
                            soundsObject.optJSONObject(videoData.getString("soundId")) != null) {
                        JSONObject fObject = soundsObject.getJSONObject(videoData.getString("soundId"));
                        if (fObject != null) {

                            homePOJO.sound_name = fObject.optString("name");
                            homePOJO.sound_id = fObject.optString("id");
                            homePOJO.sound_pic = fObject.optString("thumbUrl");


                        }
                    }


                    // Videos whose id is already in the list are skipped after a linear scan. For
                    // example, if "v7" arrived on page one and again on page two, only the first
                    // copy stays; this also covers repeats within one page.
                    if (videos.size() != 0) {
                        boolean isFound = false;

                        for (int j = 0; j < videos.size(); j++) {
                            if (videos.get(j).video_id.equals(videoData.optString("id"))) {
                                isFound = true;
                                break;
                            }
                        }

                        if (!isFound) {
                            videos.add(homePOJO);
                        }
                    } else {
                        videos.add(homePOJO);
                    }
                }


            }

            // The grid is refreshed once per reply, after all rows of the page are added.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }


            if (videos.isEmpty() || videos.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }

            // Clearing loading lets the next scroll to the bottom request the following page if
            // lastKey allows it.
            loading = false;

        } catch (Exception e) {
            // Any parse failure, including a missing field, also clears loading so paging cannot
            // stick. The headings are blanked only when no rows were loaded.
            loading = false;

            if (videos.isEmpty() || videos.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                titleView.setText("");

                subtitleView.setText("");
            } else {
                noDataLayout.setVisibility(View.GONE);

            }

            e.printStackTrace();
        }
    }


}
