package com.dordavia.utils;

import com.dordavia.PlayerController;

/**
 * The edit panels' handle on the editor's preview: the host attaches its player; a panel that
 * changes the project sets where the preview goes on and has it rebuilt there, or stops it.
 */
public class PlaybackUtils {

    private static final PlaybackUtils instance = new PlaybackUtils();
    private static boolean tipShown;

    private PlayerController player;
    private int position;

    public static PlaybackUtils getInstance() {
        return instance;
    }

    /** The host whose preview the panels drive (null when it goes). */
    public void attach(PlayerController player) {
        this.player = player;
    }

    public void detach(PlayerController player) {
        if (this.player == player) {
            this.player = null;
        }
    }

    /** Where the preview goes on after the next rebuild, in ms. */
    public void setPosition(int ms) {
        position = ms;
    }

    /** The record tip is shown once per run. */
    public static boolean isTipEnabled() {
        if (tipShown) {
            return false;
        }
        tipShown = true;
        return true;
    }

    public static void stopPreview() {
        if (instance.player != null) {
            instance.player.pause();
        }
    }

    /** Rebuilds the preview and puts it at the set position. */
    public static void reset() {
        PlayerController player = instance.player;
        if (player != null) {
            player.refreshPreview(false);
            player.seekTo(instance.position);
        }
    }

    public static void refreshPlayer() {
        reset();
    }
}
