/*
 * Shows the duets of one original video in a list loaded page by page. fetchDuets posts the
 * original id and lastKey; addPage keeps entries with reaction 1, fills a HomePOJO for each with
 * its creator, and stores the next lastKey. The scroll listener fetches again once the last row is
 * visible, no request is in flight and lastKey is not empty.
 */
package com.lantelix.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.FollowCallback;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The duets made from one video (extras video_id, duetcount, video_url, data): a list of rows that
 * play their duet, paged by lastKey from the list of videos made from the original. A row opens
 * the player on the duets; its like button sets the like on the server.
 */
public class DuetVideosListActivity extends AppCompatActivity implements DuetVideos_Adapter.OnDuetActionListener {
    /**
     * The original video's id, sent as originalVideoId on every page request.
     */
    private String videoId;
    /**
     * Starts empty, so the scroll listener asks for nothing until the first page, fetched directly
     * in onCreate, supplies a key.
     */
    private String lastKey = "";
    /**
     * Set while a request is in flight so repeated scroll callbacks do not send the same page
     * twice.
     */
    private boolean loading;
    private final ArrayList<HomePOJO> duets = new ArrayList<>();
    private DuetVideos_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duet_videos_list);
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);
        }
        videoId = getIntent().getStringExtra("video_id");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getIntExtra("duetcount", 0) + " Duets");
        findViewById(R.id.Goback).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DuetVideos_Adapter(this, duets, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // An empty lastKey means the last page is in.
                if (!loading && !lastKey.isEmpty() && layoutManager.findLastVisibleItemPosition() >= duets.size() - 1) {
                    // With 10 duets the next page is asked for once row 9 is the last one visible.
                    fetchDuets();
                }
            }
        });
        fetchDuets();
    }

    /** Asks for the page after lastKey of the videos made from videoId. */
    private void fetchDuets() {
        loading = true;
        JSONObject body = new JSONObject();
        try {
            body.put("originalVideoId", videoId);
            body.put("lastKey", lastKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged-in users get the authenticated list endpoint, others the public one, with the
        // same body.
        String url = AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)
                ? AppConstants.reactionsListAuthUrl : AppConstants.reactionsListUrl;
        ApiRequester.postWithAuth(this, url, body, new ApiCallback() {
            @Override
            public void success(String response) {
                // loading is cleared before parsing, so a response that fails to parse still lets
                // the next scroll ask again.
                loading = false;
                try {
                    addPage(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String message) {
                // lastKey is left as it was, so a later scroll retries the same page.
                loading = false;
                Toast.makeText(DuetVideosListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Adds a VideoPage's duets (reaction 1), each with its creator from "users". */
    private void addPage(JSONObject page) throws JSONException {
        // A missing key gives "", and an explicit JSON null comes back from optString as the text
        // "null", so both end the paging.
        lastKey = page.optString("lastKey", "");
        if (lastKey.equalsIgnoreCase("null")) {
            lastKey = "";
        }
        JSONArray list = page.optJSONArray("list");
        JSONObject users = page.optJSONObject("users");
        // Taken before the loop because the filter can add fewer rows than the page lists; e.g. 5
        // entries holding 3 duets after 10 rows inserts rows 10 to 12.
        int start = duets.size();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject video = list.getJSONObject(i);
            // Entries whose reaction is not 1, or is missing, which optInt reads as 0, are left
            // out.
            if (video.optInt("reaction") != 1) {
                continue;
            }
            HomePOJO duet = new HomePOJO();
            duet.video_id = video.optString("id");
            duet.video_url = video.optString("videoUrl");
            duet.thum = video.optString("thumbUrl");
            duet.video_description = video.optString("description");
            duet.fb_id = video.optString("userId");
            duet.views = video.optString("viewCount");
            duet.like_count = video.optString("likeCount");
            duet.share_count = video.optString("shareCount");
            duet.liked = video.optBoolean("liked");
            duet.reaction = 1;
            duet.originalVideoId = video.optString("originalVideoId");
            duet.privacyMode = video.optInt("privacyMode");
            // Creators are looked up by the video's userId in the page's users object; without a
            // match the name, picture and follow fields keep their defaults.
            JSONObject user = users == null ? null : users.optJSONObject(duet.fb_id);
            if (user != null) {
                duet.username = user.optString("username");
                duet.first_name = user.optString("firstName");
                duet.last_name = user.optString("lastName");
                duet.profile_pic = user.optString("profilePic");
                duet.followerCount = user.optInt("followerCount");
                duet.followed = user.optBoolean("followed");
            }
            duets.add(duet);
        }
        // Called even when no row was added, with a count of 0.
        adapter.notifyItemRangeInserted(start, duets.size() - start);
    }

    /** Plays the duets from the one picked, as the other grids hand their list to the player. */
    @Override
    public void onItemClicked(int pos, HomePOJO video, View view) {
        adapter.pausePlayback();
        // position counts into the duets list just handed over, so it matches the tapped row.
        AppHelper.setHomeVideos(duets);
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("sources", "DuetVideosListActivity");
        intent.putExtra("position", pos);
        intent.putExtra("isFrom", "public");
        startActivity(intent);
    }

    /** The row has already flipped liked; the server's answer sets the count. */
    @Override
    public void onLikeClicked(int pos, HomePOJO video, View view) {
        // Logged out: the row's flip is undone and the login screen opens instead of a request.
        if (!AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
            video.liked = !video.liked;
            video.notifyChange();
            startActivity(new Intent(this, LoginActivity.class).putExtra("sources", "LikeVideo_DuetVideosListActivity"));
            return;
        }
        // The request carries the state the row already flipped to; e.g. tapping an unliked video
        // sends liked true.
        AppHelper.likeVideo(this, video.video_id, video.liked, new FollowCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject answer = new JSONObject(response);
                    // The server's answer replaces both the flag and the count, so the count is
                    // never worked out locally.
                    video.liked = answer.getBoolean("liked");
                    video.like_count = String.valueOf(answer.getInt("likeCount"));
                    video.notifyChange();
                    adapter.notifyItemChanged(pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Flips the flag back to its state before the tap; the count was never changed, so
                // only the flag needs undoing.
                video.liked = !video.liked;
                video.notifyChange();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pausePlayback();
    }
}
