/*
 * Starts LikeAnimationLoop for the given fragment in a new coroutine of this scope.
 */
package com.lantelix.tv.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.LikeAnimationLauncher(fragment: FollowingVideoFragment) {
    launch {
        LikeAnimationLoop(fragment)
    }
}
