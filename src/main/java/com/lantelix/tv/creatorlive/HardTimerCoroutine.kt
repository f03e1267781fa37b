package com.lantelix.tv.creatorlive

// One tick of the hard timer: waits a second, the tick value is not used.
internal suspend fun invokeWithMillis(millis: Long) {
    // This suspends, so cancelling the timer's coroutine ends the wait early.
    kotlinx.coroutines.delay(1000)
}
