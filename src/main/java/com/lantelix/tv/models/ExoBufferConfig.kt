/*
 * Groups four integer buffer thresholds with an optional name in a mutable data class, which,
 * unlike its neighbours, is not Serializable.
 */
package com.lantelix.tv.models

/**
 * The four thresholds have no defaults and must always be passed; CONFIG_NAME defaults to an empty
 * string and may be null.
 */
data class ExoBufferConfig(
    var DEFAULT_MIN_BUFFER_MS: Int,
    var DEFAULT_MAX_BUFFER_MS: Int,
    var DEFAULT_MIN_BUFFER_FOR_PLAY_BACK: Int,
    var DEFAULT_MIN_BUFFER_AFTER_REBUFFER: Int,
    var CONFIG_NAME: String? = ""
) {
    override fun toString(): String {
        return "ExoBuffer(DEFAULT_MIN_BUFFER_MS=$DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS=$DEFAULT_MAX_BUFFER_MS, DEFAULT_MIN_BUFFER_FOR_PLAY_BACK=$DEFAULT_MIN_BUFFER_FOR_PLAY_BACK, DEFAULT_MIN_BUFFER_AFTER_REBUFFER=$DEFAULT_MIN_BUFFER_AFTER_REBUFFER, CONFIG_NAME=$CONFIG_NAME)"
    }
}
