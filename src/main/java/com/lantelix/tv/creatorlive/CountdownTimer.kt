/*
 * Suspends the caller for one second per call, whatever count is passed.
 */
package com.lantelix.tv.creatorlive

import kotlinx.coroutines.delay

class CountdownTimer {

    suspend fun resumeWithCount(count: Int) {
        delay(1_000L)
    }
}
