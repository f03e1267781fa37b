/*
 * Implements AdapterListener by ignoring every onDataChanged notification.
 */
package com.lantelix.tv.onboarding

import com.lantelix.tv.listeners.AdapterListener

class NoOpAdapterListener : AdapterListener {
    override fun onDataChanged() {
        // Do nothing
    }
}
