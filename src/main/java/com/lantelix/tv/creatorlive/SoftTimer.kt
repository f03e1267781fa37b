/*
 * Suspends the caller for one second per call, whatever tick is passed.
 */
package com.lantelix.tv.creatorlive

import kotlinx.coroutines.delay

class SoftTimer {

    suspend fun resumeWithTick(tick: Long) {
        delay(1_000L)
    }
}
