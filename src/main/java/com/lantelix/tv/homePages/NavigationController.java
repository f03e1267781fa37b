package com.lantelix.tv.homePages;

/** HomeActivity's bottom navigation, as screens over it reach it. */
public interface NavigationController {
    /** Shows the profile tab again with the signed-in user's current profile. */
    void refresh();
}
