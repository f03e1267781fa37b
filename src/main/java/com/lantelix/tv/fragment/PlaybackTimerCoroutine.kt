/*
 * Uses the fragment's video model and current index to pick at most one timer: an 8-second trigger
 * for the beat animation or a 5-second trigger for the like animation. Each timer polls the player
 * position once a second for as long as the fragment stays muted, so the calling coroutine stays
 * suspended until then.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import kotlinx.coroutines.delay

internal suspend fun playbackTimerCoroutine(fragment: ForYouVideoFragment) {
    val model = fragment.videoModel
    // The first branch that matches wins. A null model matches neither branch, because
    // model?.isLive == false is then false.
    when {
        model?.isLive == false &&
                !model.isAdvertisement &&
                model.liked == false
                && KotlinUtils.isFeaturedSlot(fragment.currentIndex) -> {
            eightSecondLoop(fragment)
        }

        model?.isLive == false &&
                !model.isAdvertisement &&
                model.liked == false
                && KotlinUtils.isHighlightSlot(fragment.currentIndex)
                && !model.like_count.isNullOrBlank()
                && (model.like_count?.toInt() ?: 0) > 0
                && model.animateNewLike == true -> {
            fiveSecondLoop(fragment)
        }
    }
}

// Polls the playback position once a second and fires when it reaches 8 seconds
private suspend fun eightSecondLoop(fragment: ForYouVideoFragment) {
    while (fragment.isMuted) {
        val current = fragment.binding?.playerView?.player?.currentPosition
        val currentSeconds = (current ?: 0L) / 1000
        // Integer division truncates the position, so any value from 8000 to 8999 ms counts as
        // second 8. The loop keeps polling after it fires.
        if (currentSeconds.toInt() == 8) {
            fragment.setSeeking(false)
            fragment.binding?.iconBadge?.hideView()
            fragment.setupBeatAnimation()
        }
        delay(1000L)
    }
}

// Polls the playback position once a second and fires when it reaches 5 seconds
private suspend fun fiveSecondLoop(fragment: ForYouVideoFragment) {
    while (fragment.isMuted) {
        val current = fragment.binding?.playerView?.player?.currentPosition
        val currentSeconds = (current ?: 0L) / 1000
        // The position is truncated the same way, so any value from 5000 to 5999 ms counts as
        // second 5.
        if (currentSeconds.toInt() == 5) {
            fragment.setSeeking(false)
            fragment.setupLikeAnimation()
        }
        delay(1000L)
    }
}
