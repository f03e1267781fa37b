package com.lantelix.tv.fragment

/**
 * Releases the attached player, detaches it from the view, then re-initialises with true.
 */
internal class ReloadPlayerCoroutine(private val fragment: LiveStreamFragment) {
    fun run() {
        fragment.binding?.playerView?.player ?: return

        if (fragment.binding?.playerView?.player?.q() == null) return

        fragment.binding?.playerView?.player?.m()
        fragment.binding?.playerView?.player?.release()
        fragment.binding?.playerView?.setPlayer(null)
        fragment.player=null
        fragment.invokeInitPlayer(true)
    }
}
