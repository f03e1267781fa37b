/*
 * Shows a list of HomePOJO videos as RecyclerView rows, each with images, names, counts, a
 * description and its own ExoPlayer. Every bind builds a fresh player over a cache-backed HTTP
 * source that reads the shared Lantelix.cache. It prepares that player without starting it and
 * records it both in the holder (boundPlayer) and in the adapter's position-to-player map. Players
 * coordinate through currentPlayer: when one starts playing, the one recorded before it is paused,
 * and pausePlayback lets the host pause the recorded one. Recycling a row releases its player, and
 * row clicks and like taps are reported through OnDuetActionListener.
 */
package com.lantelix.tv;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultRenderersFactory;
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
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.lantelix.tv.application.Lantelix;
import com.lantelix.tv.databinding.ItemDuetVideoLayoutBinding;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.kotlin.utils.LoadControlFactory;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuetVideos_Adapter extends RecyclerView.Adapter<DuetVideos_Adapter.VideoViewHolder> {
    /**
     * The list given to the constructor is kept by reference, so changes the caller makes to it
     * show in the rows only after the usual notify calls.
     */
    private ArrayList<HomePOJO> videos;
    private DuetVideos_Adapter.OnDuetActionListener listener;
    public Context context;
    /**
     * Maps adapter position to the player made by the latest bind at that position; entries are
     * added in bind and removed by value in releaseBoundPlayer.
     */
    private HashMap<Integer, SimpleExoPlayer> players = new HashMap<>();
    /**
     * Set in onIsPlayingChanged whether a player starts or stops, so it names the last player
     * whose playing state changed; null until the first such change.
     */
    SimpleExoPlayer currentPlayer;

    /**
     * The context is used for Glide, resources and building players; the listener is handed to
     * every bind and is only called when a click arrives.
     */
    public DuetVideos_Adapter(Context context, ArrayList<HomePOJO> videos, DuetVideos_Adapter.OnDuetActionListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Throws if the list given to the constructor was null.
        return videos.size();
    }

    @Override
    public void onBindViewHolder(DuetVideos_Adapter.VideoViewHolder holder, int position) {
        // The position passed here is captured by the click listeners and used as the key in
        // players.
        holder.bind(position, videos.get(position), listener);
    }

    @Override
    public DuetVideos_Adapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        ItemDuetVideoLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_duet_video_layout, parent, false);
        return new VideoViewHolder(binding);

    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        // The player created by this holder's last bind is released and dropped from the map.
        holder.releaseBoundPlayer();
        super.onViewRecycled(holder);
    }

    public void pausePlayback() {
        // Does nothing until some player has reported a playing-state change.
        if (this.currentPlayer != null)
            this.currentPlayer.pause();
    }

    /**
     * Releases the player mapped at position. -1, or a position with no player, releases nothing.
     */
    void releasePlayer(int position) {
        // The player is released but its entry is left in the map, so players.get(position) still
        // returns it afterwards.
        if (position != -1 && players.get(position) != null) {
            players.get(position).release();
        }
    }

    /**
     * Inner rather than static so it can reach the adapter's context, players map and
     * currentPlayer.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ItemDuetVideoLayoutBinding binding;
        /**
         * Reassigned from Lantelix.cache on every bind.
         */
        private SimpleCache cache = null;
        com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory mediaSource;
        /**
         * Player this holder created in its latest bind that reached the map insert; null before
         * that and after releaseBoundPlayer.
         */
        SimpleExoPlayer boundPlayer;

        /**
         * values().remove drops the first entry whose value equals boundPlayer, which is its own
         * mapping because each player is put once; nulling the field makes a second call a no-op.
         */
        private void releaseBoundPlayer() {
            if (boundPlayer != null) {
                players.values().remove(boundPlayer);
                boundPlayer.release();
                boundPlayer = null;
            }
        }

        /**
         * Example: "abc" throws NumberFormatException and yields "0" with no suffix, while a
         * numeric string yields AppHelper.formatCount of the parsed value followed by the suffix,
         * such as " Likes".
         */
        private String formatCountText(String count, String suffix) {
            try {
                return AppHelper.formatCount(Long.parseLong(count)) + suffix;
            } catch (NumberFormatException e) {
                return "0";
            }
        }

        public VideoViewHolder(@NonNull ItemDuetVideoLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Sets every view of the row because a reused holder still shows the previous item's
         * values; the hide and show branches below reset both states for the same reason.
         */
        public void bind(int position, HomePOJO video, OnDuetActionListener listener) {
            binding.setVideo(video);
            binding.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time, not read from the holder at
                    // click time.
                    listener.onItemClicked(position, video, binding.itemLayout);

                }
            });
            // Any exception below ends the rest of bind, including player creation for this row.
            try {
                // Both images load video.thum; only the placeholder differs.
                Glide.with(context).load(video.thum).placeholder(context.getResources().getDrawable(R.drawable.profile_image_placeholder)).into(binding.profileImage);
                Glide.with(context).load(video.thum).placeholder(context.getResources().getDrawable(R.drawable.image_placeholder)).into(binding.thumbnail);
                binding.nameText.setText(video.first_name + " " + video.last_name);
                binding.usernameText.setText(video.username);

                // A null, empty or literal "null" count, in any case, shows a bare "0" without the
                // suffix.
                if (video.like_count == null || video.like_count.equalsIgnoreCase("null") || video.like_count.equalsIgnoreCase(""))
                    binding.likesText.setText("0");
                else
                    binding.likesText.setText(formatCountText(video.like_count, " Likes"));

                // Zero followers hides the count and its separator; the else branch must set
                // VISIBLE again because this holder may have hidden them for an earlier item.
                if (video.followerCount == 0) {
                    binding.followersText.setVisibility(View.GONE);
                    binding.followersSeparator.setVisibility(View.GONE);
                } else {
                    binding.followersText.setVisibility(View.VISIBLE);
                    binding.followersText.setText(AppHelper.formatCount(video.followerCount) + " Followers");
                    binding.followersSeparator.setVisibility(View.VISIBLE);
                }

                if (video.views == null || video.views.equalsIgnoreCase("null") || video.views.equalsIgnoreCase(""))
                    binding.viewsText.setText("0");
                else
                    binding.viewsText.setText(formatCountText(video.views, " Views"));

                binding.descriptionText.setText(video.video_description);

                binding.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The like state is flipped and notifyChange is called before the listener
                        // runs, so the listener sees the already-toggled value.
                        video.liked = !video.liked;
                        video.notifyChange();
                        listener.onLikeClicked(position, video, view);
                    }
                });
                // Every holder reads the same shared cache instance from Lantelix.
                cache = Lantelix.cache;

                // PREFER puts extension renderers ahead of the built-in ones, and decoder fallback
                // lets ExoPlayer try another decoder when the first one fails to initialise.
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                        .setEnableDecoderFallback(true);

                // Each row gets its own player and load control; the allocator hands out blocks of
                // 262,144 bytes (1024 * 256), starting with one.
                final SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)

                        .setLoadControl(new LoadControlFactory.Builder()
                                .setAllocator(new DefaultAllocator(false, 1024 * 256, 1))
                                .setPrioritizeTimeOverSizeThresholds(true)
                                .setBufferDurationsMs(5000, 10000, 3000, 3000)
                                .setTargetBufferBytes(157286)
                                .build())
                        .setBandwidthMeter(new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build())
                        .build();


                // cache-backed data source over an HTTP upstream, cache flags = 2
                mediaSource = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(cache,
                        new DefaultHttpDataSourceFactory(
                                Util.getUserAgent(context, context.getString(R.string.app_name))),
                        2
                );
                binding.playerView.setKeepContentOnPlayerReset(true);

                // repeat all
                player.setRepeatMode(2);
                // The controller is how playback starts here: the player is prepared, but
                // playWhenReady is left at its default of false.
                binding.playerView.setUseController(true);

                // Using the URL as the custom cache key means rows with the same video_url share
                // cached data in the shared cache.
                MediaItem mediaItem = new MediaItem.Builder().setUri(video.video_url).setCustomCacheKey(video.video_url).build();
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(mediaSource)
                        .setContinueLoadingCheckIntervalBytes(52428)
                        .createMediaSource(mediaItem);

                // prepare starts loading, which drives the buffering and ready callbacks that
                // toggle the thumbnail below.
                player.setMediaSource(videoSource);
                player.prepare();
                // Setting the new player replaces whatever player this PlayerView showed after the
                // previous bind.
                binding.playerView.setPlayer(player);
                binding.playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                binding.playerView.setKeepContentOnPlayerReset(true);

                // Every bind creates a new player and maps it under this adapter position.
                // This holder's previous player is released, and any other entry there is replaced.
                releaseBoundPlayer();
                players.put(position, player);
                boundPlayer = player;
                // Most overrides only forward to the interface defaults; the ones with behaviour
                // are onIsPlayingChanged, onPlayerError, onPlaybackStateChanged and
                // onVideoSizeChanged(VideoSize). The listener holds this holder's binding, so its
                // callbacks act on whatever item the binding shows at that moment.
                player.addListener(new Player.Listener() {
                    @Override
                    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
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
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Log.e("onIsPlayingChanged", "" + isPlaying);
                        // When this player starts, a different recorded player is paused first, so
                        // starting one row stops the one that last changed state; the comparison
                        // skips pausing itself.
                        if (isPlaying) {
                            if (currentPlayer != null && currentPlayer != player) {
                                currentPlayer.pause();
                            }
                        }
                        currentPlayer = player;
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // Errors are only logged; nothing in the row or the player changes here.
                        Log.e("Error", "Error starting video");
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                        Player.Listener.super.onPositionDiscontinuity(reason);
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                    }

                    @Override
                    public void onPlaybackStateChanged(int state) {
                        // buffering
                        if (state == 2) {
                            // The thumbnail covers the PlayerView while data loads.
                            binding.thumbnail.setVisibility(View.VISIBLE);
                        }
                        // ready
                        if (state == 3) {
                            // Handler() uses the calling thread's looper. The runnable is never
                            // cancelled, so if the binding is rebound within that second it still
                            // hides the newly shown item's thumbnail.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    binding.thumbnail.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                        Player.Listener.super.onRepeatModeChanged(repeatMode);
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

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
                    public void onVolumeChanged(float volume) {
                        Player.Listener.super.onVolumeChanged(volume);
                    }

                    @Override
                    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
                    }

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                    }

                    @Override
                    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
                        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
                    }

                    @Override
                    public void onSeekProcessed() {
                        Player.Listener.super.onSeekProcessed();
                    }

                    @Override
                    public void onDeviceVolumeChanged(int volume, boolean muted) {
                        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
                    }

                    @Override
                    public void onCues(List cues) {
                        Player.Listener.super.onCues(cues);
                    }

                    @Override
                    public void onStaticMetadataChanged(List metadataList) {
                        Player.Listener.super.onStaticMetadataChanged(metadataList);
                    }

                    @Override
                    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                    }

                    @Override
                    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        Player.Listener.super.onTimelineChanged(timeline, manifest, reason);
                    }

                    @Override
                    public void onEvents(Player player, Player.Events events) {
                        Player.Listener.super.onEvents(player, events);
                    }

                    @Override
                    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                    }

                    @Override
                    public void onMetadata(Metadata metadata) {
                        Player.Listener.super.onMetadata(metadata);
                    }

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {
                        try {
                            // Examples: 1920x1080 gives 1.78 and 720x720 gives 1.0, both over
                            // 0.75, so fixed width; 1080x1920 gives 0.5625, so zoom. A height of 0
                            // throws nothing in float division: 0/0 is NaN, which fails both tests
                            // and goes to zoom, while a positive width over 0 is Infinity and goes
                            // to fixed width.
                            float aspectRatio = (float) videoSize.width / videoSize.height;
                            // 1 = fixed width, 4 = zoom
                            if (aspectRatio > 0.75) {
                                binding.playerView.setResizeMode(1);
                            } else if (aspectRatio == 1) {
                                binding.playerView.setResizeMode(1);
                            } else {
                                binding.playerView.setResizeMode(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Printed and swallowed, so a failure never propagates out of onBindViewHolder.
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host to react to row clicks and like taps; both calls receive the
     * position captured at bind time and the item.
     */
    public interface OnDuetActionListener {
        void onItemClicked(int pos, HomePOJO video, View view);

        /**
         * Called after video.liked has been toggled, with the like button as the view.
         */
        void onLikeClicked(int pos, HomePOJO video, View view);
    }
}
