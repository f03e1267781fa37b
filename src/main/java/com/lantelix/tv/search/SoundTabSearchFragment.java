/*
 * Loads and shows the sound tab of the search screen. When the parent's query is empty it fetches
 * the default sound sections and builds AudioAdapter rows through parseSoundsResponse; otherwise
 * it posts the query to the search endpoint and builds AudioSearchAdapter rows through
 * parseSectionsResponse. Both adapters are set on searchListView. Loads are started from onResume,
 * pull-to-refresh, refreshSearch and onActivityResult, and each reads the query from
 * parentSearchFragment at that moment. A "more" tap opens a list activity with searchRequestCode,
 * and its result either triggers a reload or is copied into the host activity's result. As a
 * Player.Listener it switches the play, pause and loading views by playback state, while the
 * lifecycle methods pause or release the player and reset the shared static playStatus.
 */
package com.lantelix.tv.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.downloader.PRDownloader;
import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioAdapter;
import com.lantelix.tv.audioGallery.AudioCollection;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.audioGallery.AudioSearchAdapter;
import com.lantelix.tv.audioGallery.AudioSection;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.audioGallery.CollectionItem;
import com.lantelix.tv.audioGallery.KeyValue;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.audioGallery.SoundItem;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sound tab of SearchFragment. An empty query from parentSearchFragment shows the default sound
 * sections and a non-empty one shows search results. Both reload on every resume, on
 * pull-to-refresh, and when a child list returns with "update" set. Most of the player listener
 * methods below either do nothing or pass straight to the listener's defaults.
 */
public class SoundTabSearchFragment extends RootFragment implements Player.Listener {
    private RecyclerView soundListView;
    private AudioAdapter soundAdapter;
    private View rootView;
    private Context context;
    private CardView playCard;
    private LinearLayout playLayout;
    /**
     * Static, so its value is shared by every instance. onCreateView and resetPlaybackState set it
     * to "none", and onPause and onStop set the string "null". showPlaybackState sends its current
     * value to analytics.
     */
    public static String playStatus;
    private ImageView bookmarkIcon;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView playButtonIcon;
    private RoundCornersImageView soundImage;
    private IOSDialog loadingDialog;
    /**
     * Rows for AudioAdapter. parseSoundsResponse replaces this list unless it is called with
     * isSearchLoaded true, and parseSectionsResponse also replaces it under the same rule.
     */
    private ArrayList<AudioSection> sectionList = new ArrayList<>();
    private boolean isPlaybackPaused = false;
    /**
     * Set from the tapped section on every "more" click. For default rows it holds
     * AudioSection.count, and for search rows it holds AudioCollection.layoutType.
     */
    private int selectedSectionId;
    AudioListingActivity listingActivity;
    /**
     * Becomes true on the first onResume and is not set back to false in this class. refreshSearch
     * starts no request until it is true.
     */
    private boolean isActive = false;
    /**
     * Saved in onPause only while the player is set to play, and zeroed in onStop. onSeekProcessed
     * seeks the player to this value.
     */
    private long playbackPosition = 0;
    SimpleExoPlayer player;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noDataLayout;
    /**
     * Because parseSoundsResponse walks expandedList from the end, this ends up holding the
     * lastKey of the lowest-index section that has one.
     */
    private String sectionLastKey;
    private boolean isLoading = false;
    private CamomileSpinner loadingSpinner;
    private RelativeLayout loadingLayout;
    /**
     * Static flag that is true from onStart or onResume until onPause or onStop.
     */
    private static boolean isResumed = false;
    private ImageView doneIcon;
    private RecyclerView searchListView;
    AudioSearchAdapter searchAdapter;
    /**
     * Sent as the lastKey paging field of each search request. When it is null, org.json's put
     * drops the key, so the request carries no lastKey.
     */
    private String searchLastKey;
    /**
     * Assigned from getParentFragment in onCreateView. Every load path reads its getQuery() to
     * choose between search and the default sections.
     */
    SearchFragment parentSearchFragment;
    /**
     * Holds the play button, pause button, loading progress and done views. All uses except
     * showLoadingState check it for null first.
     */
    View playerControlsView;
    /**
     * The request code used for every list activity started from the "more" buttons.
     * onActivityResult reacts only to this code.
     */
    private int searchRequestCode = 656;
    private int resultRequestCode = 556;

