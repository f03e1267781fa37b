/*
 * Invoking it calls an empty private method, so it has no effect.
 */
package com.lantelix.tv.fragment

/** No-op callback. */
@Suppress("EmptyMethod")
internal object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
