/*
 * Rotates the activity's countdown messages, waiting the activity's initial delay in seconds
 * before each change and animating every new message. The index is a shared reference, so the
 * position carries over between calls.
 */
package com.lantelix.tv.creatorlive

import android.view.animation.Animation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

// Cycles the countdown messages while the scope stays active.
internal suspend fun rotateText(
    scope: CoroutineScope,
    activity: CreatorLiveActivity,
    index: Ref.IntRef,
    liveAnimation: Animation
) {
    if (!scope.isActive) return
    delay(TimeUnit.SECONDS.toMillis(CreatorLiveActivity.getInitialDelaySeconds(activity).toLong()))
    while (true) {
        // The index wraps: with three messages and index 2, it becomes 3, fails the check, resets
        // to 0 and shows the first message. countdownMessages must not be empty.
        if (++index.element < activity.countdownMessages.size) {
            activity.binding.countdownText.text = activity.countdownMessages[index.element]
        } else {
            index.element = 0
            activity.binding.countdownText.text = activity.countdownMessages[0]
        }

        activity.binding.countdownText.startAnimation(liveAnimation)

        if (!scope.isActive) break

        delay(TimeUnit.SECONDS.toMillis(CreatorLiveActivity.getInitialDelaySeconds(activity).toLong()))
    }
}
