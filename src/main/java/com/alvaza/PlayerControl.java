package com.alvaza;

/**
 * Playback of a VirtualVideoView.
 */
public interface PlayerControl {

    /**
     * Playback callbacks; positions are in seconds.
     */
    interface PlayerListener {
        void onGetCurrentPosition(float position);

        void onPlayerPrepared();

        void onPlayerCompletion();

        boolean onPlayerError(int what, int extra);
    }
}
