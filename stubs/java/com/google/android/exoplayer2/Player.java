// Stand-in for ExoPlayer's Player interface (real names; its R8 name x1 is the supertype).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.video.VideoSize;

public interface Player extends x1 {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    int DISCONTINUITY_REASON_AUTO_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    /** Player events. All are optional. */
    interface Listener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        /** The player's errors are b1; by default this is the ExoPlaybackException form. */
        default void onPlayerError(b1 error) {
            onPlayerError((ExoPlaybackException) error);
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }
    }

    /** The renamed listener as named through Player. */
    interface e_2 extends x1.e_2 {
    }

    /** A playback position, as reported with a discontinuity. */
    class PositionInfo extends x1.f_2 {
        public PositionInfo(long positionMs) {
            super(positionMs);
        }
    }

    void prepare();

    void pause();

    void stop();

    void release();

    void seekTo(long positionMs);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    b1 getPlayerError();

    void setRepeatMode(int repeatMode);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
