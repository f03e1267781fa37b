/*
 * Shows the device's audio tracks in a paged list and plays a tapped track with ExoPlayer. For
 * tracks longer than 60000 ms it also offers a range seekbar to choose a window; on confirm,
 * FFmpeg encodes that window to an AAC file and the details go to the static AudioCallback. Tracks
 * are fetched once into allSounds and copied ten per page into soundList after a 300 ms delay;
 * populateList and the scroll listener share currentPage, pageCount, hasMorePages and isLoading.
 * Each list tap rebinds the panel's play, done and bookmark listeners to that track and restarts
 * playback through releasePlayer and togglePlayback. The fragment, as the player's listener, swaps
 * the panel's icons in onPlaybackStateChanged. newInstance must set the callback before a
 * selection completes, and onCreateView must run before a visibility hint or a pull-to-refresh can
 * load data.
 */
package com.lantelix.tv.audioGallery.LocalSounds;

import Jni.FFmpegCmd;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import VideoHandle.OnEditorListener;

import com.downloader.PRDownloader;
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
import com.lantelix.tv.AppUtils;
import com.lantelix.tv.audioGallery.RoundCornersImageView;
import com.lantelix.tv.audioGallery.AudioTrack;
import com.lantelix.tv.audioGallery.AudioCallback;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.util.CrystalRangeSeekbar;
import com.lantelix.tv.util.RangeChangeListener;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Player.Listener so togglePlayback can register the fragment on each new player it
 * creates and remove it before that player is released.
 */
public class LocalSoundFragment extends RootFragment implements Player.Listener {


    /**
     * Rebuilt by setupAdapter on the first view creation and on every refresh load, and bound to
     * whatever soundList is at that moment.
     */
    Local_Sound_Adapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Replaced with a new empty list at the start of each populateList call and filled ten rows
     * later by the delayed page runnable.
     */
    ArrayList<AudioTrack> soundList = new ArrayList<>();
    private TextView titleView, subtitleView;
    private RoundCornersImageView coverImage;
    CrystalRangeSeekbar rangeSeekbar;
    private ConstraintLayout playLayout;
    /**
     * Static, so every instance shares it: set to the track's category when a new track starts,
     * "none" when playback is reset, and the string "null" in onPause and onStop.
     */
    public static String currentSoundId;
    /**
     * Static flag that is true between onStart or onResume and the next onPause or onStop.
     */
    static boolean isVisibleFragment;
    private LinearLayout trimLayout, rangeLayout, playControls;
    IOSDialog loadingDialog;
    /**
     * Checked only by the item and panel click handlers: playback is restarted only while this is
     * null or its thread has finished.
     */
    Thread trimThread;
    TextView startTimeView, leftTimeView;
    private int screenWidth;
    private TextView rangeStartView, rangeEndView;


    Context context;
    private ImageView playButton, bookmarkButton, doneButton;
    /**
     * The view whose play, loading, pause and done icons the playback callbacks toggle; in the
     * shown calls it is always playLayout.
     */
    View currentItemView;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout noDataLayout;

    /**
     * Replaced with a fresh player each time togglePlayback starts a different track; the previous
     * one is released first.
     */
    SimpleExoPlayer player;

    View rootView;
    private String searchQuery = "";
    /**
     * isLoading is raised by loadMore and by populateList after it posts the page, and lowered
     * only when the posted page has been added.
     */
    private boolean isLoading = false, pendingReload = false;
    /**
     * Saved when the fragment pauses while playing and when the panel is tapped during playback,
     * and reset to 0 on stop and on each list tap; a value above 0 makes togglePlayback pause or
     * resume instead of starting over.
     */
    private long playbackPosition = 0;
    /**
     * Set by the first populateList call so a later visibility hint does not trigger another
     * initial load.
     */
    boolean dataLoaded = false;

    /**
     * Holds the chosen track's duration, parsed as an int when the done button is pressed.
     */
    int selectedDuration = 0;

    private int currentPage = 0;    // page number of data
    private boolean hasMorePages = false;   // true once the last page has been reached
    private int pageCount = 10;     // total number of pages of data


