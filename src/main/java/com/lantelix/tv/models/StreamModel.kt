/*
 * Holds a stream's ids and RTMP URL; none of the five nullable fields has a default, so each must
 * be passed.
 */
package com.lantelix.tv.models

import java.io.Serializable

data class StreamModel (var streamChannelId: String?,var streamVideoId: String?,var streamSessionId : String?,var streamRTMPurl : String?,var deviceId : String?) : Serializable
