/*
 * Stops and releases the player attached to the fragment's player view, then clears the view's and
 * the fragment's player references. It does nothing when no player is attached.
 */
package com.lantelix.tv.fragment

internal fun releasePlayerCoroutine(fragment: ForYouVideoFragment) {
    fragment.binding?.playerView?.player?.let {
        fragment.binding?.playerView?.player?.stop()
        fragment.binding?.playerView?.player?.release()
        fragment.binding?.playerView?.player = null
        fragment.player = null
    }
}