    /**
     * Shows the inline loading layout, then posts searchText and searchLastKey to the
     * authenticated search endpoint. Success and failure both stop the refresh spinner and hide
     * the loading layout and dialog. Success then hands the body to parseSectionsResponse, and
     * failure shows the server error as a toast.
     */
    private void searchSounds(String searchName) {
        // Posted to the UI thread so the view change is safe from any caller thread. getActivity()
        // is dereferenced directly, so the fragment must be attached.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        JSONObject loginObj = new JSONObject();
        try {
            // Fills the shared preferences cache only when it is empty. The search request itself
            // does not read it here.
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
            loginObj.put("searchText", searchName);
            loginObj.put("lastKey", searchLastKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiRequester.postWithAuth(context, AppConstants.SOUND_SEARCH_API, loginObj, new ApiCallback() {
            @Override
            public void failure(String error) {
                // The refresh spinner is stopped first, so a failure does not leave the
                // pull-to-refresh indicator running.
                refreshLayout.setRefreshing(false);
                try {
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is cancelled only when it exists and is showing, so a callback
                // arriving before or after it is shown does nothing to it.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                try {
                    // The list is made visible before parsing, and parseSectionsResponse then sets
                    // the final visibility from the parsed sections.
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    try {
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.cancel();
                    }
                    // Passing false also clears sectionList, so the default-section rows are
                    // discarded whenever search results arrive.
                    parseSectionsResponse(result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * process death or a configuration change.
     */
    public SoundTabSearchFragment() {
    }

    /**
     * Attaches an empty arguments Bundle. All state comes from the parent fragment and the server,
     * not from arguments.
     */
    public static SoundTabSearchFragment newInstance() {
        SoundTabSearchFragment fragment = new SoundTabSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the now-playing header back to its placeholder state: card and layout hidden, "-----"
     * texts limited to one ellipsized line, the disc image and the bookmark icon. The views come
     * from onCreateView, so it must run after it.
     */
    private void resetHeaderViews() {
        playLayout.setVisibility(View.GONE);
        playCard.setVisibility(View.GONE);
        titleText.setMaxWidth(600);
        titleText.setText("-----");
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setMaxWidth(600);
        subtitleText.setText("-----");
        subtitleText.setSingleLine(true);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_disk));
        bookmarkIcon.setImageResource(R.drawable.ic_collection_bookmark);
    }

    /**
     * Fetches the default sound sections and hands the body to parseSoundsResponse. The login flag
     * chooses the endpoint and is also passed as the auth flag of the GET request. Unlike
     * searchSounds it does not show loadingLayout.
     */
    private void loadSounds() {
        try {
            if (AppConstants.sharedPrefs == null)
                AppConstants.sharedPrefs = AppHelper.getPreferences(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged-in users get a different sections endpoint
        ApiRequester.getRequest(context,
                AppConstants.sharedPrefs.getBoolean(AppConstants.LOGIN_STATUS, false)
                        ? AppConstants.SOUND_SECTIONS_AUTH_API : AppConstants.SOUND_SECTIONS_API,
                new JSONObject(), AppConstants.sharedPrefs.getBoolean(AppConstants.LOGIN_STATUS, false), new ApiCallback() {
            // Failure stops the spinner, closes the dialog and shows the error text. The rows
            // already listed stay as they were.
            @Override
            public void failure(String error) {
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                try {
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.cancel();
                    }
                    // Passing false rebuilds sectionList from scratch, so rows from an earlier
                    // load are not repeated.
                    parseSoundsResponse(result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The spinner is shown even before the first resume, but a request is only started once
     * isActive is true. An empty query from the parent runs loadSounds, and any other query, for
     * example "rain", runs searchSounds("rain").
     */
    public void refreshSearch(String searchText) {
        refreshLayout.setRefreshing(true);
        if (isActive) {
            if (!(parentSearchFragment.getQuery().equalsIgnoreCase(""))) {
                searchSounds(parentSearchFragment.getQuery());
            } else {
                loadSounds();
            }
        }
    }

    /**
     * Hands the back press to the host activity first, then returns whatever the base class
     * reports.
     */
    @Override
    public boolean onBackPressed2() {
        getActivity().onBackPressed();
        return super.onBackPressed2();
    }

    /**
     * Shows the play button and hides the loading and pause views when the controls exist. It sets
     * playStatus to "none" even when they do not.
     */
    public void resetPlaybackState() {
        if (playerControlsView != null) {
            playerControlsView.findViewById(R.id.activity_play_btn).setVisibility(View.VISIBLE);
            playerControlsView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
            playerControlsView.findViewById(R.id.activitypause_btn).setVisibility(View.GONE);
        }
        playStatus = "none";
    }

    /**
     * Seeks the player back to the saved playbackPosition after each seek completes, so player
     * must be non-null whenever seeks are reported.
     */
    @Override
    public void onSeekProcessed() {
        player.seekTo(playbackPosition);
    }

    /**
     * Builds one AudioSection per expandedList entry, with its sounds in response order. It then
     * inserts a single row holding every playlist and rebuilds the AudioAdapter. A JSONException
     * anywhere stops the parse before the adapter is rebuilt, leaving the previous adapter in
     * place.
     */
    public void parseSoundsResponse(String result, boolean isSearchLoaded) {
        int i, j;
        if (!isSearchLoaded) {
            sectionList = new ArrayList<>();
        }
        try {
            AudioSection section;
            ArrayList<AudioTrack> sounds;
            AudioTrack sound;
            JSONObject obj = new JSONObject(result);
            JSONArray list = obj.optJSONArray("expandedList");
            JSONArray playlists = obj.optJSONArray("playlists");
            // The reverse loop puts sections in the opposite order to the response. For
            // expandedList [A, B, C] the list becomes [C, B, A], and the playlist row then makes
            // it [C, playlists, B, A].
            for (i = list.length() - 1; i >= 0; i--) {
                JSONObject section_obj = list.getJSONObject(i);
                JSONArray sound_arr = section_obj.optJSONArray("section_sounds");
                section = new AudioSection();
                if (section_obj.has("lastKey"))
                    sectionLastKey = section.thumbUrl = section_obj.optString("lastKey");
                sounds = new ArrayList<>();
                for (j = 0; j < sound_arr.length(); j++) {
                    sound = new AudioTrack();
                    JSONObject sound_obj = sound_arr.optJSONObject(j);
                    // Each JSON key is copied into the field named on its line. When a key is
                    // absent, optString gives an empty string, optBoolean gives false and optInt
                    // gives 0.
                    sound.category = sound_obj.optString("id");
                    sound.filePath = sound_obj.optString("url");
                    sound.displayName = sound_obj.optString("name");
                    sound.album = sound_obj.optString("description");
                    sound.dateAdded = sound_obj.optString("section");
                    sound.bookmarked = sound_obj.optBoolean("bookmarked");
                    sound.thumbnail = sound_obj.optString("userId");
                    sound.duration = sound_obj.optString("thumbUrl");
                    sound.dateModified = sound_obj.optString("createdAt");
                    sound.artist = sound_obj.optString("duration");
                    sound.position = sound_obj.optInt("language");
                    sounds.add(sound);
                }
                section.title = section_obj.optString("thumb");
                // id holds the section name and is sent as "section_title". onMoreClick treats a
                // non-null id as a sound section.
                section.id = section_obj.optString("section_name");
                // getInt throws JSONException when section_id is missing or not numeric, which
                // aborts the whole parse. The value becomes the "section_id" extra.
                section.count = section_obj.getInt("section_id");
                section.sounds = sounds;
                sectionList.add(section);
            }
            // The empty state is shown only when both arrays are empty. A response with playlists
            // but no sections still shows the list.
            if (list.length() == 0 && playlists.length() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            // One row holds every playlist as an id-to-name KeyValue pair. subtitle is written
            // inside the loop, so it is set to playlistLastKey only when at least one playlist
            // exists.
            AudioSection playList = new AudioSection();
            ArrayList<KeyValue> playListVals = new ArrayList<>();
            for (j = 0; j < playlists.length(); j++) {
                JSONObject sound_obj = playlists.getJSONObject(j);
                KeyValue value = new KeyValue();
                value.setKey(sound_obj.optString("id"));
                value.setValue(sound_obj.optString("name"));
                playList.subtitle = obj.optString("playlistLastKey");
                playListVals.add(value);
            }
            playList.playlists = playListVals;
            // Index 1 puts the playlist row second, or first when no section was listed.
            sectionList.add(Math.min(1, sectionList.size()), playList);
            // A new adapter is built around the rebuilt sectionList each time, instead of updating
            // the old one.
            setupSoundAdapter();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows for AudioSearchAdapter. parseSectionsResponse replaces this with a new list on every
     * call.
     */
    ArrayList<AudioCollection> searchSections = new ArrayList<>();

    /**
     * Turns the search response into one AudioCollection per entry in "sections". Playlist
     * sections fill items and other sections fill sounds. The parse then sets the empty or list
     * state and rebuilds the search adapter.
     */
    public void parseSectionsResponse(String result, boolean isSearchLoaded) {
        if (!isSearchLoaded) {
            sectionList = new ArrayList<>();
        }
        try {
            // The old list is emptied and then replaced by a new list, so no rows from an earlier
            // search carry over.
            searchSections.clear();
            searchSections = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject result_obj = new JSONObject(result);
            // getJSONArray throws when "sections" is missing. The parse then stops before any
            // visibility change or adapter rebuild.
            JSONArray section_arr = result_obj.getJSONArray("sections");
            if (section_arr.length() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }

            boolean hasResults = false;
            for (int i = 0; i < section_arr.length(); i++) {
                AudioCollection album = new AudioCollection();
                JSONObject section_obj = section_arr.getJSONObject(i);

                album.title = section_obj.optString("title");
                // The section type is kept in thumbnailUrl. onMoreClick compares it with
                // "playlist" to choose which list activity to open.
                album.thumbnailUrl = section_obj.optString("type");

                // getString throws when "type" is missing, which aborts the parse. The comparison
                // ignores case, so "Playlist" is also treated as a playlist section.
                if (section_obj.getString("type").equalsIgnoreCase("playlist")) {
                    JSONArray playlist_arr = section_obj.optJSONArray("playlists");
                    // The playlist section's paging key is kept in sectionId and later sent as
                    // "playList_LastKey".
                    album.sectionId = section_obj.optString("lastKey");

                    if (playlist_arr != null) {
                        for (int j = 0; j < playlist_arr.length(); j++) {

                            JSONObject playlist_obj = playlist_arr.getJSONObject(j);
                            CollectionItem item = new CollectionItem();
                            // getString makes "id" required. One playlist entry without it stops
                            // the whole parse.
                            item.itemTitle = playlist_obj.getString("id");
                            item.itemUrl = playlist_obj.optString("playlistId");
                            item.itemType = playlist_obj.optString("name");
                            item.itemDescription = playlist_obj.optString("description");
                            item.itemThumbnailUrl = playlist_obj.optString("createdAt");
                            item.itemStatus = playlist_obj.optString("language");
                            album.items.add(item);
                        }
                    }
                } else {
                    JSONArray sound_arr = section_obj.optJSONArray("sounds");
                    if (sound_arr != null) {
                        // The sound section's paging key is kept in description and later sent as
                        // "last_key". It is set only when a "sounds" array is present.
                        album.description = section_obj.optString("lastKey");
                        for (int j = 0; j < sound_arr.length(); j++) {

                            JSONObject sound_obj = sound_arr.getJSONObject(j);
                            SoundItem item = new SoundItem();
                            // As in parseSoundsResponse, each key goes into the field named on its
                            // line, with empty, false or 0 when it is absent.
                            item.playlistId = sound_obj.optString("id");
                            item.collectionId = sound_obj.optString("url");
                            item.displayName = sound_obj.optString("name");
                            item.description = sound_obj.optString("description");
                            item.duration = sound_obj.optString("thumbUrl");
                            item.thumbnailUrl = sound_obj.optString("videoCount");
                            item.sectionId = sound_obj.optString("userId");
                            item.selected = sound_obj.optBoolean("bookmarked");
                            item.sectionType = sound_obj.optString("createdAt");
                            item.position = sound_obj.optInt("language");
                            // SearchSoundCollectionListActivity, given these as its first page,
                            // reads the server's names.
                            item.name = item.displayName;
                            item.thumbUrl = item.duration;
                            item.position2 = item.position;
                            album.sounds.add(item);
                        }
                    }
                }
                searchSections.add(album);
                // A section counts as a result when it has at least one sound or playlist. For
                // sections [{sounds: []}, {playlists: [p]}] this becomes true and the list is
                // shown.
                if (album.sounds.size() > 0 || album.items.size() > 0)
                    hasResults = true;
            }
            // This check overrides the visibility set above and shows the list when any section
            // has sounds or playlists.
            if (hasResults) {
                noDataLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            // The adapter receives the parent's query as it is at this moment.
            setupSearchAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout, looks up and configures every view, and wires pull-to-refresh. The
     * whole body sits in one try block, so a failure part-way leaves later fields unset and
     * returns whatever rootView holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_sound_tab_search, container, false);
            context = getContext();
            // The parent must be a SearchFragment, since every load path reads its query.
            parentSearchFragment = (SearchFragment) getParentFragment();
            // Resets the shared status each time a view is created.
            playStatus = "none";
            if (getActivity() instanceof AudioListingActivity) {
                listingActivity = (AudioListingActivity) getActivity();
            }
            // A non-cancellable spinner dialog. Every load callback closes it when it is showing.
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            PRDownloader.initialize(context);
            rootView.findViewById(R.id.lin_search_sound).setVisibility(View.GONE);
            soundImage = rootView.findViewById(R.id.activitysound_image);
            soundImage.setClickable(false);
            playButtonIcon = rootView.findViewById(R.id.activity_play_btn);
            playButtonIcon.setClickable(false);
            bookmarkIcon = rootView.findViewById(R.id.activitybookmark);
            doneIcon = rootView.findViewById(R.id.activitydone);
            playCard = rootView.findViewById(R.id.activity_play);
            playCard.setClickable(true);
            playCard.setVisibility(View.GONE);
            playLayout = rootView.findViewById(R.id.activity_play_ll);
            playLayout.setVisibility(View.GONE);
            noDataLayout = rootView.findViewById(R.id.no_data_layout);
            titleText = rootView.findViewById(R.id.activitytitle);
            titleText.setClickable(false);
            titleText.setMaxWidth(600);
            titleText.setText("-----");
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            subtitleText = rootView.findViewById(R.id.activitysubtitle);
            subtitleText.setClickable(false);
            subtitleText.setText("----");
            subtitleText.setSingleLine(true);
            subtitleText.setEllipsize(TextUtils.TruncateAt.END);
            sectionList = new ArrayList<>();
            soundListView = rootView.findViewById(R.id.listview);
            soundListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            soundListView.setNestedScrollingEnabled(false);
            // Fixed size tells the RecyclerView that adapter changes do not alter its own size.
            soundListView.setHasFixedSize(true);
            soundListView.getLayoutManager().setMeasurementCacheEnabled(false);
            searchListView = rootView.findViewById(R.id.listview_search);
            searchListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            searchListView.setNestedScrollingEnabled(false);
            searchListView.setHasFixedSize(true);
            searchListView.getLayoutManager().setMeasurementCacheEnabled(false);
            refreshLayout = rootView.findViewById(R.id.swiperefresh);
            refreshLayout.setColorSchemeResources(R.color.black);
            // Pull-to-refresh logs the event, resets the sort order and the header, then reloads
            // through the same query rule as onResume.
            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "", "", "", "", "", "", "", false);
                            sortOrder = "none";
                            resetHeaderViews();
                            if (!(parentSearchFragment.getQuery().equalsIgnoreCase(""))) {
                                searchSounds(parentSearchFragment.getQuery());
                            } else {
                                loadSounds();
                            }
                        }
                    });
            // Kept in its own try so that missing spinner views do not stop the rest of the setup.
            // The rotation animation is started once, here.
            try {
                loadingSpinner = (CamomileSpinner) rootView.findViewById(R.id.iosdialog_custom);
                loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rel_iosdialog);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anti_clockwise_rotation);
                loadingSpinner.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view stays null when inflation threw, and onResume checks for that before loading.
        return rootView;
    }

    /**
     * Set back to "none" on each pull-to-refresh.
     */
    String sortOrder = "none";

    /**
     * The position is saved only when player is non-null and player.getPlayWhenReady() is true. Otherwise the
     * earlier value of playbackPosition is kept.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            isResumed = false;
            // The string "null" is set here, but resetPlaybackState below changes it to "none", so
            // after onPause playStatus reads "none".
            SoundTabSearchFragment.playStatus = "null";
            if (player != null && player.getPlayWhenReady()) {
                playbackPosition = player.getCurrentPosition();
                // Stopping playWhenReady pauses without releasing, so playback can continue from
                // playbackPosition.
                player.setPlayWhenReady(false);
            }
            resetPlaybackState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the header and marks the tab active, then reloads the tab on every resume, so data is
     * fresh after returning from another screen. The rootView check skips loading when inflation
     * failed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            isResumed = true;
            resetHeaderViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isActive = true;
            if (rootView != null) {
                if (!(parentSearchFragment.getQuery().equalsIgnoreCase(""))) {
                    searchSounds(parentSearchFragment.getQuery());
                } else {
                    loadSounds();
                }
            }
            if (rootView != null)
                playCard.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the tab as resumed already at onStart, before onResume runs.
        isResumed = true;
    }

    /**
     * Stops and releases the player and clears the saved position, so a later resume starts from
     * zero. The listener is removed before release so that no more state callbacks reach this
     * fragment.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            isResumed = false;
            SoundTabSearchFragment.playStatus = "null";
            playbackPosition = 0;
            if (player != null) {
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            // As in onPause, playStatus ends as "none" after this call.
            resetPlaybackState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps sectionList in a new AudioAdapter and sets it on searchListView, the same view the
     * search adapter uses. Whichever parse ran last decides what that list shows.
     */
    public void setupSoundAdapter() {
        soundAdapter = new AudioAdapter(context, sectionList, "n", new AudioAdapter.SoundActionListener() {
            @Override
            public void onSoundClick(View view, int position, AudioTrack sound) {
                try {
                    Intent intent = new Intent(context, SoundRelatedVideosActivity.class);
                    // category holds the server's sound "id", as set in parseSoundsResponse.
                    intent.putExtra("sound_id", sound.category);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onMoreClick(View view, AudioSection audioSection) {
                try {
                    // Only the "more" button reacts, and taps on other views are ignored.
                    if (view.getId() == R.id.btnmore) {
                        // A non-null id marks a sound section, which opens
                        // SoundCollectionListActivity with the section's number, name, sounds and
                        // paging key. Otherwise the row is the playlist row, which opens
                        // SoundPlayListActivity.
                        if (audioSection.id != null) {
                            selectedSectionId = audioSection.count;
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked", "Song", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "VideoEditorFragment", "", "", "", audioSection.id, "", "", false);
                            Intent intent = new Intent(getActivity(), SoundCollectionListActivity.class);
                            intent.putExtra("section_id", audioSection.count);
                            intent.putExtra("fromAddSound", "n");
                            intent.putExtra("section_title", audioSection.id);
                            intent.putExtra("list", audioSection.sounds);
                            if (audioSection.thumbUrl != null) {
                                intent.putExtra("last_key", audioSection.thumbUrl);
                            } else {
                                intent.putExtra("last_key", "");
                            }
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult with searchRequestCode.
                            startActivityForResult(intent, searchRequestCode);
                        } else {
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked", "PlayList", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "VideoEditorFragment", "", "", "", audioSection.id, "", "", false);
                            selectedSectionId = audioSection.count;
                            Intent intent = new Intent(getActivity(), SoundPlayListActivity.class);
                            intent.putExtra("section_title", "Top Playlist");
                            intent.putExtra("fromAddSound", "n");
                            intent.putExtra("search_text", parentSearchFragment.getQuery());
                            intent.putExtra("list", audioSection.playlists);
                            if (audioSection.subtitle != null) {
                                intent.putExtra("playList_LastKey", audioSection.subtitle);
                            } else {
                                intent.putExtra("playList_LastKey", "");
                            }
                            // Started from the host activity, so the result is delivered to the
                            // activity's onActivityResult rather than directly to this fragment.
                            getActivity().startActivityForResult(intent, searchRequestCode);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // Scrolling inside a section needs no extra loading here.
            @Override
            public void onSectionScroll(RecyclerView rv, AudioSection audioSection) {

            }
        });
        searchListView.setAdapter(soundAdapter);
    }

    /**
     * Builds an AudioSearchAdapter over searchSections with the current query and sets it on
     * searchListView. Item taps open related videos, and "more" taps open the full search list or
     * the playlist list.
     */
    public void setupSearchAdapter() {
        searchAdapter = new AudioSearchAdapter(context, searchSections, parentSearchFragment.getQuery(), new AudioSearchAdapter.SearchItemListener() {
            @Override
            public void onItemClick(View view, int position, SoundItem sound) {
                try {
                    Intent intent = new Intent(context, SoundRelatedVideosActivity.class);
                    // playlistId holds the server's sound "id", as set in parseSectionsResponse.
                    intent.putExtra("sound_id", sound.playlistId);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onInnerScroll(RecyclerView rv, AudioCollection album) {

            }

            @Override
            public void onMoreClick(View view, AudioCollection audioCollection) {
                try {
                    if (view.getId() == R.id.btnmore) {
                        // Any type other than "playlist" (ignoring case) is treated as a sound
                        // section and opens SearchSoundCollectionListActivity with the loaded
                        // sounds and paging key.
                        if (audioCollection.thumbnailUrl != null && !audioCollection.thumbnailUrl.equalsIgnoreCase("playlist")) {
                            selectedSectionId = audioCollection.layoutType;
                            AppHelper.logAnalyticsEvent("soundMoreItemClicked", "Song", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "VideoEditorFragment", "", "", "", String.valueOf(audioCollection.layoutType), "", "", false);
                            Intent intent = new Intent(getActivity(), SearchSoundCollectionListActivity.class);
                            intent.putExtra("search_text", parentSearchFragment.getQuery());
                            intent.putExtra("fromAddSound", "n");
                            intent.putExtra("list", audioCollection.sounds);
                            if (audioCollection.description != null) {
                                intent.putExtra("last_key", audioCollection.description);
                            } else {
                                intent.putExtra("last_key", "");
                            }
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult.
                            startActivityForResult(intent, searchRequestCode);
                        } else {
                            try {
                                AppHelper.logAnalyticsEvent("soundMoreItemClicked", "PlayList", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "VideoEditorFragment", "", "", "", String.valueOf(audioCollection.layoutType), "", "", false);
                                selectedSectionId = audioCollection.layoutType;
                                Intent intent = new Intent(getActivity(), SoundSearchPlayListActivity.class);
                                intent.putExtra("search_text", parentSearchFragment.getQuery());
                                intent.putExtra("fromAddSound", "n");
                                intent.putExtra("section_title", "Top Playlist");
                                intent.putExtra("list", audioCollection.items);
                                if (audioCollection.sectionId != null) {
                                    intent.putExtra("playList_LastKey", audioCollection.sectionId);
                                } else {
                                    intent.putExtra("playList_LastKey", "");
                                }
                                // Started from the host activity, so the activity receives this
                                // result rather than this fragment.
                                getActivity().startActivityForResult(intent, searchRequestCode);
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        searchListView.setAdapter(searchAdapter);
    }

    /**
     * Handles only searchRequestCode. A cancelled child that sets "update" reloads the tab with
     * the current query; for example, with an empty query it runs loadSounds. An OK result is
     * forwarded to the host activity, which then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == searchRequestCode && resultCode == Activity.RESULT_CANCELED) {
                if (data.getExtras() != null) {
                    boolean sound_updated = data.getBooleanExtra("update", false);
                    if (sound_updated) {
                        if (!(parentSearchFragment.getQuery().equalsIgnoreCase(""))) {
                            searchSounds(parentSearchFragment.getQuery());
                        } else {
                            loadSounds();
                        }
                    }
                }
            } else if (requestCode == searchRequestCode && resultCode == Activity.RESULT_OK) {
                // The host activity's own launching Intent is reused as its result. "isSelected"
                // defaults to "no" and "language" defaults to 0 when the child did not set them.
                Intent returnIntent = getActivity().getIntent();
                if (data != null && data.getExtras() != null) {
                    returnIntent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
                    returnIntent.putExtra("sound_name", data.getExtras().getString("sound_name"));
                    returnIntent.putExtra("sound_id", data.getExtras().getString("sound_id"));
                    returnIntent.putExtra("language", data.getIntExtra("language", 0));
                }
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                // Runs after finish so the closing animation applies to this activity's exit.
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeat mode changes do not affect these controls.
     */
    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }


    /**
     * Left empty; the control views are switched in onPlaybackStateChanged instead.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    /**
     * Player errors change nothing here.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        // Defers to the listener's default behaviour.
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    /**
     * Logs a "SoundPlay" event carrying the current playStatus, then shows the pause and done
     * views and hides the play and loading views. Nothing happens when playerControlsView is null.
     */
    public void showPlaybackState() {
        try {
            if (playerControlsView != null) {
                AppHelper.logAnalyticsEvent("SoundPlay", "", "", "", AppConstants.analyticsSource, "", "SoundTabSearchFragment", "", playStatus, "", "", "AudioSearch", "", "", false);
                playerControlsView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
                playerControlsView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
                playerControlsView.findViewById(R.id.activitypause_btn).setVisibility(View.VISIBLE);
                playerControlsView.findViewById(R.id.activitydone).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dereferences playerControlsView without a check, so the controls must be set before
     * buffering is reported.
     */
    public void showLoadingState() {
        playerControlsView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
        playerControlsView.findViewById(R.id.activityloading_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Any state while player.getPlayWhenReady() is false resets the controls to idle. A state outside 2 to 4
        // while it is true leaves the controls unchanged.
        boolean playWhenReady = player.getPlayWhenReady();
        // Playback states: 2 = buffering, 3 = ready, 4 = ended
        if (playWhenReady && playbackState == 3) {
            // For example, with playWhenReady true, state 2 shows the spinner, then 3 shows the
            // pause button, and 4 brings back the play button.
            showPlaybackState();
        } else if (playWhenReady) {
            if (playbackState == 2) {
                showLoadingState();
            } else if (playbackState == 4) {
                resetPlaybackState();
            }
        } else {
            resetPlaybackState();
        }
    }

    /**
     * The timeline, manifest and reason are not used here.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onVolumeChanged(float volume) {
        // Volume changes go to the default handling.
        Player.Listener.super.onVolumeChanged(volume);
    }


    /**
     * Track changes need no handling here.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }

    /**
     * Speed or pitch changes do not affect these controls.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Grouped events go to the default handling, and the single-event callbacks above do the
        // work.
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    /**
     * Loading changes do not affect these controls; buffering is shown through
     * onPlaybackStateChanged.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // The two-argument timeline callback defers to the default.
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }


    /**
     * Position jumps do not change the saved playbackPosition.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
    }


    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * Playing changes are left to the default, and the controls follow onPlaybackStateChanged.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // The controls read getPlayWhenReady() in onPlaybackStateChanged instead of reacting here.
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }


    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }


    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Video size is not used, since this player drives audio controls only.
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        // Media metadata is left to the default, and the header texts are not updated from it.
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

}
