package com.lantelix.tv.kotlin.utils

import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.lantelix.tv.application.Lantelix

/** The players' disk cache: the one that the application keeps. */
object CacheUtils {
    @JvmStatic
    val simpleCache: SimpleCache
        get() = Lantelix.cache
}
