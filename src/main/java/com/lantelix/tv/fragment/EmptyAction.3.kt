package com.lantelix.tv.fragment

/**
 * Action that does nothing.
 */
object EmptyAction : () -> Unit {
    /**
     * Shared no-op usable wherever a () -> Unit is required.
     */
    override fun invoke() { /* no-op */ }
}
