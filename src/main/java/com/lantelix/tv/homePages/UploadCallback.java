package com.lantelix.tv.homePages;

/**
 * What HomeActivity does when a screen over it opens the signed-in user's own profile: Home
 * shows its profile tab instead of a profile screen being pushed.
 */
public interface UploadCallback {
    /** A sound or hashtag page asks for the own profile. */
    void openOwnProfile();

    /** The player picked the own profile; it closes itself after this. */
    void onOwnProfileSelected();
}
