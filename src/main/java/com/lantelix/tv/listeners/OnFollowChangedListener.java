package com.lantelix.tv.listeners;

/**
 * A creator in the onboarding list was followed or unfollowed.
 */
public interface OnFollowChangedListener {
    void onFollowChanged(boolean isFollowed);
}
