package com.lantelix.tv.models

import java.io.Serializable

/**
 * All five values must be passed, though any may be null.
 */
data class StreamModel (var streamChannelId: String?,var StreamVideoId: String?,var StreamSessionId : String?,var streamRTMPurl : String?,var deviceId : String?) : Serializable
