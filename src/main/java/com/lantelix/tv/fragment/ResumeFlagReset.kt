/*
 * Clears AppConstants.isResuming after suspending for half a second.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.utilities.AppConstants
import kotlinx.coroutines.delay

internal suspend fun ResumeFlagReset() {
    delay(500L)
    AppConstants.isResuming = false
}
