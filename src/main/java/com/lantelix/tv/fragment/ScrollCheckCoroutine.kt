/*
 * On run, hides the fragment's swipe hint, but only while it is shown.
 */
package com.lantelix.tv.fragment

class ScrollCheckCoroutine(private val fragment: LiveStreamFragment) {
    fun run() {
        if (fragment.isSwipeHintShown) {
            fragment.invokeHideSwipeHint()
        }
    }
}
