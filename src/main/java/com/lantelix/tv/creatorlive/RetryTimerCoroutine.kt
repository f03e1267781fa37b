package com.lantelix.tv.creatorlive

// One tick of the auto-retry timer: waits a second, the tick value is not used.
internal suspend fun invokeWithCount(count: Int) {
    // This suspends, so cancelling the calling coroutine stops the tick here.
    kotlinx.coroutines.delay(1000)
}
