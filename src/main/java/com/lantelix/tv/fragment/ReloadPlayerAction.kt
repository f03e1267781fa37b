package com.lantelix.tv.fragment

/**
 * Releases and detaches the player, then rebinds. Does nothing without a player or a non-null currentMediaItem.
 */
internal fun ReloadPlayerAction(fragment: FollowingVideoFragment) {
    if (fragment.binding?.playerView?.player != null && fragment.binding?.playerView?.player?.currentMediaItem != null) {
        fragment.binding?.playerView?.player?.stop()
        fragment.binding?.playerView?.player?.release()
        fragment.binding?.playerView?.setPlayer(null)
        FollowingVideoFragment.setPlayerStatic(fragment, null)
        FollowingVideoFragment.bindPlayerStatic(fragment, true)
    }
}
