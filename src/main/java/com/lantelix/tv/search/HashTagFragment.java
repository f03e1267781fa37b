/*
 * Shows paged hashtag search results for the query held by the parent SearchFragment. A search
 * starts from onResume, searchHashTags or pull-to-refresh: it resets lastKey and posts the query
 * to the hashtag search URL, and parseResponse turns the returned JSON sections into HashTagPOJO
 * rows that the adapter draws. Scrolling to the last row while the server has supplied a usable
 * lastKey appends a null footer row and requests the next page with that key. A tap opens a
 * reactions list, a hashtag page or the video player, depending on the tapped item's adapter
 * position and topic id. The sections list, lastKey and isLoading are shared by all these
 * callbacks.
 */
package com.lantelix.tv.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.hashtag.HashTagItem;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.reaction.ReactsVideosListActivity;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HashTagFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HashTagFragment extends Fragment {
    /**
     * Argument keys read in onCreate; newInstance stores nothing under them, so param1 and param2
     * stay null when the fragment is built that way.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView recyclerView;
    private ConstraintLayout noDataLayout;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Backing list shared with the adapter by reference. While a next page is loading, it may end
     * with a single null entry that stands for the loading footer.
     */
    private List<HashTagPOJO> sections;
    private HashTagSearchAdapter adapter;

    private SearchFragment searchFragment;
    private String param1;
    private String param2;
    private ChatDatabase requester;
    private IOSDialog loadingDialog;
    /**
     * Paging cursor from the server. When it is empty, the next response replaces the whole list;
     * when it is empty or the string "null", scrolling requests no further pages.
     */
    private String lastKey = "";
    /**
     * Blocks a second page request from scroll events while one is in flight. It is cleared at the
     * end of parseResponse or in the failure callback.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefresh;

    public HashTagFragment() {
        // Required empty public constructor
    }

    /**
     * Appends one null sentinel so the adapter can draw a progress row at the end. The contains
     * check stops a second footer from being added, and any exception is swallowed.
     */
    private void showLoadingFooter() {
        try {
            if (!sections.contains(null) && sections != null) {
                sections.add(null);
                adapter.notifyItemInserted(sections.size()- 1);
            }

        }catch (Exception ignored) {
        }
    }

    private void setupPagination() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Log.i("scrollCalled", "called");
                // Triggers only when the last visible adapter position equals the last list index.
                // For example, with 20 rows the trigger happens once row 19 becomes visible.
                if (!isLoading && (manager != null)
                        && (manager.findLastVisibleItemPosition() == sections.size() - 1)) {
                    // Pagination stops when the server sends no cursor or sends the text "null".
                    // The footer and request use the current parent query, and isLoading is set
                    // right after the asynchronous call is queued.
                    if (!lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        showLoadingFooter();
                        fetchSearchResults(searchFragment.getQuery());
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment HashTagFragment.
     */
    public static HashTagFragment newInstance() {
        HashTagFragment fragment = new HashTagFragment();
        Bundle args = new Bundle();
        // The arguments bundle stays empty, so onCreate finds no parameters in it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_hash_tag, container, false);
        sections = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.hashtagRecylerview);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        progressBar = rootView.findViewById(R.id.pbar);
        // The fragment must be hosted as a child of SearchFragment; otherwise this cast throws.
        // Every request reads its query from this parent.
        searchFragment = (SearchFragment) getParentFragment();
        requester = new ChatDatabase(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        // The listener receives the tapped row's video list, the index within that list and the
        // item's adapter position inside the row.
        adapter = new HashTagSearchAdapter(sections, getContext(), new HashTagSearchAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(List<HashTagVideoPOJO> videos, int position, int videoAdapterPosition) {
                // Any item other than adapter position 0 opens the player over the whole list,
                // starting at position.
                if (videoAdapterPosition != 0) {
                    try {
                        openVideoPlayer( position,videos);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!videos.get(position).getTopicId().isEmpty() && videos.get(position).getTopicId() != null) {
                    Intent intent = new Intent(getContext(), ReactsVideosListActivity.class);
                    intent.putExtra("video_id", videos.get(position).getPreviewVideoId());
                    intent.putExtra("reactioncount", "");
                    intent.putExtra("video_url", videos.get(position).getPosition());
                    intent.putExtra("sources","search");
                    intent.putExtra("referrer","hashtag");
                    intent.putExtra("topicId",videos.get(position).getTopicId());
                    startActivity(intent);
                } else {
                    // Otherwise the hashtag videos page opens, with "#" prepended to the item
                    // name.
                    Intent hashtagIntent = new Intent(getContext(), HashTagVideosActivity.class);
                    hashtagIntent.putExtra("tag", "#" + videos.get(position).getName());
                    startActivity(hashtagIntent);
                }
            }
        });
        // This dialog cannot be cancelled. openVideoPlayer shows it while building the player list
        // and dismisses it just before starting the player.
        loadingDialog = new IOSDialog
                .Builder(getContext())
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        recyclerView.setAdapter(adapter);
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);

        swipeRefresh.setColorSchemeResources(R.color.black);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing lastKey makes the coming response replace the list instead of appending
                // to it.
                lastKey = "";
                // Volley's invalidate with fullExpire true marks the cached entry for this key as
                // fully expired, so the refresh is not answered from cache.
                ApiController.getInstance().getRequestQueue().getCache().invalidate(AppConstants.SEARCH_HASHTAG_URL + "/" + AppConstants.CACHE_KEY_SUFFIX, true);
                fetchSearchResults(searchFragment.getQuery());
            }
        });
        setupPagination();
        return rootView;
    }


    /**
     * Applies one page of results. A first page (lastKey empty) clears the list and parses from
     * section 0. A later page keeps the rows and starts at section 1, because section 0 only
     * carries the cursor.
     */
    private void parseResponse(String response) {
        try {
            int pos = 0;
            if (lastKey.equals("")) {
                sections.clear();
            } else {
                pos = 1;
            }
            // The footer is removed before new rows are added, so the rows are appended after the
            // last real section rather than after the null.
            removeLoadingFooter();
            JSONObject obj = new JSONObject(response);
            if (obj.has("sections")) {
                JSONArray jsonArray = obj.getJSONArray("sections");
                if (jsonArray != null) {
                    // The cursor is always read from the first section, and a missing key ends
                    // pagination. An empty array throws here, which leads to the catch block
                    // below.
                    JSONObject objLast = jsonArray.getJSONObject(0);
                    if (objLast.has("lastKey"))
                        lastKey = objLast.getString("lastKey");
                    else
                        lastKey = "";
                    for (int i = pos; i < jsonArray.length(); i++) {
                        JSONObject obj1 = jsonArray.getJSONObject(i);
                        // Header fields are copied as they stand. getString throws if title,
                        // subTitle or itemId is missing, which abandons the rest of this page;
                        // optString gives "" for a missing topicId or oriVideoId.
                        HashTagPOJO mainSection = new HashTagPOJO();
                        mainSection.setId(obj1.getString("title"));
                        mainSection.setName(obj1.getString("subTitle"));

                        mainSection.setDescription(obj1.getString("itemId"));
                        mainSection.setImageUrl(obj1.optString("topicId"));
                        mainSection.setCount(obj1.optString("oriVideoId"));


                        List<HashTagVideoPOJO> sectionsVideos = new ArrayList<>();
                        // Hashtag tiles are read only while no section has been added yet. On a
                        // fresh list, this means the first section that produces content. Tiles
                        // without an image are skipped, and getInt throws if a tile has no
                        // videoCount.
                        if (obj1.has("hashtags") && sections.size() == 0) {
                            JSONArray sectionsObj = obj1.getJSONArray("hashtags");
                            for (int b = 0; b < sectionsObj.length(); b++) {
                                JSONObject sectionVideos = sectionsObj.getJSONObject(b);
                                if (sectionVideos.has("image")) {
                                    HashTagVideoPOJO hashTagVideosdatum = new HashTagVideoPOJO();
                                    hashTagVideosdatum.setName(sectionVideos.getString("name"));
                                    hashTagVideosdatum.setThumbnailUrl(sectionVideos.getString("image"));
                                    hashTagVideosdatum.setViewCount(sectionVideos.getInt("videoCount"));
                                    hashTagVideosdatum.setSubtitle(sectionVideos.optString("topicId"));
                                    hashTagVideosdatum.setPreviewVideoId(sectionVideos.optString("oriVideoId"));
                                    sectionsVideos.add(hashTagVideosdatum);
                                }
                            }
                        }
                        // videoCreators and videoSounds are lookup objects for the whole section,
                        // keyed by userId and soundId. Each video below pulls its author and sound
                        // details from them.
                        if (obj1.has("videos")) {
                            JSONArray videoArray = obj1.getJSONArray("videos");
                            JSONObject eachVideoAuthor = obj1.optJSONObject("videoCreators");
                            JSONObject videoSounds = obj1.optJSONObject("videoSounds");

                            for (int y = 0; y < videoArray.length(); y++) {
                                HashTagVideoPOJO hashTagVideosdatum = new HashTagVideoPOJO();
                                JSONObject sectionVideos = videoArray.getJSONObject(y);
                                // Fields read with get* are required, and a missing one throws and
                                // ends the page parse. Fields read with opt* fall back to "",
                                // false, 0 or null.
                                hashTagVideosdatum.setVideoId(sectionVideos.getString("id"));
                                hashTagVideosdatum.setAvatarUrl(sectionVideos.getString("videoUrl"));
                                hashTagVideosdatum.setThumbnailUrl(sectionVideos.getString("thumbUrl"));
                                hashTagVideosdatum.setHashtag(sectionVideos.getString("description"));
                                hashTagVideosdatum.watermarkUrl = sectionVideos.optString("watermarkUrl");
                                hashTagVideosdatum.ctaObject = sectionVideos.optJSONObject("cta");
                                hashTagVideosdatum.hls = sectionVideos.optBoolean("hls");
                                hashTagVideosdatum.previewUrl = sectionVideos.optString("previewUrl");
                                if (sectionVideos.has("categoryId")) {
                                    hashTagVideosdatum.setLikeCount(sectionVideos.getInt("categoryId"));
                                }
                                hashTagVideosdatum.setUserId(sectionVideos.getString("userId"));
                                if (sectionVideos.has("soundId")) {
                                    hashTagVideosdatum.setClipId(sectionVideos.getString("soundId"));
                                }
                                hashTagVideosdatum.setViewCount(sectionVideos.getInt("viewCount"));
                                hashTagVideosdatum.setCommentCount(sectionVideos.getInt("likeCount"));
                                hashTagVideosdatum.setRank(sectionVideos.getInt("shareCount"));
                                // The description is always the literal text "null";
                                // openVideoPlayer later copies it into video_comment_count.
                                hashTagVideosdatum.setDescription("null");
                                hashTagVideosdatum.setShareCount(sectionVideos.getInt("privacyMode"));
                                hashTagVideosdatum.setCreatedAt(sectionVideos.getString("createdAt"));
                                hashTagVideosdatum.taggedUsers = sectionVideos.optJSONObject("taggedUsers");
                                hashTagVideosdatum.setEnabled(sectionVideos.getBoolean("liked"));
                                // Reaction data exists only on some videos. Without it, the
                                // duration, reaction URL and reaction count keep their defaults.
                                if (sectionVideos.has("reaction")) {
                                    hashTagVideosdatum.setDuration(sectionVideos.getInt("reaction"));
                                    hashTagVideosdatum.reactionUrl = sectionVideos.optString("reactionUrl");
                                    hashTagVideosdatum.reactionCount = sectionVideos.optInt("reactionCount");

                                }
                                hashTagVideosdatum.setCoverUrl(sectionVideos.getString("watermarkUrl"));
                                hashTagVideosdatum.setCategory(sectionVideos.getString("deeplink"));
                                // This overwrites the preview video id with originalVideoId, or
                                // with "" if that field is missing.
                                hashTagVideosdatum.setPreviewVideoId(sectionVideos.optString("originalVideoId"));
                                // Each key of tagsTopicId becomes a HashTagItem name, and its
                                // value becomes the item id. For example, {"dance":"t1"} gives
                                // name "dance" and id "t1".
                                if (sectionVideos.has("tagsTopicId")) {
                                    JSONObject topicIdObject = sectionVideos.getJSONObject("tagsTopicId");
                                    Iterator<String> keys = topicIdObject.keys();
                                    List<HashTagItem> hashTagItems = new ArrayList<>();
                                    while (keys.hasNext()) {
                                        HashTagItem hashTagItem = new HashTagItem();
                                        String key = keys.next();
                                        String name = topicIdObject.optString(key);
                                        Log.d("=====TOPIC", key);
                                        Log.d("=====TOPIC", name);
                                        hashTagItem.setName(key);
                                        hashTagItem.setId(name);
                                        hashTagItems.add(hashTagItem);
                                    }
                                    hashTagVideosdatum.setTopicIdModelList(hashTagItems);
                                }
                                // Author details are copied only when the video has a userId and
                                // that id is a key in videoCreators; otherwise the author fields
                                // stay unset.
                                if (sectionVideos.optString("userId") != null && !sectionVideos.optString("userId").isEmpty()) {
                                    if (eachVideoAuthor != null) {
                                        if (eachVideoAuthor.optJSONObject(sectionVideos.getString("userId")) != null) {
                                            JSONObject authorObj = eachVideoAuthor.getJSONObject(sectionVideos.getString("userId"));
                                            if (authorObj != null) {
                                                hashTagVideosdatum.username = authorObj.optString("username");
                                                hashTagVideosdatum.profilePic = authorObj.optString("profilePic");
                                                hashTagVideosdatum.firstName = authorObj.optString("firstName");
                                                hashTagVideosdatum.lastName = authorObj.optString("lastName");
                                                hashTagVideosdatum.bio = authorObj.optString("bio");
                                                hashTagVideosdatum.creatorUserId = authorObj.optString("userId");
                                                hashTagVideosdatum.totalVideoCount = authorObj.optInt("totalVideoCount");
                                                hashTagVideosdatum.followerCount = authorObj.optInt("followerCount");
                                                hashTagVideosdatum.followingCount = authorObj.optInt("followingCount");
                                                hashTagVideosdatum.videoLikeCount = authorObj.optInt("videoLikeCount");
                                                hashTagVideosdatum.famous = authorObj.optBoolean("famous");
                                                hashTagVideosdatum.followed = authorObj.optBoolean("followed");

                                                // socialUrls is kept as a JSON string only when it
                                                // is a non-empty object. An empty object leaves it
                                                // unset, and a missing key sets it to "".
                                                if (authorObj.has("socialUrls")) {
                                                    JSONObject socialUrl = authorObj.optJSONObject("socialUrls");
                                                    if (socialUrl != null) {
                                                        if (!socialUrl.toString().equals("{}")) {
                                                            hashTagVideosdatum.socialUrls = socialUrl.toString();
                                                        }
                                                    }
                                                } else {
                                                    hashTagVideosdatum.socialUrls = "";
                                                }
                                            }
                                        }
                                    }
                                }

                                // Sound details are filled the same way, from the videoSounds
                                // entry keyed by this video's soundId.
                                if (sectionVideos.optString("soundId") != null && !sectionVideos.optString("soundId").isEmpty()) {

                                    if (videoSounds != null) {
                                        if (videoSounds.optJSONObject(sectionVideos.getString("soundId")) != null) {
                                            JSONObject soundObj = videoSounds.getJSONObject(sectionVideos.getString("soundId"));
                                            if (soundObj != null) {
                                                hashTagVideosdatum.soundName = soundObj.optString("name");
                                                hashTagVideosdatum.soundId = soundObj.optString("id");
                                                hashTagVideosdatum.soundThumbUrl = soundObj.optString("thumbUrl");
                                            }
                                        }
                                    }
                                }
                                sectionsVideos.add(hashTagVideosdatum);
                            }
                        }
                        mainSection.setVideos(sectionsVideos);
                        // Sections that produced neither tiles nor videos are dropped, so the
                        // adapter never gets an empty row.
                        if (sectionsVideos.size() > 0) {
                            sections.add(mainSection);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the no-data view is shown. The size check below shows the list
            // again if sections survived from earlier pages or were parsed before the error.
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

        }

        // Visibility is decided from the final list size. notifyDataSetChanged redraws everything,
        // because a first page may have replaced all rows.
        if (sections.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

        } else {
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

        }
        // Cleared whether or not parsing succeeded, so later scrolling can request the next page.
        isLoading = false;
    }

    /**
     * Removes the last element on the assumption that the footer sits at the end. This is where
     * showLoadingFooter puts it, and at most one null is ever added.
     */
    private void removeLoadingFooter() {
        if (sections.contains(null)) {
            if (adapter != null) {
                sections.remove(sections.size() - 1);
                int position = sections.size();
                adapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Posts the search text and the current lastKey. The callback removes the footer on failure or
     * hands the body to parseResponse on success; both paths stop the refresh spinner.
     */
    private void fetchSearchResults(String text) {
       try {
           JSONObject params = new JSONObject();
           try {
               // Only one leading "@" or "#" is stripped, so "#dance" is sent as "dance" and
               // "##dance" as "#dance".
               if (text.startsWith("@") || text.startsWith("#"))
                   text = text.substring(1);
               params.put("searchText", text);
               params.put("lastKey", lastKey);
           } catch (JSONException e) {
               e.printStackTrace();
           }
           Log.d("resp", params.toString());
           ApiRequester.postWithAuth(getContext(), AppConstants.SEARCH_HASHTAG_URL, params, new ApiCallback() {
               @Override
               public void failure(String response) {
                   Log.d("RESP", response);
                   removeLoadingFooter();
                   isLoading = false;
                   // After a failure the no-data view appears only if nothing is listed, so rows
                   // from earlier pages stay visible.
                   if (sections.size() == 0) {
                       noDataLayout.setVisibility(View.VISIBLE);
                   }
                   swipeRefresh.setRefreshing(false);
               }

               @Override
               public void success(String response) {
                   Log.d("RESP", response);
                   swipeRefresh.setRefreshing(false);
                   parseResponse(response);
               }
           });
       }catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * Shows the dialog, then after a 100 ms delay on the calling thread's looper converts every
     * video in the tapped row into a HomePOJO. The result goes to AppHelper.setHomeVideos, and the
     * player starts for result with request code 12345.
     */
    private void openVideoPlayer(int position, List<HashTagVideoPOJO> videos) {
        try {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            final Bundle bundle1 = new Bundle();
            loadingDialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The full row is converted, not just the tapped item, so the player gets the
                    // whole list and the index to start from.
                    ArrayList<HomePOJO> videoList = new ArrayList<>();
                    for (int k = 0; k < videos.size(); k++) {
                        HomePOJO homePOJO = new HomePOJO();
                        homePOJO.video_id = videos.get(k).getVideoId();
                        homePOJO.video_url = videos.get(k).getPosition();
                        homePOJO.watermarkUrl = videos.get(k).watermarkUrl;
                        homePOJO.ctaObject = videos.get(k).ctaObject;
                        homePOJO.preview_url = videos.get(k).previewUrl;
                        homePOJO.thum = videos.get(k).getThumbnailUrl();
                        homePOJO.video_description = videos.get(k).getHashtag();
                        homePOJO.categoryId = videos.get(k).getLikeCount();
                        homePOJO.fb_id = videos.get(k).creatorUserId;
                        homePOJO.sound_id = videos.get(k).soundId;
                        homePOJO.sound_name = videos.get(k).soundName;
                        homePOJO.sound_pic = videos.get(k).soundThumbUrl;
                        homePOJO.hls = videos.get(k).hls;
                        homePOJO.views = String.valueOf(videos.get(k).getViewCount());
                        homePOJO.like_count = String.valueOf(videos.get(k).getCommentCount());
                        homePOJO.share_count = String.valueOf(videos.get(k).getRank());
                        homePOJO.video_comment_count = String.valueOf(videos.get(k).getDescription());
                        homePOJO.privacyMode = videos.get(k).getShareCount();
                        homePOJO.created_date = videos.get(k).getCreatedAt();
                        homePOJO.taggedUsers = videos.get(k).taggedUsers;
                        homePOJO.liked = videos.get(k).isEnabled();
                        homePOJO.reaction = videos.get(k).getDuration();
                        homePOJO.reactionCount = videos.get(k).reactionCount;
                        homePOJO.reactionUrl = videos.get(k).reactionUrl;
                        homePOJO.username = videos.get(k).username;
                        homePOJO.profile_pic = videos.get(k).profilePic;
                        homePOJO.first_name = videos.get(k).firstName;
                        homePOJO.last_name = videos.get(k).lastName;
                        homePOJO.bio = videos.get(k).bio;
                        homePOJO.totalVideoCount = videos.get(k).totalVideoCount;
                        homePOJO.followerCount = videos.get(k).followerCount;
                        homePOJO.followingCount = videos.get(k).followingCount;
                        homePOJO.videoLikeCount = videos.get(k).videoLikeCount;
                        homePOJO.famous = videos.get(k).famous;
                        homePOJO.originalVideoId = videos.get(k).getPreviewVideoId();
                        homePOJO.followed = videos.get(k).followed;
                        homePOJO.jsocialUrl = videos.get(k).socialUrls;
                        // Every entry built here is tagged as type "video".
                        homePOJO.type = "video";
                        homePOJO.setTopicIdModelList(videos.get(k).getTopicIdModelList());
                        videoList.add(homePOJO);
                    }
                    // The list is handed over through AppHelper rather than in the intent. The
                    // intent carries only the source tag, the start position and the profile flag.
                    AppHelper.setHomeVideos(videoList);
                    bundle1.putString("sources", "SearchHashTag");
                    bundle1.putInt("position", position);
                    bundle1.putString("allow_profile", "y");
                    intent.putExtras(bundle1);
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    startActivityForResult(intent, 12345);

                }
            }, 100);

        } catch (Exception ex) {
            Log.e("Error", "Error opening video");
        }
    }

    /**
     * The text argument is ignored; the parent's current query is used. A request is sent only
     * when that query differs from the last one searched, and lastKey is reset first so the reply
     * replaces the list.
     */
    public void searchHashTags(String text) {
        try {
            if (!lastSearchText.equals(searchFragment.getQuery())) {
                lastSearchText = searchFragment.getQuery();
                swipeRefresh.setRefreshing(true);
                lastKey = "";
                fetchSearchResults(searchFragment.getQuery());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Remembers the query last sent, so a repeated searchHashTags or onResume does not refetch the
     * same results.
     */
    String lastSearchText = "";

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Also refetches when the list is empty, for example after a failed or empty search.
            // This way, returning to the tab retries even if the query is unchanged.
            if (!lastSearchText.equals(searchFragment.getQuery()) || sections.size() == 0) {
                lastSearchText = searchFragment.getQuery();
                swipeRefresh.setRefreshing(true);
                lastKey = "";
                fetchSearchResults(searchFragment.getQuery());
            }
        }catch (Exception e)  {
            e.printStackTrace();
        }
    }
}
