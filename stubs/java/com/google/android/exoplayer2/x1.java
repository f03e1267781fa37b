// Stand-in for ExoPlayer's Player under its R8 name x1: the renamed player calls and the renamed listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.k_2;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.z;

import java.util.List;

public interface x1 {

    /** setPlayWhenReady. */
    void d(boolean playWhenReady);

    /** getPlayWhenReady. */
    boolean b();

    /** getPlayerError. */
    b1 A();

    /** getCurrentMediaItem. */
    MediaItem q();

    /** stop. */
    void m();

    /** seekToDefaultPosition. */
    void U();

    /** removeListener. */
    void u(x1.e_2 listener);

    /** setRepeatMode (called under its own name). */
    void setRepeatMode(int repeatMode);

    /**
     * Player.Listener under its renamed methods. The player calls the real names; the defaults
     * here pass them on to the renamed ones that the app overrides.
     */
    interface e_2 extends Player.Listener {
        @Override
        default void onPlaybackStateChanged(int state) {
            n0(state);
        }

        @Override
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            m1(playWhenReady, reason);
        }

        @Override
        default void onIsPlayingChanged(boolean isPlaying) {
            J1(isPlaying);
        }

        @Override
        default void onPlayerError(b1 error) {
            Y(error);
        }

        @Override
        default void onVideoSizeChanged(VideoSize videoSize) {
            v(videoSize);
        }

        @Override
        default void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            z(oldPosition, newPosition, reason);
        }

        /** onPlaybackSuppressionReasonChanged. */
        default void A(int reason) {
        }

        /** onPositionDiscontinuity(reason), the older form. */
        default void F(int reason) {
        }

        /** onDeviceInfoChanged. */
        default void H1(com.google.android.exoplayer2.t2.b_2 deviceInfo) {
        }

        /** onDeviceVolumeChanged. */
        default void J0(int volume, boolean muted) {
        }

        /** onIsPlayingChanged. */
        default void J1(boolean isPlaying) {
        }

        /** onStaticMetadataChanged. */
        default void N(List metadataList) {
        }

        /** onTimelineChanged with a manifest. */
        default void W0(m2 timeline, Object manifest, int reason) {
        }

        /** onPlayerError. */
        default void Y(b1 error) {
        }

        /** onIsLoadingChanged. */
        default void b0(boolean isLoading) {
        }

        /** onMediaItemTransition. */
        default void b1(m1 mediaItem, int reason) {
        }

        /** onSeekProcessed. */
        default void c0() {
        }

        /** onCues. */
        default void d1(List cues) {
        }

        /** onAvailableCommandsChanged. */
        default void f0(x1.b_2 availableCommands) {
        }

        /** onVideoSizeChanged(width, height, rotation, pixel ratio), the older form. */
        default void h(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        /** onSkipSilenceEnabledChanged. */
        default void i(boolean skipSilenceEnabled) {
        }

        /** onTimelineChanged. */
        default void l0(m2 timeline, int reason) {
        }

        /** onLoadingChanged. */
        default void m(boolean isLoading) {
        }

        /** onVolumeChanged. */
        default void m0(float volume) {
        }

        /** onPlayWhenReadyChanged. */
        default void m1(boolean playWhenReady, int reason) {
        }

        /** onPlaybackStateChanged. */
        default void n0(int state) {
        }

        /** onPlayerStateChanged. */
        default void s(boolean playWhenReady, int state) {
        }

        /** onMediaMetadataChanged. */
        default void s0(n1 mediaMetadata) {
        }

        /** onRenderedFirstFrame. */
        default void u() {
        }

        /** onShuffleModeEnabledChanged. */
        default void u0(boolean shuffleModeEnabled) {
        }

        /** onTracksChanged. */
        default void u1(TrackGroupArray trackGroups, k_2 trackSelections) {
        }

        /** onVideoSizeChanged. */
        default void v(z videoSize) {
        }

        /** onMetadata. */
        default void v0(Metadata metadata) {
        }

        /** onPlaybackParametersChanged. */
        default void w(v1 playbackParameters) {
        }

        /** onEvents. */
        default void y0(x1 player, x1.d_2 events) {
        }

        /** onPositionDiscontinuity. */
        default void z(x1.f_2 oldPosition, x1.f_2 newPosition, int reason) {
        }

        /** onSurfaceSizeChanged. */
        default void z1(int width, int height) {
        }
    }

    /** Player.Events. */
    final class d_2 {
    }

    /** Player.Commands. */
    final class b_2 {
    }

    /** Player.PositionInfo. */
    class f_2 {
        public final long positionMs;

        public f_2(long positionMs) {
            this.positionMs = positionMs;
        }
    }
}