    /**
     * Two answers are wired crosswise: the listener's isLoading() reports hasMorePages, and its
     * isLastPage() reports the isLoading flag. That flag is true from the moment populateList
     * posts a page until the page has been added.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return hasMorePages;
            }

            @Override
            public boolean isLastPage() {
                return isLoading;
            }

            @Override
            protected void loadMore() {
                // The flag is raised before populateList runs, so a further scroll event arriving
                // during the 300 ms delay sees it already set.
                isLoading = true;   // set global loading flag
                currentPage++;      // increment page counter
                // Passes refresh false, so the existing adapter is kept and only notified, and the
                // new page is appended by the delayed runnable.
                populateList("", false);
            }
        });
    }



    /**
     * Static, so the most recent newInstance call decides which callback every instance reports
     * to; it must be set before an encode succeeds, because onSuccess calls it directly.
     */
    static AudioCallback soundListener;

    public static LocalSoundFragment newInstance(AudioCallback listener) {
        soundListener = listener;
        return new LocalSoundFragment();
    }

    /**
     * Cache of every track from the device query; populateList queries only while it is empty, and
     * pull-to-refresh clears it so the next load queries again.
     */
    List<AudioTrack> allSounds = new ArrayList<>();
    /**
     * Counts every row copied into soundList, accumulating over all pages.
     */
    int loadedCount = 0;
    /**
     * The file path of the track togglePlayback last started, or "none"; togglePlayback compares
     * against it to decide between toggling the current player and creating a new one.
     */
    String selectedSoundUrl = "none";



