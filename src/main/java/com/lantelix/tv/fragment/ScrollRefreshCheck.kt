/*
 * Hides the swipe hint, but only once animationPlayed is set.
 */
package com.lantelix.tv.fragment

internal fun ScrollRefreshCheck(fragment: FollowingVideoFragment) {
    if (fragment.animationPlayed) {
        FollowingVideoFragment.hideSwipeHintStatic(fragment)
    }
}
