/*
 * Runs the playback timer check as a child coroutine of the receiver scope, so it ends when that
 * scope is cancelled.
 */
package com.lantelix.tv.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.playWhenReadyCoroutine(fragment: ForYouVideoFragment) {
    launch {
        playbackTimerCoroutine(fragment)
    }
}
