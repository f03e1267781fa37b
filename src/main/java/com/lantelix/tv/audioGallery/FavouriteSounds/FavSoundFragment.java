/*
 * Shows the user's favourite sounds as a paged, pull-to-refresh list, plays the tapped sound in a
 * preview panel, and lets the user remove the bookmark or download the sound and hand it to the
 * host through a callback. onCreateView wires the views, builds the adapter and requests the first
 * page. Each server response goes through populateList, which appends parsed AudioTrack rows to
 * soundList, and scrolling to the last row asks for the next page while lastKey is non-empty. A
 * row click fills the panel, starts a new ExoPlayer through playSound, and rebinds the bookmark,
 * done and panel click handlers to that row. The fragment is the player's listener, so
 * onPlaybackStateChanged switches the play, spinner, pause and done buttons inside
 * currentPlayView. The static currentSoundId, playerCallback and isScreenActive are shared by
 * every instance, and playerCallback is set only by newInstance.
 */
package com.lantelix.tv.audioGallery.FavouriteSounds;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Player;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.AudioListingActivity;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.audioGallery.AudioCallback;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavSoundFragment extends RootFragment implements Player.Listener {

    /**
     * Id of the track playSound last started, or the text "none" after a reset. onPause and onStop
     * write "null", but the resetPlayButtons call that follows turns it back into "none". It is
     * static, so all instances share it, and the analytics events send it.
     */
    public static String currentSoundId;
    /**
     * Static, so it holds the callback from the latest newInstance call for every instance; each
     * use checks it for null.
     */
    static AudioCallback playerCallback;
    /**
     * Set true in onStart and onResume and false in onPause and onStop; being static, the latest
     * lifecycle change of any instance decides it.
     */
    static boolean isScreenActive;
    Context context;
    View rootView;

    FavouriteSoundsAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The click handlers in setupAdapter start playback only when this is null or a thread that
     * has finished.
     */
    Thread playbackThread;
    private RoundCornersImageView thumbnailView;
    private ImageView playIcon, bookmarkIcon, doneIcon;
    private ConstraintLayout playLayout;
    private LinearLayout playControls;
    private TextView titleView, subtitleView;
    SimpleExoPlayer player;
    /**
     * The request built by the latest downloadAndSelect call.
     */
    com.downloader.request.DownloadRequest downloadTask;
    /**
     * Shown for the whole removeFavourite request and closed by either of its handlers.
     */
    IOSDialog loadingDialog;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyLayout;
    AudioListingActivity listingActivity;
    /**
     * View whose play, spinner, pause and done children reflect the player; playSound sets it, and
     * the row click passes playLayout.
     */
    View currentPlayView;
    /**
     * Rows in display order. Pull to refresh, refreshFavourites and onCreateView replace it with a
     * new list, and the refresh response then builds a new adapter over that list.
     */
    ArrayList<AudioTrack> soundList = new ArrayList<>();
    /**
     * An empty value means no further page to fetch. populateList updates it and a refresh clears it.
     */
    private String lastKey = "";
    /**
     * isLoadingMore is true from a bottom-of-list page request until that response or failure is
     * handled.
     */
    private boolean isLoadingMore = false, isRefreshing = false;
    /**
     * Milliseconds into the track. onPause saves it and the panel click refreshes it from a
     * playing player; any value above zero makes playSound toggle the existing player instead of
     * building one.
     */
    private long playbackPosition = 0;
    /**
     * Path of the track loaded in the player, or "none". playSound compares against it to choose
     * between toggling and rebuilding, and stopPlayer resets it.
     */
    String currentSoundUrl = "none";

    /**
     * Pages in more favourites at the end of the list. Example: with 20 rows the request goes out
     * once row 19 is fully visible. With an empty list both sides of the check are -1, as
     * RecyclerView reports NO_POSITION, so a request can go out then too if lastKey is non-empty.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // onCreateView installs a LinearLayoutManager; any other manager would throw
                    // here and be caught below.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (!isLoadingMore && layoutManager != null) {
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == soundList.size() - 1) {
                            // bottom of list!
                            if (!lastKey.isEmpty()) {
                                // The flag blocks repeated triggers while the list sits at the
                                // bottom. It is cleared once the page response has been handled
                                // or the request fails.
                                isLoadingMore = true;
                                loadFavourites(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The callback goes into the static field rather than the new fragment, so creating a second
     * fragment replaces the callback the first one uses.
     */
    public static FavSoundFragment newInstance(AudioCallback callback) {
        FavSoundFragment fragment = new FavSoundFragment();
        playerCallback = callback;
        return fragment;
    }

    /**
     * Returns the preview panel to its idle look: hidden, placeholder text, disk image and empty
     * bookmark icon. Run on resume and on pull to refresh, where the player has already been
     * stopped.
     */
    private void resetPlayerViews() {
        try {
            playControls.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            titleView.setMaxWidth(600);
            titleView.setText("-----");
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setMaxWidth(600);
            subtitleView.setText("-----");
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_disk));
            bookmarkIcon.setImageResource(R.drawable.ic_collection_bookmark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to drop the bookmark for id. The bookmark handler has already flipped
     * item.bookmarked and the icon, so failure puts the flag and filled icon back, while success
     * stops playback, hides the panel and removes the row.
     */
    private void removeFavourite(int position, String id) {
        loadingDialog.show();
        JSONObject postData = new JSONObject();
        try {
            postData.put("type", "sound");
            postData.put("bookmark", false);
            postData.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequester.postWithAuth(context, AppConstants.bookmarkApi, postData, new ApiCallback() {
            @Override
            public void failure(String msg) {
                loadingDialog.cancel();
                // If the row is gone by now, only the icon is restored.
                int index = indexOfSound(id);
                if (index >= 0) {
                    soundList.get(index).bookmarked = true;
                }
                bookmarkIcon.setImageResource(R.drawable.ic_collection_bookmark_filled);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String result) {
                try {
                    loadingDialog.cancel();
                    playControls.setVisibility(View.GONE);
                    playLayout.setVisibility(View.GONE);
                    // stopPlayer also resets the row buttons and currentSoundUrl, so the next row
                    // click builds a fresh player.
                    stopPlayer();
                    int index = indexOfSound(id);
                    if (index >= 0) {
                        soundList.remove(index);
                    }
                    adapter.notifyDataSetChanged();
                    // The host is notified through the shared callback once the row is gone.
                    if (playerCallback != null) {
                        playerCallback.onRefresh();
                    }
                    if (soundList.size() == 0) {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear search on category, which populateList fills from each entry's id; null rows are
     * skipped and the first match wins. Example: rows with ids "7" and "9" and a lookup of "9"
     * give 1; an id not listed gives -1.
     */
    private int indexOfSound(String id) {
        for (int i = 0; i < soundList.size(); i++) {
            AudioTrack track = soundList.get(i);
            if (track != null && TextUtils.equals(track.category, id)) {
                return i;
            }
        }
        return -1;
    }

    private void loadFavourites(boolean isRefresh) {
        // Paging requests go out only while lastKey is non-empty, and a refresh always goes out.
        // A refresh clears lastKey first, so it fetches the first page.
        if (isRefresh || !lastKey.isEmpty()) {
            if (isRefresh) {
                lastKey = "";
            }
            // The first page is requested with an empty lastKey; later pages send the key from the
            // previous response.
            JSONObject postData = new JSONObject();
            try {
                postData.put("lastKey", lastKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success passes the same isRefresh on, so populateList knows whether to rebuild the
            // adapter.
            ApiRequester.postWithAuth(context, AppConstants.favouriteSoundsApi, postData, new ApiCallback() {
                @Override
                public void failure(String msg) {
                    try {
                        // Stops the pull-to-refresh spinner whichever way the request ends.
                        refreshLayout.setRefreshing(false);
                        isLoadingMore = false;
                        // On failure the empty view is shown only if no rows are listed.
                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void success(String result) {
                    try {
                        // Also run for page loads, where the spinner is already off.
                        refreshLayout.setRefreshing(false);
                        populateList(result, isRefresh);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void prependSound(AudioTrack sound) {
        try {
            // Always inserts at index 0.
            soundList.add(0, sound);
            adapter.notifyDataSetChanged();
            // emptyLayout is null until onCreateView finds it, hence the check.
            if (soundList.size() > 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If playFrom is above zero, currentSoundUrl is set to the selected path so the reuse branch
     * is always taken. That branch resets the URL to "none", so the next call with playFrom 0 for
     * the same track builds a new player. A new player replaces the previous one, which is
     * released first.
     */
    public void playSound(View view, AudioTrack selectedAudio, long playFrom) {
        try {
            // Remembered so onPlaybackStateChanged updates the buttons inside this view.
            currentPlayView = view;
            // playFrom only selects a branch; the player is never seeked to it.
            if (playFrom > 0) {
                currentSoundUrl = selectedAudio.filePath;
            }
            // Equal paths mean the track is still loaded, so the existing player is toggled or
            // resumed rather than rebuilt.
            if (currentSoundUrl.equals(selectedAudio.filePath)) {
                currentSoundUrl = "none";
                currentSoundId = "none";
                if (playFrom > 0) {
                    // This passes the negation of player.getPlayWhenReady() on the existing player instead of
                    // building a new one.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                } else {
                    player.setPlayWhenReady(true);
                }
            } else {
                // Recorded so a later call with a positive playFrom finds this track loaded.
                currentSoundUrl = selectedAudio.filePath;
                currentSoundId = selectedAudio.category;
                // The old player is detached before release so events it reports later do not
                // reach onPlaybackStateChanged.
                if (player != null) {
                    player.removeListener(FavSoundFragment.this);
                    player.release();
                }
                player = KotlinUtils.Companion.createPlayer(context);
                ProgressiveMediaSource mediaSource = KotlinUtils.createMediaSource(context, selectedAudio.filePath);
                player.setMediaSource(mediaSource);
                // prepare starts loading the source; with playWhenReady true the player reports
                // buffering (2) and then ready (3) here.
                player.prepare();
                // The listener is registered on each new player, so onPlaybackStateChanged drives the row buttons for
                // that player only.
                player.addListener(this);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSound(AudioTrack sound) {
        try {
            // Looked up by id, so a sound that is not listed leaves the list unchanged.
            int index = indexOfSound(sound.category);
            if (index >= 0) {
                soundList.remove(index);
            }
            adapter.notifyDataSetChanged();
            // The empty view follows the remaining row count.
            if (soundList.size() > 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the current row back to its idle play button and clears currentSoundId even when no row
     * has been set. The done button shown by showPlayingState is left as it is.
     */
    public void resetPlayButtons() {
        try {
            if (currentPlayView != null) {
                currentPlayView.findViewById(R.id.activity_play_btn).setVisibility(View.VISIBLE);
                currentPlayView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
                currentPlayView.findViewById(R.id.activitypause_btn).setVisibility(View.GONE);
            }
            currentSoundId = "none";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the back press to the host activity, then returns the base class's result.
     */
    @Override
    public boolean onBackPressed2() {
        getActivity().onBackPressed();
        return super.onBackPressed2();
    }

    /**
     * Reloads from the first page without touching the player or the panel, unlike pull to
     * refresh, which also stops playback and resets the panel.
     */
    public void refreshFavourites() {
        try {
            isRefreshing = true;
            soundList = new ArrayList<>();
            loadFavourites(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the sound to the fixed AppConstants directory and file name behind a progress
     * dialog, then passes its details to the host through playerCallback. The start, pause and
     * progress listeners do nothing.
     */
    public void downloadAndSelect(String audioId, String audioName, String audioUrl, int position) {
        try {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            (downloadTask = PRDownloader.download(audioUrl, AppConstants.appDirPath, AppConstants.selectedAudioFileName).build().setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {

                }
            }).setOnPauseListener(new com.downloader.OnPauseListener() {
                @Override
                public void onPause() {

                }
            }).setOnCancelListener(new com.downloader.OnCancelListener() {
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {

                }
            })).start(new com.downloader.OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    progressDialog.dismiss();
                    Bundle soundBundle = new Bundle();
                    soundBundle.putString("isSelected", "yes");
                    soundBundle.putString("sound_name", audioName);
                    soundBundle.putString("sound_id", audioId);
                    // position comes from the row's AudioTrack.position, which populateList fills
                    // from the server's language field, so this key carries that value.
                    soundBundle.putInt("language", position);
                    soundBundle.putString("screen", "myfavorites");
                    if (playerCallback != null) {
                        playerCallback.onBundleReceived(soundBundle);
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // The dialog is closed on both outcomes; a failed download never calls the
                    // host callback.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps player state to the row buttons. State 3 while player.getPlayWhenReady() is true shows pause and done,
     * state 2 shows the spinner, and state 4 or getPlayWhenReady() false restores the play button.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            // playback states: 2 buffering, 3 ready, 4 ended
            if (player.getPlayWhenReady() && playbackState == 3) {
                showPlayingState();
            } else if (player.getPlayWhenReady()) {
                if (playbackState == 2) {
                    showLoadingState();
                } else if (playbackState == 4) {
                    resetPlayButtons();
                }
            } else {
                resetPlayButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one page: "list" holds the entries and "lastKey" the paging key, which optString
     * turns into an empty string when it is missing, ending paging. Entries are appended, so a
     * refresh relies on soundList having been replaced beforehand. A JSON error still clears
     * isLoadingMore, so scrolling can retry.
     */
    public void populateList(String response, boolean isRefresh) {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray responseArray = responseJson.getJSONArray("list");
            lastKey = responseJson.optString("lastKey");
            // Adds and then removes a null placeholder at the end: soundList ends as it was, while
            // the adapter is told of an insert and a removal at the same index.
            soundList.add(null);
            adapter.notifyItemInserted(soundList.size() - 1);
            soundList.remove(soundList.size() - 1);
            int scrollPosition = soundList.size();
            adapter.notifyItemRemoved(scrollPosition);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject currentObject = responseArray.optJSONObject(i);
                AudioTrack soundTrack = new AudioTrack();
                // Mapping: category holds the id, filePath the url, album the description,
                // duration the thumbnail URL that the row click loads, dateModified createdAt, and
                // position the language value.
                soundTrack.category = currentObject.optString("id");
                soundTrack.filePath = currentObject.optString("url");
                soundTrack.displayName = currentObject.optString("name");
                soundTrack.album = currentObject.optString("description");
                soundTrack.duration = currentObject.optString("thumbUrl");
                soundTrack.dateModified = currentObject.optString("createdAt");
                soundTrack.bookmarked = currentObject.optBoolean("bookmarked");
                soundTrack.position = currentObject.optInt("language");
                soundList.add(soundTrack);
                adapter.notifyItemInserted(i);
            }
            if (soundList.size() > 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            // A refresh builds a new adapter over the replaced soundList; a page load redraws the
            // existing one.
            if (isRefresh) {
                setupAdapter();
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isLoadingMore = false;
        } catch (JSONException e) {
            isLoadingMore = false;
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_audio_fav_sound, container, false);
        try {
            // Captured once and used by every later callback, dialog and toast.
            context = getContext();
            currentSoundId = "none";
            // listingActivity stays null when the host is some other activity.
            if (getActivity() instanceof AudioListingActivity) {
                listingActivity = (AudioListingActivity) getActivity();
            }

            // setCancelable(false) keeps the dialog up until a removeFavourite handler closes it.
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();

            // PRDownloader has to be initialized before downloadAndSelect starts a download.
            PRDownloader.initialize(context);

            thumbnailView = rootView.findViewById(R.id.activitysound_image);
            // Only playLayout takes taps in the panel; its listener is bound by each row click.
            thumbnailView.setClickable(false);
            playIcon = rootView.findViewById(R.id.activity_play_btn);
            playIcon.setClickable(false);

            bookmarkIcon = rootView.findViewById(R.id.activitybookmark);

            doneIcon = rootView.findViewById(R.id.activitydone);

            playLayout = rootView.findViewById(R.id.activity_play);
            playLayout.setClickable(true);
            // The panel stays hidden until a row is clicked.
            playLayout.setVisibility(View.GONE);

            playControls = rootView.findViewById(R.id.activity_play_ll);
            playControls.setVisibility(View.GONE);

            titleView = rootView.findViewById(R.id.activitytitle);
            titleView.setClickable(false);
            titleView.setMaxWidth(600);
            titleView.setText("-----");
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            subtitleView = rootView.findViewById(R.id.activitysubtitle);
            subtitleView.setClickable(false);
            subtitleView.setText("----");
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);

            recyclerView = rootView.findViewById(R.id.listview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);

            refreshLayout = rootView.findViewById(R.id.swiperefresh);
            refreshLayout.setColorSchemeResources(R.color.black);
            // Pull to refresh clears the list, stops playback, resets the panel and requests the
            // first page; either response handler stops the spinner.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.userId, "", "FavSoundFragment", "", "", "", "", "", "", "", false);
                        soundList = new ArrayList<>();
                        stopPlayer();
                        resetPlayerViews();
                        loadFavourites(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Built before emptyLayout is found, and built again when the first page arrives,
            // since that load is a refresh.
            setupAdapter();

            emptyLayout = rootView.findViewById(R.id.no_data_layout);

            setupScrollListener();

            // Fresh list for the initial load; populateList rebuilds the adapter over it.
            soundList = new ArrayList<>();

            // Views and adapter exist before the request goes out, so its handlers can use them.
            loadFavourites(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    @Override
    public void onPause() {
        try {
            super.onPause();
            isScreenActive = false;
            currentSoundId = "null";
            if (player != null && player.getPlayWhenReady()) {
                // The position is saved only when player.getPlayWhenReady() is true, and the item click and
                // onStop zero it again.
                playbackPosition = player.getCurrentPosition();
                player.setPlayWhenReady(false);
            }
            // Called directly because pausing can leave the playback state unchanged, and
            // onPlaybackStateChanged runs only when that state changes.
            resetPlayButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            isScreenActive = true;
            // Each return to the screen shows the panel hidden with placeholders, so the user
            // picks a row again.
            resetPlayerViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        isScreenActive = true;
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            isScreenActive = false;
            currentSoundId = "null";
            // The saved position is dropped and the player released on every stop, so the next row
            // click starts a new player from the beginning.
            playbackPosition = 0;
            if (player != null) {
                player.setPlayWhenReady(false);
                player.removeListener(this);
                player.release();
            }
            resetPlayButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter over the current soundList and attaches it; called from onCreateView and
     * on each refresh response. Each row click binds the bookmark, done and panel handlers to that
     * row, replacing those from the previous click.
     */
    public void setupAdapter() {
        adapter = new FavouriteSoundsAdapter(context, soundList, new FavouriteSoundsAdapter.OnFavouriteClickListener() {
            @Override
            public void onItemClick(View v, int position, AudioTrack item) {
                if (playLayout.getVisibility() == View.GONE || playControls.getVisibility() == View.GONE) {
                    playLayout.setVisibility(View.VISIBLE);
                    playControls.setVisibility(View.VISIBLE);
                }
                try {
                    // Loads the row's duration field, which holds its thumbnail URL; an empty one
                    // becomes the text "null", and any exception thrown here is ignored.
                    com.dordavia.utils.glide.GlideApp.with(thumbnailView.getContext())
                            .load(new StrippedUrl(TextUtils.isEmpty(item.duration) ? "null" : item.duration))
                            .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(false))
                            .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                            .placeholder(context.getResources().getDrawable(R.drawable.image_placeholder))
                            .into(thumbnailView);
                } catch (Exception e) {
                }
                titleView.setText(item.displayName);
                // Fixed pixel width, below the 600 maximum that resetPlayerViews sets.
                titleView.setWidth(500);
                titleView.setMaxLines(1);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleView.setText(item.album);
                subtitleView.setWidth(500);
                subtitleView.setMaxLines(1);
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                // Both branches act alike: the position is zeroed and stopPlayer resets
                // currentSoundUrl, so playSound builds a new player even for the row already
                // playing. A thread that is still alive skips playback.
                if (playbackThread != null && !playbackThread.isAlive()) {
                    playbackPosition = 0;
                    stopPlayer();
                    playSound(playLayout, item, playbackPosition);
                } else if (playbackThread == null) {
                    playbackPosition = 0;
                    stopPlayer();
                    playSound(playLayout, item, playbackPosition);
                }
                // Records the row's id in the activity's static viewedSounds on every click.
                AudioListingActivity.viewedSounds.add(item.category);
                if (item.bookmarked) {
                    bookmarkIcon.setImageResource(R.drawable.ic_collection_bookmark_filled);
                } else {
                    bookmarkIcon.setImageResource(item.bookmarked ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                }
                bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.logAnalyticsEvent("SoundBookmarkClick", "", "", "", AppConstants.userId, "", "FavSoundFragment", "", currentSoundId, "", "", "Favorite", "", "", false);

                        // Flipped before the request; removeFavourite's failure handler sets it
                        // back to true.
                        item.bookmarked = !item.bookmarked;
                        bookmarkIcon.setImageResource(item.bookmarked ? R.drawable.ic_collection_bookmark_filled : R.drawable.ic_collection_bookmark);
                        // The success handler looks the row up by its id, so list changes before
                        // the response arrives do not affect which row is removed.
                        removeFavourite(position, item.category);
                    }
                });
                doneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "", AppConstants.userId, "", "FavSoundFragment", "VideoEditorFragment", item.category, "", "", item.dateAdded, "", "", false);

                        // Playback stops before the download begins.
                        stopPlayer();
                        downloadAndSelect(item.category, item.displayName, item.filePath, item.position);
                    }
                });
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Example: while playing at 4000 ms, a click saves 4000 and playSound
                            // pauses the player; the next click passes 4000 again and resumes it.
                            // With playbackPosition 0, playSound takes whichever branch
                            // currentSoundUrl selects.
                            if (playbackThread != null && !playbackThread.isAlive()) {
                                stopPlayer();
                                playSound(playLayout, item, playbackPosition);
                            } else if (playbackThread == null) {
                                if (player.isPlaying()) {
                                    playbackPosition = player.getCurrentPosition();
                                    playSound(playLayout, item, playbackPosition);
                                } else {
                                    playSound(playLayout, item, playbackPosition);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // rootView is null before onCreateView, so nothing happens until the view exists; on
            // becoming visible the panel is hidden and rows are redrawn.
            if (rootView != null && isVisibleToUser) {
                playLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the current row to its playing look: pause and done shown, play and spinner hidden.
     * Nothing happens before playSound has set currentPlayView.
     */
    public void showPlayingState() {
        try {
            if (currentPlayView != null) {
                // The analytics event is sent every time state 3 is reported while getPlayWhenReady() is true,
                // not once per track.
                AppHelper.logAnalyticsEvent("SoundPlay", "", "", "", AppConstants.userId, "", "FavSoundFragment", "", currentSoundId, "", "", "Favorite", "", "", false);

                currentPlayView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
                currentPlayView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
                currentPlayView.findViewById(R.id.activitypause_btn).setVisibility(View.VISIBLE);
                currentPlayView.findViewById(R.id.activitydone).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no null check here. If currentPlayView is null the NullPointerException is caught
     * by the try in onPlaybackStateChanged, the only caller shown.
     */
    public void showLoadingState() {
        currentPlayView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
        currentPlayView.findViewById(R.id.activityloading_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Pauses, detaches and releases the player, then resets the row buttons directly, since the
     * detached player no longer reports here. With no player it only resets the buttons. Used
     * before each new track, on pull to refresh, after a removal and before a download.
     */
    public void stopPlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.removeListener(FavSoundFragment.this);
                player.release();
                currentSoundUrl = "none";
            }
            resetPlayButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apart from onPlaybackStateChanged, the listener methods do nothing or defer to the interface
     * defaults, so only playback state changes update this screen.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    /**
     * The overload with a manifest does nothing; the one above defers to the default.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    /**
     * Only defers to the default; the row buttons follow onPlaybackStateChanged, which is not
     * called when only playWhenReady changes.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Neither onPositionDiscontinuity overload changes the screen.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    /**
     * The video size and frame callbacks only defer to the defaults; nothing on this screen reads
     * them.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }
}
