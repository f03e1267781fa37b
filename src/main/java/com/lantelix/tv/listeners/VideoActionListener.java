package com.lantelix.tv.listeners;

/**
 * Actions on a video card of the feeds and the player, handed to the screen that shows them.
 */
public interface VideoActionListener {
    void openHashtag(String hashtag);

    void openUserProfile(String userId);
}
