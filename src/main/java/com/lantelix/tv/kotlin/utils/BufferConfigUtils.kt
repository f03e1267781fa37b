package com.lantelix.tv.kotlin.utils

import com.lantelix.tv.models.ExoBufferConfig

/** The server's player buffer settings as the feeds read them; CustomConfigHolder holds them since the splash. */
object BufferConfigUtils {
    val isBufferConfigLoaded: Boolean
        get() = CustomConfigHolder.useBufferConfig && CustomConfigHolder.bufferConfig != null

    val bufferConfig: ExoBufferConfig?
        get() = CustomConfigHolder.bufferConfig

    /** The settings to play with: the server's, when the metadata switched them on. */
    fun fetchBufferConfig(): ExoBufferConfig? =
        if (CustomConfigHolder.useBufferConfig) CustomConfigHolder.bufferConfig else null
}
