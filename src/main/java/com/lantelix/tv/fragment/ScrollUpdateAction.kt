/*
 * Scroll hook that forwards to the static animateTapHeart helper.
 */
package com.lantelix.tv.fragment

internal fun ScrollUpdateAction(fragment: FollowingVideoFragment) {
    FollowingVideoFragment.animateTapHeart(fragment)
}
