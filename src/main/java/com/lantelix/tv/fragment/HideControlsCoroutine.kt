/*
 * Waits 300 ms, then hides the fragment's playlist and related containers.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.kotlin.utils.hideView
import kotlinx.coroutines.delay

internal suspend fun hideControls(fragment: ForYouVideoFragment) {
    delay(300)
    fragment.binding?.containerPlaylist?.hideView()
    fragment.binding?.containerRelated?.hideView()
}
