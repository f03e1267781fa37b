/*
 * Two ways to tear down the fragment's player, and both leave it alone unless it has a current
 * media item. The function only clears the references and then sets isReady for live videos or
 * isRefreshing otherwise. The class's run() builds a replacement right away through
 * initializePlayer(true).
 */
package com.lantelix.tv.fragment

internal fun reloadPlayerCoroutine(fragment: ForYouVideoFragment) {
    fragment.binding?.playerView?.player?.let {
        // When currentMediaItem is null, the player is kept and neither flag is changed.
        it.currentMediaItem ?: return
        fragment.binding?.playerView?.player?.stop()
        fragment.binding?.playerView?.player?.release()
        fragment.binding?.playerView?.player = null
        fragment.player = null
        if (fragment.videoModel?.isLive == true) {
            fragment.isReady = true
        } else {
            fragment.isRefreshing = true
        }
    }
}

/**
 * Unlike the function above, this sets neither isReady nor isRefreshing.
 */
internal class ReloadPlayerCoroutine(private val fragment: ForYouVideoFragment) {
    fun run() {
        fragment.binding?.playerView?.player ?: return

        if (fragment.binding?.playerView?.player?.currentMediaItem == null) return

        fragment.binding?.playerView?.player?.stop()
        fragment.binding?.playerView?.player?.release()
        fragment.binding?.playerView?.setPlayer(null)
        fragment.player=null
        // Called only after both references are cleared, so the new player does not share state
        // with the released one.
        fragment.initializePlayer(true)
    }
}
