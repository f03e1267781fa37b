/*
 * Scroll hook that forwards to the fragment's playLikedHeart.
 */
package com.lantelix.tv.fragment

internal fun ScrollLoadAction(fragment: FollowingVideoFragment) {
    fragment.playLikedHeart()
}
