package com.lantelix.tv.menu;

/**
 * What the player screen hears from its MainMenuController: the frames dropped while it shows.
 */
public interface VideoPlayerCallbacks {
    void onDroppedFrames(int count, long elapsedMs);
}