    public LocalSoundFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the play panel, its controls and the trim and range rows, then restores the
     * placeholder title, subtitle, disk cover and empty bookmark icon. Any exception, such as a
     * view that was never found, is caught and printed, so a partial reset does not crash.
     */
    private void resetPlayerViews() {
        try {
            playControls.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.GONE);
            titleView.setMaxWidth(600);
            titleView.setText("-----");
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setMaxWidth(600);
            subtitleView.setText("-----");
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            coverImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_black_disk));
            bookmarkButton.setImageResource(R.drawable.ic_collection_bookmark);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void refreshSounds(boolean showLoading) {
        // searchQuery starts empty, so a call with false does nothing while the query is empty;
        // with true it shows the spinner and reloads with refresh set, which rebuilds the adapter.
        if (showLoading || !searchQuery.isEmpty()) {
            refreshLayout.setRefreshing(true);
            populateList("", showLoading);
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Hands the back press to the activity first, then still returns the superclass result.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return super.onBackPressed2();
    }


    public void togglePlayback(View itemView, AudioTrack audioTrack, long playBackPosition) {
        currentItemView = itemView;

        // A positive position forces selectedSoundUrl to match, so the next test always takes the
        // toggle branch; for example, a panel tap while playing at 12000 ms pauses the current
        // player instead of rebuilding it.
        if (playBackPosition > 0) selectedSoundUrl = audioTrack.filePath;
        // With position 0 this branch runs only when the same path is requested twice in a row; it
        // clears the selection and asks the existing player to play.
        if (selectedSoundUrl.equals(audioTrack.filePath)) {
            selectedSoundUrl = "none";
            LocalSoundFragment.currentSoundId = "none";
            if (playBackPosition > 0) {
                // Flips playWhenReady on the existing player, pausing when it is playing and
                // resuming from the same position when it is paused, since the player is not
                // recreated.
                player.setPlayWhenReady(!player.getPlayWhenReady());
            } else player.setPlayWhenReady(true);

        } else {
            //start sound
            selectedSoundUrl = audioTrack.filePath;

            // The category string, not the path, becomes currentSoundId; showPlayingUi later logs
            // it with the play event.
            LocalSoundFragment.currentSoundId = audioTrack.category;
            if (player != null) {
                // The old player is detached before release so its final state changes do not
                // reach this fragment's UI callbacks.
                player.removeListener(this);
                player.release();
            }
            // Order matters: the source is set and prepared, then the fragment is added as
            // listener, then playback is requested, so the buffering and ready callbacks that
            // follow drive the panel icons.
            player = KotlinUtils.Companion.createPlayer(context);
            ProgressiveMediaSource mediaSource = KotlinUtils.createMediaSource(context, audioTrack.filePath);
            player.setMediaSource(mediaSource);
            player.prepare();
            player.addListener(this);
            player.setPlayWhenReady(true);


        }
    }

    /**
     * Puts the current item view back to its idle look (play icon shown, loading and pause hidden)
     * and clears currentSoundId to "none"; safe to call before any track was tapped because of the
     * null check.
     */
    public void resetPlaybackUi() {
        if (currentItemView != null) {
            currentItemView.findViewById(R.id.activity_play_btn).setVisibility(View.VISIBLE);
            currentItemView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
            currentItemView.findViewById(R.id.activitypause_btn).setVisibility(View.GONE);
        }

        LocalSoundFragment.currentSoundId = "none";
    }

    // playback states: 2 buffering, 3 ready, 4 ended
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Unless player.getPlayWhenReady() is true, every state change resets the play controls.
        if (player.getPlayWhenReady() && playbackState == 3) {
            // Ready while playWhenReady is true means audio is actually playing, so the pause and
            // done icons appear.
            showPlayingUi();
        } else if (player.getPlayWhenReady()) {
            if (playbackState == 2) {
                // Buffering while playWhenReady is true shows the spinner in place of the play
                // icon.
                showLoadingUi();
            } else if (playbackState == 4) {
                // Reaching the end returns the panel to its play icon even though playWhenReady is
                // still true.
                resetPlaybackUi();
            }
        } else {
            resetPlaybackUi();
        }
    }

    /**
     * Logs a play event tagged with currentSoundId and switches the panel to its playing look:
     * spinner and play icon hidden, pause and done icons shown.
     */
    public void showPlayingUi() {
        if (currentItemView != null) {
            AppHelper.logAnalyticsEvent("SoundPlay", "", "", "", AppConstants.userId, "", "LocalSoundFragment", "", LocalSoundFragment.currentSoundId, "", "", "LocalSound", "", "", false);


            currentItemView.findViewById(R.id.activityloading_progress).setVisibility(View.GONE);
            currentItemView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
            currentItemView.findViewById(R.id.activitypause_btn).setVisibility(View.VISIBLE);
            currentItemView.findViewById(R.id.activitydone).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Everything after inflation sits in one try block, so a failure part way through still
        // returns the inflated view, with the later fields left unset.
        rootView = inflater.inflate(R.layout.fragment_local_sound, container, false);
        try {

            context = getContext();
            // Starts each new view with no sound marked as playing.
            currentSoundId = "none";
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            // Prepares the download library with this context before anything in the fragment can
            // use it.
            PRDownloader.initialize(context);
            coverImage = rootView.findViewById(R.id.activitysound_image);
            // The cover, play button and title are made non-clickable so taps on them fall through
            // to playLayout, which is clickable and carries the play and pause handler.
            coverImage.setClickable(false);
            playButton = rootView.findViewById(R.id.activity_play_btn);
            playButton.setClickable(false);
            bookmarkButton = rootView.findViewById(R.id.activitybookmark);
            doneButton = rootView.findViewById(R.id.activitydone);


            playLayout = rootView.findViewById(R.id.activity_play);
            playLayout.setClickable(true);
            // The player panel and its trim controls stay hidden until a list item is tapped.
            playLayout.setVisibility(View.GONE);

            playControls = rootView.findViewById(R.id.activity_play_ll);
            playControls.setVisibility(View.GONE);

            trimLayout = rootView.findViewById(R.id.llTrim);
            rangeLayout = rootView.findViewById(R.id.llRange);
            trimLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.GONE);

            rangeEndView = rootView.findViewById(R.id.txtRangeEnd);
            rangeStartView = rootView.findViewById(R.id.txtRangeStart);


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
            // Nested scrolling is turned off so the list scrolls on its own rather than handing
            // scroll to an enclosing scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);

            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            refreshLayout = rootView.findViewById(R.id.swiperefresh);
            refreshLayout.setColorSchemeResources(R.color.black);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts paging from page 0 and clears the last-page flag, so the
                    // scroll listener stops reporting hasMorePages.
                    currentPage = 0;
                    hasMorePages = false;

                    if (allSounds != null) {
                        // Emptying the cache makes the next populateList query the device again
                        // rather than reuse the old track list.
                        allSounds.clear();
                    }

                    AppHelper.logAnalyticsEvent("PullToRefresh", "", "", "", AppConstants.userId, "", "LocalSoundFragment", "", "", "", "", "", "", "", false);
                    soundList = new ArrayList<>();
                    // Stops and releases any playing track and resets the panel before the list
                    // reloads, since the rows it referred to are about to be replaced.
                    releasePlayer();
                    resetPlayerViews();
                    refreshSounds(true);
                }
            });
            // Creates the adapter over the current, still empty soundList; populateList relies on
            // this adapter existing because it reads the adapter's item count.
            setupAdapter();

            noDataLayout = rootView.findViewById(R.id.no_data_layout);


            // Must follow setupAdapter and the layout manager setup, since the scroll listener is
            // built around layoutManager.
            setupScrollListener();

            soundList = new ArrayList<>();
            startTimeView = rootView.findViewById(R.id.txtStart);
            leftTimeView = rootView.findViewById(R.id.txtLeft);

            Point point = new Point();
            if (getActivity() != null) {
                // Fills point with the display size in pixels; only the width is kept.
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            }

            // When getActivity() is null, point stays at (0,0) and screenWidth is 0.
            screenWidth = point.x;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleFragment = false;
        LocalSoundFragment.currentSoundId = "null";
        // Pauses only a player that is set to play, so resuming later can continue from the saved
        // position.
        if (player != null && player.getPlayWhenReady()) {
            // The position is saved only when player.getPlayWhenReady() is true; otherwise the earlier value is
            // kept.
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }

        // Returns the panel icons to idle even when nothing was playing, so a pause icon never
        // stays visible after the fragment leaves the screen.
        resetPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleFragment = true;

        // Every resume hides the player panel and trim controls, so the user has to tap a list
        // item again to bring them back.
        resetPlayerViews();

    }


    @Override
    public void onStart() {
        super.onStart();
        isVisibleFragment = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisibleFragment = false;
        LocalSoundFragment.currentSoundId = "null";
        // Unlike onPause, stopping discards the position and releases the player entirely, so the
        // next play builds a new player from the start.
        playbackPosition = 0;
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }

        resetPlaybackUi();
    }

    /**
     * Requires currentItemView to be set; onPlaybackStateChanged only reaches here after togglePlayback has assigned
     * it.
     */
    public void showLoadingUi() {
        currentItemView.findViewById(R.id.activity_play_btn).setVisibility(View.GONE);
        currentItemView.findViewById(R.id.activityloading_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView != null && isVisibleToUser) {
            // rootView is null until onCreateView runs, so a hint that arrives earlier loads
            // nothing; the first visible hint after creation loads the list once.
            if (!dataLoaded) {
                refreshSounds(true);
            }

            // Each time the fragment becomes visible the play panel and trim row are hidden, while
            // the range row and play controls keep their visibility.
            playLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Pauses, detaches and releases the current player, then resets the panel icons; the field
     * keeps pointing at the released player until togglePlayback replaces it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }

        resetPlaybackUi();
    }

    /**
     * The rest of the Player.Listener overrides either do nothing or forward to the interface's
     * default; only onPlaybackStateChanged drives the UI.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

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
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }


    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }



    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    /**
     * The paging runs in two phases: the synchronous part resets soundList, ensures the track
     * cache is filled and resets or notifies the adapter, and a runnable posted 300 ms later
     * copies the current page's rows and updates the paging flags.
     */
    public void populateList(String searchQuery, boolean refresh) {
        try {
            soundList = new ArrayList<AudioTrack>();

            if (allSounds.size() == 0) {
                // The device is queried only when the cache is empty, so loading a later page
                // reuses the list from the first query; the adapter's current item count is passed
                // to the query.
                allSounds = AudioTrack.queryAudioTracks(adapter.getItemCount(), context);
            }
            final List<AudioTrack> tracks = allSounds;
            Log.e("TAG", "activity: " + tracks.size());


            for (int i = 0; i < tracks.size(); i++) {
                Log.i("PopulateList", "names: " + tracks.get(i).getDisplayName() + " " + i);
            }

            // The page is filled after a 300 ms delay on this thread's looper, so the steps after
            // this block run first: soundList is still the empty list created above, and the
            // refresh indicator is cleared before any rows arrive. isLoading stays set until the
            // block clears it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Copies the ten indices of the current page; for example, with 25 tracks,
                    // page 2 covers indices 20 to 29, and the bounds check keeps only 20 to 24.
                    for (int i = currentPage * 10; i < (currentPage + 1) * 10; i++) {

                        if (i < tracks.size()) {
                            LocalSoundFragment.this.loadedCount++;
                            // Each row is a new AudioTrack filled field by field, so the list rows
                            // are separate objects from the cached tracks.
                            AudioTrack track = new AudioTrack();
                            track.setDisplayName(tracks.get(i).getDisplayName());
                            track.setAlbum(tracks.get(i).getAlbum());
                            track.setArtist(tracks.get(i).getArtist());
                            track.setFilePath(tracks.get(i).getFilePath());
                            track.setDateModified(tracks.get(i).getDateModified());
                            track.setDuration(tracks.get(i).getDuration());
                            track.setCategory(tracks.get(i).getCategory());
                            Log.i("PopulateList", "value: " + track.getDisplayName() + " " + i);
                            soundList.add(track);
                        }


                    }

                    Log.i("PopulateList", "currentPage: " + currentPage);
                    Log.i("PopulateList", "PAGE_START: " + 0);
                    Log.i("PopulateList", "DataList: " + (soundList.size() - 1));

                    // Later pages first remove the loading row that the previous page added with
                    // showLoading, before the new rows are appended.
                    if (currentPage != 0)
                        adapter.hideLoading();
                    adapter.addSounds(soundList);
                    // Rounded up: 25 tracks gives pageCount 3, so pages 0, 1 and 2 hold 10,
                    // 10 and 5 rows. The loading row is added while currentPage < pageCount - 1;
                    // on page 2 hasMorePages is set.
                    pageCount = (tracks.size() + 9) / 10;
                    // show loading progress bar if current page is not the last page.
                    if (currentPage < pageCount - 1) {
                        adapter.showLoading();
                    } else {
                        // Reaching the last page sets hasMorePages, which the scroll listener
                        // reports from isLoading(), and no loading row is added.
                        hasMorePages = true;
                    }
                    isLoading = false; // done loading.

                }
            }, 300);


            if (soundList.size() > 0) {
                if (noDataLayout != null) noDataLayout.setVisibility(View.GONE);
            }
            // A refresh rebuilds the adapter around the new empty soundList; otherwise the
            // existing adapter is only notified, and in both cases rows arrive later through
            // addSounds.
            if (refresh) {
                setupAdapter();
            } else {
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            refreshLayout.setRefreshing(false);
            // Raised after posting so the scroll listener's isLastPage() reports true until the
            // posted page has been added.
            isLoading = true;
            if (!dataLoaded) {
                dataLoaded = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public void setupAdapter() {


        // Each row tap rebinds the panel to that track: it shows the panel, builds a fresh range
        // seekbar, fills the title and cover, restarts playback, and replaces the bookmark, done
        // and panel click listeners with ones that capture this track.
        adapter = new Local_Sound_Adapter(context, soundList, new Local_Sound_Adapter.OnLocalSoundClickListener() {
            @Override
            public void onItemClick(View view, int position, AudioTrack track) {


                Log.d("resp", track.filePath);

                if (playLayout.getVisibility() == View.GONE || playControls.getVisibility() == View.GONE) {
                    playLayout.setVisibility(View.VISIBLE);
                    playControls.setVisibility(View.VISIBLE);
                }
                try {
                    // The duration string is read as milliseconds; tracks over 60000 ms show the
                    // trim and range rows. A value that is not a number throws, skipping the rest
                    // of this block, but the listeners set after it are still attached.
                    if (Integer.parseInt(track.duration) > 60000) {
                        trimLayout.setVisibility(View.VISIBLE);
                        rangeLayout.setVisibility(View.VISIBLE);
                    } else {
                        trimLayout.setVisibility(View.GONE);
                        rangeLayout.setVisibility(View.GONE);
                    }

                    // A new seekbar is built on every tap and swapped in later by removeAllViews,
                    // so only the latest track's range stays on screen.
                    rangeSeekbar = new CrystalRangeSeekbar(getContext());

                    LinearLayout.LayoutParams rangeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rangeParams.gravity = Gravity.CENTER;


                    rangeSeekbar.setLayoutParams(rangeParams);

                    rangeSeekbar.setMinValue(0f);

                    int durationOfSound = Integer.parseInt(track.duration);

                    rangeSeekbar.setMaxValue(durationOfSound);
                    int durationLeft = (durationOfSound - 60000) / 2 - 1;
                    rangeSeekbar.setMinStartValue(0f);
                    // The window starts at 0 to 60000 ms; for a 150000 ms track the user first
                    // sees the first minute selected, and setFixGap is given the same 60000.
                    rangeSeekbar.setMaxStartValue(60000);
                    rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));
                    rangeSeekbar.setBarHighlightColor(getActivity().getResources().getColor(R.color.follow_button_orange));
                    rangeSeekbar.setLeftThumbColor(getActivity().getResources().getColor(R.color.follow_button_orange));
                    rangeSeekbar.setRightThumbColor(getActivity().getResources().getColor(R.color.follow_button_orange));
                    rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
                    rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
                    rangeSeekbar.setDataType(2);
                    rangeSeekbar.setFixGap(60000);
                    rangeSeekbar.apply();

                    rangeStartView.setText(getResources().getString(R.string.rangestart));
                    // The end label shows the whole track length, while the start label shows a
                    // fixed resource string.
                    rangeEndView.setText(AppUtils.formatDurationHms(durationOfSound));


                    rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
                        @Override
                        public void onRangeChanged(Number minValue, Number maxValue) {
                            try {

                                // The seekbar listener writes the chosen start and length into the
                                // shared AppConstants strings, which the done button later passes
                                // to FFmpeg as -ss and -t.
                                AppConstants.startTimeString = AppUtils.formatDurationHms(minValue.intValue());
                                startTimeView.setText(AppUtils.formatDurationMinutes(minValue.intValue()));
                                leftTimeView.setText(AppUtils.formatDurationMinutes(maxValue.intValue()));

                                // The cast makes the subtraction run in long; for a window from
                                // 30000 to 90000 ms the stored length is the formatted value of
                                // 60000.
                                AppConstants.durationString = AppUtils.formatDurationHms((long) maxValue.intValue() - minValue.intValue());


                                // Moves playback to the new window start so the user hears where
                                // the trimmed audio will begin; any exception here, such as a null
                                // player, is silently dropped.
                                player.seekTo(minValue.intValue());

                                // The time labels follow the thumbs, placed 10 and 50 pixels to
                                // the right of the left and right thumbs' right edges.
                                startTimeView.setX(rangeSeekbar.getLeftThumbRect().right + 10);
                                leftTimeView.setX(rangeSeekbar.getRightThumbRect().right + 50);

                            } catch (Exception e) {
                            }
                        }
                    });

                    rangeLayout.removeAllViews();
                    rangeLayout.addView(rangeSeekbar);


                    // Posted so the thumb rectangles are read after the new seekbar has been laid
                    // out, placing the labels correctly before the first drag.
                    rangeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            startTimeView.setX(rangeSeekbar.getLeftThumbRect().right + 10);
                            leftTimeView.setX(rangeSeekbar.getRightThumbRect().right + 50);
                        }
                    });


                    try {
                        // Loads a fixed playlist drawable into the cover with Glide rather than
                        // any artwork from the track; a failure is only printed.
                        com.dordavia.utils.glide.GlideApp.with(coverImage.getContext()).load(R.drawable.ic_audio_playlist).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(coverImage);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    titleView.setText(track.displayName);
                    // A fixed width of 500 with one line and an end ellipsis keeps long names from
                    // pushing the panel wider.
                    titleView.setWidth(500);
                    titleView.setMaxLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    subtitleView.setText(track.album);
                    subtitleView.setWidth(500);
                    subtitleView.setMaxLines(1);
                    subtitleView.setEllipsize(TextUtils.TruncateAt.END);

                    // Playback restarts only when trimThread is null or has finished; the position
                    // is zeroed first so togglePlayback decides by the stored path rather than
                    // toggling the old player.
                    if (trimThread != null && !trimThread.isAlive()) {
                        playbackPosition = 0;
                        releasePlayer();
                        togglePlayback(playLayout, track, playbackPosition);
                    } else if (trimThread == null) {
                        playbackPosition = 0;
                        releasePlayer();
                        togglePlayback(playLayout, track, playbackPosition);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (track.bookmarked) {
                    // The icon shows the filled bookmark only when the track is bookmarked; both
                    // branches use the same expression.
                    bookmarkButton.setImageResource(!track.bookmarked ? R.drawable.ic_collection_bookmark : R.drawable.ic_collection_bookmark_filled);

                } else {
                    bookmarkButton.setImageResource(!track.bookmarked ? R.drawable.ic_collection_bookmark : R.drawable.ic_collection_bookmark_filled);
                }
                bookmarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppHelper.logAnalyticsEvent("SoundSelectedClicked", "", "", "", AppConstants.userId, "", "AudioSearchFragment", "VideoEditorFragment", track.category, "", "", "", "", "", false);
                            // Playback stops before encoding starts, and the source path is
                            // recorded in AppConstants before it is replaced by the output path on
                            // success.
                            releasePlayer();
                            AppConstants.selectedAudioPath = track.filePath;
                            selectedDuration = Integer.parseInt(track.duration);

                            // The output is always the same file name in the app directory, and
                            // the -y flag lets FFmpeg overwrite the previous selection.
                            String AAC_PlAYLIST = AppConstants.appDirPath + "/SelectedAudio.aac";

                            // The progress dialog is dismissed on success; on failure it only
                            // changes its message to "Failed" and stays open.
                            final ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
                            progressDialog.show();

                            // Seeks to the chosen start, keeps the chosen length, and re-encodes
                            // the audio as AAC at 128k into the output file; the start and length
                            // are whatever the seekbar listener last wrote.
                            FFmpegCmd.exec(new String[]{"ffmpeg"
                                    , "-y"
                                    , "-ss", AppConstants.startTimeString, "-t", AppConstants.durationString
                                    , "-i", AppConstants.selectedAudioPath
                                    , "-preset", "ultrafast"
                                    , "-strict", "experimental"
                                    , "-c:a", "aac"
                                    , "-b:a", "128k"
                                    , AAC_PlAYLIST}, 0, new OnEditorListener() {


                                @Override
                                public void onProgress(float progress) {
                                    Log.d("ffmpeg", "onProgress: " + progress);
                                }

                                @Override
                                public void onSuccess() {

                                    Log.d("ffmpeg", "onSuccess: ");
                                    progressDialog.dismiss();
                                    // From here on the selected path points to the trimmed AAC
                                    // file rather than the original track.
                                    AppConstants.selectedAudioPath = AAC_PlAYLIST;
                                    // The bundle carries the selection flag, source screen, name,
                                    // category as the sound id, the trimmed file path and language
                                    // 0 to the callback.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("isSelected", "yes");
                                    bundle.putString("screen", "local");
                                    bundle.putString("sound_name", track.displayName);
                                    bundle.putString("sound_id", track.category);
                                    bundle.putString("sound_path", AppConstants.selectedAudioPath);
                                    bundle.putInt("language", 0);

                                    soundListener.onBundleReceived(bundle);

                                }

                                @Override
                                public void onFailure() {

                                    Log.d("ffmpeg", "onFailure: ");
                                    progressDialog.setMessage("Failed");

                                }

                            });
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
                // Tapping the panel pauses or resumes the same track. While playing, the current
                // position is saved and passed on, so togglePlayback flips playWhenReady to pause.
                // The next tap passes that saved position, which flips it back and resumes on the
                // same player.
                playLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {


                            // When trimThread has finished, the player is released and
                            // togglePlayback is called with the saved position, which sends it
                            // down its toggle branch.
                            if (trimThread != null && !trimThread.isAlive()) {
                                releasePlayer();
                                togglePlayback(playLayout, track, playbackPosition);
                            } else if (trimThread == null) {


                                // No player yet means the tap does nothing; a track is first
                                // started by tapping a list row.
                                if (player != null) {
                                    if (player.isPlaying()) {
                                        playbackPosition = player.getCurrentPosition();
                                        togglePlayback(playLayout, track, playbackPosition);
                                    } else {
                                        togglePlayback(playLayout, track, playbackPosition);
                                    }
                                }
                            }

                        } catch (Exception exception) {
                        }
                    }
                });


            }
        });

        // Attaching the new adapter replaces any earlier one, so rows shown before a refresh
        // disappear until the delayed page is added.
        recyclerView.setAdapter(this.adapter);
    }

}
