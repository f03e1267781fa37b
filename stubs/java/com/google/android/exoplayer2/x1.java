// Stand-in for ExoPlayer's Player under its R8 name x1: the renamed player calls.
package com.google.android.exoplayer2;

public interface x1 {

    /** setPlayWhenReady. */
    void d(boolean playWhenReady);

    /** getPlayWhenReady. */
    boolean b();

    /** getPlayerError. */
    ExoPlaybackException A();

    /** getCurrentMediaItem. */
    MediaItem q();

    /** stop. */
    void m();

    /** seekToDefaultPosition. */
    void U();

    /** removeListener. */
    void u(Player.Listener listener);

    /** setRepeatMode (called under its own name). */
    void setRepeatMode(int repeatMode);
}
