/*
 * Wraps a LiveStreamFragment so that calling run hides its bounce animation.
 */
package com.lantelix.tv.fragment

internal class ScrollUpdateCoroutine(private val fragment: LiveStreamFragment) {
    fun run() {
        fragment.hideBounceAnimation()
    }
}
