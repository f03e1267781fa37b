/*
 * Shows videos grouped into tag sections as one flat vertical list. onCreateView sets up the list
 * and pull to refresh, then calls loadTags, which sends the stored user id to the tags endpoint.
 * On success parseTags rebuilds the list from scratch: it walks each section of the reply, appends
 * that section's videos in order and turns relative paths into full URLs. A tap opens the player
 * at the tapped position.
 */
package com.lantelix.tv.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantelix.tv.R;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.util.UrlBuilder;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.MediaConstants;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsSearchFragment extends Fragment {

    RecyclerView recyclerView;
    VideoResultAdapter adapter;
    /**
     * Flat list of every section's videos in reply order, cleared and refilled by each parseTags
     * call.
     */
    ArrayList<HomePOJO> videos;
    SwipeRefreshLayout refreshLayout;
    View rootView;
    Context context;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_tag, container, false);
        context = getContext();


        recyclerView = rootView.findViewById(R.id.search_tag_rcv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        videos = new ArrayList<>();

        adapter = new VideoResultAdapter(context, videos, new VideoResultAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(ArrayList<HomePOJO> video_list, int position) {
                openVideo(position, video_list);
            }
        });
        recyclerView.setAdapter(adapter);


        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.black);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.analyticsScreen, "", "TagsSearchFragment", "", "", "", "", "", "", "", false);

                // Refresh sends the same request again, and either callback stops the spinner.
                loadTags();
            }
        });

        loadTags();

        return rootView;
    }

    private void loadTags() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The request sends "0" when no user id is stored.
            jsonObject.put("fb_id", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequester.getRequest(context, AppConstants.tagsUrl, jsonObject, false, new ApiCallback() {
            @Override
            public void failure(String msg) {

                // On failure the current list is kept; only the spinner and a toast change.
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(String response) {

                parseTags(response);
                refreshLayout.setRefreshing(false);

            }
        });
    }

    private void openVideo(int position, ArrayList<HomePOJO> video_list) {
        final Intent intent = new Intent(getActivity(),VideoPlayerActivity.class);

        intent.putExtra("sources", "TagsSearchFragment");
        intent.putExtra("position", position);
        intent.putExtra("allow_profile", "y");

        startActivity(intent);
    }

    public void parseTags(String response) {
        // Clearing first means each load replaces the list rather than appending to it. If the
        // code is not "200" the list stays empty, and if parsing throws, only the sections added
        // before the error remain.
        videos.clear();
        try {

            JSONObject mainObject = new JSONObject(response);

            if (mainObject.optString("code").equals("200")) {


                // primaryDomain falls back to the app's default domain when it is missing.
                String primary_domain = mainObject.optString("primaryDomain", AppConstants.defaultDomain);

                // msg holds the array of sections, each with a section_name and a sections_videos
                // array.
                JSONArray section_array = mainObject.getJSONArray("msg");


                for (int i = 0; i < section_array.length(); i++) {

                    SearchResponsePOJO section_videos = new SearchResponsePOJO();
                    JSONObject section_object = section_array.optJSONObject(i);
                    section_videos.title = section_object.optString("section_name");
                    JSONArray videos_section = section_object.optJSONArray("sections_videos");

                    ArrayList<HomePOJO> temp_array = new ArrayList<>();

                    for (int j = 0; j < videos_section.length(); j++) {
                        JSONObject videoData = videos_section.optJSONObject(j);
                        HomePOJO homePOJO = new HomePOJO();

                        JSONObject userData = videoData.optJSONObject("user_info");

                        homePOJO.fb_id = userData.optString("fb_id");

                        homePOJO.first_name = userData.optString("first_name");


                        homePOJO.last_name = userData.optString("last_name");

                        homePOJO.profile_pic = userData.optString("profile_pic");


                        // relative picture paths are resolved against the primary domain
                        if (!homePOJO.profile_pic.isEmpty() && !homePOJO.profile_pic.startsWith("http")) {
                            // For example, "pics/a.jpg" becomes primary_domain followed by the
                            // separator and "pics/a.jpg". An empty path stays empty and an http
                            // one is kept as is.
                            homePOJO.profile_pic = primary_domain + AppConstants.urlSeparator + homePOJO.profile_pic;
                        }

                        JSONObject countData = videoData.optJSONObject("count");

                        homePOJO.like_count = countData.optString("like_count");

                        homePOJO.video_comment_count = countData.optString("video_comment_count");

                        homePOJO.views = countData.optString("view");

                        homePOJO.video_comment_count = "null";


                        homePOJO.hls = videoData.optBoolean("hls");


                        JSONObject soundData = videoData.optJSONObject("sound");

                        homePOJO.sound_id = soundData.optString("id");
                        homePOJO.sound_name = soundData.optString("sound_name");
                        homePOJO.sound_pic = soundData.optString("thum");


                        homePOJO.video_id = videoData.optString("id");


                        // The stored video and thumbnail names are prefixed with their base URLs
                        // and passed to UrlBuilder.build together with the matching media
                        // extension.
                        homePOJO.video_url = UrlBuilder.build(AppConstants.videoBaseUrl + videoData.optString("video"), MediaConstants.videoExtension);
                        homePOJO.thum = UrlBuilder.build(AppConstants.thumbBaseUrl + videoData.optString("thum"), MediaConstants.imageExtension);
                        homePOJO.created_date = videoData.optString("created");
                        homePOJO.video_description = videoData.optString("description");
                        homePOJO.originalVideoId = videoData.optString("originalVideoId");


                        temp_array.add(homePOJO);

                    }

                    section_videos.topVideos = temp_array;
                    // Sections are appended in order, so the position given to openVideo indexes
                    // this flattened list.
                    videos.addAll(temp_array);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the adapter is notified even when parsing stopped early.
        adapter.notifyDataSetChanged();
    }
}
