/*
 * Shared no-op lambda for callbacks where nothing should happen.
 */
package com.lantelix.tv.fragment

internal val EmptyAction: () -> Unit = {}
