package com.lantelix.tv.fragment

internal class VideoPlayerFragment {

    /**
     * Stands in wherever a () -> Unit callback is required but nothing should happen.
     */
    internal object NoOpAction : () -> Unit {
        override fun invoke() = doNothing()
        fun doNothing() {
        }
    }

    internal class VideoScrolledAction(private val fragment: VideoPlayerFragment) {
        /**
         * Scrolling away only stops the like animation and leaves playback untouched.
         */
        fun run() {
            fragment.stopLikeAnimation()
        }
    }

    internal class ReloadPlayerAction(private val fragment: VideoPlayerFragment) {
        // Releases the current player only when it has a media item loaded, then asks for a fresh setup
        fun run() {
            if (fragment.getCurrentItemBinding()?.playerView?.player != null && fragment.getCurrentItemBinding()?.playerView?.player?.let { it.q() } != null) {
                fragment.getCurrentItemBinding()?.playerView?.player?.m()
                fragment.getCurrentItemBinding()?.playerView?.player?.release()
                // The view drops the released player, and the factory is cleared, before the
                // forced setup runs.
                fragment.getCurrentItemBinding()?.playerView?.player = null
                fragment.dataSourceFactory = null
                fragment.setupPlayerFrom(forceRefresh = true)
            }
        }
    }
}
