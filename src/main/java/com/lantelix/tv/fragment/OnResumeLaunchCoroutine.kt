/*
 * Clears AppConstants.resumeInProgress 500 ms after run, inside the given scope; cancelling the
 * scope first leaves the flag set.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.utilities.AppConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnResumeLaunchCoroutine(private val scope: CoroutineScope) {
    fun run() {
        scope.launch {
            delay(500)
            AppConstants.resumeInProgress = false
        }
    }
}
