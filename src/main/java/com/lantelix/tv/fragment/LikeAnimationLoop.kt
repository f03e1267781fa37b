/*
 * Chooses one of two polling loops from the video model and slot index, or returns at once without
 * animating. Each loop keeps running while fragment.canAnimate holds and clears that flag when it
 * fires, so one run starts its animation at most once.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.kotlin.utils.KotlinUtils
import com.lantelix.tv.kotlin.utils.hideView
import com.lantelix.tv.kotlin.utils.isNullOrBlank
import kotlinx.coroutines.delay

// Polls the playback position once a second and starts the matching animation at 8 s or 5 s.
internal suspend fun LikeAnimationLoop(fragment: FollowingVideoFragment) {
    val model = fragment.videoModel
    val shouldUseEightSecondLoop =
        if (model?.isLive == false &&
            model?.liked == false &&
            KotlinUtils.isFeaturedSlot(fragment.videoIndex)
        ) {
            true
        } else {
            // A null model also returns here, because null is not equal to false. The five-second
            // path needs a non-live, unliked video in a highlight slot.
            if (model?.isLive != false ||
                model?.liked != false ||
                !KotlinUtils.isHighlightSlot(fragment.videoIndex)
            ) {
                return
            }
            // For example, like_count "3" with animateNewLike true selects the five-second loop,
            // while a count of 0 returns.
            if (!fragment.videoModel?.like_count.isNullOrBlank() && (fragment.videoModel?.like_count?.toInt() ?: 0) > 0 && fragment.videoModel?.animateNewLike == true) {
                false
            } else {
                return
            }
        }
    if (shouldUseEightSecondLoop) {
        while (fragment.canAnimate) {
            // Integer division floors the position, so 8750 ms reads as 8. With no player the
            // position reads 0 and polling continues.
            val currentSec = ((fragment.binding?.playerView?.player?.currentPosition ?: 0L) / 1000).toInt()
            if (currentSec == 8) {
                fragment.canAnimate = false
                fragment.binding?.iconBadge?.hideView()
                FollowingVideoFragment.initBeatAnimation(fragment)
            }
            delay(1000L)
        }
    } else {
        while (fragment.canAnimate) {
            if (((fragment.binding?.playerView?.player?.currentPosition ?: 0L) / 1000).toInt() == 5) {
                fragment.canAnimate = false
                FollowingVideoFragment.setupLikeAnimation(fragment)
            }
            delay(1000L)
        }
    }
}
