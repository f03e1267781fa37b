/*
 * Shows the device's videos in a three-column grid, loaded ten list entries per page as the user
 * scrolls and keeping only clips of at least seven seconds, and turns a tapped clip into input for
 * the next screen. Outside duet mode, a clip within AppConstants.MAX_VIDEO_DURATION_SEC goes
 * straight to VideoMultieditingPreviewActivity, while a longer one is first cut on a background
 * task with mp4parser. In duet mode, ffmpeg writes an audio-free copy. An ExoPlayer preview with
 * eight thumbnails, a fixed-width range bar and a position bar then lets the user pick a span, and
 * a second ffmpeg run trims it before the path is returned as the activity result. The trim screen
 * shares whole-second state among the range listener, a one-second progress ticker and
 * togglePlayback, and its views and handler must exist before initPlayer runs.
 */
package com.lantelix.tv.videoEditor.UserGallery;

import Jni.FFmpegCmd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import VideoHandle.OnEditorListener;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Path;
import com.lantelix.tv.R;
import com.lantelix.tv.VideoMultieditingPreviewActivity;
import com.lantelix.tv.audioGallery.LocalSounds.RecyclerViewScrollListener;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.util.CrystalRangeSeekbar;
import com.lantelix.tv.util.CrystalSeekbar;
import com.lantelix.tv.util.RangeChangeListener;
import com.lantelix.tv.util.SeekbarValueListener;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserGalleryActivity extends AppCompatActivity {

    /**
     * Holds only the items of the page being loaded: loadVideoPage replaces it with a fresh list
     * on each call, so addVideos receives one page at a time.
     */
    ArrayList<VideoItem> videoItems;
    public RecyclerView recyclerView;
    UserGalleryAdapter adapter;
    /**
     * Eight frame slots filled by setupTrimControls. They must be assigned before initPlayer,
     * because the spacing between frames is the video duration divided by this array's length.
     */
    ImageView[] thumbnailViews;
    private SimpleExoPlayer player;
    Player.Listener playerListener;
    CrystalRangeSeekbar rangeSeekbar;
    CrystalSeekbar seekbar;
    TextView startTimeText;
    TextView endTimeText;
    /**
     * Selected trim range in whole seconds, written by the range seekbar listener. endPositionSec
     * starts at the full video duration until the range first changes; trimVideo, the ticker and
     * togglePlayback all read these bounds.
     */
    private long startPositionSec;
    private long endPositionSec;
    /**
     * Video length in whole seconds taken from the file's metadata in initPlayer. It sets the
     * maximum of both seek bars and the thumbnail spacing.
     */
    private long videoDurationSec;
    private long playerDurationSec;
    /**
     * Last position sampled by progressTicker, in whole seconds. togglePlayback reads it to decide
     * whether to jump back to the range start.
     */
    private long currentPositionSec;
    private Handler handler;
    /**
     * Set when the player reports the ended state and cleared when it becomes ready; while true,
     * togglePlayback restarts from startPositionSec.
     */
    private boolean playbackEnded;
    private ProgressDialog progressDialog;
    /**
     * Path of the audio-free copy written in duet mode. It is set on each duet tap and later read
     * as the ffmpeg input by trimVideo.
     */
    String outputPath;
    private boolean isLoadingPage;
    private String originalVideoId;
    /**
     * Zero-based page index; each page covers ten entries of the list returned by
     * VideoItem.loadVideos, and totalPages is recomputed after every load.
     */
    private int currentPage = 0;
    private boolean lastPageLoaded = false;
    /**
     * Set when the launching intent has a fromDuet extra. duetDurationMs then fixes the width of
     * the trim range, and openEditor returns a result to the caller instead of starting the
     * editor.
     */
    boolean isDuetMode = false;
    long duetDurationMs = 0;
    private int totalPages = 10;
    /**
     * originalVideoId is read from the intent only when this is true; both values are forwarded to
     * the editor.
     */
    private boolean fromCeleb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gallery);
        videoItems = new ArrayList<>();
        recyclerView = findViewById(R.id.recylerview);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Only the presence of fromDuet matters, not its value. A missing duration extra leaves
        // duetDurationMs at 0, which makes the range gap 0.
        if (getIntent().hasExtra("fromDuet")) {
            isDuetMode = true;
            duetDurationMs = getIntent().getLongExtra("duration", 0);
        }

        if (getIntent().hasExtra("celebrity")){
            fromCeleb = getIntent().getBooleanExtra("celebrity", false);
        }

        if (fromCeleb){
            originalVideoId = getIntent().getStringExtra("originalVideoId");
        }

        videoItems = new ArrayList<>();
        adapter = new UserGalleryAdapter(this, videoItems,new UserGalleryAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position, VideoItem item, View view) {
                // Each tap has three outcomes: duet mode strips the audio and opens the trim
                // screen; otherwise a clip within the limit (compared in ms) goes to openEditor,
                // and a longer one is cut first. With a 60 s limit, a 60,000 ms clip opens
                // directly and a 60,001 ms clip is cropped.
                if (isDuetMode) {
                    // Each duet tap gets a new timestamped name, so an earlier copy is not
                    // overwritten.
                    outputPath = AppConstants.OUTPUT_FOLDER + "/" + System.currentTimeMillis() + "_trimmed.mp4";
                    try {
                        // The dialog is shown on the UI thread before the worker starts. onFailure
                        // dismisses it directly, and the success path dismisses it through
                        // setupPlayerScreen.
                        showProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Copies the video stream without re-encoding (-vcodec copy),
                                // drops audio (-an) and overwrites any file already at outputPath
                                // (-y).
                                String[] command = {
                                        "ffmpeg",
                                        "-y",
                                        "-i", item.path,
                                        "-vcodec", "copy",
                                        "-an",
                                        outputPath
                                };
                                // exec is called on the worker thread started above, so every UI
                                // change in the callbacks is posted back with runOnUiThread.
                                FFmpegCmd.exec(command, 0, new OnEditorListener() {
                                    @Override
                                    public void onFailure() {
                                        Log.d("ffmpeg", "onFailure: ");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onProgress(float v) {
                                        Log.d("ffmpeg", "onProgress: " + v);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setupPlayerScreen(outputPath);
                                            }
                                        });

                                    }
                                });
                            }
                        }).start();

                    } catch (Exception e) {
                        // Only dialog creation and thread start are covered here; ffmpeg errors
                        // arrive through onFailure.
                        e.printStackTrace();
                    }
                } else if (item.durationMs <= ( AppConstants.MAX_VIDEO_DURATION_SEC * 1000)) {
                    AppHelper.logAnalyticsEvent("VideoFromGallerySelected",
                            "", "", "", AppConstants.ANALYTICS_ID, "",
                            "UserGalleryActivity", "VideoEditorActivity",
                            "", "", "", "", "", "", false);
                    openEditor(item.path);
                } else{
                    try {
                        // cropVideo divides both bounds by 1000, so the kept span runs from second
                        // 1 to second MAX_VIDEO_DURATION_SEC, moved to sync samples. The result is
                        // opened from AppConstants.CROPPED_VIDEO_PATH.
                        cropVideo(new File(item.path),new File(AppConstants.CROPPED_VIDEO_PATH),1000,AppConstants.MAX_VIDEO_DURATION_SEC * 1000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Only onPlaybackStateChanged reacts to events; the other overrides are empty or forward to the listener's defaults.
        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onStaticMetadataChanged(List metadataList) {
                Player.Listener.super.onStaticMetadataChanged(metadataList);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            // On ready, the whole-second duration is stored and the ticker is started. Ended only
            // sets playbackEnded, so the next toggle restarts at the range start.
            @Override
            public void onPlaybackStateChanged(int state) {

                switch (state) {
                    // ready
                    case 3:
                        playbackEnded = false;
                        playerDurationSec = player.getDuration() / 1000;
                        // Runs the ticker at once; it then re-posts itself every second through
                        // handler, which setupPlayerScreen created before the player existed.
                        startProgressTicker();
                        break;

                    // ended
                    case 4:
                        playbackEnded = true;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);

            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onCues(List cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

        };

        recyclerView.setAdapter(adapter);

        // Loads page 0 before the scroll listener is attached; later pages come only from
        // loadMore.
        loadVideoPage();


        //RecyclerView Scroll listener
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener(mLayoutManager) {
            @Override
            public boolean isLoading() {
                return lastPageLoaded;
            }

            @Override
            public boolean isLastPage() {
                return isLoadingPage;
            }

            @Override
            protected void loadMore() {
                // isLoadingPage stays true until the delayed work in loadVideoPage finishes. The
                // page index is advanced first because loadVideoPage reads currentPage to choose
                // its ten-entry slice.
                isLoadingPage = true;
                currentPage += 1;
                loadVideoPage();
            }
        });

        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.logAnalyticsEvent("CancelButtonClickedOnGalleryPreview",
                        "", "", "", AppConstants.ANALYTICS_ID, "",
                        "VideoUploadActivity", "VideoEditorActivity",
                        "", "", "", "", "", "", false);
                // Called after finish so the exit uses the given slide animations.
                finish();
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops the self-reposting ticker before the player is released, so it no longer
            // reschedules itself or reads the released player.
            handler.removeCallbacks(progressTicker);
        }
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onStart right after onRestart, so on return from another screen the temp
        // files are cleared twice; the exists checks make the second pass do nothing.
        deleteTempFiles();
    }

    @Override
    protected void onStart() {
        super.onStart();
        deleteTempFiles();
    }

    public void setupPlayerScreen(String path) {
        // When already on the UI thread, as the duet success callback ensures, runOnUiThread runs
        // this dismissal immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        ImageView playPauseImage = findViewById(R.id.image_play_pause);
        rangeSeekbar = findViewById(R.id.range_seek_bar);
        seekbar = findViewById(R.id.seekbar_controller);
        startTimeText = findViewById(R.id.txt_start_duration);
        endTimeText = findViewById(R.id.txt_end_duration);

        // Array order is frame order: the first view gets the earliest frame.
        thumbnailViews = new ImageView[]{
                findViewById(R.id.image_one),
                findViewById(R.id.image_two),
                findViewById(R.id.image_three),
                findViewById(R.id.image_four),
                findViewById(R.id.image_five),
                findViewById(R.id.image_six),
                findViewById(R.id.image_seven),
                findViewById(R.id.image_eight)
        };

        // Created before initPlayer because progressTicker re-posts itself through this handler
        // once the player reports ready.
        handler = new Handler();
        // initPlayer reaches thumbnailViews and the seek bar views through setupTrimControls, so
        // the lookups above must come first.
        initPlayer(path);


        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        ((Button) findViewById(R.id.btnsound)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the grid without trimming and leaves the player as it is.
                findViewById(R.id.trimLayout).setVisibility(View.GONE);
                findViewById(R.id.galleryLayout).setVisibility(View.VISIBLE);
            }
        });

        ((Button) findViewById(R.id.btnfilter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches back to the grid and starts the ffmpeg trim of the selected range; the
                // result reaches the caller through openEditor.
                findViewById(R.id.galleryLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.trimLayout).setVisibility(View.GONE);
                trimVideo();
            }
        });

        findViewById(R.id.galleryLayout).setVisibility(View.GONE);
        findViewById(R.id.trimLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Runs once a second on handler. The finally block re-posts it even when playback is paused
     * and the early return is taken, so sampling continues until onDestroy removes it. With range
     * 5–20, position 21 pauses the player and position 12 moves the bar to 12.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                // Sampled before the paused check, so togglePlayback sees a fresh value even while
                // playback is paused.
                currentPositionSec = player.getCurrentPosition() / 1000;

                if (!player.getPlayWhenReady()) {
                    return;
                }
                // Positions are whole seconds. While the position is within the range it drives
                // the seekbar; past endPositionSec, player.setPlayWhenReady(false) is called instead.
                if (currentPositionSec <= endPositionSec) {
                    seekbar.setValue((int) currentPositionSec).apply();
                } else {
                    player.setPlayWhenReady(false);
                }
            } finally {
                handler.postDelayed(progressTicker, 1000);
            }
        }
    };


    /**
     * Runs the ticker synchronously once; from then on it schedules itself.
     */
    void startProgressTicker() {
        progressTicker.run();
    }

    /**
     * After an ended state, playback restarts from startPositionSec. Otherwise, if the last
     * sampled position is past endPositionSec, the player first seeks back and then play/pause
     * flips. With range 5–20 and position 21, remaining is 1, so the player jumps to 5; at
     * position 20, remaining is 0 and it only toggles.
     */
    private void togglePlayback() {
        try {
            if (playbackEnded) {
                seekPlayer(startPositionSec);
                player.setPlayWhenReady(true);
            } else {
                long remaining = currentPositionSec - endPositionSec;
                if (remaining > 0) {
                    seekPlayer(startPositionSec);
                }
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts whole seconds to ms; does nothing before a player exists.
     */
    private void seekPlayer(long sec) {
        if (player != null) {
            player.seekTo(sec * 1000);
        }
    }

    private void setupTrimControls(String path) {

        try {
            // Whole-second spacing for eight frames. A 40 s video gives 5, with frames requested
            // at 5, 10, …, 40; a clip under 8 s gives 0, so every slot asks for time 0.
            long interval = videoDurationSec / thumbnailViews.length;

            // This Handler is created on the UI thread, so frame extraction runs there one second
            // later. The range bar and time labels become visible only after all eight frames are
            // set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int i = 1;

                    for (ImageView thumbnail : thumbnailViews) {
                        Bitmap frame = MediaUtils.extractFrame(UserGalleryActivity.this, Uri.parse(path),
                                i * interval);
                        thumbnail.setImageBitmap(frame);
                        i++;
                    }
                    rangeSeekbar.setVisibility(View.VISIBLE);
                    startTimeText.setVisibility(View.VISIBLE);
                    endTimeText.setVisibility(View.VISIBLE);

                }
            }, 1000);

            // Both bars span 0..videoDurationSec. The range starts at 0..duet length, and
            // setFixGap keeps its width at the duet length in whole seconds: duetDurationMs 15,500
            // gives an initial max of 15.5 and a gap of 15.
            seekbar.setMax(videoDurationSec).apply();
            rangeSeekbar.setMaxValue(videoDurationSec).apply();
            rangeSeekbar.setMinStartValue(0f).apply();
            rangeSeekbar.setMaxStartValue(duetDurationMs / 1000f).apply();
            rangeSeekbar.setFixGap(duetDurationMs / 1000).apply();
            // Until the range listener fires, the end bound is the whole video, so the ticker does
            // not pause early.
            endPositionSec = videoDurationSec;

            rangeSeekbar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {
                @Override
                public void onRangeChanged(Number t, Number t1) {
                    long minValue = (long) t;
                    long maxValue = (long) t1;

                    // Seeks only when the start thumb moved; a change of the end value alone does
                    // not move playback.
                    if (startPositionSec != minValue) {
                        seekPlayer((Long) t);
                    }

                    startPositionSec = minValue;
                    endPositionSec = maxValue;

                    startTimeText.setText(MediaUtils.formatDuration(minValue));
                    endTimeText.setText(MediaUtils.formatDuration(maxValue));
                }
            });

            seekbar.setOnSeekbarFinalValueListener(new SeekbarValueListener() {
                @Override
                public void onFinalValue(Number t) {
                    long value = (long) t;
                    // With range 5–20: value 12 seeks to 12 s; 25 snaps the bar back to 20 without
                    // seeking; 3 snaps it to 5 and seeks there only while playing; exactly 5 or 20
                    // changes nothing.
                    if (value < endPositionSec && value > startPositionSec) {
                        seekPlayer((Long) t);
                    } else if (value > endPositionSec) {
                        seekbar.setValue((int) endPositionSec).apply();
                    } else if (value < startPositionSec) {
                        seekbar.setValue((int) startPositionSec).apply();
                        if (player.getPlayWhenReady()) {
                            seekPlayer(startPositionSec);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the field, so later dismissals act only on
     * the most recent dialog.
     */
    private void showProgressDialog() {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The end bound gets one extra second, so range 2–17 becomes trim=2:18. setpts restarts
     * timestamps at zero, -an keeps the output silent and the ultrafast preset favours speed over
     * file size.
     */
    private void trimVideo() {
        final String vid_name = "_trimmed.mp4";
        String finalPath = AppConstants.OUTPUT_FOLDER + "/" + "" + System.currentTimeMillis() + vid_name;
        // Pauses the preview before encoding starts.
        player.setPlayWhenReady(false);
        showProgressDialog();
        final String[] command = new String[]{
                "ffmpeg", "-i", outputPath,
                "-filter_complex", "[0:v]trim=" + startPositionSec + ":" + (endPositionSec + 1) + ",setpts=PTS-STARTPTS[v]",
                "-map", "[v]",
                "-preset", "ultrafast",
                "-an",
                finalPath
        };
        try {
            FFmpegCmd.exec(command, 0, new OnEditorListener() {
                @Override
                public void onFailure() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onProgress(float v) {
                    progressDialog.setProgress((int) v);
                }

                @Override
                public void onSuccess() {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        FFmpegCmd.exit();
                        // In duet mode, this returns the trimmed path to the caller and finishes
                        // the activity.
                        openEditor(finalPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In duet mode, result code 667 carries the path under vid_url and the activity finishes.
     * Otherwise the editor starts while this screen stays on the back stack, so returning to it
     * runs deleteTempFiles.
     */
    public void openEditor(String dest) {
        if (isDuetMode) {
            Intent intent = new Intent();
            intent.putExtra("vid_url", dest);
            setResult(667,intent);
            finish();
        } else {
            Intent intent = new Intent(this, VideoMultieditingPreviewActivity.class);
            intent.putExtra("video_path", dest);
            // null unless the celebrity extra was true.
            intent.putExtra("originalVideoId",originalVideoId);
            intent.putExtra("fromCeleb",fromCeleb);
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("isSelected")) {
                    // Sound extras are forwarded only when isSelected equals yes, ignoring case;
                    // any other value drops them.
                    if ("yes".equalsIgnoreCase(getIntent().getStringExtra("isSelected"))) {
                        intent.putExtra("isSelected", "yes");
                        intent.putExtra("sound_name", getIntent().getStringExtra("sound_name"));
                        intent.putExtra("sound_id", getIntent().getStringExtra("sound_id"));
                    }
                }

            }
            startActivity(intent);
        }

    }


    /**
     * Deletes five fixed temp paths when they exist, ignoring the delete results.
     * CROPPED_VIDEO_PATH is among them, so a crop handed to the editor is removed when this screen
     * starts again.
     */
    public void deleteTempFiles() {
        File file = new File(AppConstants.TEMP_VIDEO_PATH);
        File file1 = new File(AppConstants.TEMP_OUTPUT_PATH);
        File file2 = new File(AppConstants.TEMP_PROCESSED_PATH);
        File file3 = new File(AppConstants.CROPPED_VIDEO_PATH);
        File file4 = new File(AppConstants.TEMP_FINAL_PATH);

        if (file.exists()) {
            file.delete();

        }

        if (file1.exists()) {
            file1.delete();
        }

        if (file2.exists()) {
            file2.delete();
        }

        if (file3.exists()) {
            file3.delete();
        }

        if (file4.exists()) {
            file4.delete();
        }
    }

    /**
     * Detaches the listener before release so no callbacks reach this activity from a released
     * player; errors are only logged.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.removeListener(playerListener);
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initPlayer(String path) {
        // This local shadows the field, so a failure partway through leaves the field on the
        // previous player, and the catch releases only the new instance.
        SimpleExoPlayer player = null;
        try {
            player = KotlinUtils.createPlayer(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "VideoApp"));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setMp4ExtractorFlags(1);
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(path)).build();

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(mediaItem);

            player.setMediaSource(mediaSource);
            player.prepare();
            // repeat all
            player.setRepeatMode(2);
            player.addListener(playerListener);
            playerDurationSec = player.getDuration() / 1000;
            // The retriever is released in finally even if setDataSource throws. A missing
            // duration leaves s null; Long.parseLong then throws, and the catch releases the new
            // player.
            MediaMetadataRetriever _mediaMetadataRetriver = new MediaMetadataRetriever();
            String s;
            try {
                _mediaMetadataRetriver.setDataSource(path);
                s = _mediaMetadataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                _mediaMetadataRetriver.release();
            }
            long videoDuration = Long.parseLong(s);
            // Truncated to whole seconds: 15,900 ms gives 15.
            videoDurationSec = videoDuration / 1000;
            // Configures the bars and thumbnails from videoDurationSec before the view is attached
            // to the player.
            setupTrimControls(path);
            PlayerView playerView = findViewById(R.id.playerview);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            // releasePlayer acts on the field, which still holds the previous player at this
            // point; releasing it before the assignment keeps a second call from leaving the old
            // instance alive.
            releasePlayer();
            this.player = player;
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.removeListener(playerListener);
                player.release();
            }
        }

    }

    /**
     * Minutes and seconds only, two digits each: 75,000 ms gives 01:15. Hours are dropped, so
     * 3,661,000 ms gives 01:01.
     */
    public String formatTime(long timeMs) {
        long s = (timeMs / 1000) % 60;
        long m = (timeMs / (1000 * 60)) % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * After 300 ms, takes entries currentPage*10 through currentPage*10+9 of the loaded list and
     * copies each into a new VideoItem. Only clips of at least 7 s are kept, with a recomputed
     * label. Skipped clips are not replaced, so a page can hold fewer than ten items.
     */
    public void loadVideoPage() {
        videoItems = new ArrayList<>();
        // The list is read immediately; only the slicing and the adapter updates are delayed.
        final List<VideoItem> items = VideoItem.loadVideos(adapter.getItemCount(), this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                for (int i = (currentPage * 10); i < ((currentPage + 1) * 10) && i < items.size(); i++) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setPath(items.get(i).getPath());
                    videoItem.setDurationText(items.get(i).getDurationText());
                    videoItem.setDurationMs(items.get(i).getDurationMs());
                    videoItem.setThumbPath(items.get(i).getThumbPath());
                    Log.i("PopulateList", "value: " + videoItem.getThumbPath() + " " + i);
                    videoItem.setSize(items.get(i).getSize());
                    if (videoItem.durationMs >= 7 * 1000) {
                        videoItem.durationText = formatTime(videoItem.durationMs);
                        videoItems.add(videoItem);
                    }

                }
                Log.i("PopulateList", "currentPage: " + currentPage);
                Log.i("PopulateList", "last Index: " + (items.size() - 1));
                // From page 1 on, the placeholder added by the previous load is removed before new
                // items are added.
                if (currentPage != 0) {
                    adapter.removeLoadingItem();
                }
                adapter.addVideos(videoItems);
                // With 25 entries, totalPages is 2: pages 0 and 1 add a loading placeholder, and
                // page 2 (entries 20–24) sets lastPageLoaded. With exactly 20 entries, page 2 is
                // empty but is still the one that sets the flag.
                totalPages = items.size() / 10;
                if (currentPage != totalPages) {
                    adapter.addLoadingItem();
                } else {
                    lastPageLoaded = true;
                }
                // Cleared only after the adapter is updated, so the flag covers the whole delayed
                // load.
                isLoadingPage = false;
            }
        }, 300);
    }

    /**
     * Runs on an AsyncTask: the file is parsed with mp4parser, each track is reduced to the
     * samples between the start and end times, and the movie is written to target. onPostExecute
     * then opens the editor on AppConstants.CROPPED_VIDEO_PATH or shows a toast.
     */
    public void cropVideo(final File src, final File target, final int origStart, final int origEnd) throws IOException {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... voids) {

                FileDataSourceImpl videoFile = null;
                try {
                    videoFile = new FileDataSourceImpl(src);
                    Movie video = MovieCreator.build(videoFile);
                    List<Track> tracks = video.getTracks();
                    // Tracks are detached here and re-added in cropped form below.
                    video.setTracks(new LinkedList<Track>());

                    // Integer division happens before widening: 1500 ms gives 1.0, not 1.5.
                    double startTime = origStart / 1000;
                    double endTime = origEnd / 1000;

                    boolean timeCorrected = false;

                    // Here we try to find a track that has sync samples. Since we can only start decoding
                    // at such a sample we SHOULD make sure that the start of the new
                    // fragment is exactly such a frame
                    for (Track track : tracks) {
                        if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                            if (timeCorrected) {
                                // This exception here could be a false positive in case we have multiple tracks
                                // with sync samples at exactly the same positions.

                                throw new RuntimeException("Something unexpected happened. Please select your video again.");
                            }
                            // Both bounds are replaced with sync-sample times from this track.
                            // timeCorrected then makes any later track with sync samples throw,
                            // and the catch turns that into the error result.
                            startTime = AppHelper.findNearestSyncTime(track, startTime, false);
                            endTime = AppHelper.findNearestSyncTime(track, endTime, true);
                            timeCorrected = true;
                        }
                    }

                    // Accumulates each sample's duration in seconds (delta divided by the
                    // timescale). startSample1 ends as the last sample starting at or before
                    // startTime, and endSample1 as the last starting at or before endTime. With
                    // timescale 30,000 and deltas of 1,000, each sample lasts 1/30 s, so startTime
                    // 1.0 lands near sample 30.
                    for (Track track : tracks) {
                        long currentSample = 0;
                        double currentTime = 0;
                        long startSample1 = -1;
                        long endSample1 = -1;

                        for (int i = 0; i < track.getSampleDurations().length; i++) {
                            long delta = track.getSampleDurations()[i];


                            if (currentTime <= startTime) {
                                // current sample is still before the new starttime
                                startSample1 = currentSample;
                            }
                            if (currentTime <= endTime) {
                                // current sample is after the new start time and still before the new endtime
                                endSample1 = currentSample;
                            } else {
                                // current sample is after the end of the cropped video
                                break;
                            }
                            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                            currentSample++;
                        }

                        video.addTrack(new CroppedTrack(track, startSample1, endSample1));
                    }

                    Container out = new DefaultMp4Builder().build(video);
                    MovieHeaderBox mvhd = (MovieHeaderBox) Path.getPath(out, "moov/mvhd");
                    if (!target.exists()) {
                        target.createNewFile();
                    }
                    // Any existing content at target is replaced.
                    FileOutputStream fos = new FileOutputStream(target);
                    WritableByteChannel fc = fos.getChannel();
                    try {
                        out.writeContainer(fc);
                    } finally {
                        fc.close();
                        fos.close();
                        videoFile.close();
                    }

                    videoFile.close();
                } catch (Exception e) {
                    // Any failure, including a second track with sync samples, closes the source
                    // if it was opened and returns the error result.
                    if (videoFile != null) {
                        try {
                            videoFile.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return "error";
                }

                return "Ok";
            }

            @Override
            protected void onPostExecute(String s) {
                // Both branches dismiss the indeterminate progress shown in onPreExecute before
                // acting on the result.
                if (s.equals("error")) {
                    AppHelper.dismissIndeterminateProgress();
                    Toast.makeText(UserGalleryActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                } else {
                    AppHelper.dismissIndeterminateProgress();
                    openEditor(AppConstants.CROPPED_VIDEO_PATH);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppHelper.showIndeterminateProgress(UserGalleryActivity.this, true, true);
            }
        }.execute();


    }


}
