/*
 * On run, calls the fragment's hideLikeIcon and does nothing else.
 */
package com.lantelix.tv.fragment

class ScrollLoadCoroutine(private val fragment: LiveStreamFragment) {
    fun run() {
        fragment.hideLikeIcon()
    }
}
