/*
 * A singleton () -> Unit action whose invoke does nothing.
 */
package com.lantelix.tv.fragment

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
