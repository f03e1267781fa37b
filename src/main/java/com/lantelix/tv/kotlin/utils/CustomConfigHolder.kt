package com.lantelix.tv.kotlin.utils

import com.lantelix.tv.models.ExoBufferConfig

/**
 * The player buffer configuration that the splash reads from the metadata (useBufferConfig and
 * bufferConfig); the feeds report which one they play with.
 */
object CustomConfigHolder {
    @JvmField
    var useBufferConfig: Boolean = false

    @JvmField
    var bufferConfig: ExoBufferConfig? = null

    val useCustomConfig: Boolean
        get() = useBufferConfig

    val configData: ExoBufferConfig?
        get() = bufferConfig

    val customConfig: ExoBufferConfig?
        get() = bufferConfig
}
