/*
 * Plays the video at AppConstants.filteredPath on a loop. The ExoPlayer output is drawn through a
 * GPUPlayerView placed inside the layout's MovieWrapperView. A window flag and a wake lock both
 * keep the screen awake: the lock is taken in onCreate, taken again in onStart if not held, and
 * released in onStop, while playback resumes on start and pauses on stop. onDestroy releases the
 * player and clears both. The activity listens to the player, but each of its callbacks either
 * defers to the interface default or does nothing.
 */
package com.lantelix.tv.videoEditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.daasuu.gpuv.player.GPUPlayerView;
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
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.utilities.AppConstants;

import java.util.List;

public class VideoPreviewActivity extends AppCompatActivity implements Player.Listener {

    /**
     * Each acquire and release is guarded by isHeld, because a default wake lock is
     * reference-counted and releasing one that is not held throws.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Null until initPlayer runs and again after onDestroy; each lifecycle method that uses it
     * checks for null first.
     */
    SimpleExoPlayer player;
    String videoPath;
    GPUPlayerView playerView;
    /**
     * Compared against the request code of incoming results in onActivityResult.
     */
    public int requestCode = 231;

    /**
     * Builds the player and media source through KotlinUtils, prepares it, and sets it looping and
     * playing once ready. It then wraps the player in a new GPUPlayerView attached to the wrapper;
     * onCreate is its only caller.
     */
    public void initPlayer(String videoUrl) {
        player = KotlinUtils.Companion.createPlayer(VideoPreviewActivity.this);
        ProgressiveMediaSource mediaSource = KotlinUtils.createMediaSource(VideoPreviewActivity.this, videoUrl);
        player.setMediaSource(mediaSource);
        player.prepare();
        // repeat all
        player.setRepeatMode(2);
        // Registers this activity for player events; onDestroy removes it before the player is
        // released.
        player.addListener(this);
        player.setPlayWhenReady(true);
        playerView = new GPUPlayerView(this);
        // RESIZE_NONE keeps the view at its layout size instead of fitting it to the video's
        // aspect ratio.
        playerView.setPlayerScaleType(com.daasuu.gpuv.player.PlayerScaleType.RESIZE_NONE);
        playerView.setSimpleExoPlayer(player);
        // Both dimensions are MATCH_PARENT so the player view fills the wrapper.
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MovieWrapperView layoutMovieWrapper = findViewById(R.id.layout_movie_wrapper);
        layoutMovieWrapper.addView(playerView);
        // GPUPlayerView draws through a GL surface, so its renderer must be resumed after
        // attaching for frames to appear.
        playerView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
            }
        }
    }

    /**
     * Back closes the screen with the same slide-out animation as the Goback button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // Keeps the screen on while this window is visible, separately from the wake lock below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // Acquired with no timeout, so it stays held until onStop or onDestroy releases it.
        wakeLock.acquire();
        // Read once at creation, so the static path must be set before this activity starts.
        videoPath = AppConstants.filteredPath;
        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // Called after setContentView, which initPlayer relies on to find the wrapper by id.
        initPlayer(videoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before release, and the field is set to null so later checks
        // skip the released player.
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Usually onStop has already released the lock, hence the check before releasing a counted
        // lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        // Runs just before onStart, which also sets playWhenReady.
        super.onRestart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the lock is still held from onCreate, so it is not taken a second
        // time.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (player != null) {
            // Pauses without releasing, so coming back to the activity resumes from the same
            // position.
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Callbacks from here down either call the Player.Listener default or have empty bodies, and
     * none of them changes the player or the UI.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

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
    public void onIsPlayingChanged(boolean isPlaying) {

        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onStaticMetadataChanged(List metadataList) {

        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {


    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {


    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onCues(List cues) {

        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    /**
     * This four-argument form and the VideoSize form below are both declared by the listener types
     * implemented here, so each is overridden separately.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackStateChanged(int state) {

        Player.Listener.super.onPlaybackStateChanged(state);
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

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
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {


    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {

        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onMetadata(Metadata metadata) {

        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * The player parameter shadows the field of the same name inside this method.
     */
    @Override
    public void onEvents(com.google.android.exoplayer2.Player player, Player.Events events) {

        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }
}
