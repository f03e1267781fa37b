package com.lantelix.tv.onboarding

import com.lantelix.tv.callbacks.AdapterListener

/**
 * Listener that ignores all adapter events.
 */
class NoOpAdapterListener : AdapterListener {
    override fun onAdapterEvent() {
        // Do nothing
    }
}
